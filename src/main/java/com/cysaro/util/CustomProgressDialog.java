/*
 * Builds a themed loading dialog from R.layout.customprogressdialog whose message is set through a
 * chaining setter.
 */
package com.cysaro.util;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.cysaro.R;

/**
 * 带文字的加载框
 */
public class CustomProgressDialog extends Dialog {

	public CustomProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	public static CustomProgressDialog createDialog(Context context) {
		CustomProgressDialog dialog = new CustomProgressDialog(context, R.style.CustomProgressDialog);
		dialog.setContentView(R.layout.customprogressdialog);
		return dialog;
	}

	/**
	 * Works only after the content view is set, as createDialog does; returning this lets callers
	 * write createDialog(...).setMessage(...).
	 */
	public CustomProgressDialog setMessage(String msg) {
		((TextView) findViewById(R.id.id_tv_loadingmsg)).setText(msg);
		return this;
	}
}
