package com.cysaro.edu.service;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.cysaro.edu.app.EduApplication;
import com.cysaro.edu.dao.ConstantsDAO;
import com.cysaro.edu.dao.DBDao;
import com.cysaro.util.SharePreferenceUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import schoolserver.SchoolServer;

/**
 * The host's part that Robolectric leaves out: the school server stand-in on this machine, the app's
 * server settings pointed at it, and the started IntentServices run with their answers delivered.
 */
public class Host {
	public static SchoolServer server;

	/** Starts a fresh server from the seed and points the app's "server" and "sso" settings at it. */
	public static SchoolServer start(String seed) throws IOException {
		server = SchoolServer.start(0, seed);
		Application app = RuntimeEnvironment.getApplication();
		String host = "http://127.0.0.1:" + server.getPort();
		ConstantsDAO.saveServerPath(app, host + "/edu/Rest/Mobile");
		new SharePreferenceUtil(app).saveSharedPreferences("sso", host);
		((EduApplication) app).loadSettings();
		return server;
	}

	public static SchoolServer start() throws IOException {
		return start("stubs/school-seed.json");
	}

	public static void stop() {
		if (server != null) {
			server.stop();
			server = null;
		}
		DBDao.clearDB();
	}

	/** The user a service works for, as a login leaves it. */
	public static void user(String username, String role) {
		Application app = RuntimeEnvironment.getApplication();
		ConstantsDAO.saveCurrentUser(app, username);
		ConstantsDAO.saveCurrentUserRole(app, role);
		DBDao.initDB(app, username);
	}

	/** Runs one command through its service and returns the answer it broadcast. */
	public static HashMap run(Class<? extends BaseService> service, String cmdId, HashMap params) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), service);
		intent.putExtra("cmdId", cmdId);
		intent.putExtra("params", params);
		intent.putExtra("stamp", 1L);
		handle(intent);
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		for (int i = sent.size() - 1; i >= 0; i--) {
			if (BaseService.ACTION_COMMAND_RESULT.equals(sent.get(i).getAction())) {
				return (HashMap) sent.get(i).getSerializableExtra("rtn");
			}
		}
		return null;
	}

	/** Runs every service the screens started, until none is left, delivering each answer. */
	public static void runServices() {
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			handle(intent);
		}
		ShadowLooper.idleMainLooper();
	}

	private static void handle(Intent intent) {
		try {
			Class<?> cls = Class.forName(intent.getComponent().getClassName());
			BaseService service = Robolectric.buildService(cls.asSubclass(BaseService.class), intent).create().get();
			service.onHandleIntent(intent);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		ShadowLooper.idleMainLooper();
	}
}
