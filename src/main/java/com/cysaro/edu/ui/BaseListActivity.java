package com.cysaro.edu.ui;

import android.app.ListActivity;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;

/**
 * 列表界面基类：命令交给同名Service执行，结果由onExcutedCommand在主线程收到
 */
public abstract class BaseListActivity extends ListActivity {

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

	protected void showProgressDialog(String title, String msg) {
		commands.showProgress(title, msg);
	}

	protected void closeProgressDialog() {
		commands.closeProgress();
	}

	/**
	 * 列表为空时显示的文字
	 */
	protected void setEmptyText(String text) {
		TextView empty = (TextView) findViewById(android.R.id.empty);
		if (empty != null) {
			empty.setText(text);
		}
	}
}
