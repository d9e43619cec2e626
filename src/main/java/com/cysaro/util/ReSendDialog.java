/*
 * Dialog that only forwards its context and theme to ExitAppDialog.
 */
package com.cysaro.util;

import android.content.Context;

/**
 * 重发确认框
 */
public class ReSendDialog extends ExitAppDialog {

	public ReSendDialog(Context context, int theme) {
		super(context, theme);
	}
}
