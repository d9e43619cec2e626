package com.cysaro.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageView;

/**按视图大小居中适配显示图片的ImageView**/
public class ImageViewTouch extends ImageView {
	private Bitmap bitmap;
	private Matrix baseMatrix = new Matrix();

	public ImageViewTouch(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
	}

	/**
	 * Shows the bitmap fitted and centred. This view has no zoom of its own, so every call
	 * starts from the fitted matrix whatever resetSupp says.
	 */
	public void setImageBitmapResetBase(Bitmap bitmap, boolean resetSupp) {
		this.bitmap = bitmap;
		setImageBitmap(bitmap);
		fit();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		fit();
	}

	// 图片整体放进视图并居中; 视图还没量好时等onLayout再算
	private void fit() {
		if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		float w = bitmap.getWidth(), h = bitmap.getHeight();
		float scale = Math.min(getWidth() / w, getHeight() / h);
		baseMatrix.reset();
		baseMatrix.setScale(scale, scale);
		baseMatrix.postTranslate((getWidth() - w * scale) / 2, (getHeight() - h * scale) / 2);
		setImageMatrix(baseMatrix);
	}
}
