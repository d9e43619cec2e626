/*
 * Layout that takes every touch from its children while the flag is set, so its own click handling
 * receives them. The flag starts false.
 */
package com.cysaro.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**可拦截子控件触摸的LinearLayout: 拦截时整块响应点击**/
public class TouchLinearLayout extends LinearLayout {
	private boolean intercept;

	public TouchLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setInterceptTouchEventValue(boolean value) {
		intercept = value;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return intercept;
	}
}
