/*
 * Drives parent registration in Robolectric by typing into each screen's fields and tapping its
 * buttons, while the Host rule supplies the server whose log the tests read back. Each tap runs
 * the pending services and returns the screen the answer opened, so a null from tap means the
 * screen stayed put. The SMS code is never known ahead: sms() scrapes it from the server log, so
 * the code request has to be tapped before the code is typed. reg2 and reg3 enter the flow
 * partway, with the extras that the earlier steps would have handed on.
 */
package com.cysaro.edu.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.cysaro.R;
import com.cysaro.edu.dao.ConstantsDAO;
import com.cysaro.edu.service.Host;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Parent self-registration through its four screens, against the school server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ParentRegTest {
	/**
	 * The refusal test uses 13900000001 to reach the number-already-exists message, so this number
	 * must be unregistered when each test starts.
	 */
	private static final String MOBILE = "13900000009";

	/**
	 * The rule is created fresh for each test, and the tests read and stop Host.server partway
	 * through.
	 */
	@Rule
	public final Host host = new Host();

	/**
	 * The screen's click handler reads the field on the next tap.
	 */
	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/** Taps the view, runs the command it sent and brings up the screen the answer opened (or null). */
	private static Activity tap(Activity screen, int id) {
		screen.findViewById(id).performClick();
		// The click only queues the command, so running the services delivers the answer before
		// next() looks for a started screen.
		Host.runServices();
		return Host.next();
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The last SMS code the server wrote to its log for the mobile. */
	private static String sms(String mobile) {
		// This stays null when no SMS line for the mobile has been logged, for example before
		// bt_getmima is tapped.
		String code = null;
		for (String line : Host.server.getLog()) {
			// Every matching line overwrites code, so after two requests the newest code wins.
			Matcher m = Pattern.compile("SMS to " + mobile + ": (\\d+)").matcher(line);
			if (m.find()) {
				code = m.group(1);
			}
		}
		return code;
	}

	private static Activity reg2() {
		// Opens step two directly with the code extra that step one passes on, which skips the
		// launcher and step one.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ParentReg2Activity.class);
		intent.putExtra("code", "YQ0301");
		return Host.start(intent);
	}

	private static Activity reg3(String pass, String upass) {
		// Opens step three with step two's extras: pass is the value step two checked as the SMS
		// code, and upass is set separately so that a test can vary it.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ParentReg3Activity.class);
		intent.putExtra("mobileno", MOBILE);
		intent.putExtra("pass", pass);
		intent.putExtra("upass", upass);
		intent.putExtra("email", "wangfang@example.com");
		intent.putExtra("code", "YQ0301");
		return Host.start(intent);
	}

	@Test
	public void newParentRegistersFromTheLoginScreenAndLandsOnTheParentsTabs() {
		// The full path runs from the launcher to the registration chooser and then through the
		// three parent steps.
		Activity login = Host.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		Activity reg = tap(login, R.id.reg);
		Activity step1 = tap(reg, R.id.tv_parentregid);
		type(step1, R.id.et_yqm, "YQ0301");
		Activity step2 = tap(step1, R.id.bt_next);
		type(step2, R.id.mobileno, MOBILE);
		// Requesting the code opens no screen; the button label changes, and the code appears in
		// the server log.
		assertNull(tap(step2, R.id.bt_getmima));
		assertEquals("已发送", text(step2, R.id.bt_getmima));
		// The final assertions show that this same SMS code is saved as the login password.
		type(step2, R.id.pass, sms(MOBILE));
		type(step2, R.id.email, "wangfang@example.com");
		Activity step3 = tap(step2, R.id.bt_next);
		type(step3, R.id.truename, "王芳");
		type(step3, R.id.zntruename, "王小雨");
		type(step3, R.id.znborn, "20150601");
		step3.findViewById(R.id.ll_znsex).performClick();
		// The returned screen finishes by itself after a successful login, so waiting for
		// isFinishing before next() lets the tabs screen it starts be the one picked up.
		final Activity main = tap(step3, R.id.ok);
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		Host.await(new Host.Check() {
			public boolean ok() {
				return main.isFinishing();
			}
		});
		Activity tabs = Host.next();
		assertTrue(tabs instanceof TabActivity);
		// Registration leaves the new user signed in, and role, user and password are read back
		// from ConstantsDAO.
		assertEquals("010", ConstantsDAO.getCurrentUserRole(tabs));
		assertEquals(MOBILE, ConstantsDAO.getCurrentUser(tabs));
		assertEquals(sms(MOBILE), ConstantsDAO.getCurrentPassword(tabs));
		Activity evaluate = Host.tab(tabs, "evaluate");
		assertTrue(evaluate instanceof EvaluateBadgeForParentActivity);
		// The child's user name comes from the server, so it is read from the evaluate tab's extra
		// to match the log line.
		String child = evaluate.getIntent().getStringExtra("cusername");
		String log = Host.server.getLog().toString();
		assertTrue(log.contains("registered parent " + MOBILE + " (王芳) with child " + child + " (王小雨) in c0301"));
		assertTrue(log.contains("20150601, 2]"));
	}

	@Test
	public void aPasswordWithSlashHashAndPercentRegistersAndLogsIn() {
		// Step two is tapped through only to make the server check the SMS code; its result is
		// ignored, and step three is reopened with a different upass.
		Activity step2 = reg2();
		type(step2, R.id.mobileno, MOBILE);
		tap(step2, R.id.bt_getmima);
		type(step2, R.id.pass, sms(MOBILE));
		type(step2, R.id.email, "wangfang@example.com");
		tap(step2, R.id.bt_next);
		// The upass contains '/', '#', '?' and '%', which carry meaning in URLs and form bodies;
		// the test passes only if both registration and the follow-up login succeed.
		Activity step3 = reg3(sms(MOBILE), "ab/c#1?%");
		type(step3, R.id.truename, "王芳");
		type(step3, R.id.zntruename, "王小雨");
		type(step3, R.id.znborn, "20150601");
		final Activity main = tap(step3, R.id.ok);
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		Host.await(new Host.Check() {
			public boolean ok() {
				return main.isFinishing();
			}
		});
		assertTrue(Host.next() instanceof TabActivity);
	}

	@Test
	public void eachStepRefusesWithItsOwnMessage() {
		Activity step1 = Host.start(new Intent(RuntimeEnvironment.getApplication(), ParentReg1Activity.class));
		type(step1, R.id.et_yqm, "YQ0302");
		// A wrong code keeps step one open.
		assertNull(tap(step1, R.id.bt_next));
		assertEquals("邀请码错误.", ShadowToast.getTextOfLatestToast());
		// The label is checked after the refusal, so a button left in a waiting state fails here.
		assertEquals("下一步", text(step1, R.id.bt_next));

		Activity step2 = reg2();
		// StartTest logs in with this number, so the server refuses to send it a code.
		type(step2, R.id.mobileno, "13900000001");
		tap(step2, R.id.bt_getmima);
		assertEquals("此手机号码系统已存在.", ShadowToast.getTextOfLatestToast());
		type(step2, R.id.mobileno, MOBILE);
		tap(step2, R.id.bt_getmima);
		String code = sms(MOBILE);
		// The wrong code always differs from the real one, whatever six digits were sent.
		type(step2, R.id.pass, code.equals("000000") ? "111111" : "000000");
		type(step2, R.id.email, "wangfang@example.com");
		assertNull(tap(step2, R.id.bt_next));
		assertEquals("登录密码不正确", ShadowToast.getTextOfLatestToast());
		// After a refusal, the pass field stays editable for a retry.
		assertTrue(step2.findViewById(R.id.pass).isEnabled());
		type(step2, R.id.pass, code);
		// With the right code typed, this email makes the refusal come from the email check.
		type(step2, R.id.email, "zhangwei@example.com");
		assertNull(tap(step2, R.id.bt_next));
		assertEquals("邮箱已有人使用", ShadowToast.getTextOfLatestToast());
		// With the server stopped, both the next step and a new code request fail with the
		// connection message and leave their controls usable.
		Host.server.stop();
		assertNull(tap(step2, R.id.bt_next));
		assertEquals("网络连接失败", ShadowToast.getTextOfLatestToast());
		assertTrue(step2.findViewById(R.id.pass).isEnabled() && step2.findViewById(R.id.bt_next).isClickable());
		assertNull(tap(step2, R.id.bt_getmima));
		assertTrue(step2.findViewById(R.id.bt_getmima).isClickable());
	}

	@Test
	public void lastStepChecksTheNamesAndShowsTheServersRefusal() {
		// No SMS was requested in this test, so once the names pass the local checks the server
		// refuses the final step.
		Activity step3 = reg3("123456", "");
		// A one-character parent name is refused before any request is sent.
		type(step3, R.id.truename, "王");
		type(step3, R.id.zntruename, "王小雨");
		type(step3, R.id.znborn, "20150601");
		tap(step3, R.id.ok);
		assertEquals("请正确输入家长名字.", ShadowToast.getTextOfLatestToast());
		type(step3, R.id.truename, "王芳");
		// A six-character child name is refused, while the two-character parent name now passes.
		type(step3, R.id.zntruename, "欧阳小雨小雨");
		tap(step3, R.id.ok);
		assertEquals("请正确输入子女名字.", ShadowToast.getTextOfLatestToast());
		// Neither name refusal reached the server, because no parentregcon entry was logged.
		assertFalse(Host.server.getLog().toString().contains("parentregcon"));
		type(step3, R.id.zntruename, "王小雨");
		assertNull(tap(step3, R.id.ok));
		assertEquals("请先验证手机号码", ShadowToast.getTextOfLatestToast());
		assertTrue(step3.findViewById(R.id.ok).isClickable());
		// With the server stopped, the final tap still opens nothing and leaves ok clickable.
		Host.server.stop();
		assertNull(tap(step3, R.id.ok));
		assertTrue(step3.findViewById(R.id.ok).isClickable());
	}
}
