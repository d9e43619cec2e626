/*
 * Plays back a recorded handwriting session in sync with its audio on a MySurfaceView board. In
 * onCreate a background thread gets a zip from OSS or reuses a cached copy, unpacks it, and parses
 * the point text file into coormap and the drawable and key-point lists. It then messages the UI
 * handler, which hands the data to the board once both the data and the surface exist. Playback is
 * tracked in playflag, and the SeekBar is refreshed from MediaPlayer every 300 ms. The lock object
 * is shared with the board, and code that moves the player calls notifyAll on it. Seeking from the
 * SeekBar, from a touch broadcast or after a pause snaps to a key point, whose time times 30 gives
 * the audio position in milliseconds.
 */
package com.cysaro.edu.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;

import com.aliyun.android.oss.OSSClient;
import com.cysaro.R;
import com.cysaro.edu.DataModel.Po;
import com.cysaro.edu.app.Constants;
import com.cysaro.edu.app.EduApplication;
import com.cysaro.util.FenBianLvUtil;
import com.cysaro.util.StringUtil;
import com.cysaro.util.ViewUtil;
import com.cysaro.view.MySurfaceView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 作业反馈回放
 */
public class HomeworkAnswerActivity extends Activity {
	/**
	 * States for playflag: bofangFirst moves TINGZHI to BOFANG, zanting moves BOFANG to ZANTING,
	 * and bofang4zanting moves ZANTING back to BOFANG; broadcasts can also set TINGZHI or ZANTING
	 * directly.
	 */
	private final int TINGZHI = 0, BOFANG = 1, ZANTING = 2;
	private int playflag = TINGZHI;
	/**
	 * Set only by the loader thread, after the audio path is known and the point file has parsed
	 * without throwing; it gates message 100 and keeps the data from being parsed twice.
	 */
	private boolean isfirstload = false;
	
	/** 父布局  */
	FrameLayout fl;
	/** 画板  */
	private MySurfaceView surfaceView;
	/** 播放按钮 */
	private ImageButton playBtn;
	/** 进度条  */
	public SeekBar skb_audio;
	/** java播放器  */
	public MediaPlayer mMediaPlayer = new MediaPlayer();
	/**
	 * Passed into MySurfaceView's constructor; code that repositions or starts the player holds it
	 * and calls notifyAll so the board's waiting play thread resumes.
	 */
	private Object lock = new Object();
	/** 阿里云 */
	private String ACCESS_ID;
	/** 阿里云 */
	private String ACCESS_KEY;
	private String bucketName;
	private String fileKey;

	/**
	 * Largest raw x and y seen by addPlayData; computeXY later scales them by the same factor as
	 * the points.
	 */
	int maxX = 0, maxY = 0;
	boolean ispause = false;
	/**
	 * Saved by onPause and restored in onSurfaceCreated: the first is an index into coormap, the
	 * second an audio position in milliseconds.
	 */
	int pausePositionPoint = 0;
	int pausePositionTime = 0;
	boolean sfviewCreate = false;

	/** 是否在前台 1是   0否 */
	public int activityFlag = 0;
	// 设置一个电源管理工具
	PowerManager.WakeLock wakeLock;
	/**
	 * Runs when the board's surface is ready; if the data finished loading first, it sends 100
	 * itself, and after a pause it seeks player and board back to the saved key point.
	 */
	private MySurfaceView.OnSurfaceCreated onSurfaceCreated = new MySurfaceView.OnSurfaceCreated() {

		@Override
		public void OnSurfaceCreated() {
			sfviewCreate = true;
			if (isfirstload) {
				handler.sendEmptyMessage(100);
			}

			if (ispause) {
				mMediaPlayer.seekTo(pausePositionTime);
				surfaceView.setPausePlayPoint(pausePositionPoint);
				ispause = false;
			}

		}
	};

