package com.cysaro.edu.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import java.util.HashMap;

/**
 * 界面基类：命令交给同名Service执行，结果由onExcutedCommand在主线程收到
 */
public abstract class BaseActivity extends Activity {

	private final ScreenCommands commands = new ScreenCommands(this) {
		void onResult(String cmdId, HashMap rtn) {
			onExcutedCommand(cmdId, rtn);
		}

		void onEvent(String action, HashMap rtn) {
			onRecieveBroadCast(action, rtn);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		commands.start();
	}

	@Override
	protected void onDestroy() {
		commands.stop();
		super.onDestroy();
	}

	protected void doAsyncCommnad(String cmdId, HashMap params) {
		commands.send(cmdId, params);
	}

	protected abstract void onExcutedCommand(String commandId, HashMap rtnExtra);

	protected void regisistBroadcast(String action) {
		commands.listen(action);
	}

	protected void onRecieveBroadCast(String action, HashMap result) {
	}

	protected void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	protected void closeProgressDialog() {
		commands.closeProgress();
	}
}
