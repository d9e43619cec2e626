/*
 * Extends ExitAppDialog and exposes the layout's picture and photo text views so callers can
 * attach their own actions.
 */
package com.cysaro.util;

import android.content.Context;
import android.widget.TextView;

import com.cysaro.R;

/**
 * 图片操作框：picture、photo两项和取消
 */
public class MyDialog extends ExitAppDialog {

	public TextView picture;
	public TextView photo;

	public MyDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	public void setDialog(int layout) {
		super.setDialog(layout);
		// The fields stay null until setDialog has set the layout, so listeners must be attached
		// after calling it.
		picture = (TextView) findViewById(R.id.picture);
		photo = (TextView) findViewById(R.id.photo);
	}
}
