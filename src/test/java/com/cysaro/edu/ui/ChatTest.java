/*
 * Drives the chat screens under Robolectric by chaining small static helpers: post creates a topic
 * as the teacher through StartMsgService, chat switches the signed-in user with Host.user, fetches
 * the topic list through MsgListService and opens MainChatActivity on a topic id, and rows reads
 * back the live collection behind the conversation list. Each test posts, acts as one user (say,
 * pick, push), drains queued services with Host.runServices, then checks rows, toasts, started
 * intents or the lines in Host.server's log. Because services and screens act as whoever Host.user
 * last set, every helper that posts or opens a chat sets the user first.
 */
package com.cysaro.edu.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.baidu.android.pushservice.PushConstants;
import com.cysaro.R;
import com.cysaro.edu.model.ChatMsgEntity;
import com.cysaro.edu.model.TopicEntity;
import com.cysaro.edu.service.Host;
import com.cysaro.edu.service.MsgListService;
import com.cysaro.edu.service.StartMsgService;
import com.cysaro.util.ReSendDialog;
import com.cysaro.view.HackyViewPager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The messages tab, a topic's conversation, the image viewer and push, through the screens against the
 * school server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatTest {
	/**
	 * The two accounts the tests switch between; the second argument given to Host.user with them
	 * is "012" for the teacher and "010" for the parent.
	 */
	static final String TEACHER = "t001", PARENT = "13900000001";
	static final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Host is applied around each test as a JUnit rule, and the tests reach it through its static
	 * methods.
	 */
	@Rule
	public final Host host = new Host();

	/** The teacher posts a message (with these files) to the class's parents' group; returns the topic's id. */
	static String post(String content, String... attachments) {
		// Posting switches to the teacher, so a caller that next acts as the parent must call
		// Host.user or chat again, as every test does.
		Host.user(TEACHER, "012");
		HashMap<String, Object> p = new HashMap<String, Object>();
		p.put("content", content);
		// The group is addressed three ways at once: uid p0301, a usernames value holding the
		// group name, '#', the usertype 3 and the uid, and the matching usertype.
		p.put("uids", "p0301");
		p.put("usernames", "三年级一班家长群#3p0301");
		p.put("usertype", 3);
		// Type M here; the homework test sends W together with counts and jzydate instead.
		p.put("type", "M");
		// An ArrayList rather than the fixed-size Arrays.asList view; with no attachments passed
		// it is an empty list.
		p.put("attachments", new ArrayList<String>(Arrays.asList(attachments)));
		// A status other than 1 fails the test here, before topic looks for a row that would not
		// exist.
		assertEquals(1, Host.run(StartMsgService.class, "CMD_SEND", p).get("status"));
		return topic(content);
	}

	static String topic(String content) {
		// Looks the topic up by its content in the local table, so every test posts a distinct
		// content string; with no matching row executeSingle gives null and the field read throws.
		return ((TopicEntity) new Select().from(TopicEntity.class).where("content = ?", content).executeSingle()).topicId;
	}

	/** The user opens the topic's conversation (after the list has fetched the topics). */
	static MainChatActivity chat(String user, String role, String topicId) {
		Host.user(user, role);
		// The fetch fills the local topic table, which MainChatActivity needs before it can open
		// the topic by id.
		Host.run(MsgListService.class, "CMD_FETCH_REMOTE_DATA", null);
		return open(topicId);
	}

	static MainChatActivity open(String topicId) {
		return (MainChatActivity) Host.start(new Intent(app, MainChatActivity.class).putExtra("topicId", topicId));
	}

	static List<ChatMsgEntity> rows(MainChatActivity chat) {
		ListView list = chat.findViewById(R.id.listview);
		// The list carries a header, so its adapter is a HeaderViewListAdapter; unwrapping it
		// reaches ChatMsgViewAdapter, whose getColl is the live collection the rows are drawn from
		// (the recycling test adds to it directly).
		return ((ChatMsgViewAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).getColl();
	}

	static ChatMsgEntity last(MainChatActivity chat) {
		List<ChatMsgEntity> rows = rows(chat);
		// Throws on an empty conversation, since the index becomes -1.
		return rows.get(rows.size() - 1);
	}

	static void say(MainChatActivity chat, String text) {
		((EditText) chat.findViewById(R.id.et_sendmessage)).setText(text);
		chat.findViewById(R.id.btn_send).performClick();
	}

	/** Taps the picture button and answers the gallery request with this file. */
	static void pick(Activity screen, File file) {
		screen.findViewById(R.id.ivImageBtn).performClick();
		// The picture button must start an ACTION_PICK request; that same intent is then answered
		// with RESULT_OK and a file Uri, as a gallery would.
		Intent request = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, request.getAction());
		shadowOf(screen).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
	}

	static File photo() throws Exception {
		// 400 by 300 pixels: the viewer test expects a full-size page 400 wide and the homework
		// test a thumbnail 200 wide.
		Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.rgb(40, 120, 200));
		// The same file name every call, so a second call in one test overwrites the first
		// picture.
		File file = new File(app.getCacheDir(), "photo.png");
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}

	/** Delivers a pass-through push message as the push service does. */
	static void push(String topicId, String creater, String flag) {
		// The JSON carries the topic id under d, the sender under c, and the flag the tests set to
		// M for a new message or R for a reply.
		app.sendBroadcast(new Intent(PushConstants.ACTION_MESSAGE).putExtra(PushConstants.EXTRA_PUSH_MESSAGE_STRING,
				"{\"d\":\"" + topicId + "\",\"c\":\"" + creater + "\",\"flag\":\"" + flag + "\",\"m\":\"新回复\"}"));
		// Two passes, so work that services queue while the first pass runs also finishes before
		// the caller checks the screens.
		Host.runServices();
		Host.runServices();
	}

	static NetworkInfo network(NetworkInfo info) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Returns the network that was active so the caller can restore it later; passing null
		// leaves the device with no active network.
		NetworkInfo before = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(info);
		return before;
	}

	/** The list's last row, laid out. */
	static View lastRow(ListView list) {
		// A ListView has no child views until it is measured and laid out; 480 by 800 exact gives
		// it a fixed screen. The child returned is the last one on screen, which is the last row
		// only while all rows fit.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		return list.getChildAt(list.getChildCount() - 1);
	}

	/** The row of the list showing this title. */
	static View row(ListView list, String title) {
		// Lays the list out first; a title that ends with the given text matches, and a row off
		// screen or absent gives null.
		lastRow(list);
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView shown = list.getChildAt(i).findViewById(R.id.title);
			if (shown != null && shown.getText().toString().endsWith(title)) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	/** The unread count a list row shows, or null when it shows none. */
	static String badge(View row) {
		// The row's tag is the list screen's ViewHolder, whose badge view is hidden when there is
		// nothing unread.
		TextView badge = ((MsgListActivity.ViewHolder) row.getTag()).badge;
		return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : null;
	}

	@Test
	public void teachersMessageShowsInTheParentsListWithItsBadgeAndOpeningItClearsIt() {
		// The teacher posts and then replies in the conversation; the services run afterwards send
		// the reply.
		String id = post("明天下午开家长会");
		say(chat(TEACHER, "012", id), "请准时参加");
		Host.runServices();
		Host.user(PARENT, "010");
		MsgListActivity list = Robolectric.buildActivity(MsgListActivity.class).setup().get();
		Host.runServices();
		View row = row(list.getListView(), "明天下午开家长会");
		// The post and the teacher's reply are both unread for the parent, so the badge reads 2,
		// and the row's info line shows the latest reply.
		assertEquals("2", badge(row));
		assertEquals("请准时参加", ((TextView) row.findViewById(R.id.info)).getText().toString());
		((EditText) list.findViewById(R.id.et)).setText("kjzh");
		assertEquals(1, list.getListAdapter().getCount());
		assertNotNull(row(list.getListView(), "明天下午开家长会"));
		((EditText) list.findViewById(R.id.et)).setText("");
		list.getListView().performItemClick(row, list.getListView().getPositionForView(row), 0);
		MainChatActivity chat = (MainChatActivity) Host.next();
		assertEquals(id, chat.getIntent().getStringExtra("topicId"));
		assertTrue(Host.text(chat).contains("明天下午开家长会"));
		assertEquals("请准时参加", last(chat).getText());
		// getMsgType is false for a row written by someone other than the viewer.
		assertFalse(last(chat).getMsgType());
		// A fresh list screen after the conversation was opened shows no badge for this topic.
		list = Robolectric.buildActivity(MsgListActivity.class).setup().get();
		Host.runServices();
		assertNull(badge(row(list.getListView(), "明天下午开家长会")));
	}

	@Test
	public void textAndImageRepliesReachTheOtherSideAndAPushedReplyShowsInTheOpenChat() throws Exception {
		String id = post("周五交春游费");
		MainChatActivity parent = chat(PARENT, "010", id);
		say(parent, "收到");
		// Status 2 while the reply is on its way and 0 once the services have sent it; a failed
		// send leaves 1, as the resend test shows.
		assertEquals(2, last(parent).getStatus());
		Host.runServices();
		assertEquals(0, last(parent).getStatus());
		pick(parent, photo());
		Host.runServices();
		ChatMsgEntity image = last(parent);
		assertEquals(0, image.getStatus());
		// The row records the extension jpg although the picked file is a PNG.
		assertEquals("jpg", image.getKzm());
		// A picked item the gallery cannot locate gives a toast and adds no row, so the last row
		// is still the image.
		ContactsTest.emptyGallery();
		parent.findViewById(R.id.ivImageBtn).performClick();
		shadowOf(parent).receiveResult(shadowOf(app).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://gallery/1")));
		assertEquals("图片没找到", ShadowToast.getTextOfLatestToast());
		assertEquals(image, last(parent));

		MainChatActivity teacher = chat(TEACHER, "012", id);
		List<ChatMsgEntity> rows = rows(teacher);
		// The teacher sees the parent's two replies, the text then the image, with the same file
		// id and extension.
		assertEquals(2, rows.size());
		assertEquals("收到", rows.get(0).getText());
		assertFalse(rows.get(0).getMsgType());
		assertEquals(image.getFid(), rows.get(1).getFid());
		assertEquals("jpg", rows.get(1).getKzm());
		// Tapping the head of the last row sets the input hint to @ and that sender's name.
		lastRow((ListView) teacher.findViewById(R.id.listview)).findViewById(R.id.iv_userhead).performClick();
		assertEquals("@张伟", teacher.mEditTextContent.getHint().toString());
		say(teacher, "好的");
		Host.runServices();

		Host.user(PARENT, "010");
		// A pushed reply flagged R lands in the parent's open chat, its text being the teacher's
		// mention followed by the typed words.
		push(id, TEACHER, "R");
		assertEquals("@张伟 好的", last(parent).getText());
		lastRow((ListView) parent.findViewById(R.id.listview)).findViewById(R.id.iv_userhead).performClick();
		say(parent, "@王丽 王丽老师，收到");
		// The row shows the mention followed by two spaces and then the rest of the typed text.
		assertEquals("@王丽  王丽老师，收到", last(parent).getText());
	}

	@Test
	public void failedSendOffersResendAndTheResendLandsOnce() {
		String id = post("下周一升旗仪式");
		MainChatActivity chat = chat(PARENT, "010", id);
		// No active network while sending; the previous network is kept to put back before the
		// resend.
		NetworkInfo up = network(null);
		say(chat, "请假一天");
		Host.runServices();
		// The failed send leaves status 1 and the no-network toast.
		assertEquals(1, last(chat).getStatus());
		assertEquals("当前无网络可以连接", ShadowToast.getTextOfLatestToast());
		network(up);
		// Tapping the failed row's time view opens a ReSendDialog whose ok button sends again,
		// putting the status back to 2.
		lastRow((ListView) chat.findViewById(R.id.listview)).findViewById(R.id.tv_time).performClick();
		((ReSendDialog) ShadowDialog.getLatestDialog()).ok.performClick();
		assertEquals(2, last(chat).getStatus());
		Host.runServices();
		assertEquals(0, last(chat).getStatus());
		// Exactly one reply line from the parent in the server's log means the failed attempt
		// never reached it and the resend did not land twice; a reopened chat likewise shows one
		// row.
		int replies = 0;
		for (String line : Host.server.getLog()) {
			replies += line.startsWith("reply ") && line.endsWith("from " + PARENT) ? 1 : 0;
		}
		assertEquals(1, replies);
		assertEquals(1, rows(chat(PARENT, "010", id)).size());
	}

	@Test
	public void aVoteAndAnActivityJoinChangeTheCounts() {
		// tv001 and ta001 are topics the server already holds, so nothing is posted first.
		MainChatActivity vote = chat(PARENT, "010", "tv001");
		ViewGroup options = vote.findViewById(R.id.optionsLayout);
		assertEquals(3, options.getChildCount());
		// The second of the three options sends vote B, as the server's log line shows.
		options.getChildAt(1).performClick();
		Host.runServices();
		assertTrue(Host.server.getLog().contains("vote B on tv001 by " + PARENT));
		// The options are looked up again after the services run; the chosen one then shows a
		// progress bar at 1, and the options no longer take taps.
		options = vote.findViewById(R.id.optionsLayout);
		ProgressBar bar = options.getChildAt(1).findViewById(R.id.progress);
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertEquals(1, bar.getProgress());
		assertFalse(options.getChildAt(0).hasOnClickListeners());

		MainChatActivity active = chat(PARENT, "010", "ta001");
		TextView join = active.findViewById(R.id.btnActive);
		// The join button shows the count in its label, moves from 0 to 1, disables itself, and a
		// reopened chat shows the same label.
		assertEquals("参加(0人)", join.getText().toString());
		join.performClick();
		Host.runServices();
		assertEquals("已参加(1人)", join.getText().toString());
		assertFalse(join.isEnabled());
		assertEquals("已参加(1人)", ((TextView) chat(PARENT, "010", "ta001").findViewById(R.id.btnActive)).getText()
				.toString());
	}

	@Test
	public void homeworkShowsItsPicturesOpensTheParentsScoringOrTheTeachersDetailAndTakesTheirResults() throws Exception {
		Host.user(TEACHER, "012");
		HashMap<String, Object> p = new HashMap<String, Object>();
		// A homework post: type W to class group c0301 with usertype 6, counts 4, jzydate 1 and
		// the photo attached.
		p.put("content", "背诵第三课");
		p.put("uids", "c0301");
		p.put("usernames", "三年级一班#6c0301");
		p.put("usertype", 6);
		p.put("type", "W");
		p.put("counts", "4");
		p.put("jzydate", "1");
		p.put("attachments", new ArrayList<String>(Arrays.asList(photo().getPath())));
		Host.run(StartMsgService.class, "CMD_SEND", p);
		String id = topic("背诵第三课");

		MainChatActivity parent = chat(PARENT, "010", id);
		final ImageView thumbnail = (ImageView) ((ViewGroup) parent.findViewById(R.id.hw_chatcontent)
				.findViewById(R.id.attachimggallery)).getChildAt(0);
		// The thumbnail decodes off the main thread; the wait ends once its bitmap is 200 wide,
		// half the photo's 400.
		Host.await(new Host.Check() {
			public boolean ok() {
				return thumbnail.getDrawable() instanceof BitmapDrawable
						&& ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getWidth() == 200;
			}
		});
		assertEquals(200, ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getWidth());
		thumbnail.performClick();
		assertTrue(Host.next() instanceof ViewPagerActivity);
		// As a parent, the view button fetches through a service and then starts the parent
		// scoring screen for a result, with df true and a list of the parent's children, the first
		// s001 for this topic and group.
		parent.findViewById(R.id.tv_chakan).performClick();
		Host.runServices();
		Intent scoring = shadowOf(parent).getNextStartedActivityForResult().intent;
		assertEquals(HomeWorkDetail4jiazhangActivity.class.getName(), scoring.getComponent().getClassName());
		assertTrue(scoring.getBooleanExtra("df", false));
		Map child = (Map) ((ArrayList) scoring.getSerializableExtra("data")).get(0);
		assertEquals("s001", child.get("cusername"));
		assertEquals(id, child.get("diaryid"));
		assertEquals("c0301", child.get("groupid"));
		// A result carrying fen 100 is sent on, and the success toast follows.
		shadowOf(parent).receiveResult(scoring, Activity.RESULT_OK, new Intent().putExtra("fen", "100"));
		assertEquals("评价成功", ShadowToast.getTextOfLatestToast());

		MainChatActivity teacher = chat(TEACHER, "012", id);
		// As the teacher the same button starts the teacher's detail screen for this topic; the
		// text t in its result is posted as a reply, which the parent then sees as the first row.
		teacher.findViewById(R.id.tv_chakan).performClick();
		Intent detail = shadowOf(teacher).getNextStartedActivityForResult().intent;
		assertEquals(HomeWorkDetail4teacherActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(id, detail.getStringExtra("topicId"));
		shadowOf(teacher).receiveResult(detail, Activity.RESULT_OK, new Intent().putExtra("t", "李思思还没有交作业"));
		Host.runServices();
		assertEquals("李思思还没有交作业", rows(chat(PARENT, "010", id)).get(0).getText());
	}

	@Test
	public void aPushedMessageRefreshesTheOpenListAndNotifiesTheParent() {
		Host.user(PARENT, "010");
		// The parent's list is open before the push arrives, so it must refresh in place.
		MsgListActivity list = Robolectric.buildActivity(MsgListActivity.class).setup().get();
		Host.runServices();
		String id = post("下午提前放学");
		Host.user(PARENT, "010");
		// With an empty list of running processes the push is also shown as a notification, whose
		// intent opens MainActivity with startCmd RECIEVED_NEW_MSG.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
				.setProcesses(new ArrayList<ActivityManager.RunningAppProcessInfo>());
		push(id, TEACHER, "M");
		assertNotNull(row(list.getListView(), "下午提前放学"));
		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications().get(0);
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("RECIEVED_NEW_MSG", open.getStringExtra("startCmd"));
	}

	@Test
	public void theViewerShowsTheImagesItWasGiven() throws Exception {
		String id = post("作品展照片");
		pick(chat(PARENT, "010", id), photo());
		Host.runServices();
		MainChatActivity teacher = chat(TEACHER, "012", id);
		final ListView list = teacher.findViewById(R.id.listview);
		// The teacher's row loads its images asynchronously; the wait ends once the first image is
		// there and takes taps.
		Host.await(new Host.Check() {
			public boolean ok() {
				ViewGroup images = lastRow(list).findViewById(R.id.ll_chatimages);
				return images.getChildCount() > 0 && images.getChildAt(0).hasOnClickListeners();
			}
		});
		((ViewGroup) lastRow(list).findViewById(R.id.ll_chatimages)).getChildAt(0).performClick();
		final Activity viewer = Host.next();
		assertTrue(viewer instanceof ViewPagerActivity);
		// The viewer gets the one image of that message and shows it at its full 400 pixel width.
		assertEquals(1, ((HackyViewPager) viewer.findViewById(R.id.vpage)).getAdapter().getCount());
		Host.await(new Host.Check() {
			public boolean ok() {
				ImageView page = (ImageView) ((ViewGroup) viewer.findViewById(R.id.vpage)).getChildAt(0);
				return page != null && page.getDrawable() instanceof BitmapDrawable
						&& ((BitmapDrawable) page.getDrawable()).getBitmap().getWidth() == 400;
			}
		});
		ImageView page = (ImageView) ((ViewGroup) viewer.findViewById(R.id.vpage)).getChildAt(0);
		assertEquals(400, ((BitmapDrawable) page.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void aRowOfSeveralAttachmentsReusedForOneImageLosesTheirTap() {
		// Any open chat supplies an adapter; two rows are added by hand, the first with two files
		// of extensions jpg and doc, the second with one jpg.
		MainChatActivity chat = chat(PARENT, "010", "tv001");
		ListView list = chat.findViewById(R.id.listview);
		ChatMsgViewAdapter adapter = (ChatMsgViewAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		for (String[] files : new String[][] { { "f1,f2", "jpg,doc" }, { "f3", "jpg" } }) {
			ChatMsgEntity e = new ChatMsgEntity();
			e.setFid(files[0]);
			e.setKzm(files[1]);
			adapter.getColl().add(e);
		}
		// Row 1 is drawn into the view built for row 0, and a tap on its image area is expected to
		// start no activity.
		View row = adapter.getView(1, adapter.getView(0, null, list), list);
		row.findViewById(R.id.ll_chatimages).performClick();
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void aVideoInTheMessageDownloadsForPlaying() throws Exception {
		// A small file with a .3gp name is posted as the attachment.
		File clip = new File(app.getCacheDir(), "clip.3gp");
		FileOutputStream out = new FileOutputStream(clip);
		out.write("\0\0\0\u0018ftyp3gp4 video".getBytes("ISO-8859-1"));
		out.close();
		MainChatActivity chat = chat(PARENT, "010", post("运动会录像", clip.getPath()));
		((ViewGroup) chat.findViewById(R.id.attachimggallery)).getChildAt(0).performClick();
		Host.runServices();
		Intent play = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals(clip.length(), new File(play.getData().getPath()).length());
	}

	@Test
	public void errorPathsTellTheUser() {
		String id = post("家访安排");
		Host.user(PARENT, "010");
		Host.run(MsgListService.class, "CMD_FETCH_REMOTE_DATA", null);
		// With no network, opening a chat and voting each show the no-network toast, and the
		// option keeps its tap listener so the vote can be tried again.
		NetworkInfo up = network(null);
		MainChatActivity vote = open("tv001");
		assertEquals("当前无网络可以连接", ShadowToast.getTextOfLatestToast());
		((ViewGroup) vote.findViewById(R.id.optionsLayout)).getChildAt(0).performClick();
		Host.runServices();
		assertEquals("当前无网络可以连接", ShadowToast.getTextOfLatestToast());
		assertTrue(((ViewGroup) vote.findViewById(R.id.optionsLayout)).getChildAt(0).hasOnClickListeners());
		network(up);
		// With the network back but the server stopped, opening a topic shows the connection
		// failure toast.
		Host.server.stop();
		open(id);
		assertEquals("网络连接失败", ShadowToast.getTextOfLatestToast());
		// A push whose payload is not the JSON the receiver reads makes it show the error toast.
		app.sendBroadcast(new Intent(PushConstants.ACTION_MESSAGE).putExtra(PushConstants.EXTRA_PUSH_MESSAGE_STRING, "坏"));
		Host.runServices();
		assertEquals("异常了", ShadowToast.getTextOfLatestToast());
	}
}
