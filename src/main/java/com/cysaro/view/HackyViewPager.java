/*
 * Page swiper whose touch interception returns false when the superclass throws
 * IllegalArgumentException, so the gesture stays with the child and does not crash.
 */
package com.cysaro.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**放大图片翻页: 双指缩放时ViewPager可能取错触点, 吞掉该异常**/
public class HackyViewPager extends ViewPager {

	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			return false;
		}
	}
}
