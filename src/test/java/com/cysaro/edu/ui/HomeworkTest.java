/*
 * Runs the homework feature through its screens under Robolectric, with native graphics and the
 * HostPlayback shadow. A teacher assigns homework to a class, parents find it and score children,
 * and the teacher's dial and reminder follow how many children are scored. The playback screen
 * loads a zipped stroke file and its sound from an object store folder. assign, score and detail
 * call the services directly, as the screens send them, so a test can build server state before it
 * opens one screen. answer writes that zip under the folder named by the oss.store system
 * property, and play advances both the looper and real time until a check holds.
 */
package com.cysaro.edu.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.activeandroid.query.Delete;
import com.cysaro.R;
import com.cysaro.edu.app.Constants;
import com.cysaro.edu.model.TopicEntity;
import com.cysaro.edu.service.HomeWorkDetail4jiazhangService;
import com.cysaro.edu.service.Host;
import com.cysaro.edu.service.HostPlayback;
import com.cysaro.edu.service.StartMsgService;
import com.cysaro.edu.service.ZuoyeListService;
import com.cysaro.view.MySurfaceView;
import com.cysaro.view.UINavigationView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * Homework: the list, assigning it to a class, the parents' scores, the teacher's dial and reminder, and the
 * answer playback, through the screens against the school server and object store stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = HostPlayback.class)
public class HomeworkTest {
	/**
	 * The accounts are ChatTest's, so topics made here are found by its topic and row helpers.
	 */
	static final String TEACHER = ChatTest.TEACHER, PARENT = ChatTest.PARENT;
	/** Where the playback screen's fixed placeholder key puts its answer. */
	static final String KEY = "ShareNote/aae02c4844456ace01444de40772044b/3/20141024151002000Aa@aA20141024151004.zip";

	@Rule
	public final Host host = new Host();

	@Before
	public void start() throws Exception {
		// Sets up media with HostPlayback before each test, ahead of any screen that creates a
		// player.
		HostPlayback.media();
	}

	@After
	public void stop() {
		// System properties outlive a test, so the store folder set by answer or the error test is
		// cleared here and does not reach the next test.
		System.clearProperty("oss.store");
	}

	/** The teacher assigns homework to the class (as the compose screen sends it); returns the topic's id. */
	static String assign(String content) {
		// The default count of 4 fits the class the dial tests score one child at a time, so each
		// scored child adds a quarter.
		return assign(content, "4");
	}

	static String assign(String content, String counts) {
		Host.user(TEACHER, "012");
		HashMap<String, Object> p = new HashMap<String, Object>();
		p.put("content", content);
		// uids and usernames name class c0301, and type "W" marks the message as homework; these
		// are the values the compose screen sends.
		p.put("uids", "c0301");
		p.put("usernames", "三年级一班#6c0301");
		p.put("usertype", 0);
		p.put("type", "W");
		p.put("counts", counts);
		p.put("jzydate", "1");
		Host.run(StartMsgService.class, "CMD_SEND", p);
		// The id is found by the topic's content, so homework assigned within one test needs
		// distinct contents.
		return ChatTest.topic(content);
	}

	/** A parent scores a child as the scoring screen sends it. */
	static void score(String parent, String id, String child, String fen) {
		Host.user(parent, "010");
		HashMap<String, Object> p = new HashMap<String, Object>();
		p.put("diaryid", id);
		p.put("cusername", child);
		p.put("groupid", "c0301");
		p.put("fen", fen);
		// The reply must hold s as true, so a failed score stops the test here rather than at a
		// later dial check.
		assertEquals(true, Host.run(HomeWorkDetail4jiazhangService.class, "PINGFEN", p).get("s"));
	}

