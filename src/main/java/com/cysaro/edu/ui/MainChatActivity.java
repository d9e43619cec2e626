/*
 * Shows one topic as a chat: a header built from the stored topic (plain message, vote, activity
 * or homework) above a list of replies, with an input bar for text, a picked image or a
 * press-and-hold voice clip. Each network action goes out through doAsyncCommnad with a command id
 * and a parameter map, and its outcome comes back in onExcutedCommand under the same id. The reply
 * list is refilled from the local database by loadLocal after fetch, send and resend results,
 * while a new outgoing message is first added by hand as SENDING. Vote and activity results
 * re-read the topic and rebuild the header.
 */
package com.cysaro.edu.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.cysaro.R;
import com.cysaro.edu.app.Constants;
import com.cysaro.edu.dao.ConstantsDAO;
import com.cysaro.edu.dao.TopicDAO;
import com.cysaro.edu.model.ChatMsgEntity;
import com.cysaro.edu.model.ContactEntity;
import com.cysaro.edu.model.JsonConvertException;
import com.cysaro.edu.model.MessageEntity;
import com.cysaro.edu.model.TopicActiveExtraEntity;
import com.cysaro.edu.model.TopicEntity;
import com.cysaro.edu.model.TopicVoteExtraEntity;
import com.cysaro.edu.model.ZuoYeEntity;
import com.cysaro.edu.network.EduRestClient;
import com.cysaro.imageloader.ImageLoader;
import com.cysaro.util.StringUtil;
import com.cysaro.util.ViewUtil;
import com.cysaro.view.HomeWorkView;
import com.cysaro.view.UINavigationView;
import com.cysaro.view.VoteView;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 一个主题的对话：头部显示主题（消息、投票、活动、作业），下面是回复，可发文字、图片、语音
 */
public class MainChatActivity extends BaseActivity {
	/**
	 * Request codes: picking a gallery image, returning from the teacher's homework detail, and
	 * returning from the parent's homework detail; onActivityResult dispatches on them.
	 */
	private static final int RESULT_LOAD_IMAGE = 1;
	private static final int HOMEWORK_TEACHER = 2;
	private static final int HOMEWORK_PARENT = 3;

