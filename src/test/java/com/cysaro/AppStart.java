package com.cysaro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.cysaro.edu.dao.ConstantsDAO;
import com.cysaro.edu.service.Host;
import com.cysaro.edu.service.HostPlayback;
import com.cysaro.edu.ui.MainActivity;
import com.cysaro.edu.ui.TabActivity;

import java.io.File;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The README start: the app started the way Android would, under Robolectric as the host, against the
 * school server stand-in. It logs in with -Duser/-Dpassword (or leaves the login screen up without them),
 * then runs -Dsteps, a ';'-separated list of what a user does:
 *   tab:SPEC            open a tab of the home screen (msg, zuoye, contact, evaluate, score)
 *   tap:TEXT            tap the view (or list row, or grid cell) showing TEXT; tap:#ID the view with that id
 *   type:ID=TEXT        type TEXT into the field with that id (e.g. type:et_yqm=YQ0301)
 *   back                leave the screen
 *   pick:PATH           answer the screen's request for a picture (gallery) with the file at PATH; with no
 *                       request pending, the screen's "picture" entry asks for it first
 *   login:USER=PASSWORD start the app again and log in as another user (the server keeps its state)
 *   open:NAME           start the screen com.cysaro.edu.ui.NAME as another app would, by intent
 *   wait:SECONDS        let the screen run that long (its threads, timers and media player), then show it again
 * ${sms:MOBILE} in a step is the SMS code the server wrote to its log for that mobile.
 * Each screen reached is printed as its visible text (and a new toast) and written to target/screens/NN-Name.png.
 * Run: mvn test -Dtest=AppStart -Duser=t001 -Dpassword=123456 [-Dsteps="tab:contact;tap:三年级一班"] [-Dseed=FILE]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = HostPlayback.class)
public class AppStart {
	private final Deque<Activity> screens = new ArrayDeque<Activity>();
	private final Map<Activity, Intent> forResult = new HashMap<Activity, Intent>();
	private int shot;
	private Toast toast;

	@Test
	public void start() throws Exception {
		File[] earlier = new File("target/screens").listFiles();
		for (int i = 0; earlier != null && i < earlier.length; i++) {
			earlier[i].delete();
		}
		Host.start(System.getProperty("seed", "stubs/school-seed.json"));
		HostPlayback.media();
		launch(System.getProperty("user"), System.getProperty("password", ""));
		for (String step : System.getProperty("steps", "").split(";")) {
			if (step.trim().length() > 0) {
				step(step.trim());
			}
		}
	}

