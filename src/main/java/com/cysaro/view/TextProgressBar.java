/*
 * Draws the current progress number centred over the bar after the bar draws. The text size is
 * recomputed on every draw from the view height.
 */
package com.cysaro.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ProgressBar;

/**在进度条正中显示进度值的ProgressBar**/
public class TextProgressBar extends ProgressBar {
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public TextProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(0xff333333);
		paint.setTextAlign(Align.CENTER);
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// 字号12sp, 条太矮时缩到条高的八成
		paint.setTextSize(Math.min(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()), getHeight() * 0.8f));
		// ascent is negative, so subtracting half of descent plus ascent puts the baseline where
		// the glyphs centre on mid-height.
		float y = getHeight() / 2f - (paint.descent() + paint.ascent()) / 2;
		canvas.drawText(String.valueOf(getProgress()), getWidth() / 2f, y, paint);
	}
}