	/**
	 * Public so its tag can be set from outside; when set, the tag holds the person to @ as uname
	 * and display name joined by the separator that send splits on, and send clears both tag and
	 * hint after one use.
	 */
	public EditText mEditTextContent;
	private String topicId;
	private TopicEntity topic;
	private ListView mListView;
	private View header;
	private ChatMsgViewAdapter mAdapter;
	/**
	 * Rows behind the adapter, oldest first; loadLocal clears and refills it, and send appends one
	 * row at the end.
	 */
	private List<ChatMsgEntity> mDataArrays = new ArrayList<ChatMsgEntity>();
	/**
	 * Passed to the adapter and released in onDestroy.
	 */
	private MediaPlayer mMediaPlayer = new MediaPlayer();
	private Button btnRcd;
	/**
	 * Recording popup and its three hints: recording, release-to-cancel, and too short.
	 */
	private View rcChatPopup, rcding, delRe, tooShort;
	/**
	 * Non-null only while a recording runs, so stopRecord ignores a release whose start failed.
	 */
	private MediaRecorder recorder;
	private String voicePath;
	/**
	 * Wall-clock millis at recorder start, used for the duration sent with the clip and the 1000
	 * ms minimum.
	 */
	private long voiceStart;
	/**
	 * Created with the activity on the main thread; used to hide the too-short hint after a delay.
	 */
	private Handler handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat);
		// Requires a "topicId" extra, and the topic must exist locally because the title and every
		// header method read its fields.
		topicId = getIntent().getExtras().getString("topicId");
		topic = TopicDAO.getTopic(topicId);

		UINavigationView navi = ViewUtil.$(this, R.id.uinavigationView);
		navi.getBtn_right().setVisibility(View.GONE);
		// Plain-message title is the default; both homework types share one title.
		int title = R.string.msg;
		if (topic.type == TopicEntity.TYPE_VOTE) {
			title = R.string.vote;
		} else if (topic.type == TopicEntity.TYPE_ACTIVITY) {
			title = R.string.activity;
		} else if (topic.type == TopicEntity.TYPE_ZUOYE || topic.type == TopicEntity.TYPE_ZUOYEZTE) {
			title = R.string.zuoye;
		}
		navi.setTitle(getString(title));

		mListView = ViewUtil.$(this, R.id.listview);
		// The header is filled and added before setAdapter, an order older platform versions
		// require for header views, so it scrolls as the list's first row.
		header = LayoutInflater.from(this).inflate(R.layout.chatheader, null);
		showHeader();
		mListView.addHeaderView(header);
		mAdapter = new ChatMsgViewAdapter(this, mDataArrays, mListView, mMediaPlayer);
		mListView.setAdapter(mAdapter);

		mEditTextContent = ViewUtil.$(this, R.id.et_sendmessage);
		ViewUtil.$(this, R.id.btn_send).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String content = mEditTextContent.getText().toString();
				// Whitespace-only input is ignored and stays in the box; the untrimmed text is
				// what gets sent.
				if (content.trim().length() > 0) {
					send("txt", content, "", "", "");
					mEditTextContent.setText("");
				}
			}
		});
		ViewUtil.$(this, R.id.ivImageBtn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The chosen picture comes back in onActivityResult under RESULT_LOAD_IMAGE.
				Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(i, RESULT_LOAD_IMAGE);
			}
		});
		initVoice();

		// A RECIEVED_NEW_REPLY broadcast refetches only when its topicId matches this topic;
		// cached replies are shown first, and the remote fetch reloads them on success.
		regisistBroadcast("RECIEVED_NEW_REPLY");
		loadLocal();
		fetchReplies();
	}

	/**
	 * 主题头部：发起人，再按类型显示消息、投票、活动或作业
	 */
	private void showHeader() {
		// The avatar file is cached under the sender id plus ".jpg", so topics from one sender
		// share it; with no bitmap the layout's default image stays.
		ImageView head = ViewUtil.$(header, R.id.iv_userhead);
		if (!StringUtil.isBlank(topic.logoImg)) {
			ImageLoader.getInstance(this).displayImage(topic.logoImg, head, false, 0,
					Constants.getCachePath(this) + topic.fromWho + ".jpg", new ImageLoader.OnImageLoadListener() {
						public void onImageLoad(View view, Integer t, String path, Bitmap bitmap) {
							if (bitmap != null) {
								((ImageView) view).setImageBitmap(bitmap);
							}
						}

						public void onError(Integer t) {
						}
					});
		}
		TextView name = ViewUtil.$(header, R.id.tv_username);
		name.setText(topic.fromWhoName + "  " + StringUtil.friendlyTime(topic.createdAt));

		// showHeader runs again after vote and activity results, so each section tolerates a
		// second call: the vote part is emptied first, the homework view is added once and the
		// attachment gallery is cleared.
		if (topic.type == TopicEntity.TYPE_VOTE) {
			showVote();
		} else if (topic.type == TopicEntity.TYPE_ACTIVITY) {
			showActive();
		} else if (topic.type == TopicEntity.TYPE_ZUOYE || topic.type == TopicEntity.TYPE_ZUOYEZTE) {
			showHomework();
		} else {
			showMessage();
		}
	}

	private void showMessage() {
		View part = ViewUtil.$(header, R.id.msg_chatcontent);
		part.setVisibility(View.VISIBLE);
		TextView text = ViewUtil.$(part, R.id.tv_chatcontent);
		text.setText(topic.content);
		showAttachments(part);
	}

	/**
	 * 主题附件的缩略图：图片点开大图，视频下载后播放
	 */
	private void showAttachments(View part) {
		// Cleared first because the header can be rebuilt; with no attachments or no extension
		// list the gallery stays empty.
		LinearLayout gallery = ViewUtil.$(part, R.id.attachimggallery);
		gallery.removeAllViews();
		if (StringUtil.isBlank(topic.attachments) || topic.kzm == null) {
			return;
		}
		// attachments and kzm are parallel comma lists, and pairs past the shorter list are
		// dropped; e.g. "a:1,b:2" with "jpg,mp4" gives one image tile and one video tile.
		String[] fids = topic.attachments.split(",");
		String[] kzms = topic.kzm.split(",");
		// First pass collects comma-terminated names and URLs of images only, so tapping any
		// thumbnail opens the enlarger over every image of the topic; names drop ':' from the file
		// id, e.g. "a:1" with "jpg" becomes "a1.jpg,".
		String names = "", urls = "";
		for (int i = 0; i < fids.length && i < kzms.length; i++) {
			if (StringUtil.isImage(kzms[i])) {
				names += fids[i].replace(":", "") + "." + kzms[i] + ",";
				urls += EduRestClient.getURLFromFileID(fids[i]) + ",";
			}
		}
		final String imageNames = names, imageUrls = urls;
		// Square tiles a fifth of the screen width, e.g. 144 px on a 720 px wide screen.
		int size = getResources().getDisplayMetrics().widthPixels / 5;
		// Second pass adds one tile per pair; a tile that is neither an image nor 3gp/mp4 gets no
		// picture and no click.
		for (int i = 0; i < fids.length && i < kzms.length; i++) {
			final String fid = fids[i];
			final String kzm = kzms[i];
			ImageView iv = new ImageView(this);
			iv.setLayoutParams(new LinearLayout.LayoutParams(size, size));
			iv.setPadding(4, 4, 4, 4);
			iv.setScaleType(ScaleType.CENTER_CROP);
			gallery.addView(iv);
			if (StringUtil.isImage(kzm)) {
				// Placeholder until the thumbnail loads; a load with no bitmap switches to
				// imagebad.
				iv.setImageResource(R.drawable.imageback);
				// 缩略图与聊天列表同名缓存，大图由ViewPagerActivity按同一文件名取
				ImageLoader.getInstance(this).displayImage(EduRestClient.getThumbnailByID(fid), iv, false, i,
						Constants.getCachePath(this) + fid.replace(":", "") + "_suolue." + kzm, 100,
						new ImageLoader.OnImageLoadListener() {
							public void onImageLoad(View view, Integer t, String path, Bitmap bitmap) {
								if (bitmap != null) {
									((ImageView) view).setImageBitmap(bitmap);
								} else {
									((ImageView) view).setImageResource(R.drawable.imagebad);
								}
							}

							public void onError(Integer t) {
							}
						});
				iv.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						ViewUtil.EnlargeImage(imageNames, imageUrls, MainChatActivity.this);
					}
				});
			} else if ("3gp".equalsIgnoreCase(kzm) || "mp4".equalsIgnoreCase(kzm)) {
				iv.setImageResource(R.drawable.u14_original);
				iv.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						HashMap<String, Object> params = new HashMap<String, Object>();
						params.put("url", EduRestClient.getURLFromFileID(fid));
						// The CMD_DOWNLOAD_VIDEO result in onExcutedCommand opens the downloaded
						// file in a video viewer.
						doAsyncCommnad("CMD_DOWNLOAD_VIDEO", params);
					}
				});
			}
		}
	}

	private void showVote() {
		ViewGroup part = ViewUtil.$(header, R.id.vote_chatcontent);
		part.setVisibility(View.VISIBLE);
		part.removeAllViews();
		// The vote comes from the topic's parsed content object; with none, the section stays
		// visible but empty.
		final TopicVoteExtraEntity vote = (TopicVoteExtraEntity) topic.getContentObject();
		if (vote == null) {
			return;
		}
		VoteView voteView = new VoteView(this);
		voteView.setData(vote);
		part.addView(voteView);
		// Once a result exists the options are display only and get no click handler.
		if (vote.hasResult > 0) {
			return;
		}
		// 未投票时点选项即投票
		TableLayout options = ViewUtil.$(voteView, R.id.optionsLayout);
		for (int i = 0; i < options.getChildCount(); i++) {
			View option = options.getChildAt(i);
			// The option is looked up by its displayed title through findOptionInKey.
			final String value = ((TextView) ViewUtil.$(option, R.id.tv_title)).getText().toString();
			option.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("topicId", topicId);
					params.put("option", vote.findOptionInKey(value));
					// The result re-reads the topic and rebuilds the header, which replaces this
					// VoteView because showVote removes all children first.
					doAsyncCommnad("CMD_ATTEND_VOTE", params);
				}
			});
		}
	}

	private void showActive() {
		View part = ViewUtil.$(header, R.id.active_chatcontent);
		part.setVisibility(View.VISIBLE);
		TopicActiveExtraEntity active;
		try {
			// If extraContent does not parse, the section stays visible with its layout's text
			// unchanged.
			active = TopicActiveExtraEntity.constructFromJson(topic.extraContent);
		} catch (JsonConvertException e) {
			return;
		}
		((TextView) ViewUtil.$(part, R.id.active_title)).setText(active.content);
		((TextView) ViewUtil.$(part, R.id.active_where)).setText(StringUtil.toActiveTime(active.date) + "  "
				+ (active.addr == null ? "" : active.addr));
		((TextView) ViewUtil.$(part, R.id.active_descript)).setText(active.description);
		Button join = ViewUtil.$(part, R.id.btnActive);
		// A blank participant count shows as 0, e.g. "(0人)".
		String people = StringUtil.isBlank(active.people) ? "0" : active.people;
		if (active.hasResult > 0) {
			join.setText("已参加(" + people + "人)");
			join.setEnabled(false);
		} else {
			join.setText(getString(R.string.attend) + "(" + people + "人)");
			join.setEnabled(true);
			join.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Disabled at once to stop a second request; the header rebuild after
					// CMD_ATTENT_ACTIVE sets the button again from the reloaded topic, re-enabling
					// it if no result was stored.
					v.setEnabled(false);
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("topicId", topicId);
					doAsyncCommnad("CMD_ATTENT_ACTIVE", params);
				}
			});
		}
	}

	private void showHomework() {
		ViewGroup part = ViewUtil.$(header, R.id.hw_chatcontent);
		part.setVisibility(View.VISIBLE);
		// HomeWorkView is inserted at index 0 only once so a rebuild does not stack a copy;
		// attachments are redrawn and the listener replaced on every call.
		if (!(part.getChildAt(0) instanceof HomeWorkView)) {
			HomeWorkView homework = new HomeWorkView(this);
			ZuoYeEntity zuoye = new ZuoYeEntity();
			zuoye.setText(topic.content);
			homework.setData(zuoye);
			homework.setTopic(topic);
			part.addView(homework, 0);
		}
		showAttachments(part);
		ViewUtil.$(part, R.id.tv_chakan).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 老师看完成情况（可催作业），家长先查孩子是否已评再去评价
				if (ContactEntity.ROLE_TEACHER.equals(ConstantsDAO.getCurrentUserRole(MainChatActivity.this))) {
					Intent i = new Intent(MainChatActivity.this, HomeWorkDetail4teacherActivity.class);
					i.putExtra("topicId", topicId);
					startActivityForResult(i, HOMEWORK_TEACHER);
				} else {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("diaryid", topicId);
					// The ISOVER result in onExcutedCommand opens the parent's detail screen.
					doAsyncCommnad("ISOVER", params);
				}
			}
		});
	}

	private void initVoice() {
		final Button popUp = ViewUtil.$(this, R.id.ivPopUp);
		btnRcd = ViewUtil.$(this, R.id.btn_rcd);
		rcChatPopup = ViewUtil.$(this, R.id.rcChat_popup);
		rcding = ViewUtil.$(this, R.id.voice_rcd_hint_rcding);
		delRe = ViewUtil.$(this, R.id.del_re);
		tooShort = ViewUtil.$(this, R.id.voice_rcd_hint_tooshort);
		popUp.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// True when switching from text to voice; the button label then offers the way
				// back.
				boolean voice = btnRcd.getVisibility() != View.VISIBLE;
				btnRcd.setVisibility(voice ? View.VISIBLE : View.GONE);
				mEditTextContent.setVisibility(voice ? View.GONE : View.VISIBLE);
				popUp.setText(voice ? "文字" : "语音");
			}
		});
		// 按住说话，松开发送；手指上滑到按钮外松开则取消
		btnRcd.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Y is relative to the button, so only moving above its top edge counts as
				// outside; sliding sideways or below does not.
				boolean outside = event.getY() < 0;
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					startRecord();
					break;
				case MotionEvent.ACTION_MOVE:
					rcding.setVisibility(outside ? View.GONE : View.VISIBLE);
					delRe.setVisibility(outside ? View.VISIBLE : View.GONE);
					break;
				case MotionEvent.ACTION_UP:
					stopRecord(outside);
					break;
				case MotionEvent.ACTION_CANCEL:
					// A gesture cancelled by the system discards the clip.
					stopRecord(true);
					break;
				}
				// Consuming every event keeps MOVE and UP coming to this listener.
				return true;
			}
		});
	}

	private void startRecord() {
		// Each recording gets a fresh random .amr path; the file is deleted if the clip is
		// discarded.
		voicePath = Constants.getRecordFilePath(this, Constants.getRandomFilename(this) + ".amr");
		recorder = new MediaRecorder();
		try {
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(voicePath);
			recorder.prepare();
			recorder.start();
		} catch (Exception e) {
			recorder.release();
			recorder = null;
			showToast("无法录音");
			return;
		}
		// The timer and popup start only once the recorder is running.
		voiceStart = System.currentTimeMillis();
		rcChatPopup.setVisibility(View.VISIBLE);
		rcding.setVisibility(View.VISIBLE);
		delRe.setVisibility(View.GONE);
		tooShort.setVisibility(View.GONE);
	}

	private void stopRecord(boolean cancel) {
		if (recorder == null) {
			return;
		}
		// Measured before stop; a 1800 ms press sends "1800" as the duration.
		long duration = System.currentTimeMillis() - voiceStart;
		boolean recorded = true;
		try {
			// MediaRecorder.stop throws when no valid data was captured, such as after a very
			// quick tap; that clip is treated like a too-short one.
			recorder.stop();
		} catch (RuntimeException e) {
			recorded = false;
		}
		recorder.release();
		recorder = null;
		rcChatPopup.setVisibility(View.GONE);
		// Discard when cancelled, failed or under 1000 ms; only a discard that was not a cancel
		// shows the too-short hint, hidden again after one second.
		if (cancel || !recorded || duration < 1000) {
			new File(voicePath).delete();
			if (!cancel) {
				rcChatPopup.setVisibility(View.VISIBLE);
				rcding.setVisibility(View.GONE);
				delRe.setVisibility(View.GONE);
				tooShort.setVisibility(View.VISIBLE);
				handler.postDelayed(new Runnable() {
					public void run() {
						rcChatPopup.setVisibility(View.GONE);
					}
				}, 1000);
			}
			return;
		}
		// Kept clips go out as audio with extension "amr" and the duration in milliseconds as
		// text.
		send("audio", "", voicePath, "amr", String.valueOf(duration));
	}

	/**
	 * 先显示为发送中，再交给CMD_SEND；点过头像则@该人
	 */
	private void send(String contentType, String content, String path, String kzm, String duration) {
		// Mention fields stay empty when no tag is set.
		String uname = "";
		String usertruname = "";
		if (mEditTextContent.getTag() != null) {
			// The tag splits into uname and display name; for text the first @ in the content is
			// rewritten with the display name, and the tag is consumed by this send whatever its
			// type.
			String[] at = mEditTextContent.getTag().toString().split("!#!!#!");
			uname = at[0];
			usertruname = at[1];
			if ("txt".equals(contentType)) {
				content = StringUtil.replaceFirstAtTo(content, usertruname);
			}
			mEditTextContent.setTag(null);
			mEditTextContent.setHint("");
		}
		// The same random id goes into the command params and the row added below.
		String msgId = UUID.randomUUID().toString();
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("usertruname", usertruname);
		params.put("uname", uname);
		params.put("msgContent", content);
		params.put("topicId", topicId);
		params.put("contentType", contentType);
		params.put("contentPath", path);
		params.put("md5Code", ConstantsDAO.getCurrentMd5code(this));
		params.put("kzm", kzm);
		params.put("duration", duration);
		params.put("msgid", msgId);
		params.put("status", MessageEntity.SENDING);
		// The command is issued before the row is added; the row shows SENDING until the CMD_SEND
		// result reloads the list from the database.
		doAsyncCommnad("CMD_SEND", params);

		ChatMsgEntity entity = new ChatMsgEntity();
		entity.setMsgId(msgId);
		// True marks the row as the user's own, matching what loadLocal sets by comparing sender
		// and current user.
		entity.setMsgType(true);
		entity.setUid(ConstantsDAO.getCurrentUser(this));
		entity.setName(ConstantsDAO.getCurrentTrueName(this));
		entity.setDate(StringUtil.friendlyTime(new Date()));
		entity.setText(content);
		entity.setKzm(kzm);
		entity.setPath(path);
		entity.setTime(duration);
		entity.setStatus(MessageEntity.SENDING);
		mDataArrays.add(entity);
		mAdapter.notifyDataSetChanged();
		// getCount includes the header, so count - 1 is the last reply.
		mListView.setSelection(mListView.getCount() - 1);
	}

	/**
	 * 重发失败的消息（适配器的重发对话框调用）
	 */
	public void reSend(int position, String msgId) {
		// position indexes mDataArrays directly, without the header offset; the RE_SEND result
		// reloads the list.
		mDataArrays.get(position).setStatus(MessageEntity.SENDING);
		mAdapter.notifyDataSetChanged();
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("msgId", msgId);
		doAsyncCommnad("RE_SEND", params);
	}

	private void fetchReplies() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("topicId", topicId);
		doAsyncCommnad("CMD_FETCH_REMOTE_REPLY", params);
	}

	/**
	 * 从本地库取本主题的全部回复，按时间先后显示
	 */
	private void loadLocal() {
		// Page 1 with Integer.MAX_VALUE as size reads every reply; the loop walks them from last
		// to first, reversing the DAO's order.
		List<MessageEntity> msgs = TopicDAO.getMessages(topicId, 1, Integer.MAX_VALUE);
		String me = ConstantsDAO.getCurrentUser(this);
		mDataArrays.clear();
		for (int i = msgs.size() - 1; i >= 0; i--) {
			MessageEntity m = msgs.get(i);
			ChatMsgEntity entity = new ChatMsgEntity();
			entity.setMsgId(m.msgId);
			// Own-message flag: sender id equals the current user.
			entity.setMsgType(me.equals(m.msgFrom));
			entity.setUid(m.msgFrom);
			entity.setName(m.msgFromName);
			entity.setDate(StringUtil.friendlyTime(m.createdAt));
			entity.setText(m.msgContent);
			entity.setKzm(m.kzm);
			entity.setFid(m.attachements);
			entity.setPath(m.localPath);
			entity.setTime(m.duration);
			entity.setMsgMd5(m.msgMd5);
			// The avatar URL is derived from the sender id.
			entity.setLogoImg(EduRestClient.getHeadImageURLFromUserID(m.msgFrom));
			entity.setStatus(m.status);
			mDataArrays.add(entity);
		}
		mAdapter.notifyDataSetChanged();
		mListView.setSelection(mListView.getCount() - 1);
	}

	@Override
	protected void onRecieveBroadCast(String action, HashMap result) {
		super.onRecieveBroadCast(action, result);
		// Null results and broadcasts for other topics are ignored.
		if (result != null && topicId.equals(result.get("topicId"))) {
			fetchReplies();
		}
	}

	@Override
	protected void onExcutedCommand(String commandId, HashMap rtnExtra) {
		// Only a Boolean TRUE under "succeed" counts as success, so a missing key is a failure;
		// msg is shown on failure.
		boolean succeed = Boolean.TRUE.equals(rtnExtra.get("succeed"));
		String msg = (String) rtnExtra.get("msg");
		if ("CMD_FETCH_REMOTE_REPLY".equals(commandId)) {
			if (succeed) {
				loadLocal();
			} else {
				showToast(msg);
			}
		} else if ("CMD_SEND".equals(commandId) || "RE_SEND".equals(commandId)) {
			// Reloaded on both outcomes so the row shows the stored status instead of SENDING.
			loadLocal();
			if (!succeed) {
				showToast(msg);
			}
		} else if ("CMD_ATTEND_VOTE".equals(commandId) || "CMD_ATTENT_ACTIVE".equals(commandId)) {
			if (!succeed) {
				showToast(StringUtil.isBlank(msg) ? "操作失败" : msg);
			}
			// Re-read and rebuilt on both outcomes so the vote and join controls match the stored
			// topic.
			topic = TopicDAO.getTopic(topicId);
			showHeader();
		} else if ("CMD_DOWNLOAD_VIDEO".equals(commandId)) {
			if (succeed) {
				Intent i = new Intent(Intent.ACTION_VIEW);
				// The file at "abfile" is opened as video/3gpp whether a 3gp or an mp4 was
				// downloaded.
				i.setDataAndType(Uri.fromFile(new File((String) rtnExtra.get("abfile"))), "video/3gpp");
				startActivity(i);
			} else {
				showToast(msg);
			}
		} else if ("ISOVER".equals(commandId)) {
			if (!succeed) {
				showToast(msg);
				return;
			}
			// 评分要用到作业和班级，服务器未给时补上
			ArrayList<HashMap> data = new ArrayList<HashMap>();
			if (rtnExtra.get("data") != null) {
				for (Object row : (List) rtnExtra.get("data")) {
					HashMap child = new HashMap((Map) row);
					if (child.get("diaryid") == null) {
						child.put("diaryid", topicId);
					}
					if (child.get("groupid") == null) {
						child.put("groupid", topic.toWho);
					}
					data.add(child);
				}
			}
			Intent i = new Intent(this, HomeWorkDetail4jiazhangActivity.class);
			i.putExtra("data", data);
			// "df" is passed as a strict boolean, so a missing value means false.
			i.putExtra("df", Boolean.TRUE.equals(rtnExtra.get("df")));
			startActivityForResult(i, HOMEWORK_PARENT);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or dataless results are ignored for every request code.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		if (requestCode == RESULT_LOAD_IMAGE) {
			// An image URI that resolves to no path shows a toast and sends nothing.
			String picturePath = ViewUtil.getPicturePath(this, data.getData());
			if (picturePath == null) {
				showToast("图片没找到");
				return;
			}
			// The compressed copy's path is what gets sent, typed as jpg.
			picturePath = ViewUtil.CompressImage(picturePath, 60 * 60 * 256, this);
			send("image", "", picturePath, "jpg", "");
		} else if (requestCode == HOMEWORK_TEACHER) {
			// 催作业的提醒作为回复发出
			String t = data.getStringExtra("t");
			if (!StringUtil.isBlank(t)) {
				// The teacher screen can return reminder text under "t", sent as a text reply;
				// blank text sends nothing.
				send("txt", t, "", "", "");
			}
		} else if (requestCode == HOMEWORK_PARENT) {
			// The parent result only shows a toast; the list is not reloaded.
			showToast("评价成功");
		}
	}

	@Override
	protected void onDestroy() {
		// Releases a recorder still running if the activity closes mid-press, before the player is
		// released.
		if (recorder != null) {
			recorder.release();
			recorder = null;
		}
		mMediaPlayer.release();
		super.onDestroy();
	}
}
