package com.cysaro.edu.service;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.cysaro.edu.app.EduApplication;
import com.cysaro.edu.dao.ConstantsDAO;
import com.cysaro.edu.dao.DBDao;
import com.cysaro.util.SharePreferenceUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import schoolserver.SchoolServer;

/**
 * The host's part that Robolectric leaves out: the school server stand-in on this machine, the app's
 * server settings pointed at it, the started IntentServices run with their answers delivered, the
 * started activities and the chosen tab's activity brought up, background work awaited, and what a
 * screen shows read as text or written as a PNG.
 */
public class Host extends ExternalResource {
	/** As a test rule: a fresh server before each test, stopped after it. */
	@Override
	protected void before() throws IOException {
		start();
	}

	@Override
	protected void after() {
		stop();
	}

	public static SchoolServer server;

	/** Starts a fresh server from the seed and points the app's "server" and "sso" settings at it. */
	public static SchoolServer start(String seed) throws IOException {
		server = SchoolServer.start(0, seed);
		EduApplication.appCacheConfig.clear();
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

	/** Brings up an activity the way the system would for this intent, and runs what it started. */
	public static Activity start(Intent intent) {
		try {
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
			runServices();
			return activity;
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Brings up the activity the app started last, or null when it started none. */
	public static Activity next() {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return intent == null ? null : start(intent);
	}

	/** Waits up to ten seconds for background work (AsyncTasks, threads) to show, then runs the services. */
	public static void await(Check done) {
		long end = System.currentTimeMillis() + 10000;
		while (!done.ok() && System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		runServices();
	}

	public interface Check {
		boolean ok();
	}

	/** Brings up the activity of the tab with this spec, from the intent TabActivity gave its TabHost. */
	public static Activity tab(Activity tabActivity, String spec) {
		TabHost.TabSpec tab = shadowOf((TabHost) tabActivity.findViewById(android.R.id.tabhost)).getSpecByTag(spec);
		return tab == null ? null : start(shadowOf(tab).getContentAsIntent());
	}

	/** The texts a user sees on the screen, one per line. */
	public static String text(Activity activity) {
		StringBuilder sb = new StringBuilder();
		text(activity.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	private static void text(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				text(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}

	/** Writes what the screen shows to target/screens/<name>.png (needs @GraphicsMode(NATIVE)). */
	public static File snap(Activity activity, String name) throws IOException {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/screens/" + name + ".png");
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}
}
