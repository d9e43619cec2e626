/*
 * Drives the evaluation screens under Robolectric against the Host rule's server. A teacher picks
 * pupils from a class roster and awards them a badge, a parent awards a badge from a child's grid,
 * and the weekly report lists the week's badges. Helpers open the roster from the class list, read
 * a row's name and counts, wait for a grid cell's tap to be bound, count the server's log lines
 * and flatten a view tree's texts. Each test sets the signed-in user with Host.user before it
 * opens a screen, and switches user between the teacher's and parent's steps.
 */
package com.cysaro.edu.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.cysaro.R;
import com.cysaro.edu.service.HealthStatusService;
import com.cysaro.edu.service.Host;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Evaluation: the teacher's badges from the evaluate tab, the parent's badges and the weekly report.
 */
@RunWith(RobolectricTestRunner.class)
public class EvaluateTest {

	@Rule
	public final Host host = new Host();

	/** The teacher's class roster, reached from the evaluate tab. */
	static Activity roster() {
		// The class list opens first and its first row is tapped, so the roster returned is the
		// activity that tap started, taken with Host.next.
		Activity classes = Host.start(new Intent(RuntimeEnvironment.getApplication(), EvaluateStudentActivity.class));
		ListView list = ((ListView) classes.findViewById(android.R.id.list));
		list.performItemClick(list.getChildAt(0), 0, 0);
		return Host.next();
	}

	/** A roster row's name and red/yellow/green counts. */
	static String row(Activity roster, int i) {
		// getChildAt indexes only the rows laid out on screen, so only those rows can be read. The
		// three counts are joined with no separator, so a result such as "x 101" reads as red 1,
		// yellow 0, green 1.
		View row = ((ListView) roster.findViewById(android.R.id.list)).getChildAt(i);
		return text(row, R.id.title) + " " + text(row, R.id.txt1) + text(row, R.id.txt2) + text(row, R.id.txt3);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** A grid cell's badge image, once its tap is bound (the parent's screen binds it when the image has loaded). */
	static View cell(final GridView grid, final int i) {
		// The check waits for both the child and its click listener, because the listener may be
		// bound only after the cell's image loads; returning the cell earlier would make
		// performClick do nothing.
		Host.await(new Host.Check() {
			public boolean ok() {
				return grid.getChildAt(i) != null && grid.getChildAt(i).findViewById(R.id.ItemImage).hasOnClickListeners();
			}
		});
		return grid.getChildAt(i).findViewById(R.id.ItemImage);
	}

	@Test
	public void teacherAwardsAGreenBadgeToTwoPupilsAndTheirCountsRise() {
		Host.user("t001", "012");
		Activity roster = roster();
		assertEquals("三年级一班", ((TextView) roster.findViewById(R.id.tv_title)).getText().toString());
		assertEquals("李思思 100", row(roster, 1));
		assertEquals("张小明 001", row(roster, 3));
		ListView list = (ListView) roster.findViewById(android.R.id.list);
		// Ticking row 1 and then row 3 gives the badge screen the ChildId "s002,s001", in the
		// order the pupils were ticked.
		list.getChildAt(1).findViewById(R.id.v_sel).performClick();
		list.getChildAt(3).findViewById(R.id.v_sel).performClick();
		roster.findViewById(R.id.shuoyu).performClick();
		Intent asked = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
		assertEquals("s002,s001", asked.getStringExtra("ChildId"));
		Activity badges = Host.next();
		// Tapping the first praise badge finishes the badge screen. Robolectric does not deliver
		// the result on its own, so the result is handed to the roster by hand, with the services
		// run before and after it.
		GridView praise = ((HealthStatusActivity) badges).view3;
		assertEquals("乐于助人", text(praise.getChildAt(0), R.id.ItemText));
		cell(praise, 0).performClick();
		assertTrue(badges.isFinishing());
		Host.runServices();
		shadowOf(roster).receiveResult(asked, shadowOf(badges).getResultCode(), shadowOf(badges).getResultIntent());
		Host.runServices();
		// Both ticked pupils gain one in the last count, 100 becoming 101 and 001 becoming 002,
		// and the award panel is hidden again. A roster opened afresh shows the same counts, so
		// they outlast this roster instance.
		assertEquals("李思思 101", row(roster, 1));
		assertEquals("张小明 002", row(roster, 3));
		assertEquals(View.GONE, roster.findViewById(R.id.ll_shuoyuwin).getVisibility());
		Activity again = roster();
		assertEquals("李思思 101", row(again, 1));
		assertEquals("张小明 002", row(again, 3));
	}

	@Test
	public void aLetterTapAfterACountSortShowsTheSurnameOrderAndARowAwardsThePupilItShows() {
		Host.user("t001", "012");
		Activity roster = roster();
		// Sorting by count and confirming puts the 001 pupil first. Tapping the surname bar's
		// first letter then reorders by surname, and tapping row 3 must start the badge screen for
		// the pupil that row now shows, s001.
		roster.findViewById(R.id.biaoyangpx).performClick();
		roster.findViewById(R.id.ll_paixu_queding).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("张小明 001", row(roster, 0));
		((ViewGroup) roster.findViewById(R.id.tv_xingdaohang)).getChildAt(0).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("陈可欣 000", row(roster, 0));
		assertEquals("张小明 001", row(roster, 3));
		ListView list = (ListView) roster.findViewById(android.R.id.list);
		list.performItemClick(list.getChildAt(3), 3, 0);
		assertEquals("s001", shadowOf(roster).getNextStartedActivity().getStringExtra("ChildId"));
	}

