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

import com.cysaro.edu.service.Host;
import com.cysaro.edu.ui.TabActivity;

import java.io.File;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/**
 * The README start: the app started the way Android would, under Robolectric as the host, against the
 * school server stand-in. It logs in with -Duser/-Dpassword (or leaves the login screen up without them),
 * then runs -Dsteps, a ';'-separated list of what a user does:
 *   tab:SPEC            open a tab of the home screen (msg, zuoye, contact, evaluate, score)
 *   tap:TEXT            tap the view (or list row, or grid cell) showing TEXT
 *   type:ID=TEXT        type TEXT into the field with that id (e.g. type:et_yqm=YQ0301)
 *   back                leave the screen
 *   pick:PATH           choose the picture file PATH in the gallery the screen opens (its "picture" entry)
 * ${sms:MOBILE} in a step is the SMS code the server wrote to its log for that mobile.
 * Each screen reached is printed as its visible text and written to target/screens/NN-Name.png.
 * Run: mvn test -Dtest=AppStart -Duser=t001 -Dpassword=123456 [-Dsteps="tab:contact;tap:三年级一班"] [-Dseed=FILE]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	private final Deque<Activity> screens = new ArrayDeque<Activity>();
	private final Map<Activity, Intent> forResult = new HashMap<Activity, Intent>();
	private int shot;

	@Test
	public void start() throws Exception {
		Host.start(System.getProperty("seed", "stubs/school-seed.json"));
		Application app = RuntimeEnvironment.getApplication();
		show(Host.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())));
		String user = System.getProperty("user");
		if (user != null && !(screens.peek() instanceof TabActivity)) {
			step("type:edtuser=" + user);
			step("type:edtpsd=" + System.getProperty("password", ""));
			step("tap:登录");
		}
		if (screens.peek() instanceof TabActivity) {
			Activity tabs = screens.peek();
			for (String spec : new String[] { "msg", "zuoye", "contact", "evaluate", "score" }) {
				if (shadowOf((TabHost) tabs.findViewById(android.R.id.tabhost)).getSpecByTag(spec) != null) {
					show(Host.tab(tabs, spec));
					screens.pop();
				}
			}
		}
		for (String step : System.getProperty("steps", "").split(";")) {
			if (step.trim().length() > 0) {
				step(step.trim());
			}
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
			current.findViewById(current.getResources().getIdentifier("picture", "id", current.getPackageName())).performClick();
			shadowOf(current).getNextStartedActivity();
			shadowOf(current).receiveResult(shadowOf(current).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
					new Intent().setData(Uri.fromFile(new File(step.substring(5)))));
			Host.runServices();
			show(screens.pop());
		} else if (step.equals("back")) {
			current.onBackPressed();
			Host.runServices();
			screens.pop();
			returnResult(current);
			show(screens.pop());
		} else if (step.startsWith("tap:")) {
			View v = find(current.getWindow().getDecorView(), step.substring(4));
			if (v == null) {
				throw new IllegalStateException("nothing shows " + step.substring(4));
			}
			tap(v);
			Host.await(new Host.Check() {
				public boolean ok() {
					return current.isFinishing() || shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
				}
			});
			ShadowActivity.IntentForResult asked = shadowOf(current).getNextStartedActivityForResult();
			Activity next = Host.next();
			if (next != null && asked != null) {
				forResult.put(next, asked.intent);
			}
			if (current.isFinishing()) {
				screens.pop();
				returnResult(current);
			}
			show(next != null ? next : screens.pop());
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

	/** Taps a view; inside a list or grid, the row or cell holding it. */
	private static void tap(View v) {
		for (View child = v; child.getParent() instanceof View; child = (View) child.getParent()) {
			ViewParent parent = child.getParent();
			if (parent instanceof AdapterView && !(child.hasOnClickListeners() && child == v)) {
				AdapterView list = (AdapterView) parent;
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
		System.out.print(Host.text(screen));
		System.out.println("(" + Host.snap(screen, name) + ")");
	}
}