	/** Starts the app from the launcher, logs in when a user is given and opens each tab of the home screen. */
	private void launch(String user, String password) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		reach(Host.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())));
		if (user != null && !(screens.peek() instanceof TabActivity)) {
			step("type:edtuser=" + user);
			step("type:edtpsd=" + password);
			step("tap:登录");
		}
	}

	@After
	public void stop() {
		Host.stop();
	}

	private void step(String step) throws Exception {
		Matcher sms = Pattern.compile("\\$\\{sms:(\\d+)\\}").matcher(step);
		while (sms.find()) {
			for (String line : Host.server.getLog()) {
				Matcher m = Pattern.compile("SMS to " + sms.group(1) + ": (\\d+)").matcher(line);
				if (m.find()) {
					step = step.replace(sms.group(), m.group(1));
				}
			}
		}
		System.out.println("> " + step);
		final Activity current = screens.peek();
		if (step.startsWith("tab:")) {
			Activity tabs = current;
			while (!(tabs instanceof TabActivity)) {
				screens.pop();
				tabs = screens.peek();
			}
			show(Host.tab(tabs, step.substring(4)));
		} else if (step.startsWith("type:")) {
			String[] idText = step.substring(5).split("=", 2);
			int id = current.getResources().getIdentifier(idText[0], "id", current.getPackageName());
			((EditText) current.findViewById(id)).setText(idText[1]);
		} else if (step.startsWith("pick:")) {
			if (shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null) {
				current.findViewById(current.getResources().getIdentifier("picture", "id", current.getPackageName())).performClick();
			}
			Intent request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (request == null) {
				throw new IllegalStateException("no screen asks for a picture");
			}
			shadowOf(current).receiveResult(request, Activity.RESULT_OK,
					new Intent().setData(Uri.fromFile(new File(step.substring(5)).getAbsoluteFile())));
			Host.runServices();
			show(screens.pop());
		} else if (step.startsWith("login:")) {
			String[] userPassword = step.substring(6).split("=", 2);
			screens.clear();
			launch(userPassword[0], userPassword.length > 1 ? userPassword[1] : "");
		} else if (step.startsWith("open:")) {
			reach(Host.start(new Intent().setClassName(RuntimeEnvironment.getApplication(), "com.cysaro.edu.ui." + step.substring(5))));
		} else if (step.startsWith("wait:")) {
			for (long end = System.currentTimeMillis() + (long) (Double.parseDouble(step.substring(5)) * 1000); System.currentTimeMillis() < end;) {
				ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
				Thread.sleep(20);
			}
			Host.runServices();
			show(screens.pop());
		} else if (step.equals("back")) {
			current.onBackPressed();
			Host.runServices();
			screens.pop();
			returnResult(current);
			show(screens.pop());
		} else if (step.startsWith("tap:")) {
			View v = step.startsWith("tap:#") ? current.findViewById(current.getResources().getIdentifier(step.substring(5), "id",
					current.getPackageName())) : find(current.getWindow().getDecorView(), step.substring(4));
			if (v == null) {
				throw new IllegalStateException("nothing shows " + step.substring(4));
			}
			tap(v);
			Host.await(new Host.Check() {
				public boolean ok() {
					return current.isFinishing() || shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null
							|| shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null
							|| ShadowToast.getLatestToast() != toast;
				}
			});
			// a request another app answers (a picture from the gallery) waits for pick:
			Intent started = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
			ShadowActivity.IntentForResult asked = started == null || started.getComponent() == null ? null
					: shadowOf(current).getNextStartedActivityForResult();
			Activity next = started == null || started.getComponent() == null ? null : Host.next();
			if (next != null && asked != null) {
				forResult.put(next, asked.intent);
			}
			// a screen started for a result hands it to the screen that started it (which may finish with it in turn)
			for (Activity done = current; done != null && done.isFinishing() && screens.peek() == done; done = screens.peek()) {
				screens.pop();
				returnResult(done);
			}
			if (next != null) {
				reach(next);
			} else {
				show(screens.pop());
			}
		}
	}

	/** A finished screen that was started for a result gives it to the screen below, as Android does. */
	private void returnResult(Activity finished) {
		Intent asked = forResult.remove(finished);
		if (asked != null) {
			shadowOf(screens.peek()).receiveResult(asked, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
			Host.runServices();
		}
	}

	/**
	 * Shows a screen just reached. The launcher logging in by itself (auto-login, as after a registration)
	 * is followed; the home screen shows each of its tabs.
	 */
	private void reach(final Activity screen) throws Exception {
		show(screen);
		if (screen instanceof MainActivity && ConstantsDAO.isAutoLogin(screen)) {
			Host.await(new Host.Check() {
				public boolean ok() {
					return screen.isFinishing();
				}
			});
			Activity next = Host.next();
			if (next != null) {
				screens.pop();
				reach(next);
			}
		} else if (screen instanceof TabActivity) {
			for (String spec : new String[] { "msg", "zuoye", "contact", "evaluate", "score" }) {
				if (shadowOf((TabHost) screen.findViewById(android.R.id.tabhost)).getSpecByTag(spec) != null) {
					show(Host.tab(screen, spec));
					screens.pop();
				}
			}
		}
	}

	/** Taps a view; inside a list or grid, the row or cell holding it. */
	private static void tap(View v) {
		for (View child = v; child.getParent() instanceof View; child = (View) child.getParent()) {
			ViewParent parent = child.getParent();
			if (parent instanceof AdapterView && !(child.hasOnClickListeners() && child == v)) {
				AdapterView list = (AdapterView) parent;
				if (list.getOnItemClickListener() == null) {
					// the cell's own view takes the tap (bound by some screens once its image has loaded)
					final View cell = child;
					Host.await(new Host.Check() {
						public boolean ok() {
							return clickable(cell) != null;
						}
					});
					if (clickable(cell) != null) {
						clickable(cell).performClick();
						return;
					}
				}
				int position = list.getPositionForView(child);
				list.performItemClick(child, position, list.getItemIdAtPosition(position));
				return;
			}
			if (child.hasOnClickListeners()) {
				child.performClick();
				return;
			}
		}
		v.performClick();
	}

	private static View clickable(View v) {
		if (v.hasOnClickListeners()) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = clickable(((ViewGroup) v).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static View find(View v, String text) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString().trim())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private void show(Activity screen) throws Exception {
		screens.push(screen);
		String name = String.format("%02d-%s", ++shot, screen.getClass().getSimpleName());
		System.out.println("== " + name + " ==");
		if (ShadowToast.getLatestToast() != toast) {
			toast = ShadowToast.getLatestToast();
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}
		System.out.print(Host.text(screen));
		System.out.println("(" + Host.snap(screen, name) + ")");
	}
}