	@Test
	public void searchHitsShowTheCountsTheServerSendsWhenTheRosterResumes() {
		Host.user("t001", "012");
		Activity roster = roster();
		((EditText) roster.findViewById(R.id.et)).setText("张");
		// The award goes straight to the server while the search hit is showing. Only the roster's
		// onResume fetches again, so the hit's last count moves from 1 to 2 only after that call.
		HashMap award = new HashMap();
		award.put("badgeId", "bG1");
		award.put("flag", "G");
		award.put("uid", "s001");
		Host.run(HealthStatusService.class, "CMD_ADD_BADGE", award);
		((ChildrenDetailActivity) roster).onResume();
		Host.runServices();
		assertEquals("张小明 002", row(roster, 0));
	}

	@Test
	public void parentAwardsABadgeOnceAndTheWeeklyReportShowsItWithTheTeachersOnToday() {
		// The teacher's award of the same badge to s001 is the one the weekly report later lists
		// next to the parent's own.
		Host.user("t001", "012");
		HashMap award = new HashMap();
		award.put("badgeId", "bG1");
		award.put("flag", "G");
		award.put("uid", "s001");
		Host.run(HealthStatusService.class, "CMD_ADD_BADGE", award);
		Host.user("13900000001", "010");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), EvaluateBadgeForParentActivity.class);
		intent.putExtra("cusername", "s001");
		Activity badges = Host.start(intent);
		GridView grid = (GridView) badges.findViewById(R.id.gv_badgegrid4parent);
		assertEquals("做家务", text(grid.getChildAt(0), R.id.ItemText));
		// A second tap on the same badge is refused with a toast, and the server's log holds a
		// single award from this parent to s001.
		cell(grid, 0).performClick();
		Host.runServices();
		assertEquals("点评成功", ShadowToast.getTextOfLatestToast());
		cell(grid, 0).performClick();
		Host.runServices();
		assertEquals("今天已被点评过。", ShadowToast.getTextOfLatestToast());
		assertEquals(1, awards(" from parent 13900000001 to s001"));
		// A fresh grid marks the awarded badge with isawar "1" and leaves the next one at "0".
		GridView marked = (GridView) Host.start(intent).findViewById(R.id.gv_badgegrid4parent);
		assertEquals("1", ((Map) marked.getAdapter().getItem(0)).get("isawar"));
		assertEquals("0", ((Map) marked.getAdapter().getItem(1)).get("isawar"));

		((TextView) badges.findViewById(R.id.btn_right)).performClick();
		XpParentActivity report = (XpParentActivity) Host.next();
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting one indexes this
		// array; on a Wednesday, 4 picks index 3.
		String today = new String[] { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" }[Calendar
				.getInstance().get(Calendar.DAY_OF_WEEK) - 1];
		View week = report.view4;
		// texts ends every text with a newline, so trim drops only the last one. Today's name
		// comes first, then the two badge names, and bingtu_t holds two child views.
		assertEquals(today + "\n积极发言\n做家务", texts(week.findViewById(R.id.xunzhang)).trim());
		assertEquals(2, ((ViewGroup) week.findViewById(R.id.bingtu_t)).getChildCount());
	}

	@Test
	public void aWeekWithoutBadgesSaysSoAndWithTheServerDownTheScreensKeepWhatTheyHave() {
		// Child s004 has no badges this week, so the report shows the no-badge message in place of
		// a list.
		Host.user("13900000003", "010");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), XpParentActivity.class);
		intent.putExtra("cusername", "s004");
		View week = ((XpParentActivity) Host.start(intent)).view4;
		assertEquals("本周没有点评勋章", texts(week.findViewById(R.id.xunzhang)).trim());

		Host.user("t001", "012");
		Intent roster = roster().getIntent();
		// With the server stopped, the class list shows its empty text. A roster restarted from
		// its earlier intent still shows the counts it had, and the badge screen neither fills its
		// grid nor closes.
		Host.server.stop();
		Activity classes = Host.start(new Intent(RuntimeEnvironment.getApplication(), EvaluateStudentActivity.class));
		assertEquals("暂无数据", ((TextView) classes.findViewById(android.R.id.empty)).getText().toString());
		assertEquals("张小明 001", row(Host.start(roster), 3));
		intent = new Intent(RuntimeEnvironment.getApplication(), HealthStatusActivity.class);
		intent.putExtra("ChildId", "s001");
		HealthStatusActivity badges = (HealthStatusActivity) Host.start(intent);
		assertEquals(null, badges.view3.getAdapter());
		assertFalse(badges.isFinishing());
	}

	/**
	 * Each log line counts once, however many times the text appears in it.
	 */
	static int awards(String what) {
		int n = 0;
		for (String line : Host.server.getLog()) {
			n += line.contains(what) ? 1 : 0;
		}
		return n;
	}

	/**
	 * Walks the tree depth first and puts each TextView's text on its own line before its
	 * children's texts, so sibling order is kept.
	 */
	static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		if (v instanceof TextView) {
			sb.append(((TextView) v).getText()).append('\n');
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			sb.append(texts(((ViewGroup) v).getChildAt(i)));
		}
		return sb.toString();
	}
}
