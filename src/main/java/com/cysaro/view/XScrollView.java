/*
 * A ScrollView that, on each over-scroll callback, compares scroll offset, view height and content
 * range to show or hide two caller-supplied indicator views and tell an optional listener whether
 * it is at the bottom, top or middle. Both indicators are dereferenced without checks, so they
 * must be set before scrolling starts.
 */
package com.cysaro.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class XScrollView extends ScrollView {

	protected Context ctx;
	protected OnScrollStateChanged sc = null;
	private View upview, downview;

	public View getUpview() {
		return upview;
	}

	public void setUpview(View upview) {
		this.upview = upview;
	}

	public View getDownview() {
		return downview;
	}

	public void setDownview(View downview) {
		this.downview = downview;
	}

	public XScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public XScrollView(Context context) {
		super(context);
		ctx = context;
	}

	public interface OnScrollStateChanged {
		public void ScrollBottom();

		public void ScrollMiddle();

		public void ScrollTop();
	}

	public void setOnScrollStateChanged(OnScrollStateChanged _sc) {
		sc = _sc;
	}

	// Toggles the up/down indicators depending on whether the scrollable content
	// is at the bottom, at the top or in between, and notifies the listener.
	@Override
	protected void onOverScrolled(int scrollX, int scrollY,
			boolean clampedX, boolean clampedY) {
		// Bottom is matched within 5 pixels: height 400, range 1000, scrollY 596 gives 1001 >=
		// 1000. Each branch requires content taller than the view, so short content leaves the
		// indicators untouched.
		if ((getScrollY() + getHeight()+5)>=computeVerticalScrollRange()&&getHeight() < computeVerticalScrollRange()) {
			upview.setVisibility(View.VISIBLE);
			downview.setVisibility(View.INVISIBLE);
			if (sc != null) {
				sc.ScrollBottom();
			}

		} else if (getScrollY()<5&&getHeight() < computeVerticalScrollRange()) {
			upview.setVisibility(View.INVISIBLE);
			downview.setVisibility(View.VISIBLE);
			if (sc != null) {
				sc.ScrollTop();
			}
		} else if (getHeight() < computeVerticalScrollRange()) {
			upview.setVisibility(View.VISIBLE);
			downview.setVisibility(View.VISIBLE);
			if (sc != null) {
				sc.ScrollMiddle();
			}
		}
		// The state checks run before the framework's own over-scroll handling.
		super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
	}
}
