/*
 * Exercises the contacts tab as the teacher t001, which every test signs in as first: the list of
 * groups and people, a person's profile, a group's member selection, and the compose screen they
 * open. Screen content is compared as flattened text: texts joins each visible non-empty TextView
 * under a view with '|', rows puts one list child per line, and tapRow clicks the child whose text
 * matches and returns what Host.next brings up. type writes into the edit field inside a search
 * widget and drains services so the filter has run before the next check. composeToClass, pick,
 * shoot and send drive the compose screen reached through the class group's select all.
 */
package com.cysaro.edu.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.cysaro.R;
import com.cysaro.edu.app.Constants;
import com.cysaro.edu.app.EduApplication;
import com.cysaro.edu.dao.ConstantsDAO;
import com.cysaro.edu.dao.TopicDAO;
import com.cysaro.edu.model.TopicEntity;
import com.cysaro.edu.network.EduRestClient;
import com.cysaro.edu.service.AddContactService;
import com.cysaro.edu.service.ContactListService;
import com.cysaro.edu.service.Host;
import com.cysaro.edu.service.MsgListService;
import com.cysaro.edu.service.UploadFileService;
import com.cysaro.imageloader.ImageLoader;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The contacts tab and what it opens (list, person, group, composing a message), through the screens
 * against the school server stand-in, as the teacher t001.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContactsTest {
	/**
	 * Resolved against the working directory, so the tests expect to run from the project root.
	 */
	static final String PICTURE = new File("stubs/seed-files/avatar-t001.png").getAbsolutePath();

	@Rule
	public final Host host = new Host();

	@Before
	public void start() throws Exception {
		Host.user("t001", "012");
	}

	static Activity contacts() {
		return Host.start(new Intent(RuntimeEnvironment.getApplication(), ContactListActivity.class));
	}

	/** Taps the list row that shows text, then brings up what it started. */
	static Activity tapRow(Activity screen, String text) {
		// Only children that are laid out on screen are searched; when none shows the text, the
		// error carries the whole screen's text.
		ListView list = (ListView) screen.findViewById(android.R.id.list);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (texts(list.getChildAt(i)).contains(text)) {
				list.performItemClick(list.getChildAt(i), list.getPositionForView(list.getChildAt(i)), 0);
				return Host.next();
			}
		}
		throw new AssertionError("no row shows " + text + " in\n" + Host.text(screen));
	}

	static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		// An invisible or gone view contributes nothing, and neither do its children.
		if (v.getVisibility() != View.VISIBLE) {
			return "";
		}
		// Each non-empty text is followed by '|'; a member row with its check box and name gives
		// "选|李想(李娜)|".
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append(((TextView) v).getText()).append('|');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				sb.append(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return sb.toString();
	}

	static String rows(Activity screen) {
		ListView list = (ListView) screen.findViewById(android.R.id.list);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			sb.append(texts(list.getChildAt(i))).append('\n');
		}
		return sb.toString();
	}

	static void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id).findViewById(R.id.et)).setText(text);
		Host.runServices();
	}

	@Test
	public void listShowsMyGroupsThenPeopleAndSearchNarrowsIt() {
		Activity list = contacts();
		String rows = rows(list);
		// Groups come first, then people; the first person row also carries the heading above it.
		assertTrue(rows, rows.startsWith("三年级一班|\n三年级一班家长群|\n教师群|\n所有人|陈静|\n陈可欣(陈静)|\n"));
		// A successful fetch sets the ContactList entry to "1".
		assertEquals("1", EduApplication.appCacheConfig.get("ContactList"));
		ListView rowsView = (ListView) list.findViewById(android.R.id.list);
		// Ten rows in the adapter, more than the visible text above lists.
		assertEquals(10, rowsView.getAdapter().getCount());
		LinearLayout strip = (LinearLayout) list.findViewById(R.id.tv_xingdaohang);
		// The strip holds one initial per section; its third entry jumps to position 3, the first
		// person row after the three group rows.
		assertEquals("三|教|陈|李|张|", texts(strip));
		strip.getChildAt(2).performClick();
		Host.runServices();
		assertEquals(3, rowsView.getFirstVisiblePosition());
		// The search lss leaves one person, and the strip shrinks to that row's initial.
		type(list, R.id.et_input, "lss");
		assertEquals("李思思(李娜)|\n", rows(list));
		assertEquals("李|", texts(strip));
		Activity person = tapRow(list, "李思思");
		assertTrue(person instanceof ContactDetailActivity);
		assertEquals("s002", person.getIntent().getStringExtra("uid"));
		assertEquals("13900000002", person.getIntent().getStringExtra("parentid"));
		type(list, R.id.et_input, "");
		assertTrue(tapRow(list, "三年级一班") instanceof GroupDetailActivity);
	}

	@Test
	public void theListsHeadsCountInTheImageCacheByTheirSize() {
		// The cache is sized in kilobytes per bitmap, width times height times 4 bytes divided by
		// 1024 with integer division; a 100 by 100 head counts 39. The wait ends once at least one
		// head is in.
		final LruCache<String, Bitmap> cache = ImageLoader.getInstance(contacts()).memoryCache;
		Host.await(new Host.Check() {
			public boolean ok() {
				return cache.size() > 0;
			}
		});
		synchronized (cache) { // the loader's threads may still be putting heads
			int kb = 0;
			for (Bitmap head : cache.snapshot().values()) {
				kb += head.getWidth() * head.getHeight() * 4 / 1024;
			}
			assertTrue(kb > 0);
			assertEquals(kb, cache.size());
		}
	}

	@Test
	public void aClearedSearchShowsTheServersNewList() throws Exception {
		ActivityController<ContactListActivity> controller = Robolectric.buildActivity(ContactListActivity.class).setup();
		Host.runServices();
		// A search is typed and cleared first, so the refreshed list must not stay the filtered
		// one.
		type(controller.get(), R.id.et_input, "lss");
		type(controller.get(), R.id.et_input, "");
		// A friend is added on the server, and clearing the cache flag makes the resume fetch
		// again; the new friends group then follows the three groups.
		new EduRestClient(controller.get()).addFriendsByMobile("13900000003", "t001");
		EduApplication.appCacheConfig.clear();
		controller.pause().resume();
		Host.runServices();
		String rows = rows(controller.get());
		assertTrue(rows, rows.startsWith("三年级一班|\n三年级一班家长群|\n教师群|\n我的好友|\n"));
	}

	@Test
	public void personShowsTheServersProfileCallsAndWritesAndOwnProfileShowsTheSetting() {
		Activity person = tapRow(contacts(), "陈可欣(陈静)");
		String text = Host.text(person);
		assertTrue(text, text.contains("陈可欣\n角色:学生\n性别:女\n年级:三年级\n班级:三年级一班\n单位:阳光小学\n发消息\n打电话"));
		// Writing to a student addresses the student and, in pusernames, the student's parent as
		// well.
		person.findViewById(R.id.button1).performClick();
		Intent write = shadowOf(person).getNextStartedActivity();
		assertEquals(StartMsgActivity.class.getName(), write.getComponent().getClassName());
		assertEquals("陈可欣#1s004", write.getStringExtra("usernames"));
		assertEquals("陈可欣#1s004,陈可欣的陈静#113900000003", write.getStringExtra("pusernames"));
		assertTrue(write.getBooleanExtra("isstudent", false));
		// The call button opens a dialog listing who can be called; tapping the entry starts
		// ACTION_CALL on that number.
		person.findViewById(R.id.telephoneMe).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		TextView who = (TextView) ((ViewGroup) confirm.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("陈可欣 (陈静)", who.getText().toString());
		who.performClick();
		Intent call = shadowOf(person).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13900000003", call.getDataString());

		// A profile whose uid is the signed-in teacher's hides the bottom buttons and shows the
		// auto login setting, which the check box writes.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContactDetailActivity.class);
		intent.putExtra("uid", "t001").putExtra("usertype", 1).putExtra("title", "王丽").putExtra("groupType", "1");
		Activity own = Host.start(intent);
		assertEquals(View.GONE, own.findViewById(R.id.ll_bottombtns).getVisibility());
		((CheckBox) own.findViewById(R.id.cb_autologin)).setChecked(true);
		assertTrue(ConstantsDAO.isAutoLogin(own));
	}

	@Test
	public void groupMembersSelectAllAddressesTheWholeGroupAndReturnClearsTheSelection() {
		Activity group = tapRow(contacts(), "三年级一班");
		assertEquals("选|陈可欣(陈静)|\n选|李思思(李娜)|\n选|李想(李娜)|\n选|张小明(张伟)|\n", rows(group));
		// The search narrows the members, and clearing it brings all four back.
		type(group, R.id.tv_search, "lx");
		assertEquals("选|李想(李娜)|\n", rows(group));
		type(group, R.id.tv_search, "");
		// With one member selected the call button shows; it hides again while the filter hides
		// that member, and with two selected it stays hidden.
		tapRow(group, "张小明");
		assertEquals(View.VISIBLE, group.findViewById(R.id.bt_dianhua).getVisibility());
		type(group, R.id.tv_search, "lx");
		assertEquals(View.GONE, group.findViewById(R.id.bt_dianhua).getVisibility());
		type(group, R.id.tv_search, "");
		tapRow(group, "李想");
		assertEquals(View.GONE, group.findViewById(R.id.bt_dianhua).getVisibility());
		group.findViewById(R.id.bt_xiaoxi).performClick();
		Intent some = shadowOf(group).getNextStartedActivity();
		// A message to the chosen members lists them in the order asserted here, with usertype 1.
		assertEquals("李想#1s003,张小明#1s001", some.getStringExtra("usernames"));
		assertEquals(1, some.getIntExtra("usertype", 0));
		TextView selectAll = (TextView) group.findViewById(R.id.selectButton);
		// Select all addresses the whole class group with usertype 3 and adds the parents' address
		// to pusernames.
		selectAll.performClick();
		assertEquals("取消选择", selectAll.getText().toString());
		group.findViewById(R.id.bt_xiaoxi).performClick();
		Intent all = shadowOf(group).getNextStartedActivity();
		assertEquals("三年级一班#3c0301", all.getStringExtra("usernames"));
		assertEquals("三年级一班#3c0301,三年级一班(家长)#5c0301", all.getStringExtra("pusernames"));
		assertEquals(3, all.getExtras().getInt("usertype"));
		assertTrue(all.getBooleanExtra("isstudent", false));
		// A result from the compose screen resets select all and hides the selection step.
		shadowOf(group).receiveResult(all, Activity.RESULT_OK, null);
		assertEquals("全选", selectAll.getText().toString());
		assertEquals(View.GONE, group.findViewById(R.id.ll_step1).getVisibility());
	}

	@Test
	public void aSearchTypedAndClearedBeforeTheMembersArrive() {
		// The contact list is fetched first, and the group screen is started with no services run,
		// so the search is typed and cleared before the members load; all four members must still
		// show.
		Host.run(ContactListService.class, "CMD_FETCH_REMOTE_DATA", new HashMap());
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupDetailActivity.class);
		Activity group = Robolectric.buildActivity(GroupDetailActivity.class, intent.putExtra("uid", "c0301")).setup().get();
		TextView search = (TextView) group.findViewById(R.id.tv_search).findViewById(R.id.et);
		search.setText("lx");
		search.setText("");
		Host.runServices();
		assertEquals(4, ((ListView) group.findViewById(android.R.id.list)).getAdapter().getCount());
	}

	/** Brings up the message screen that the class group's select all and message open. */
	static Activity composeToClass() {
		Activity group = tapRow(contacts(), "三年级一班");
		// Select all then message opens the compose screen for the whole class.
		group.findViewById(R.id.selectButton).performClick();
		group.findViewById(R.id.bt_xiaoxi).performClick();
		return Host.next();
	}

	static void pick(Activity compose, String path) {
		compose.findViewById(R.id.picture).performClick();
		// The picture button must start ACTION_PICK; the file Uri answers it with RESULT_OK.
		Intent pick = shadowOf(compose).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(compose).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(path))));
	}

	/**
	 * The camera's answer: it wrote the shot to temp/temp1.jpg, as the screen asks (starting the capture intent
	 * itself fails under Robolectric, whose MediaStore can't take the file Uri the platform converts).
	 */
	static void shoot(Activity compose) throws Exception {
		File shot = new File(Constants.getTempPath(compose), "temp1.jpg");
		Files.copy(new File(PICTURE).toPath(), shot.toPath());
		shadowOf(compose).callOnActivityResult(101, Activity.RESULT_OK, null);
		// Handling the shot deletes the temporary file.
		assertFalse(shot.exists());
	}

	static void send(Activity compose, String text) {
		((EditText) compose.findViewById(R.id.et_sendmessage)).setText(text);
		compose.findViewById(R.id.btn_send).performClick();
		// Services are drained so the send and its upload finish before the caller checks toasts
		// or the finishing state.
		Host.runServices();
	}

	@Test
	public void messageWithImagesFromTheGroupReachesTheParents() throws Exception {
		Activity compose = composeToClass();
		// A message to the whole class is set to reach the parents by default.
		assertTrue(((CheckBox) compose.findViewById(R.id.cb_issendparent)).isChecked());
		LinearLayout images = (LinearLayout) compose.findViewById(R.id.LL_images);
		for (int i = 0; i < 3; i++) {
			pick(compose, PICTURE);
		}
		shoot(compose);
		// Three picks and one shot make four images plus the add button, five children in all, and
		// the add button hides at four images.
		assertEquals(5, images.getChildCount());
		assertEquals(View.GONE, compose.findViewById(R.id.btn_addimage).getVisibility());
		images.getChildAt(0).performClick();
		// Tapping an image opens a menu: photo opens the viewer and picture removes the image,
		// leaving four children and the add button shown again.
		Dialog menu = ShadowDialog.getLatestDialog();
		((TextView) menu.findViewById(R.id.photo)).performClick();
		assertEquals(ViewPagerActivity.class.getName(), shadowOf(compose).getNextStartedActivity().getComponent().getClassName());
		images.getChildAt(0).performClick();
		((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.picture)).performClick();
		assertEquals(4, images.getChildCount());
		assertEquals(View.VISIBLE, compose.findViewById(R.id.btn_addimage).getVisibility());
		send(compose, "明天带上运动服");
		assertEquals("发表成功", ShadowToast.getTextOfLatestToast());
		assertTrue(compose.isFinishing());

		// A parent of the class fetches the topic and finds the text, sender and three
		// attachments, the four images less the one removed.
		Host.user("13900000002", "010");
		assertEquals(true, Host.run(MsgListService.class, "CMD_FETCH_REMOTE_DATA", null).get("succeed"));
		TopicEntity topic = TopicDAO.getAllTopic(10, 1).get(0);
		assertEquals("明天带上运动服", topic.content);
		assertEquals("t001", topic.fromWho);
		assertEquals(3, topic.attachments.split(",").length);
	}

	/** A gallery whose cursor for content://gallery/1 holds no row; returns that cursor. */
	static MatrixCursor emptyGallery() {
		final MatrixCursor empty = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
		// Every query to the gallery authority returns the same empty cursor, which the test later
		// expects the screen to have closed.
		ShadowContentResolver.registerProviderInternal("gallery", new ContentProvider() {
			public boolean onCreate() { return true; }
			public Cursor query(Uri u, String[] c, String s, String[] a, String o) { return empty; }
			public String getType(Uri u) { return null; }
			public Uri insert(Uri u, ContentValues v) { return null; }
			public int delete(Uri u, String s, String[] a) { return 0; }
			public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
		});
		return empty;
	}

	@Test
	public void aPictureTheGalleryCantLocateIsReportedAndNotAdded() {
		MatrixCursor empty = emptyGallery();
		Activity compose = composeToClass();
		compose.findViewById(R.id.picture).performClick();
		Intent pick = shadowOf(compose).getNextStartedActivity();
		shadowOf(compose).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery/1")));
		assertEquals("图片没找到", ShadowToast.getTextOfLatestToast());
		assertTrue(empty.isClosed());
		// Only the add button remains in the images row, so nothing was added.
		assertEquals(1, ((LinearLayout) compose.findViewById(R.id.LL_images)).getChildCount());
	}

	@Test
	public void homeworkModeSendsTheChosenDueDate() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), StartMsgActivity.class);
		intent.putExtra("type", "W").putExtra("counts", "4").putExtra("usernames", "三年级一班#6c0301")
				.putExtra("uids", "c0301").putExtra("usertype", 6);
		Activity compose = Host.start(intent);
		((Spinner) compose.findViewById(R.id.sp_jzydate)).setSelection(3);
		((EditText) compose.findViewById(R.id.et_sendmessage)).setText("背诵第三课");
		compose.findViewById(R.id.btn_send).performClick();
		HashMap params = (HashMap) shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService().getSerializableExtra("params");
		assertEquals("7", params.get("jzydate"));
		assertEquals("三年级一班#6c0301", params.get("usernames"));
		Host.runServices();
		assertEquals("发表成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void searchAndUploadServices() {
		// A search by name returns the parent account, and the log shows the server's answer to
		// the lookup.
		HashMap found = Host.run(AddContactService.class, AddContactService.CMD_REMOTE_SEARCH, map("keyword", "李娜"));
		assertEquals(true, found.get("succeed"));
		assertEquals("13900000002", ((Map) ((List) found.get("data")).get(0)).get("username"));
		assertTrue(Host.server.getLog().toString().contains("lookForFriendsByMobile [, 5p2O5aic, t001, , 1, 20] -> 200 [{\"username\":\"13900000002\""));
		// Uploading two copies of the picture gives two file ids; a path with no file gives status
		// 0 and the upload failure message.
		HashMap rtn = Host.run(UploadFileService.class, UploadFileService.CMD_SEND, map("topicId", "tp1",
				"attachments", new ArrayList<String>(Arrays.asList(PICTURE, PICTURE))));
		assertEquals(2, ((List) rtn.get("fileids")).size());
		rtn = Host.run(UploadFileService.class, UploadFileService.CMD_SEND, map("topicId", "tp1",
				"attachments", new ArrayList<String>(Arrays.asList(PICTURE + ".missing"))));
		assertEquals(0, rtn.get("status"));
		assertEquals("附件上传失败", rtn.get("msg"));
	}

	static HashMap map(Object... kv) {
		HashMap m = new HashMap();
		// Pairs are key then value; an odd number of arguments throws on the last key.
		for (int i = 0; i < kv.length; i += 2) {
			m.put(kv[i], kv[i + 1]);
		}
		return m;
	}

	@Test
	public void withoutNetworkTheListShowsLocalRowsAndAsksTheServerOnTheNextResume() {
		// Contacts are fetched first so the local table has rows to show offline.
		Host.run(ContactListService.class, "CMD_FETCH_REMOTE_DATA", new HashMap());
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		ActivityController<ContactListActivity> controller = Robolectric.buildActivity(ContactListActivity.class).setup();
		Host.runServices();
		assertTrue(rows(controller.get()).startsWith("三年级一班|\n"));
		// Without a network the list shows the local rows and leaves no ContactList entry, so the
		// next resume with the network back asks the server again and sets it to "1".
		assertFalse(EduApplication.appCacheConfig.containsKey("ContactList"));
		shadowOf(cm).setActiveNetworkInfo(network);
		controller.pause().resume();
		Host.runServices();
		assertEquals("1", EduApplication.appCacheConfig.get("ContactList"));
	}

	@Test
	public void aFailedFetchClosesTheProfileAndAFailedUploadKeepsTheMessage() {
		Activity list = contacts();
		Activity compose = composeToClass();
		pick(compose, PICTURE);
		// The compose screen already holds a picture when the server stops, so the profile fetch
		// and the attachment upload both fail.
		Host.server.stop();
		Activity person = tapRow(list, "陈静");
		assertEquals("获取数据失败", ShadowToast.getTextOfLatestToast());
		// A failed profile fetch shows a toast and closes the profile.
		assertTrue(person.isFinishing());
		send(compose, "明天带上运动服");
		assertEquals("附件上传失败", ShadowToast.getTextOfLatestToast());
		// A failed upload keeps the compose screen open with its send button clickable again.
		assertFalse(compose.isFinishing());
		assertTrue(compose.findViewById(R.id.btn_send).isClickable());
	}
}
