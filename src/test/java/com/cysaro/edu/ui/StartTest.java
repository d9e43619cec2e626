/*
 * Logs in through the launcher with given credentials and checks which tab screen, stored user
 * data and server log entries result. login, tabs and person are package-visible so that other
 * tests can reuse them. login waits until the launcher either finishes or shows a toast, then
 * returns the screen it started, or null on refusal. The last test builds two profile screens
 * before running services, so both commands are pending at once and each screen must receive its
 * own answer.
 */
package com.cysaro.edu.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.cysaro.R;
import com.cysaro.edu.dao.ConstantsDAO;
import com.cysaro.edu.service.Host;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The launcher's login, the home tabs per role and the screens' shared command routing.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Rule
	public final Host host = new Host();

	/** Starts the launcher, types the user and password and taps login; returns the next screen. */
	static Activity login(String user, String password) {
		final Activity main = Host.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		((EditText) main.findViewById(R.id.edtuser)).setText(user);
		((EditText) main.findViewById(R.id.edtpsd)).setText(password);
		main.findViewById(R.id.login).performClick();
		Host.await(new Host.Check() {
			public boolean ok() {
				// Either outcome ends the wait: a finishing launcher has started a next screen,
				// and a toast means the login was refused.
				return main.isFinishing() || ShadowToast.getLatestToast() != null;
			}
		});
		// Returns null when the login was refused, because no screen was started.
		return Host.next();
	}

	/** The tab specs of the role's menu that the TabHost holds, in menu order. */
	static String tabs(Activity tabActivity, String... menu) {
		StringBuilder sb = new StringBuilder();
		for (String spec : menu) {
			// Tags that the TabHost lacks are dropped, so the result lists the present tabs in the
			// order they were asked for.
			if (shadowOf((TabHost) tabActivity.findViewById(android.R.id.tabhost)).getSpecByTag(spec) != null) {
				sb.append(spec).append(' ');
			}
		}
		// trim removes the space appended after the last tag.
		return sb.toString().trim();
	}

	@Test
	public void teacherLoginOpensTheTeachersTabsAndBindsPush() {
		Activity tabs = login("t001", "123456");
		assertTrue(tabs instanceof TabActivity);
		// The teacher's role yields all five tags.
		assertEquals("msg zuoye contact evaluate score", tabs(tabs, "msg", "zuoye", "contact", "evaluate", "score"));
		assertEquals("012", ConstantsDAO.getCurrentUserRole(tabs));
		assertEquals("王丽", ConstantsDAO.getCurrentTrueName(tabs));
		Host.await(new Host.Check() {
			public boolean ok() {
				// The push binding is logged after the tabs open, so the test waits for it instead
				// of checking at once.
				return Host.server.getLog().toString().contains("pushWoshou [t001");
			}
		});
		assertTrue(Host.server.getLog().toString().contains("pushWoshou [t001"));
	}

	@Test
	public void parentWithOneChildGetsTheBadgeScreenAsEvaluateTab() {
		Activity tabs = login("13900000001", "123456");
		Activity evaluate = Host.tab(tabs, "evaluate");
		assertTrue(evaluate instanceof EvaluateBadgeForParentActivity);
		assertEquals("s001", evaluate.getIntent().getStringExtra("cusername"));
		// A different parent account gets EvaluateChildActivity as its evaluate tab.
		assertTrue(Host.tab(login("13900000002", "123456"), "evaluate") instanceof EvaluateChildActivity);
	}

	@Test
	public void aSecondLoginInTheSameProcessFetchesTheNewUsersContacts() {
		// The teacher's contacts are opened first, so the parent's list must come from a fresh
		// fetch instead of the earlier result.
		Host.tab(login("t001", "123456"), "contact");
		Activity contacts = Host.tab(login("13900000001", "123456"), "contact");
		assertTrue(Host.server.getLog().toString().contains("getContacts [13900000001, 1]"));
		// The rows are also passed as the failure message, so a mismatch shows the actual list.
		assertTrue(ContactsTest.rows(contacts), ContactsTest.rows(contacts).startsWith("三年级一班家长群|\n"));
	}

	@Test
	public void wrongPasswordShowsTheServersMessageAndStays() {
		assertNull(login("t001", "wrong"));
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		// A refused login leaves no role stored.
		assertNull(ConstantsDAO.getCurrentUserRole(RuntimeEnvironment.getApplication()));
	}

	@Test
	public void autoLoginWithSavedCredentialsGoesStraightToTheTabs() {
		// With a saved user, password and autologin flag, the launcher logs in without a tap and
		// finishes by itself.
		ConstantsDAO.saveCurrentUser(RuntimeEnvironment.getApplication(), "13900000001");
		ConstantsDAO.saveCurrentPassword(RuntimeEnvironment.getApplication(), "123456");
		ConstantsDAO.setAutologin(RuntimeEnvironment.getApplication(), true);
		final Activity main = Host.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		Host.await(new Host.Check() {
			public boolean ok() {
				return main.isFinishing();
			}
		});
		assertTrue(Host.next() instanceof TabActivity);
	}

	@Test
	public void twoScreensSendingTheSameCommandEachGetTheirOwnAnswer() {
		// Sets the signed-in teacher directly, with no login screen.
		Host.user("t001", "012");
		Activity own = person("t001", "1");
		Activity parent = person("13900000001", "3");
		// Both screens were set up first, so their two commands are pending together, and the
		// distinct sex lines show that the answers were not crossed.
		Host.runServices();
		assertEquals("性别:女", ((TextView) own.findViewById(R.id.sexId)).getText().toString());
		assertEquals("性别:男", ((TextView) parent.findViewById(R.id.sexId)).getText().toString());
	}

	/** A person's profile, brought up without running its command yet. */
	static Activity person(String uid, String groupType) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContactDetailActivity.class);
		intent.putExtra("uid", uid);
		intent.putExtra("groupType", groupType);
		// setup() takes the screen through its lifecycle without Host.runServices, which leaves
		// running the answer to the caller.
		return Robolectric.buildActivity(ContactDetailActivity.class, intent).setup().get();
	}
}
