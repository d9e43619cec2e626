/*
 * Routes an activity's commands to a background service and hands back only the results this
 * instance asked for. send derives the service class by replacing ".ui." with ".service." and a
 * trailing "Activity" with "Service", then starts it with the command id, params and a new stamp.
 * onReceive passes an ACTION_COMMAND_RESULT broadcast to onResult only if its stamp is still
 * pending, and any other subscribed action to onEvent. start must come before listen and stop,
 * which unregister the receiver.
 */
package com.cysaro.edu.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.cysaro.edu.service.BaseService;
import com.cysaro.util.CustomProgressDialog;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * 界面与后台服务的往返：XxxActivity的命令交给同名的XxxService，
 * 只有本界面发出的命令结果才交回本界面；另外转交本界面订阅的广播
 */
abstract class ScreenCommands extends BroadcastReceiver {
	/**
	 * Static so stamps stay unique across instances in the process; seeded from the clock.
	 */
	private static long lastStamp = System.currentTimeMillis();

	private final Activity activity;
	/**
	 * Stamps sent but not yet answered; each is removed on its first result, so a repeated result
	 * is dropped.
	 */
	private final Set<Long> stamps = new HashSet<Long>();
	private final IntentFilter filter = new IntentFilter(BaseService.ACTION_COMMAND_RESULT);
	private CustomProgressDialog progress;

	ScreenCommands(Activity activity) {
		this.activity = activity;
	}

	abstract void onResult(String cmdId, HashMap rtn);

	abstract void onEvent(String action, HashMap rtn);

	void start() {
		activity.registerReceiver(this, filter);
	}

	void stop() {
		activity.unregisterReceiver(this);
		closeProgress();
	}

	void send(String cmdId, HashMap params) {
		try {
			// e.g. com.cysaro.edu.ui.MainChatActivity maps to
			// com.cysaro.edu.service.MainChatService; a missing class becomes an
			// IllegalStateException.
			Class<?> service = Class.forName(activity.getClass().getName().replace(".ui.", ".service.")
					.replaceFirst("Activity$", "Service"));
			long stamp = ++lastStamp;
			stamps.add(stamp);
			Intent intent = new Intent(activity, service);
			intent.putExtra("cmdId", cmdId);
			// The params map and its values must be Serializable at runtime for the extra to be
			// written.
			intent.putExtra("params", (Serializable) params);
			intent.putExtra("stamp", stamp);
			activity.startService(intent);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 订阅广播，重复订阅同一广播无影响
	 */
	void listen(String action) {
		// Re-registers so the receiver picks up the widened filter; an action already present
		// changes nothing.
		if (!filter.hasAction(action)) {
			filter.addAction(action);
			activity.unregisterReceiver(this);
			activity.registerReceiver(this, filter);
		}
	}

	void showProgress(String title, String msg) {
		closeProgress();
		progress = CustomProgressDialog.createDialog(activity).setMessage(msg);
		progress.setTitle(title);
		progress.show();
	}

	void closeProgress() {
		if (progress != null) {
			progress.dismiss();
			progress = null;
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		HashMap rtn = (HashMap) intent.getSerializableExtra("rtn");
		if (BaseService.ACTION_COMMAND_RESULT.equals(intent.getAction())) {
			// A missing stamp reads as 0, which matches no clock-seeded stamp.
			if (stamps.remove(intent.getLongExtra("stamp", 0))) {
				onResult(intent.getStringExtra("cmdId"), rtn);
			}
		} else {
			onEvent(intent.getAction(), rtn);
		}
	}
}
