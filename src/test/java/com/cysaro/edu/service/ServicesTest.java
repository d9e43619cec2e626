package com.cysaro.edu.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.cysaro.edu.DataModel.ChildrenModel;
import com.cysaro.edu.DataModel.TopicModel;
import com.cysaro.edu.response.model.ClassGroupResponse;
import com.cysaro.edu.response.model.GroupResponse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Each screen's commands through its service, against the school server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
	/**
	 * The accounts the tests log in as. The assertions depend on the default seed that
	 * Host.start() loads.
	 */
	static final String TEACHER = "t001", PARENT = "13900000001";

	@Rule
	public final Host host = new Host();

	/**
	 * Pairs arguments into key and value entries; an odd count throws
	 * ArrayIndexOutOfBoundsException at kv[i + 1].
	 */
	static HashMap map(Object... kv) {
		HashMap m = new HashMap();
		for (int i = 0; i < kv.length; i += 2) {
			m.put(kv[i], kv[i + 1]);
		}
		return m;
	}

	/**
	 * Leaves the current user set to the teacher. It assigns the homework, pulls the server's list
	 * into the local database, and returns the id of the first topic on page 1.
	 */
	static String assignHomework(String content) {
		Host.user(TEACHER, "012");
		HashMap rtn = Host.run(StartMsgService.class, "CMD_SEND", map("content", content, "uids", "c0301", "usernames",
				"三年级一班#6c0301", "usertype", 6, "type", "W", "counts", "4", "jzydate", "1"));
		// A status of 1 means the send succeeded; aServerThatDoesNotAnswerIsAConnectionFailure
		// expects 0 when it fails.
		assertEquals(1, rtn.get("status"));
		// The remote fetch only stores rows locally; the local fetch then reads a page of them.
		Host.run(ZuoyeListService.class, "CMD_FETCH_REMOTE_DATA", null);
		List<TopicModel> list = (List<TopicModel>) Host.run(ZuoyeListService.class, "CMD_FETCH_LOCAL_DATA",
				map("pageno", 1, "perpagesize", 10)).get("data");
		return list.get(0).getId();
	}

	@Test
	public void messageListFetchesTheTopicsAndPagesThemNewestFirst() {
		Host.user(TEACHER, "012");
		assertEquals(true, Host.run(MsgListService.class, "CMD_FETCH_REMOTE_DATA", null).get("succeed"));
		// With a page size of 1, only the newest topic from the seed, "ta001", is expected.
		List<TopicModel> page = (List<TopicModel>) Host.run(MsgListService.class, "CMD_FETCH_LOCAL_DATA",
				map("pageno", 1, "perpagesize", 1)).get("data");
		assertEquals(1, page.size());
		assertEquals("ta001", page.get(0).getId());
		assertEquals("亲子运动会", page.get(0).getMsgContent());
	}

	@Test
	public void assignedHomeworkReachesTheParentsHomeworkList() {
		assignHomework("背诵第三课");
		// The parent has a separate database, so this list can only come from the server.
		Host.user(PARENT, "010");
		assertEquals(true, Host.run(ZuoyeListService.class, "CMD_FETCH_REMOTE_DATA", null).get("succeed"));
		List<TopicModel> list = (List<TopicModel>) Host.run(ZuoyeListService.class, "CMD_FETCH_LOCAL_DATA",
				map("pageno", 1, "perpagesize", 10)).get("data");
		assertEquals(1, list.size());
		assertEquals("背诵第三课", list.get(0).getMsgContent());
		// The unread count is expected as the string "1".
		assertEquals("1", list.get(0).getUnreadMsgs());
		assertEquals(TEACHER, list.get(0).getName());
	}

	@Test
	public void contactsGroupMembersAndPersonDetail() {
		Host.user(TEACHER, "012");
		HashMap rtn = Host.run(ContactListService.class, "CMD_FETCH_REMOTE_DATA", new HashMap());
		assertEquals(true, rtn.get("succeed"));
		assertEquals(true, rtn.get("last"));
		boolean classGroup = false;
		// Looks for the class group among the contact rows by both its uid and its title.
		for (Map row : (List<Map>) rtn.get("data")) {
			classGroup |= "c0301".equals(row.get("uid")) && "三年级一班".equals(row.get("title"));
		}
		assertTrue(classGroup);
		// The class is expected to have four members, the same amount the homework group list
		// reports below.
		assertEquals(4, ((List) Host.run(GroupDetailService.class, "CMD_FETCH_REMOTE_DATA", map("groupid", "c0301"))
				.get("data")).size());
		Map person = (Map) Host.run(ContactDetailService.class, "CMD_FETCH_REMOTE_PERSON_DETAIL",
				map("uid", PARENT, "groupType", "3")).get("data");
		assertEquals("张伟", person.get("uname"));
		assertEquals("13900000001", person.get("telno"));
	}

	@Test
	public void homeworkGroupsScoresAndReminderNames() {
		Host.user(TEACHER, "012");
		List<GroupResponse> groups = (List<GroupResponse>) Host.run(HomeWorkContactService.class, "CMD_FETCH_REMOTE_DATA",
				null).get("data");
		assertEquals("c0301", groups.get(0).getUsername());
		assertEquals(4, groups.get(0).getAmount());
		String topicId = assignHomework("口算十道");
		// The reminder list is expected to name children whose homework is not yet scored.
		assertTrue(((String) Host.run(CuiZuoYeService.class, "GET_WEIPING_LIST", map("diaryid", topicId)).get("msg"))
				.contains("张小明"));
		Host.user(PARENT, "010");
		// After the parent scores s001, that child's name is expected to drop out of the teacher's
		// reminder list while others remain.
		HashMap scored = Host.run(HomeWorkDetail4jiazhangService.class, "PINGFEN", map("diaryid", topicId, "fen", "100",
				"cusername", "s001", "groupid", "c0301"));
		assertEquals(true, scored.get("s"));
		Host.user(TEACHER, "012");
		String names = (String) Host.run(CuiZuoYeService.class, "GET_WEIPING_LIST", map("diaryid", topicId)).get("msg");
		assertFalse(names.contains("张小明"));
		assertTrue(names.contains("李思思"));
	}

	@Test
	public void teacherAwardRaisesThePupilsCount() {
		Host.user(TEACHER, "012");
		List<ClassGroupResponse> classes = (List<ClassGroupResponse>) Host.run(EvaluateStudentService.class,
				"CMD_FETCH_REMOTE_DATA", new HashMap()).get("data");
		assertEquals("c0301", classes.get(0).getI());
		HashMap roster = map("groupid", "c0301", "username", TEACHER);
		// The count is read before the award so the test does not depend on the seed's starting
		// value.
		int before = greens(roster, "s001");
		assertEquals(2, ((List) Host.run(HealthStatusService.class, "CMD_FETCH_PERSON_REMOTE_BADGE",
				map("healthflag", "G")).get("data")).size());
		// uid lists both children, separated by a comma, to award them in one command.
		assertEquals(true, Host.run(HealthStatusService.class, "CMD_ADD_BADGE", map("badgeId", "bG0", "flag", "G", "uid",
				"s001,s002")).get("succeed"));
		assertEquals(before + 1, greens(roster, "s001"));
	}

	/**
	 * Pulls the roster from the server into the local database, then reads it back and returns the
	 * child's green count. Throws AssertionError with the child id if the child is missing.
	 */
	static int greens(HashMap roster, String child) {
		assertEquals(true, Host.run(ChildrenDetailService.class, "CMD_FETCH_REMOTE_CHILDREN_DATA", roster).get("succeed"));
		for (ChildrenModel m : (List<ChildrenModel>) Host.run(ChildrenDetailService.class, "CMD_FETCH_LOCAL_CHILDREN_DATA",
				roster).get("data")) {
			if (child.equals(m.getChildId())) {
				return m.getGreencount();
			}
		}
		throw new AssertionError(child);
	}

	@Test
	public void parentAwardIsMarkedAndShowsInTheWeeklyReport() {
		Host.user(PARENT, "010");
		List<Map> badges = (List<Map>) Host.run(EvaluateBadgeForParentService.class, "GETBADGE4PARENT",
				map("cusername", "s001")).get("list");
		// isawar reads "0" before the parent's award and "1" after it, and the weekly report then
		// lists the award with awarderType "P".
		assertEquals("0", badges.get(0).get("isawar"));
		assertEquals("1", Host.run(EvaluateBadgeForParentService.class, "ADDBADGE4PARENT", map("badgeId",
				badges.get(0).get("id"), "cusername", "s001")).get("s"));
		badges = (List<Map>) Host.run(EvaluateBadgeForParentService.class, "GETBADGE4PARENT", map("cusername", "s001"))
				.get("list");
		assertEquals("1", badges.get(0).get("isawar"));
		Map week = (Map) Host.run(XpParentService.class, "CMD_FETCH_REMOTE_PARENT_CHILDREN_DATA", map("week", "0",
				"cusername", "s001")).get("data");
		assertEquals("P", ((Map) ((List) week.get("list")).get(0)).get("awarderType"));
	}

	@Test
	public void registrationChecksTheSmsCodeAndCreatesTheParent() {
		String mobile = "13912345678";
		// A new mobile number is expected to give mobileFlag false, and the already registered
		// parent true.
		HashMap sent = Host.run(ParentReg2Service.class, "GETMOBILEMIMA", map("mobile", mobile));
		assertEquals(false, sent.get("mobileFlag"));
		assertEquals(true, Host.run(ParentReg2Service.class, "GETMOBILEMIMA", map("mobile", PARENT)).get("mobileFlag"));
		String code = smsCode(mobile);
		// The wrong code is chosen to differ from the real one: "111111" if the real code is
		// "000000", otherwise "000000".
		assertEquals(false, Host.run(ParentReg2Service.class, "CHECKMIMA", map("code", "000000".equals(code) ? "111111"
				: "000000", "mobile", mobile, "email", "new@mail.example")).get("b"));
		HashMap checked = Host.run(ParentReg2Service.class, "CHECKMIMA", map("code", code, "mobile", mobile, "email",
				"new@mail.example"));
		assertEquals(true, checked.get("b"));
		assertEquals(false, checked.get("ef"));
		// Registration with the invite code "YQ0301" is expected to succeed, while an unknown code
		// must fail with a String message.
		HashMap done = Host.run(ParentReg3Service.class, "OK", map("code", "YQ0301", "mobile", mobile, "email",
				"new@mail.example", "password", "abcdef", "truename", "赵敏", "zntruename", "赵小敏", "gender", "2",
				"birthday", "20150101", "relation", "1"));
		assertEquals(true, done.get("state"));
		HashMap again = Host.run(ParentReg3Service.class, "OK", map("code", "NOPE", "mobile", "13912345679", "email",
				"x@mail.example", "password", "abcdef", "truename", "赵敏", "zntruename", "赵小敏", "gender", "2",
				"birthday", "20150101", "relation", "1"));
		assertEquals(false, again.get("state"));
		assertTrue(again.get("message") instanceof String);
	}

	/**
	 * Scans the whole server log and keeps the last match, so a resent code wins; returns null
	 * when no SMS was logged.
	 */
	static String smsCode(String mobile) {
		String code = null;
		for (String line : Host.server.getLog()) {
			Matcher m = Pattern.compile("SMS to " + mobile + ": (\\d{6})").matcher(line);
			if (m.find()) {
				code = m.group(1);
			}
		}
		return code;
	}

	@Test
	public void withoutNetworkTheServicesSaySo() {
		Host.user(TEACHER, "012");
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Without an active network the service is expected to answer with the no-network message.
		shadowOf(cm).setActiveNetworkInfo(null);
		HashMap rtn = Host.run(ContactListService.class, "CMD_FETCH_REMOTE_DATA", new HashMap());
		assertEquals(false, rtn.get("succeed"));
		assertEquals("当前无网络可以连接", rtn.get("msg"));
	}

	@Test
	public void aServerThatDoesNotAnswerIsAConnectionFailure() {
		Host.user(TEACHER, "012");
		// With the server stopped, fetching reports a connection failure, and sending returns
		// status 0.
		Host.server.stop();
		HashMap rtn = Host.run(MsgListService.class, "CMD_FETCH_REMOTE_DATA", null);
		assertEquals(false, rtn.get("succeed"));
		assertEquals("网络连接失败", rtn.get("msg"));
		assertEquals(0, Host.run(StartMsgService.class, "CMD_SEND", map("content", "x", "uids", "c0301", "usernames",
				"三年级一班#3c0301", "usertype", 3)).get("status"));
	}
}