	/**
	 * Runs on the UI thread: 100 hands parsed data to the board and arms the play button, and 200
	 * sets ziyuanFlag to 3 for a failed download or parse.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 100:
				//数据加载和画板创建都完毕才交给画板；不在UI线程上等待（画板也在UI线程上创建），画板后创建时会再发100
				if (!isfirstload || !sfviewCreate || surfaceView.pathList != null) {
					break;
				}
				surfaceView.setPlayData(coormap, maxX, maxY, pathList, paintColorList,
						guanjianPointList, guanjianTimeList,
						playpoint2pathsize,guanjianTypeList);
				playBtn.setBackgroundResource(R.drawable.playbtn);
				// One button cycles through the three playflag states.
				playBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (playflag == TINGZHI) {
							bofangFirst();
						} else if (playflag == BOFANG) {
							zanting();
						} else if (playflag == ZANTING) {
							bofang4zanting();
						}
					}
				});
				break;
			case 200://下载失败时返回的 
				surfaceView.ziyuanFlag = 3;
				break;

			default:
				super.handleMessage(msg);
				break;
			}
		};
	};

	private String audioFilePath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_homework_answer);

		fl = (FrameLayout) ViewUtil.$(this, R.id.surfaceId);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.TOP | Gravity.LEFT;

		playBtn = (ImageButton) ViewUtil.$(this, R.id.StartImageButton);
		skb_audio = (SeekBar) ViewUtil.$(this, R.id.SeekBar01);
		skb_audio.setOnSeekBarChangeListener(new SeekBarChangeEvent());

		// Acquired in onResume and released in onPause, so the screen stays on only while the
		// activity is in front.
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wakeLock = pm
				.newWakeLock(PowerManager.FULL_WAKE_LOCK
						| PowerManager.ACQUIRE_CAUSES_WAKEUP,
						"WakeLockActivity");

		// 获取传递过来的数据
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			ACCESS_ID = bundle.getString("ACCESS_ID");
			ACCESS_KEY = bundle.getString("ACCESS_KEY");
			bucketName = bundle.getString("bucketName");
			fileKey = bundle.getString("fileKey");
		}
		
		// 没有传过来的用这里的默认值
		ACCESS_ID = ACCESS_ID != null ? ACCESS_ID : "YOUR_ACCESS_ID";
		ACCESS_KEY = ACCESS_KEY != null ? ACCESS_KEY : "YOUR_ACCESS_KEY";
		bucketName = bucketName != null ? bucketName : "pcresource";
		fileKey = fileKey != null ? fileKey : "ShareNote/aae02c4844456ace01444de40772044b/3/20141024151002000Aa@aA20141024151004.zip";

		// 初始化画板
		initSurfaceview();

		Thread thd = new Thread() {
			public void run() {
				//下载zip 并解压
				String localPathName = Constants.getRootFilePath(HomeworkAnswerActivity.this,"aliyun") + File.separatorChar + fileKey;
				OSSClient client = new OSSClient();
				client.setAccessId(ACCESS_ID);
				client.setAccessKey(ACCESS_KEY);
				String bofangFileStr;
				String localPathDirStr = localPathName.substring(0, localPathName.lastIndexOf(File.separatorChar));
				
				File localPathDir = new File(localPathDirStr);
				if (!localPathDir.exists()) {
					localPathDir.mkdirs();
				}
				boolean downloadflag = false;
				File localPND = new File(localPathName);
				// A cached zip longer than 10 bytes counts as already downloaded, so no network
				// call is made.
				if (localPND.exists() && localPND.length()>10) {
					downloadflag = true;
				} else {
					downloadflag = client.downloadObject(bucketName, fileKey, localPathName);
				}
				if (downloadflag) {
					try {
						bofangFileStr = decompression(localPathName, localPathDirStr);
						if (!isfirstload && !StringUtil.isBlank(bofangFileStr)) {
							// decompression returns a path ending in a dot, so appending the
							// suffix names the sibling files, e.g. "dir/x." gives "dir/x.wav" and
							// "dir/x.txt".
							audioFilePath = bofangFileStr + "wav";
							getShipingFromFile(bofangFileStr + "txt");
							isfirstload = true;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					// Message 100 hands the loaded data to the board; when decompression or
					// parsing failed, 200 shows the error as a failed download does.
					Message msg = new Message();
					msg.what = isfirstload ? 100 : 200;
					handler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.what = 200;
					handler.sendMessage(msg);
				}
			}
		};
		thd.start();

	}

	protected void onResume() {
		super.onResume();
		
		regisistBroadcast("UPDATEUIFLAG_HOMEWORKANSWER");
		
		wakeLock.acquire();
		activityFlag = 1;
		
	};
	
	/** 注册广播 */
	BroadcastReceiver dataReceiver;

