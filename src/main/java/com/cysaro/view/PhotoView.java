/*
 * Holds one matrix mapping the drawable into the view. reset fits it, pinches and double-taps
 * scale it through zoom, and drags translate it. Every change ends in fixBounds, which recentres
 * or clamps the edges and applies the matrix. Scale is measured against the fitted baseScale, so 1
 * means fitted. While zoomed past 1.01 the view asks its parent not to intercept, so a drag pans
 * the image instead of the parent.
 */
package com.cysaro.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**可缩放的图片: 双指缩放、双击放大/还原、放大后拖动, 缩放范围为适配大小的1到3倍**/
public class PhotoView extends ImageView {
	private static final float MAX_SCALE = 3f;
	private Matrix matrix = new Matrix();
	private float baseScale = 1f;
	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;

	public PhotoView(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				matrix.postTranslate(-dx, -dy);
				fixBounds();
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				float scale = getScale();
				// Above 1.01x, scaling by 1/scale returns to fitted size (at 2.5x the factor is
				// 0.4). Otherwise the image doubles, still capped at 3x by zoom.
				zoom(scale > 1.01f ? 1 / scale : 2f, e.getX(), e.getY());
				return true;
			}
		});
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		reset();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		reset();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		scaleDetector.onTouchEvent(ev);
		// Drags and taps are not fed during a pinch, so two fingers do not also pan.
		if (!scaleDetector.isInProgress()) {
			gestureDetector.onTouchEvent(ev);
		}
		// 放大时自己处理拖动, 不让ViewPager翻页
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(getScale() > 1.01f);
		}
		// Always consuming the event keeps the rest of the gesture coming to this view.
		return true;
	}

	// 相对适配大小的倍数
	private float getScale() {
		float[] values = new float[9];
		matrix.getValues(values);
		// Scaling is always uniform here, so the X scale stands for both axes.
		return values[Matrix.MSCALE_X] / baseScale;
	}

	private void zoom(float factor, float x, float y) {
		float scale = getScale();
		// The factor is clamped so the result stays within 1 to 3 times fitted. At 2.5x, a pinch
		// factor of 1.5 is cut to 1.2.
		factor = Math.max(1 / scale, Math.min(factor, MAX_SCALE / scale));
		matrix.postScale(factor, factor, x, y);
		fixBounds();
	}

	// 新图片或尺寸变化: 回到适配视图的大小
	private void reset() {
		Drawable d = getDrawable();
		// Waits until there is a drawable with a width and a laid-out view. onSizeChanged calls
		// again after layout.
		if (d == null || getWidth() == 0 || d.getIntrinsicWidth() <= 0) {
			return;
		}
		baseScale = Math.min((float) getWidth() / d.getIntrinsicWidth(), (float) getHeight() / d.getIntrinsicHeight());
		matrix.setScale(baseScale, baseScale);
		fixBounds();
	}

	// 比视图小的方向居中, 比视图大的方向不留空白
	private void fixBounds() {
		Drawable d = getDrawable();
		if (d == null) {
			return;
		}
		RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		matrix.mapRect(r);
		matrix.postTranslate(offset(r.left, r.right, getWidth()), offset(r.top, r.bottom, getHeight()));
		setImageMatrix(matrix);
	}

	private static float offset(float start, float end, float size) {
		if (end - start <= size) {
			// Content that fits is centred. Start 10, end 110 and size 200 give (200 - 110 - 10) /
			// 2 = 40, so it moves to 50..150.
			return (size - end - start) / 2;
		}
		// Larger content is never left with a gap. A leading gap is pulled to 0, a trailing gap is
		// closed against the far edge, and otherwise nothing moves.
		if (start > 0) {
			return -start;
		}
		return end < size ? size - end : 0;
	}
}
