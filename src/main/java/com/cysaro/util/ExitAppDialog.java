/*
 * Wraps a Dialog around a caller-supplied layout holding confirm and cancel buttons; call
 * setDialog first, then showDialog and Closedialog.
 */
package com.cysaro.util;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.Button;

import com.cysaro.R;

/**
 * 系统退出提示框
 */
public class ExitAppDialog extends Dialog {

	public Button ok;
	public Button cancel;
	private Context context;
	private Window window;

	public ExitAppDialog(Context context) {
		super(context);
		this.context = context;
	}

	public ExitAppDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	public void setDialog(int layout){
		this.setContentView(layout);
		// The buttons come from the btOK and btCancel ids and stay null if the layout lacks them.
		ok = (Button) this.findViewById(R.id.btOK);
		cancel = (Button) this.findViewById(R.id.btCancel);
		this.setCanceledOnTouchOutside(true);
		window = getWindow();
		this.setCancelable(true);
	}
	public void showDialog() {
		this.show();
	}

	public void Closedialog() {
		this.dismiss();
	}

}