	/**
	 * The receiver is built once and registered again on every onResume; onPause unregisters it,
	 * so the two calls must stay paired.
	 */
	protected void regisistBroadcast(String action) {
		if (dataReceiver == null) {
			dataReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					// Senders must put a HashMap under "rtn"; onRecieveBroadCast reads its "s"
					// and, for touches, "x" and "y" keys.
					HashMap m = (HashMap) intent.getSerializableExtra("rtn");
					onRecieveBroadCast(intent.getAction(), m);
				}
			};
		}

		IntentFilter filter = new IntentFilter();
		filter.addAction(action);
		this.registerReceiver(dataReceiver, filter);
	}

	protected void onPause() {
		super.onPause();
		unregisterReceiver(dataReceiver);
		activityFlag = 0;
		// Remembers the last key point before the current progress so playback can resume there.
		// Example: key times 10, 50, 90 and progress 2000 keep time 50, since 1500 < 2000 but 2700
		// is not, giving pausePositionTime 1500.
		if (mMediaPlayer.isPlaying() || playflag == ZANTING) {
			ispause = true;
			surfaceView.isRunStop = true;
			playflag = ZANTING;
			playBtn.setBackgroundResource(R.drawable.playbtn);

			int progress = skb_audio.getProgress();
			int playstartt = 0;
			int playstartp = 0;
			for (int i = 0, j = guanjianTimeList.size(); i < j; i++) {
				if (guanjianTimeList.get(i) * 30 < progress) {
					playstartp = guanjianPointList.get(i);
					playstartt = guanjianTimeList.get(i);
				} else {
					break;
				}
			}
			pausePositionPoint = playstartp;
			pausePositionTime = playstartt * 30;

			mMediaPlayer.pause();
		}
		if (wakeLock != null) {
			wakeLock.release();
		}
	}

	/**
	 * Starts playback from the beginning; it does nothing while activityFlag is 0, i.e. between
	 * onPause and onResume.
	 */
	public void bofangFirst() {
		synchronized (lock) {

			if (activityFlag == 0) {
				return;
			}

			playMusic(audioFilePath);
			// 声音没能播放（文件缺失或无法准备）时不进入播放状态
			if (!mMediaPlayer.isPlaying()) {
				return;
			}
			StartbarUpdate();
			surfaceView.isRunStop = false;
			surfaceView.ziyuanFlag = 2;
			playflag = BOFANG;
			playBtn.setBackgroundResource(R.drawable.pause);
			lock.notifyAll();
		}
	}

	/**
	 * Only flags the board to stop and updates the button; no player call is made here.
	 */
	public void zanting() {
		surfaceView.isRunStop = true;
		playflag = ZANTING;
		playBtn.setBackgroundResource(R.drawable.playbtn);
	}

	public void bofang4zanting() {
		synchronized (lock) {
			// Seeks to the current position before start, resuming where the player was left.
			mMediaPlayer.seekTo(mMediaPlayer.getCurrentPosition());
			mMediaPlayer.start();
			playflag = BOFANG;
			surfaceView.isRunStop = false;
			playBtn.setBackgroundResource(R.drawable.pause);
			lock.notifyAll();
		}
	}

	/**
	 * playstartp is a coormap index and audioP a position in milliseconds. While playing, the
	 * board is stopped before the seek and restarted under lock; while paused, both are only
	 * repositioned.
	 */
	public void bofang4lagundongtiao(int playstartp, int audioP) {

		if (playflag == BOFANG) {
			surfaceView.isRunStop = true;
			synchronized (lock) {
				mMediaPlayer.seekTo(audioP);
				mMediaPlayer.start();
				surfaceView.setPausePlayPoint(playstartp);
				surfaceView.isRunStop = false;
				lock.notifyAll();
			}
		} else if (playflag == ZANTING) {
			mMediaPlayer.seekTo(audioP);
			surfaceView.setPausePlayPoint(playstartp);
		}
	}

	/**
	 * Copies the player position into the SeekBar and reposts itself every 300 ms; onDestroy
	 * removes it.
	 */
	public Runnable r = new Runnable() {
		@Override
		public void run() {
			if (mMediaPlayer != null) {
				skb_audio.setProgress(mMediaPlayer.getCurrentPosition());
				updatebar.postDelayed(r, 300);
			}
		}
	};

	/**
	 * An IOException is swallowed, so callers check isPlaying to see whether playback started.
	 */
	private void playMusic(String path) {
		try {
			mMediaPlayer.reset();
			mMediaPlayer.setDataSource(path);
			mMediaPlayer.prepare();
			mMediaPlayer.start();
		} catch (IOException e) {
		}
	}

	public Handler updatebar;

	public void StartbarUpdate() {
		// The SeekBar range is the last point's time times 30, e.g. time 2000 gives a max of 60000
		// ms, matching the player's position units.
		int time = coormap.get(coormap.size() - 1).getTime();
		skb_audio.setMax(time * 30);
		updatebar = new Handler();
		updatebar.postDelayed(r, 300);
	}

	class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener {

		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {

		}

		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		/**
		 * Ignored unless the board is playing; otherwise the dropped position snaps to the last
		 * key point before it, as in onPause.
		 */
		public void onStopTrackingTouch(SeekBar seekBar) {
			if (!surfaceView.isplay) {
				return;
			}

			int progress = seekBar.getProgress();
			int playstartt = 0;
			int playstartp = 0;
			for (int i = 0, j = guanjianTimeList.size();i < j; i++) {
				if (guanjianTimeList.get(i) * 30 < progress) {
					playstartp = guanjianPointList.get(i);
					playstartt = guanjianTimeList.get(i);
				} else {
					break;
				}
			}

			bofang4lagundongtiao(playstartp, playstartt * 30);
		}
	}

	/**
	 * Replaces whatever fl holds with a new board that shares this activity's lock and player.
	 */
	public void initSurfaceview() {
		fl.removeAllViews();
		surfaceView = new MySurfaceView(HomeworkAnswerActivity.this, lock,onSurfaceCreated);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		lp.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
		surfaceView.setLayoutParams(lp);
		surfaceView.setmMediaPlayer(mMediaPlayer);
		fl.addView(surfaceView);
	}

	/**
	 * 解压，返回最后一个条目去掉扩展名后的路径（保留末尾的点）
	 */
	public String decompression(String zipfile, String output) throws Exception {
		ZipInputStream inZip = new ZipInputStream(new FileInputStream(zipfile));
		ZipEntry zipEntry;
		String szName = "";
		String backTxt = "";
		File outFile = new File(output);
		if (!outFile.exists()) {
			outFile.mkdirs();
		}
		while ((zipEntry = inZip.getNextEntry()) != null) {
			szName = zipEntry.getName();
			String entryPath = output + File.separator + szName;
			if (!isInsideDir(new File(entryPath), outFile)) {
				continue;
			}
			backTxt = entryPath;
			if (zipEntry.isDirectory()) {
				szName = szName.substring(0, szName.length() - 1);
				File folder = new File(backTxt);
				if (!folder.exists()) {
					folder.mkdirs();
				}
			} else {
				File file = new File(backTxt);
				if (!file.getParentFile().exists()) {
					file.getParentFile().mkdirs();
				}
				// Files already on disk are kept, so a cached unpack is reused instead of
				// rewritten.
				if (!file.exists()) {
					file.createNewFile();
					FileOutputStream out = new FileOutputStream(file);
					byte[] buffer = new byte[1024];
					int len;
					while ((len = inZip.read(buffer)) != -1) {
						out.write(buffer, 0, len);
						out.flush();
					}
					out.close();
				}
			}
		}
		inZip.close();
		return backTxt.substring(0, backTxt.lastIndexOf(".") + 1);
	}

	/**
	 * Compares canonical paths, so ".." segments are resolved first; the separator suffix keeps
	 * "/d/out2" from counting as inside "/d/out".
	 */
	private static boolean isInsideDir(File file, File dir) throws IOException {
		String dirPath = dir.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		return filePath.equals(dirPath) || filePath.startsWith(dirPath + File.separator);
	}

	/**
	 * Returns null when the folder is missing and cannot be created, or when an exception is
	 * thrown.
	 */
	public File getApprootd() {
		File approot = null;
		try {
			File root = new File(Constants.getRootFilePath(this,"aliyun"));
			if (root.exists()) {
				approot = root;
			} else {
				if (root.mkdirs()) {
					approot = root;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return approot;
	}

	/** 按键监听 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Stops the board's thread and the audio before the default back handling finishes the
			// activity.
			if (surfaceView.playThread != null) {
				surfaceView.playThread.interrupt();
			}
			mMediaPlayer.stop();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * "s" selects the action: 0 stopped, 1 start, 2 paused, and 3 a touch at "x","y" that either
	 * starts playback or seeks to the nearest stroke.
	 */
	protected void onRecieveBroadCast(String actionType, final HashMap result) {
		if (actionType.equals("UPDATEUIFLAG_HOMEWORKANSWER")) {

			int s = (Integer) (result.get("s"));
			switch (s) {
			case 0:
				playflag = TINGZHI;
				playBtn.setBackgroundResource(R.drawable.playbtn);
				break;
			case 1:
				bofangFirst();
				break;
			case 2:
				playflag = ZANTING;
				playBtn.setBackgroundResource(R.drawable.playbtn);
				break;
			case 3:
				// A touch while data and surface are ready and ziyuanFlag is 1 starts playback
				// instead of seeking.
				if (isfirstload && sfviewCreate && surfaceView.ziyuanFlag == 1) {
					bofangFirst();
					return;
				}

				// 查找距离触点最近的笔迹关键点
				int x = (Integer) (result.get("x"));
				int y = (Integer) (result.get("y"));
				// Finds the nearest key point of kind 1 by Manhattan distance, accepted only below
				// 100. Example: touch (50,50) and point (80,90) give 30+40=70, which is accepted.
				int juli = 100;
				int tempxy = juli;
				int tempPoint = 0;
				for (int i = 0; i < guanjianPointList.size(); i++) {
					if(guanjianTypeList.get(i)!=1){
						continue;
					}
					Po po = coormap.get(guanjianPointList.get(i));
					int juli2 = Math.abs(po.getP().x - x)
							+ Math.abs(po.getP().y - y);
					if (tempxy > juli2) {
						tempxy = juli2;
						tempPoint = i;
					}
				}
				if (tempxy >= juli) {
					return;
				}
				bofang4lagundongtiao(guanjianPointList.get(tempPoint),
						guanjianTimeList.get(tempPoint) * 30);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Thins the recorded points while loading. The first and last lines are always kept. A middle
	 * point is kept when its cut differs from either neighbour's, when its counter i is a multiple
	 * of 3, or when its cut is -1 and i is even. The first two lines must be present before the
	 * loop compares cuts.
	 */
	public void getShipingFromFile(String file) throws IOException {
		maxX = 0;
		maxY = 0;
		String line;
		Po pptemt1 = null, pptemt2 = null, pptemt3;

		try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
			int i = 1;

			if ((line = reader.readLine()) != null) {
				pptemt1 = str2po(line);
				addPlayData(pptemt1);
			}
			if ((line = reader.readLine()) != null) {
				pptemt2 = str2po(line);
			}
			while ((line = reader.readLine()) != null) {
				pptemt3 = str2po(line);
				boolean tmpFlag = (pptemt1.getCut() == pptemt2.getCut()
						&& pptemt2.getCut() == pptemt3.getCut()) ? false : true;
				if (tmpFlag || (i % 3) == 0
						|| (pptemt2.getCut() == -1 && (i % 2) == 0)) {
					addPlayData(pptemt2);
				}
				pptemt1 = pptemt2;
				pptemt2 = pptemt3;
				i++;
			}
			addPlayData(pptemt2);

			reader.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			throw e;
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
		// Scaling runs before addPlayPoint so the paths and rectangles are built from
		// screen-fitted coordinates.
		computeXY();
		addPlayPoint();
	}

	/**
	 * 字符串转化为笔颜色int
	 */
	public int getColor(String str) {
		// The value's low byte becomes red and bits 16 to 23 become blue, e.g. "255" gives
		// Color.rgb(255,0,0).
		Integer i = Integer.valueOf(str);
		int iRed = (i & 0xFF0000) >> 16; // 取高两位
		int iGreen = (i & 0xFF00) >> 8; // 取中两位
		int iBlue = i & 0xFF; // 取低两位
		return Color.rgb(iBlue, iGreen, iRed);
	}

	/**
	 * 字符串转化为点对点对象
	 */
	public Po str2po(String str) {
		// Expects eight comma-separated integers after semicolons are removed: id, x, y, cut,
		// type, two times, then the colour.
		str = str.replace(";", "");
		String[] fields = str.split(",");
		int pid = Integer.valueOf(fields[0]);
		int px = Integer.valueOf(fields[1]);
		int py = Integer.valueOf(fields[2]);
		int cut = Integer.valueOf(fields[3]);
		int type = Integer.valueOf(fields[4]);
		int playtime = Integer.valueOf(fields[5]);
		int ptime = Integer.valueOf(fields[6]);
		int color = getColor(fields[7]);
		Point point = new Point();
		point.x = px;
		point.y = py;
		return new Po(point, cut, ptime, type, color, playtime, pid);
	}

	/**
	 * pathList holds Path and Rect objects with colours at the same index in paintColorList. The
	 * three guanjian lists run in step, one entry per key point: coormap index, time, and kind (1
	 * stroke, 2 mark, 4 rectangle).
	 */
	ArrayList<Object> pathList = new ArrayList<Object>();
	ArrayList<Integer> paintColorList = new ArrayList<Integer>();
	ArrayList<Integer> guanjianPointList = new ArrayList<Integer>();
	ArrayList<Integer> guanjianTimeList = new ArrayList<Integer>();
	ArrayList<Integer> guanjianTypeList = new ArrayList<Integer>();
	SparseIntArray playpoint2pathsize = new SparseIntArray();
	private ArrayList<Po> coormap = new ArrayList<Po>();
	
	public void addPlayData(Po po) {
		coormap.add(po);
		if (po.getP().x > maxX) {
			maxX = po.getP().x;
		}
		if (po.getP().y > maxY) {
			maxY = po.getP().y;
		}
	}

	public void computeXY() {
		int viewWidth = EduApplication.screenWidth;
		int viewHeight = EduApplication.screenHeight - FenBianLvUtil.dip2px(this, 40); // 减掉播放的地方
		// 计算缩放比例
		float scx = (float) viewWidth / (maxX + 20); // 20为边界余量
		if (scx > 1) {
			scx = 1; // 无需缩放
		}
		float scy = (float) viewHeight / (maxY + 20); // 20为边界余量
		if (scy > 1) {
			scy = 1; // 无需缩放
		}
		float sc = scx < scy ? scx : scy;
		for (int i = 0, j = coormap.size(); i < j; i++) {
			coormap.get(i).getP().x = (int) (coormap.get(i).getP().x * sc);
			coormap.get(i).getP().y = (int) (coormap.get(i).getP().y * sc); // 让坐标适应屏幕大小
		}
		maxX = (int) (maxX * sc);
		maxY = (int) (maxY * sc);
	}

	Path path = new Path();
	boolean isenddata = false;

	/**
	 * Walks coormap once. Type-2 points extend the current stroke, and a cut of 0 closes it as one
	 * key point. Cut -1 adds an 18-pixel square mark, and cut 2 with type 0 adds a rectangle.
	 * playpoint2pathsize maps each key point's index to the number of drawables up to and
	 * including it.
	 */
	public void addPlayPoint() {		
		for (int i = 0, j = coormap.size(); i < j; i++) {
			Po po = coormap.get(i);
			if (po.getType() == 2) {
				if (i == 0) {
					path.moveTo(po.getP().x, po.getP().y);
					isenddata = false;
				} else {
					if (po.getCut() == 0) {
						pathList.add(path);
						paintColorList.add(po.getColor());
						guanjianPointList.add(i);
						guanjianTimeList.add(po.getTime());
						guanjianTypeList.add(1);
						playpoint2pathsize.put(i, pathList.size());
						path = new Path();
						isenddata = true;
					} else {
						// After a stroke closes, the next point only moves the pen, so no line
						// joins separate strokes.
						if (!isenddata) {
							path.lineTo(po.getP().x, po.getP().y);
							path.moveTo(po.getP().x, po.getP().y);
							isenddata = false;
						} else {
							path.moveTo(po.getP().x, po.getP().y);
							isenddata = false;
						}
					}
				}
			} else if (po.getCut() == -1) {
				pathList.add(new Rect(po.getP().x, po.getP().y, po.getP().x + 18,
						po.getP().y + 18));
				paintColorList.add(po.getColor());
				guanjianPointList.add(i);
				guanjianTimeList.add(po.getTime());
				guanjianTypeList.add(2);
				playpoint2pathsize.put(i, pathList.size());
			} else if (po.getCut() == 2 && po.getType() == 0) {
				// The point just before supplies the rectangle's other corner.
				Po po_start = coormap.get(i - 1);
				Po po_end = po;
				pathList.add(new Rect(po_start.getP().x, po_start.getP().y, po_end.getP().x,
						po_end.getP().y));// 绘制一个矩形
				paintColorList.add(po.getColor());
				guanjianPointList.add(i);
				guanjianTimeList.add(po.getTime());
				guanjianTypeList.add(4);
				playpoint2pathsize.put(i, pathList.size());
			}
		}
	}

	/**
	 * 毫秒转化为 分:秒 格式
	 */
	public String ShowTime(int time) {
		// Hours are dropped by the modulo, e.g. 3725000 ms gives 62 minutes, shown as "02:05".
		time /= 1000;
		int minute = time / 60;
		int second = time % 60;
		minute %= 60;
		return String.format("%02d:%02d", minute, second);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 停下进度条的刷新和画板的回放，再释放播放器。播放开始后画板线程只在等待时放开lock，所以在lock里释放
		// （同拖动进度条）；加载中它一直持有lock，但不碰播放器
		surfaceView.isRunStop = true;
		if (updatebar != null) {
			updatebar.removeCallbacks(r);
		}
		// ziyuanFlag becomes 2 only in bofangFirst once the audio plays, so only then is the
		// release done under lock.
		if (surfaceView.ziyuanFlag == 2) {
			synchronized (lock) {
				mMediaPlayer.release();
			}
		} else {
			mMediaPlayer.release();
		}
	}
	
}
