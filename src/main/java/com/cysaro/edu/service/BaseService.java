package com.cysaro.edu.service;

import android.app.IntentService;
import android.content.Intent;

import java.util.HashMap;

/**
 * 后台命令服务：界面以cmdId、params、stamp启动同名Service，命令在工作线程执行，
 * 结果以广播送回发出该命令的界面
 */
public abstract class BaseService extends IntentService {
	public static final String ACTION_COMMAND_RESULT = "com.cysaro.edu.COMMAND_RESULT";

	public BaseService(String name) {
		super(name);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		executeCommand(intent.getStringExtra("cmdId"), (HashMap) intent.getSerializableExtra("params"),
				intent.getLongExtra("stamp", 0));
	}

	protected abstract void executeCommand(String cmdId, HashMap params, long stamp);

	/**
	 * 把结果送回stamp所标识的界面
	 */
	protected void returnMsgActivity(String cmdId, HashMap rtn, long stamp) {
		Intent intent = new Intent(ACTION_COMMAND_RESULT);
		intent.setPackage(getPackageName());
		intent.putExtra("cmdId", cmdId);
		intent.putExtra("rtn", rtn == null ? new HashMap() : rtn);
		intent.putExtra("stamp", stamp);
		sendBroadcast(intent);
	}
}