	/** The teacher's view of the homework, as the chat's 查看 opens it after the list has fetched the topics. */
	static HomeWorkDetail4teacherActivity detail(String id) {
		Host.user(TEACHER, "012");
		// Fetching the list first refreshes the topics that the detail screen opens by id, so
		// scores sent since then show in its dial.
		Host.run(ZuoyeListService.class, "CMD_FETCH_REMOTE_DATA", null);
		return (HomeWorkDetail4teacherActivity) Host.start(
				new Intent(ChatTest.app, HomeWorkDetail4teacherActivity.class).putExtra("topicId", id));
	}

	static float dial(Activity detail) {
		// The dial's value sits in the field jzyl of the first view in ll_imagedis and is read by
		// reflection, so renaming that field breaks these tests.
		return (Float) ReflectionHelpers.getField(((LinearLayout) detail.findViewById(R.id.ll_imagedis)).getChildAt(0), "jzyl");
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void theTeacherAssignsHomeworkToTheClassAndItsParentsFindItInTheirHomeworkList() {
		Host.user(TEACHER, "012");
		ZuoyeListActivity list = (ZuoyeListActivity) Host.start(new Intent(ChatTest.app, ZuoyeListActivity.class));
		((UINavigationView) list.findViewById(R.id.uinavigationView)).getBtn_right().performClick();
		// The navigation bar's right button opens the class picker. Typing "snj" filters it and
		// colours part of the class title red, and the span check reads that part back.
		HomeWorkContactActivity classes = (HomeWorkContactActivity) Host.next();
		((EditText) classes.findViewById(R.id.et)).setText("snj");
		View row = ChatTest.row(classes.getListView(), "三年级一班");
		Spanned title = (Spanned) ((TextView) row.findViewById(R.id.title)).getText();
		ForegroundColorSpan red = title.getSpans(0, title.length(), ForegroundColorSpan.class)[0];
		assertEquals("三年级", title.subSequence(title.getSpanStart(red), title.getSpanEnd(red)).toString());
		classes.getListView().performItemClick(row, 0, 0);
		StartMsgActivity compose = (StartMsgActivity) Host.next();
		// Picking the class gives the compose screen type "W" and count "4", the same values that
		// assign passes by hand.
		assertEquals("W", compose.getIntent().getStringExtra("type"));
		assertEquals("4", compose.getIntent().getStringExtra("counts"));
		((EditText) compose.findViewById(R.id.et_sendmessage)).setText("背诵第三课");
		compose.findViewById(R.id.btn_send).performClick();
		Host.runServices();
		assertTrue(compose.isFinishing());

		// The parent's list hides the add button and prefixes the title with the homework tag. It
		// leaves out the class's vote topic, and a tap opens the topic by its id.
		Host.user(PARENT, "010");
		list = (ZuoyeListActivity) Host.start(new Intent(ChatTest.app, ZuoyeListActivity.class));
		assertEquals(View.GONE, ((UINavigationView) list.findViewById(R.id.uinavigationView)).getBtn_right().getVisibility());
		ListView rows = list.getListView();
		row = ChatTest.row(rows, "背诵第三课");
		assertEquals("[作业]背诵第三课", ((TextView) row.findViewById(R.id.title)).getText().toString());
		assertNull(ChatTest.row(rows, "春游去哪里？请各位家长投票。"));
		rows.performItemClick(row, rows.getPositionForView(row), 0);
		assertEquals(ChatTest.topic("背诵第三课"), shadowOf(ChatTest.app).getNextStartedActivity().getStringExtra("topicId"));
	}

	@Test
	public void aParentScoresTheChildAndTheScoreShowsNextTime() {
		String id = assign("背诵第三课");
		MainChatActivity chat = ChatTest.chat(PARENT, "010", id);
		// The chat's link opens the scoring screen for this parent's one child. Tapping bt_you
		// scores 100 and closes the screen with fen and cusername in its result, and the server
		// logs one of four children scored.
		chat.findViewById(R.id.tv_chakan).performClick();
		Host.runServices();
		HomeWorkDetail4jiazhangActivity scoring = (HomeWorkDetail4jiazhangActivity) Host.next();
		LinearLayout children = scoring.findViewById(R.id.ll_dafen);
		assertEquals(1, children.getChildCount());
		assertEquals("张小明", ((TextView) children.getChildAt(0).findViewById(R.id.name)).getText().toString());
		children.getChildAt(0).findViewById(R.id.bt_you).performClick();
		Host.runServices();
		assertTrue(scoring.isFinishing());
		assertEquals("100", shadowOf(scoring).getResultIntent().getStringExtra("fen"));
		assertEquals("s001", shadowOf(scoring).getResultIntent().getStringExtra("cusername"));
		assertTrue(Host.server.getLog().contains("homework " + id + ": s001 scored 100 by " + PARENT + " (1/4)"));

		// When it opens again, the scoring screen shows the earlier score: bt_you has its selected
		// background, while bt_liang does not.
		chat.findViewById(R.id.tv_chakan).performClick();
		Host.runServices();
		scoring = (HomeWorkDetail4jiazhangActivity) Host.next();
		View row = ((LinearLayout) scoring.findViewById(R.id.ll_dafen)).getChildAt(0);
		assertEquals(R.drawable.you_button_select, shadowOf(row.findViewById(R.id.bt_you).getBackground()).getCreatedFromResId());
		assertNotEquals(R.drawable.liang_button_select,
				shadowOf(row.findViewById(R.id.bt_liang).getBackground()).getCreatedFromResId());
	}

	@Test
	public void theTeachersDialAndReminderFollowTheParentsScores() {
		String id = assign("背诵第三课");
		// One of four scored puts the dial at 25. The reminder names the three children not yet
		// scored. Its result is fed back by hand; confirming it closes the detail screen too,
		// which passes the text on as t.
		score(PARENT, id, "s001", "100");
		HomeWorkDetail4teacherActivity detail = detail(id);
		assertEquals("背诵第三课", text(detail, R.id.msgtitle));
		assertEquals(25f, dial(detail), 0.01);
		detail.findViewById(R.id.bt_cuijiaozy).performClick();
		Intent remind = shadowOf(detail).getNextStartedActivityForResult().intent;
		CuiZuoYeActivity cui = (CuiZuoYeActivity) Host.start(remind);
		assertEquals("背诵第三课", text(cui, R.id.title));
		assertEquals("李思思,李想,陈可欣还没有交作业，赶快在线提交作业自评吧！", text(cui, R.id.et_cuizuoyecontent));
		assertTrue(cui.findViewById(R.id.bt_ok).isClickable());
		cui.findViewById(R.id.bt_ok).performClick();
		shadowOf(detail).receiveResult(remind, Activity.RESULT_OK, shadowOf(cui).getResultIntent());
		assertTrue(detail.isFinishing());
		assertEquals(text(cui, R.id.et_cuizuoyecontent), shadowOf(detail).getResultIntent().getStringExtra("t"));

		// Scores of 70 and 40 bring the count to three of four, and the dial to 75 whatever the
		// scores are, leaving one name in the reminder. The fourth score brings the dial to 100,
		// and the reminder button loses its listener.
		score("13900000002", id, "s002", "70");
		score("13900000002", id, "s003", "40");
		assertEquals(75f, dial(detail = detail(id)), 0.01);
		detail.findViewById(R.id.bt_cuijiaozy).performClick();
		assertEquals("陈可欣还没有交作业，赶快在线提交作业自评吧！",
				text(Host.start(shadowOf(detail).getNextStartedActivityForResult().intent), R.id.et_cuizuoyecontent));
		score("13900000003", id, "s004", "100");
		assertEquals(100f, dial(detail = detail(id)), 0.01);
		assertFalse(detail.findViewById(R.id.bt_cuijiaozy).hasOnClickListeners());
	}

	@Test
	public void theListSaysSoWhenItsStoreHasNoHomeworkLeft() {
		assign("背诵第三课");
		ZuoyeListActivity list = (ZuoyeListActivity) Host.start(new Intent(ChatTest.app, ZuoyeListActivity.class));
		assertNotNull(ChatTest.row(list.getListView(), "背诵第三课"));
		// Deleting every TopicEntity row empties the local store. The list's footer view is
		// private, so it is tapped through reflection to reload; after that the row is gone and
		// the empty view shows.
		new Delete().from(TopicEntity.class).execute();
		ReflectionHelpers.<View>getField(list.getListView(), "footerView").performClick();
		Host.runServices();
		assertNull(ChatTest.row(list.getListView(), "背诵第三课"));
		assertEquals("暂无数据", text(list, android.R.id.empty));
		assertEquals(View.VISIBLE, list.findViewById(android.R.id.empty).getVisibility());
	}

	@Test
	public void theTeachersDialShowsOnceAfterAResumeAndForAClassOfNone() {
		String id = assign("背诵第三课");
		// A pause and resume of the teacher's screen must still leave just one dial in
		// ll_imagedis.
		Activity detail = Robolectric.buildActivity(HomeWorkDetail4teacherActivity.class, detail(id).getIntent()).setup()
				.pause().resume().get();
		assertEquals(1, ((LinearLayout) detail.findViewById(R.id.ll_imagedis)).getChildCount());
		// a class with no one in it yet, as the teacher's phone keeps it before the list fetches it again
		String none = assign("预习第四课", "0");
		// With a count of "0" the dial shows 0.
		assertEquals(0f, dial(Host.start(new Intent(ChatTest.app, HomeWorkDetail4teacherActivity.class)
				.putExtra("topicId", none))), 0.01);
	}

	/** Places the answer in the object store: a stroke file and a wav of silence, zipped. */
	static void answer(String strokes) throws Exception {
		// The zip goes under pcresource/ followed by KEY, the path the screen reads when it is
		// given no bucket or key. oss.store names the store's root folder.
		File store = new File(ChatTest.app.getCacheDir(), "oss");
		File zip = new File(store, "pcresource/" + KEY);
		zip.getParentFile().mkdirs();
		System.setProperty("oss.store", store.getPath());
		// The sound is a 44-byte header followed by 4000 zero bytes. wav[40] and wav[41] hold
		// 0x0fa0 little-endian, which is 4000, the length of that data.
		byte[] wav = new byte[44 + 4000];
		System.arraycopy("RIFF\0\0\0\0WAVEfmt \20\0\0\0\1\0\1\0\100\37\0\0\100\37\0\0\1\0\10\0data".getBytes("ISO-8859-1"), 0, wav, 0, 40);
		wav[40] = (byte) 0xa0;
		wav[41] = 0x0f;
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		// Null strokes leave out answer.txt, and the playback then ends in its error state 3.
		if (strokes != null) {
			out.putNextEntry(new ZipEntry("answer.txt"));
			out.write(strokes.getBytes(StandardCharsets.UTF_8));
		}
		out.putNextEntry(new ZipEntry("answer.wav"));
		out.write(wav);
		out.close();
	}

	/** Lets the screen run (its threads, its broadcasts, the player's clock) until done, for ten seconds at most. */
	static void play(Host.Check done) throws Exception {
		// Each round idles the main looper for 20 ms of its clock and then sleeps 20 ms of real
		// time, so both posted work and the board's own threads move on. After ten real seconds
		// the loop gives up, and the caller's asserts report the failure.
		for (long end = System.currentTimeMillis() + 10000; !done.ok() && System.currentTimeMillis() < end;) {
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			Thread.sleep(20);
		}
	}

	static MySurfaceView board(Activity playback) {
		// The board is the first child of the surfaceId frame.
		return (MySurfaceView) ((FrameLayout) playback.findViewById(R.id.surfaceId)).getChildAt(0);
	}

	@Test
	public void thePlaybackParsesTheAnswerDrawsItsStrokesWithTheSoundAndSeeksToATappedStroke() throws Exception {
		// a red stroke at y 20, a blue one at y 60, each pen down, moves every 10 px, pen up; then the end (the board's corner)
		StringBuilder txt = new StringBuilder();
		// Each line holds an index, x, y, two pen fields, 0, a time of n/2 and a colour. A stroke
		// is one down, nine moves from x 20 to 100 and one up, which is 11 lines, so two strokes
		// and the end make n = 23 with a last time of 11. The first stroke's 0x0000ff is asserted
		// red, so the board takes red from the low byte.
		int n = 0;
		for (int s = 0; s < 2; s++) {
			int color = s == 0 ? 0x0000ff : 0xff0000, y = 20 + 40 * s;
			txt.append(++n).append(",20,").append(y).append(",0,2,0,").append(n / 2).append(',').append(color).append(";\n");
			for (int x = 20; x <= 100; x += 10) {
				txt.append(++n).append(',').append(x).append(',').append(y).append(",1,2,0,").append(n / 2).append(',')
						.append(color).append(";\n");
			}
			txt.append(++n).append(",100,").append(y).append(",1,0,0,").append(n / 2).append(',').append(color).append(";\n");
		}
		txt.append(++n).append(",120,80,0,2,0,").append(n / 2).append(",0;\n");
		answer(txt.toString());

		final HomeworkAnswerActivity playback = (HomeworkAnswerActivity) Host.start(
				new Intent(ChatTest.app, HomeworkAnswerActivity.class));
		final MySurfaceView board = board(playback);
		play(new Host.Check() {
			public boolean ok() {
				// The wait ends once the answer has loaded (state 2), playback has reached its
				// end, and the play thread is parked waiting.
				return board.ziyuanFlag == 2 && board.isRunStop && board.playThread.getState() == Thread.State.WAITING;
			}
		});
		ShadowLooper.idleMainLooper();
		assertEquals(2, board.pathList.size());
		// The seek bar's maximum is the last time multiplied by 30: 11 × 30 = 330.
		assertEquals(n / 2 * 30, ((SeekBar) playback.findViewById(R.id.SeekBar01)).getMax());
		// The player is given answer.wav from the folder under the aliyun root that matches the
		// zip's path without its file name.
		String wav = Constants.getRootFilePath(playback, "aliyun") + "/" + KEY.substring(0, KEY.lastIndexOf('/')) + "/answer.wav";
		assertEquals(DataSource.toDataSource(wav), shadowOf(playback.mMediaPlayer).getDataSource());
		assertEquals(Color.RED, board.cacheBitmap.getPixel(60, 20));
		assertEquals(Color.BLUE, board.cacheBitmap.getPixel(50, 60));
		assertEquals(Color.RED, ((HostPlayback) shadowOf(board)).getSurfaceBitmap().getPixel(60, 20));

		// a tap on the second stroke's start goes back to where the first one was done
		board.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 22, 58, 0));
		// The tap at (22, 58) lands on the second stroke's start at (20, 60). The player seeks to
		// 180, which is that line's time of 12 / 2 = 6, multiplied by 30; the red stroke stays
		// drawn and the blue one is cleared.
		ShadowLooper.idleMainLooper();
		assertEquals(6 * 30, playback.mMediaPlayer.getCurrentPosition());
		assertNotEquals(0, Color.alpha(board.cacheBitmap.getPixel(60, 20)));
		assertEquals(0, Color.alpha(board.cacheBitmap.getPixel(50, 60)));
	}

	/** Lets the playback load its answer; returns the board's state then (2 playing, 3 error). */
	static int loaded(Activity playback) throws Exception {
		final MySurfaceView board = board(playback);
		play(new Host.Check() {
			public boolean ok() {
				return board.ziyuanFlag >= 2;
			}
		});
		return board.ziyuanFlag;
	}

	@Test
	public void thePlaybackPlaysTheAnswerItIsGivenListensOnceAndLetsGoOfItsPlayerWhenClosed() throws Exception {
		answer("1,20,20,0,2,0,0,255;\n2,60,20,1,2,0,1,255;\n3,60,20,1,0,0,2,255;\n");
		// The zip is moved to answers/t001/a1.zip and the screen gets that bucket and key, so it
		// loads only if it follows those extras and not KEY.
		File store = new File(ChatTest.app.getCacheDir(), "oss"), given = new File(store, "answers/t001/a1.zip");
		given.getParentFile().mkdirs();
		assertTrue(new File(store, "pcresource/" + KEY).renameTo(given));
		ActivityController<HomeworkAnswerActivity> screen = Robolectric.buildActivity(HomeworkAnswerActivity.class,
				new Intent(ChatTest.app, HomeworkAnswerActivity.class).putExtra("bucketName", "answers")
						.putExtra("fileKey", "t001/a1.zip")).setup();
		HomeworkAnswerActivity playback = screen.get();
		assertEquals(2, loaded(playback));
		// A pause and resume must leave a single receiver for the update broadcast. Closing the
		// screen must remove the pending runnable r and bring the player to END.
		screen.pause().resume();
		assertEquals(1, shadowOf(ChatTest.app).getReceiversForIntent(new Intent("UPDATEUIFLAG_HOMEWORKANSWER")).size());
		screen.pause().stop().destroy();
		assertFalse(playback.updatebar.hasCallbacks(playback.r));
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(playback.mMediaPlayer).getState());

		// an answer with its sound and no strokes: the board tells of the error and nothing plays
		answer(null);
		assertEquals(3, loaded(Host.start(new Intent(ChatTest.app, HomeworkAnswerActivity.class))));
	}

	@Test
	public void thePlaybackErasesAsTheAnswerDidAndOneThreadPlaysOnWhenTheSurfaceComesBack() throws Exception {
		// an erase before any stroke; a red stroke at y 20; a blue one at y 60, with a square erased on the red
		// one halfway; a pen down that ends it; a rectangle cleared from (20,50) over the blue one's start; a pen down
		List<String> events = new ArrayList<String>(Arrays.asList("0,0,-1,0", "20,20,0,2"));
		for (int x = 20; x <= 100; x += 10) {
			events.add(x + ",20,1,2");
		}
		events.addAll(Arrays.asList("100,20,1,0", "20,60,0,2"));
		for (int x = 20; x <= 100; x += 10) {
			if (x == 70) {
				events.add("40,12,-1,0");
			}
			events.add(x + ",60,1,2");
		}
		events.addAll(Arrays.asList("100,60,1,0", "120,80,0,2", "20,50,1,0", "60,70,2,0", "130,90,0,2"));
		StringBuilder txt = new StringBuilder();
		int n = 0;
		for (String e : events) {
			txt.append(++n).append(',').append(e).append(",0,").append(n / 2).append(',')
					.append(e.endsWith(",60,1,2") ? 0xff0000 : 0x0000ff).append(";\n");
		}
		answer(txt.toString());
		HomeworkAnswerActivity playback = (HomeworkAnswerActivity) Host.start(new Intent(ChatTest.app, HomeworkAnswerActivity.class));
		final MySurfaceView board = board(playback);
		play(new Host.Check() {
			public boolean ok() {
				return board.ziyuanFlag == 2 && board.isRunStop && board.playThread.getState() == Thread.State.WAITING;
			}
		});
		// The erased square leaves (49, 20) not red and the cleared rectangle leaves (40, 60) not
		// blue, while the untouched parts of both strokes keep their colours.
		assertNotEquals(Color.RED, board.cacheBitmap.getPixel(49, 20));
		assertNotEquals(Color.BLUE, board.cacheBitmap.getPixel(40, 60));
		assertEquals(Color.RED, board.cacheBitmap.getPixel(80, 20));
		assertEquals(Color.BLUE, board.cacheBitmap.getPixel(80, 60));

		// a tap on the last pen down seeks there: the board is redrawn, the erased pixels left clear
		board.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 128, 88, 0));
		ShadowLooper.idleMainLooper();
		assertEquals(0, Color.alpha(board.cacheBitmap.getPixel(49, 20)));
		assertEquals(0, Color.alpha(board.cacheBitmap.getPixel(40, 60)));
		assertEquals(Color.RED, board.cacheBitmap.getPixel(80, 20));

		// the surface goes (the screen is left) and comes again: its thread ends, a new one waits to play on
		Thread first = board.playThread;
		// surfaceDestroyed must end the running thread, which is joined here for up to two
		// seconds. surfaceCreated must start a new one, so playThread now refers to the new
		// thread.
		board.surfaceDestroyed(board.getHolder());
		board.surfaceCreated(board.getHolder());
		first.join(2000);
		assertFalse(first.isAlive());
		assertTrue(board.playThread.isAlive());
	}

	@Test
	public void errorPathsLeaveTheScreensUsable() throws Exception {
		String id = assign("背诵第三课");
		MainChatActivity chat = ChatTest.chat(PARENT, "010", id);
		chat.findViewById(R.id.tv_chakan).performClick();
		Host.runServices();
		// The scoring screen's intent is kept so the same screen can be opened again later, while
		// offline.
		Intent scoring = shadowOf(ChatTest.app).getNextStartedActivity();

		// no network: no class list (typed into the search before any reply), and a score that fails stays to be tried again
		NetworkInfo up = ChatTest.network(null);
		// ChatTest.network(null) takes the network away and returns the earlier state, which is
		// restored below so that the same tap can then succeed.
		Host.user(TEACHER, "012");
		HomeWorkContactActivity classes = Robolectric.buildActivity(HomeWorkContactActivity.class).setup().get();
		((EditText) classes.findViewById(R.id.et)).setText("s");
		Host.runServices();
		// A search typed before any reply finds nothing, and the empty view shows the no-data
		// text.
		assertEquals(0, classes.getListAdapter().getCount());
		assertEquals("暂无数据", text(classes, android.R.id.empty));
		Host.user(PARENT, "010");
		Activity score = Host.start(scoring);
		View you = ((LinearLayout) score.findViewById(R.id.ll_dafen)).getChildAt(0).findViewById(R.id.bt_you);
		you.performClick();
		Host.runServices();
		// The offline score leaves the screen open; the same button, tapped again once the network
		// is back, closes it.
		assertFalse(score.isFinishing());
		ChatTest.network(up);
		you.performClick();
		Host.runServices();
		assertTrue(score.isFinishing());

		// scoring closed: the alert instead of the children
		score = Host.start(new Intent(ChatTest.app, HomeWorkDetail4jiazhangActivity.class).putExtra("data", new ArrayList())
				.putExtra("df", false));
		// df false with an empty data list shows the alert and hides the children's panel.
		assertEquals(View.VISIBLE, score.findViewById(R.id.ll_alert).getVisibility());
		assertEquals(View.GONE, score.findViewById(R.id.ll_dafen).getVisibility());

		// no such object: the board tells of the failed download, its thread ends and nothing plays
		System.setProperty("oss.store", new File(ChatTest.app.getCacheDir(), "empty").getPath());
		final HomeworkAnswerActivity playback = (HomeworkAnswerActivity) Host.start(
				new Intent(ChatTest.app, HomeworkAnswerActivity.class));
		final MySurfaceView board = board(playback);
		play(new Host.Check() {
			public boolean ok() {
				return board.ziyuanFlag == 3 && board.playThread != null && !board.playThread.isAlive();
			}
		});
		assertEquals(3, board.ziyuanFlag);
		assertFalse(board.playThread.isAlive());
		assertFalse(playback.findViewById(R.id.StartImageButton).hasOnClickListeners());
	}
}
