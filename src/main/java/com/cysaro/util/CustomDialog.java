/*
 * Wraps a caller-supplied view in a dialog themed with R.style.CustomDialog; createDialog also
 * makes a tap outside the content dismiss it.
 */
package com.cysaro.util;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.cysaro.R;

/**
 * 以给定视图为内容的对话框，由调用者显示
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	public static CustomDialog createDialog(Context context, View content) {
		CustomDialog dialog = new CustomDialog(context, R.style.CustomDialog);
		dialog.setContentView(content);
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}
}
