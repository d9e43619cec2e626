/*
 * Binds a list of ChatMsgEntity objects to chat rows in a ListView. It picks one of two row
 * layouts from each entity's message-type flag and fills in text, a voice clip, a single image or
 * a grid of attachments, plus the sender's avatar and a send-status marker. getView resets each
 * recycled row before filling it, because one row view serves many positions. Voice rows pass
 * their clicks to playMusic, which drives the caller's MediaPlayer, records the playing message id
 * in playPosition and a state in playflag, then calls notifyDataSetChanged so getView redraws that
 * row with an animated icon. Bitmaps and audio files arrive through ImageLoader callbacks, and a
 * failed send offers a dialog that calls MainChatActivity.reSend.
 */
package com.cysaro.edu.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.cysaro.R;
import com.cysaro.edu.app.Constants;
import com.cysaro.edu.model.ChatMsgEntity;
import com.cysaro.edu.model.MessageEntity;
import com.cysaro.edu.network.EduRestClient;
import com.cysaro.imageloader.ImageLoader;
import com.cysaro.util.DownloadFile;
import com.cysaro.util.FenBianLvUtil;
import com.cysaro.util.ReSendDialog;
import com.cysaro.util.StringUtil;
import com.cysaro.util.ViewUtil;
import com.cysaro.view.TouchLinearLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 聊天消息ListView的适配器
 * 
 */
public class ChatMsgViewAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	/**
	 * Player owned by the caller; playMusic resets, loads and starts it and replaces its
	 * completion listener on every call.
	 */
	private MediaPlayer mMediaPlayer;
	/**
	 * Rows are read by index both during binding and in click handlers that run later, so
	 * positions stored in view tags must still match this list when clicked.
	 */
	private List<ChatMsgEntity> coll = new ArrayList<ChatMsgEntity>();
	/**
	 * Host activity, used as the Context and also reached into for mEditTextContent and reSend.
	 */
	private MainChatActivity ctx;
	/**
	 * Playback state read by getView: 2 means the clip whose message id is playPosition is playing
	 * and its row animates; playMusic sets 1 after stopping a clip, and 0 when switching clips or
	 * when playback completes.
	 */
	private Integer playflag = 0;
	/**
	 * Message id of the clip last started by playMusic; null before any playback and after a clip
	 * completes.
	 */
	private String playPosition;
	private ListView list;
	/**
	 * Resend dialog most recently opened from a failed-send row; its button handlers read this
	 * shared field rather than a local copy.
	 */
	ReSendDialog dialog;
	private ImageLoader mImageLoader;
	/**
	 * Animation of the most recently bound playing voice row; each such bind overwrites it.
	 */
	public AnimationDrawable animationDrawable;

	/**
	 * Screen width in pixels, read once in the constructor; image cells are a fifth of it and
	 * voice bubble width is derived from it.
	 */
	int pxwidth;

	/**
	 * Keeps the shared list, ListView and player as given and measures the display once here.
	 */
	public ChatMsgViewAdapter(MainChatActivity context, List<ChatMsgEntity> coll,
			ListView list, MediaPlayer mMediaPlayer) {
		ctx = context;
		mImageLoader = ImageLoader.getInstance(ctx);
		this.coll = coll;
		this.mMediaPlayer = mMediaPlayer;
		mInflater = LayoutInflater.from(context);
		this.list = list;
		DisplayMetrics displayMetrics = new DisplayMetrics();
		ctx.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		pxwidth = displayMetrics.widthPixels;
	}

	/**
	 * Replaces the backing list without calling notifyDataSetChanged; the caller must refresh the
	 * list itself.
	 */
	public void setColl(List<ChatMsgEntity> coll) {
		this.coll = coll;
	}

	public int getCount() {
		return coll.size();
	}

	public List<ChatMsgEntity> getColl() {
		return coll;
	}

	public Object getItem(int position) {
		return coll.get(position);
	}

	/**
	 * Caches the child views of one inflated row, together with the layout side (isComMsg) it was
	 * inflated for, so a recycled row can be checked against the next entity's side.
	 */
	class ViewHolder {
		public TextView tvSendTime;
		public TextView tvUserName;
		public TextView tvContent;
		public FrameLayout tvTime;
		public TouchLinearLayout ll_chatcontent;
		public ImageView iv_chataudio;
		public TableLayout ll_chatimages;
		public boolean isComMsg = true;
		public ImageView imgUserHead;
		public Integer position;


		/**
		 * Compares this holder's position, as text, with o.toString(), so a holder at position 3
		 * equals the String "3" or any other holder at 3; a null position or null argument gives
		 * false.
		 */
		@Override
		public boolean equals(Object o) {
			if(position == null || o == null){
				return false;
			}
			String comparestr = String.valueOf(position);
			String comparetostr = o.toString();
			if(comparestr.equals(comparetostr)){
				return true;
			}else{
				return false;
			}
		}

		/**
		 * Produces the format equals compares against: the position as digits, or empty text when
		 * no position is set.
		 */
		@Override
		public String toString() {
			return position == null?"":String.valueOf(position);
		}
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * A single view type means the ListView may hand over a row built for either side; getView
	 * handles that mismatch itself through holder.isComMsg.
	 */
	public int getViewTypeCount() {
		return 1;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		final ChatMsgEntity entity = coll.get(position);
		// True selects chatting_item_msg_text_right, false selects the left layout.
		boolean isComMsg = entity.getMsgType();

		ViewHolder viewHolder = null;
		// New row: inflate the layout for this side and cache its children in a holder stored as
		// the view's tag.
		if (convertView == null) {
			if (isComMsg) {
				convertView = mInflater
						.inflate(R.layout.chatting_item_msg_text_right, null);
			} else {
				convertView = mInflater
						.inflate(R.layout.chatting_item_msg_text_left, null);
			}
			viewHolder = new ViewHolder();
			viewHolder.tvSendTime = ViewUtil.$(convertView, R.id.tv_sendtime);
			viewHolder.tvUserName = ViewUtil.$(convertView, R.id.tv_username);
			viewHolder.tvContent = ViewUtil.$(convertView,R.id.tv_chatcontent);
			viewHolder.tvTime = ViewUtil.$(convertView ,R.id.tv_time);
			viewHolder.ll_chatcontent = ViewUtil.$(convertView,R.id.ll_chatcontent);
			viewHolder.iv_chataudio = ViewUtil.$(convertView,R.id.iv_chataudio);
			viewHolder.ll_chatimages = ViewUtil.$(convertView,R.id.ll_chatimages);
			viewHolder.isComMsg = isComMsg;
			viewHolder.imgUserHead = ViewUtil.$(convertView ,R.id.iv_userhead);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
			// A recycled row built for the other side cannot be reused, so a fresh row and holder
			// replace it and the old view is dropped.
			if (viewHolder.isComMsg != isComMsg) {
				if (isComMsg) {
					convertView = mInflater
							.inflate(R.layout.chatting_item_msg_text_right,
									null);
				} else {
					convertView = mInflater
							.inflate(R.layout.chatting_item_msg_text_left,
									null);
				}
				viewHolder = new ViewHolder();
				viewHolder.tvSendTime = ViewUtil.$(convertView, R.id.tv_sendtime);
				viewHolder.tvUserName = ViewUtil.$(convertView, R.id.tv_username);
				viewHolder.tvContent = ViewUtil.$(convertView,R.id.tv_chatcontent);
				viewHolder.tvTime = ViewUtil.$(convertView ,R.id.tv_time);
				viewHolder.ll_chatcontent = ViewUtil.$(convertView,R.id.ll_chatcontent);
				viewHolder.iv_chataudio = ViewUtil.$(convertView,R.id.iv_chataudio);
				viewHolder.ll_chatimages = ViewUtil.$(convertView,R.id.ll_chatimages);
				viewHolder.isComMsg = isComMsg;
				viewHolder.imgUserHead = ViewUtil.$(convertView ,R.id.iv_userhead);
				convertView.setTag(viewHolder);
			}
		}
		// Tags, listeners, the avatar and touch interception left by the previous position are
		// cleared first; otherwise old handlers would act on the wrong entry.
		viewHolder.tvContent.setTag(null);
		viewHolder.ll_chatcontent.setTag(null);
		viewHolder.ll_chatimages.setTag(null);
		viewHolder.imgUserHead.setImageDrawable(null);
		viewHolder.tvContent.setOnClickListener(null);
		viewHolder.ll_chatcontent.setOnClickListener(null);
		viewHolder.ll_chatcontent.setInterceptTouchEventValue(false);
		viewHolder.iv_chataudio.setOnClickListener(null);
		viewHolder.ll_chatimages.setOnClickListener(null);

		viewHolder.tvSendTime.setText(entity.getDate());
		viewHolder.tvUserName.setText(entity.getName());
		viewHolder.tvContent.setVisibility(View.GONE);
		viewHolder.iv_chataudio.setVisibility(View.GONE);
		viewHolder.ll_chatimages.setVisibility(View.GONE);
		// Attachment cells and the time or status frame are rebuilt on every bind, so old children
		// are removed here.
		viewHolder.ll_chatimages.removeAllViews();
		viewHolder.ll_chatimages.setTag(null);
		viewHolder.tvTime.removeAllViews();
		// Bubble width is reset to wrap content; only voice rows with a duration widen it again
		// below.
		ViewGroup.LayoutParams contentLayoutParams = viewHolder.ll_chatcontent.getLayoutParams();
		contentLayoutParams.width = LayoutParams.WRAP_CONTENT;
		viewHolder.ll_chatcontent.setLayoutParams(contentLayoutParams);

		// Text is shown only when non-blank, and it can appear alongside a voice or attachment
		// part.
		if (!StringUtil.isBlank(entity.getText())) {
			viewHolder.tvContent.setText(entity.getText());
			viewHolder.tvContent.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			viewHolder.tvContent.setClickable(false);
			viewHolder.tvContent.setVisibility(View.VISIBLE);
		}
		// Voice branch, taken when kzm is "amr" in any letter case; touch interception is switched
		// on here after being reset to false above.
		if (!StringUtil.isBlank(entity.getKzm()) && entity.getKzm().equalsIgnoreCase("amr")) {
			viewHolder.ll_chatcontent.setInterceptTouchEventValue(true);
			String attach = entity.getFid();
			String tempfilename;
			// A local path lets the clip play directly; otherwise the file id must be non-null so
			// the clip can be downloaded first.
			if (!StringUtil.isBlank(entity.getPath())) {
				if (isComMsg) {
					// Animates only when this row's message id matches the clip playMusic last
					// started and playflag is 2; the right and left layouts use mirrored
					// drawables.
					if(playPosition != null && entity.getMsgId().equals(playPosition) && playflag == 2){
						viewHolder.iv_chataudio.setImageResource(R.drawable.animation_list);
						animationDrawable = (AnimationDrawable) viewHolder.iv_chataudio.getDrawable();
						animationDrawable.start();
					}else{
						viewHolder.iv_chataudio.setImageResource(R.drawable.chatto_voice_playing);
					}
				} else {
					if(playPosition != null && entity.getMsgId().equals(playPosition) && playflag == 2){
						viewHolder.iv_chataudio.setImageResource(R.drawable.animation_left_list);
						animationDrawable = (AnimationDrawable) viewHolder.iv_chataudio.getDrawable();
						animationDrawable.start();
					}else{
						viewHolder.iv_chataudio.setImageResource(R.drawable.chatto_voice_playing1);
					}
				}
				// Only the position is kept, in the tag; the click reads it back and fetches the
				// entity from coll at that moment.
				viewHolder.ll_chatcontent.setTag(position);
				viewHolder.ll_chatcontent.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						ChatMsgEntity entityf = coll.get(Integer.valueOf(v.getTag().toString()));
						playMusic(entityf.getPath(),entityf.getMsgId());
					}
				});
				viewHolder.iv_chataudio.setVisibility(View.VISIBLE);
			} else if(attach != null){
				// The cache name is the file id with every colon removed plus ".amr", so an id
				// "a:b" gives "ab.amr".
				tempfilename = attach.replace(":", "");
				String url = EduRestClient.getURLFromFileID(attach);
				viewHolder.iv_chataudio.setVisibility(View.VISIBLE);
				if (isComMsg) {
					if(playPosition != null && entity.getMsgId().equals(playPosition) && playflag == 2){
						viewHolder.iv_chataudio.setImageResource(R.drawable.animation_list);
						animationDrawable = (AnimationDrawable) viewHolder.iv_chataudio.getDrawable();
						animationDrawable.start();
					}else{
						viewHolder.iv_chataudio.setImageResource(R.drawable.chatto_voice_playing);
					}
				} else {
					if(playPosition != null && entity.getMsgId().equals(playPosition) && playflag == 2){
						viewHolder.iv_chataudio.setImageResource(R.drawable.animation_left_list);
						animationDrawable = (AnimationDrawable) viewHolder.iv_chataudio.getDrawable();
						animationDrawable.start();
					}else{
						viewHolder.iv_chataudio.setImageResource(R.drawable.chatto_voice_playing1);
					}
				}
				// Downloads the clip into the cache folder. The listener receives the bubble view:
				// on error it hides the audio icon, and on success it tags the bubble with the
				// position and adds a click handler. That handler rebuilds the cache path from the
				// entity's fid instead of using the path argument, so it relies on the same naming
				// as here.
				mImageLoader.downloadAudioFile(url,
						viewHolder.ll_chatcontent,
						Constants.getCachePath(ctx),
						tempfilename +".amr",
						position,isComMsg,
						new ImageLoader.OnAudioLoadListener() {
							
							public void onError(View tv,Integer t) {
								ImageView v = ViewUtil.$(tv,R.id.iv_chataudio);
								v.setVisibility(View.GONE);
							}
							
							public void onAudioLoad(View view,String path,Integer p,boolean flag) {
					            	view.setTag(p);
					                view.setOnClickListener(new OnClickListener() {
										public void onClick(View v) {
											ChatMsgEntity entityf = coll.get(Integer.valueOf(v.getTag().toString()));
											playMusic(Constants.getCachePath(ctx)+ entityf.getFid().replace(":", "") + ".amr",entityf.getMsgId());
										}
									});
							}
						});
			}
			// getTime is parsed as milliseconds, so a non-numeric value throws
			// NumberFormatException; the label text comes from StringUtil.getTimeFromInt and goes
			// into the tvTime frame.
			if (!StringUtil.isBlank(entity.getTime())) {
				int millisecond = Integer.parseInt(entity.getTime());
				int second = millisecond / 1000;
				String time =  StringUtil.getTimeFromInt(millisecond);
				TextView tvtime = new TextView(ctx);
				FrameLayout.LayoutParams pl = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.CENTER_VERTICAL);
				tvtime.setLayoutParams(pl);
				tvtime.setTextSize(12);
				tvtime.setTextColor(ctx.getResources().getColor(R.color.yahei));
				tvtime.setText(time);
				tvtime.setGravity(Gravity.CENTER_VERTICAL);
				viewHolder.tvTime.addView(tvtime);
				ViewGroup.LayoutParams layoutParams = viewHolder.ll_chatcontent.getLayoutParams();
				// Width grows with whole seconds: the screen width minus 150dp is spread over 300
				// seconds, plus a 50dp base. If the screen is 1080px and dip2px gives 450 and 150,
				// a 10 s clip gets 630/300*10 = 21, plus 150, so 171px.
				layoutParams.width = (int) ((pxwidth-FenBianLvUtil.dip2px(ctx, 150.0f))/300.0 * second) + FenBianLvUtil.dip2px(ctx, 50f);
				viewHolder.ll_chatcontent.setLayoutParams(layoutParams);
			}
		} else if(StringUtil.isImage(entity.getKzm())){
			String attach = entity.getFid();
			String tempfilename;
			String filepath = entity.getPath();
			if (!StringUtil.isBlank(attach) || !StringUtil.isBlank(filepath)) {
				// The thumbnail URL is built from the file id. If there is no id, the local path
				// takes its place.
				String url = EduRestClient.getThumbnailByID(attach);
				ImageView iv = new ImageView(ctx);
				// With a file id the thumbnail is cached under the id without colons plus
				// "_suolue." and kzm, and the full-size URL and file name are tagged for
				// enlarging; without one, the local path serves as the URL and is tagged as
				// image_localpath.
				if (!StringUtil.isBlank(attach)) {
					tempfilename = attach.replace(":", "");
					filepath = Constants.getCachePath(ctx)+tempfilename+"_suolue."+entity.getKzm();
					iv.setTag(R.id.image_download_url,EduRestClient.getURLFromFileID(attach));
					iv.setTag(R.id.image_download_filename,attach.replace(":","")+"."+entity.getKzm());
				} else if(!StringUtil.isBlank(filepath)){
					url = filepath;
					iv.setTag(R.id.image_localpath, filepath);
				}
				iv.setScaleType(ScaleType.CENTER_INSIDE);
				viewHolder.ll_chatimages.addView(iv);
				iv.setImageResource(R.drawable.imageback);
				viewHolder.ll_chatimages.setVisibility(View.VISIBLE);
				// Shows the imageback placeholder until the callback runs. A loaded bitmap stores
				// its path on the entity and sizes the view to a fifth of the screen width,
				// keeping the aspect ratio: with a 1080px screen and a 400x300 bitmap, 216*300/400
				// gives 216x162. The click enlarges from the download tags first and falls back to
				// the local path; a null bitmap shows imagebad.
				mImageLoader.displayImage(url, iv, false, position,filepath,100,
						new ImageLoader.OnImageLoadListener() {
							public void onImageLoad(View view,Integer t, String path,Bitmap bitmap) {
								if (null != bitmap) {
									ChatMsgEntity entityt = coll.get(t);
									entityt.setPath(path);
									ImageView v = (ImageView) view;
									v.setLayoutParams(new LinearLayout.LayoutParams(pxwidth/5, pxwidth/5 * bitmap.getHeight()/ bitmap.getWidth()));
									v.setScaleType(ScaleType.CENTER_CROP);
									v.setImageBitmap(bitmap);
									v.setOnClickListener(new OnClickListener() {
										public void onClick(View v) {
											if(v.getTag(R.id.image_download_filename)!=null && v.getTag(R.id.image_download_url)!=null){
												ViewUtil.EnlargeImage(v.getTag(R.id.image_download_filename).toString(),v.getTag(R.id.image_download_url).toString(),ctx);
											}else if(v.getTag(R.id.image_localpath)!=null){
												ViewUtil.EnlargeImage(v.getTag(R.id.image_localpath).toString(),ctx);
											}
										}
									});
								} else {
									((ImageView) view).setImageResource(R.drawable.imagebad);
								}
							}
							
							public void onError(Integer t) {

							}
						});
			}
		} else {
			// Other kinds: fid and kzm are comma-separated lists paired by index, so kzm needs at
			// least as many entries as fid. A new TableRow starts whenever c is even, so five
			// attachments give rows of 2, 2 and 1.
			if (!StringUtil.isBlank(entity.getKzm())) {
				String[] attachArray = entity.getFid().split(",");
				String[] kzmArray = entity.getKzm().split(",");
				String timetemp = String.valueOf((new Date()).getTime());
				TableRow tr = null;
				StringBuffer sb = new StringBuffer();
				boolean hasImage = false;
				int c =0;
				for(int k = 0,h=attachArray.length;k<h;k++){
					viewHolder.ll_chatimages.setVisibility(View.VISIBLE);
					if(c%2 == 0){
						tr = new TableRow(ctx);
			    		viewHolder.ll_chatimages.addView(tr);
					}
					final String attach= attachArray[k];
					final String kzm = kzmArray[k];
					// Non-image attachment: a generic icon whose click downloads the full file
					// through DownloadFile to the cache folder, named with the id without colons,
					// "_temp." and its kzm.
					if (!StringUtil.isImage(kzm)) {
						final String url = EduRestClient.getURLFromFileID(attach);
						ImageView iv = new ImageView(ctx);
						iv.setScaleType(ScaleType.CENTER_INSIDE);
						tr.addView(iv);
						iv.getLayoutParams().height = pxwidth / 5;
						iv.getLayoutParams().width = pxwidth / 5;
						iv.setImageResource(R.drawable.u14_original);
						iv.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								String tempfilename = attach.replace(":", "");
								String filepath = Constants.getCachePath(ctx)+tempfilename+"_temp."+kzm;
								DownloadFile downloadFile = new DownloadFile(ctx,filepath);
								downloadFile.execute(new String[] { url });
							}
						});
						c++;
					} else {
						// Image attachment: the thumbnail loads into a square cell a fifth of the
						// screen wide, and a loaded cell is marked image_loaded, which the table's
						// click handler checks.
						hasImage = true;
						String url = EduRestClient.getThumbnailByID(attach);
						ImageView iv = new ImageView(ctx);
						iv.setScaleType(ScaleType.CENTER_CROP);
						iv.setTag(timetemp);
						String tempfilename = attach.replace(":", "");
						String filepath = Constants.getCachePath(ctx)+tempfilename+"_suolue."+kzm;
						sb.append(filepath+",");
						tr.addView(iv);
						iv.getLayoutParams().height = pxwidth / 5;
						iv.getLayoutParams().width = pxwidth / 5;
						iv.setImageResource(R.drawable.imageback);
						iv.setTag(R.id.image_download_url, EduRestClient.getURLFromFileID(attach));
						iv.setTag(R.id.image_download_filename, attach.replace(":","")+"."+kzm);
						mImageLoader.displayImage(url, iv, false, position,
								filepath,
								new ImageLoader.OnImageLoadListener() {
							public void onImageLoad(View view,Integer t, String path,Bitmap bitmap) {
								if (null != bitmap) {
									ImageView v = (ImageView) view;
									v.setImageBitmap(bitmap);
									v.setPadding(5, 5, 5, 5);
									v.setTag(R.id.image_loaded,"1");
								} else {
									((ImageView) view).setImageResource(R.drawable.imagebad);
								}
							}
							
							public void onError(Integer t) {
								
							}
						});
						c++;
					}
					// Set again on each iteration once an image has been seen. The handler walks
					// every row and cell and joins the file names and URLs of loaded images into
					// comma-terminated lists, e.g. "f1,f2," and "u1,u2,", then opens them; nothing
					// opens while no image has loaded.
					if(hasImage){
						viewHolder.ll_chatimages.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								ViewGroup vg = (ViewGroup)v;
								String filenamearr = "";
								String urlarr ="";
								int j = vg.getChildCount();
								for(int i=0;i<j;i++){
									ViewGroup vgtr = (ViewGroup) vg.getChildAt(i);
									int k = vgtr.getChildCount();
									for(int h=0;h<k;h++){
										View imageView = vgtr.getChildAt(h);
										if(imageView.getTag(R.id.image_loaded) != null){
											filenamearr = filenamearr + imageView.getTag(R.id.image_download_filename).toString()+",";
											urlarr = urlarr + imageView.getTag(R.id.image_download_url).toString()+",";
										}
									}
								}
								  if(filenamearr.length()>0 && urlarr.length()>0){
									  ViewUtil.EnlargeImage(filenamearr,urlarr,ctx);
								  }
							}
						});
					}
				}
			}
		}
		// The avatar starts on the nohead background; a real one loads only when getMsgMd5 is
		// non-blank, from getLogoImg, cached as the uid plus ".jpg", falling back to nohead on a
		// null bitmap.
		viewHolder.imgUserHead.setBackgroundResource(R.drawable.nohead);
		viewHolder.imgUserHead.setVisibility(View.VISIBLE);
		if (!StringUtil.isBlank(entity.getMsgMd5())) {
			String msgMd5 = entity.getMsgMd5();
			String tempfilename = entity.getUid();
			String filepath = Constants.getCachePath(ctx)+tempfilename+".jpg";
			mImageLoader.displayImage(entity.getLogoImg(),viewHolder.imgUserHead,
					false,position,filepath,
					new ImageLoader.OnImageLoadListener() {

					public void onError(Integer t) {
						
					}
					
					public void onImageLoad(View view,
							Integer t, String path, Bitmap bitmap) {
						if(view == null){
							return;
						}
						ImageView h = (ImageView)view;
						if(null != bitmap){
							h.setImageBitmap(bitmap);
						}else{
						    h.setImageDrawable(ctx.getResources().getDrawable(R.drawable.nohead));
						}
						
						
					}
				}
			);
		}
		
		// A tap sets the input's hint to "@" plus the sender name and tags the input with the uid
		// and name joined by "!#!!#!"; a blank name changes nothing.
		viewHolder.imgUserHead.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				ChatMsgEntity entityt = coll.get(position);
				if(!StringUtil.isBlank(entityt.getName())){
					ctx.mEditTextContent.setHint("@"+entityt.getName());
					ctx.mEditTextContent.setTag(entityt.getUid()+"!#!!#!"+entityt.getName());
				}
			}
		});
		// 发送错误
		if(entity.getStatus() == MessageEntity.SENTOK){
			// The status marker goes into tvTime: a sent message keeps any duration label added
			// above and only loses the click handler; a status matching none of the three cases
			// leaves the frame as built above.
			viewHolder.tvTime.setOnClickListener(null);
		}else if (entity.getStatus() == MessageEntity.SENTFAILED) {
			// Failed send: a 40x40 error icon replaces the frame's contents, including a voice
			// duration label, and the tag joins the position and message id with "##!!!##".
			ImageView tvtime = new ImageView(ctx);
			tvtime.setImageResource(R.drawable.senderror);
			FrameLayout.LayoutParams pl = new FrameLayout.LayoutParams(40,40);
			pl.gravity =Gravity.CENTER;
			tvtime.setLayoutParams(pl);
			viewHolder.tvTime.removeAllViews();
			viewHolder.tvTime.addView(tvtime);
			viewHolder.tvTime.setTag(position+"##!!!##"+ entity.getMsgId());
			viewHolder.tvTime.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// Each tap builds a new dialog into the shared field; the ok button gets the
					// tag, splits it back into position and id for ctx.reSend, then closes the
					// dialog.
					dialog = new ReSendDialog(ctx, R.style.MyDialog);
					dialog.setDialog(R.layout.resend_dialog);
					dialog.showDialog();
					dialog.ok.setTag(v.getTag());
					dialog.ok.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							String[] split = v.getTag().toString()
									.split("##!!!##");
							ctx.reSend(Integer
									.valueOf(split[0]), split[1]);
							if (dialog != null) {
								dialog.Closedialog();
							}
						}
					});
					// Cancel closes whatever dialog the field holds, not the one stored in its own
					// tag.
					dialog.cancel.setTag(dialog);
					dialog.cancel
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									if (dialog != null) {
										dialog.Closedialog();
									}
								}

							});
				}
			});
		} else if(entity.getStatus() == MessageEntity.SENDING){
			// Sending: a spinner replaces the frame's contents and the frame has no click handler.
			viewHolder.tvTime.setOnClickListener(null);
			viewHolder.tvTime.removeAllViews();
			FrameLayout.LayoutParams pl = new FrameLayout.LayoutParams(40,40);
			pl.gravity =Gravity.CENTER;
			ProgressBar pb = new ProgressBar(ctx);
			pb.setLayoutParams(pl);
			viewHolder.tvTime.addView(pb);
		}
		return convertView;
	}
	

	/**
	 * 播放音频文件
	 */
	private void playMusic(String name,String position) {

		// Toggles or switches playback by message id. With the same id, a playing clip is stopped
		// (flag 1); otherwise the clip restarts from the beginning, so a second tap after a stop
		// plays it again. A different id resets the player, sets the flag to 0 and refreshes so
		// the old row stops animating, then loads and starts the new clip; prepare is synchronous
		// and runs on the calling thread.
		try {
			if (playPosition != null && position.equals(playPosition)) {
				if (mMediaPlayer.isPlaying()) {
					mMediaPlayer.stop();
					playflag = 1;
				} else {
					mMediaPlayer.reset();
					mMediaPlayer.setDataSource(name);
					mMediaPlayer.prepare();
					mMediaPlayer.start();
					playflag = 2;
					playPosition = position;
				}
			} else {
				mMediaPlayer.reset();
				// The clip played until now has stopped, so its animation stops too, even if the
				// new one fails to start.
				playflag = 0;
				this.notifyDataSetChanged();
				mMediaPlayer.setDataSource(name);
				mMediaPlayer.prepare();
				mMediaPlayer.start();
				playflag = 2;
				playPosition = position;
			}
			// The refresh rebinds rows so the one whose id matches playPosition picks up the
			// animation; the completion listener then clears both fields and refreshes again so no
			// row animates.
			this.notifyDataSetChanged();
			final ChatMsgViewAdapter adapter = this;
			mMediaPlayer
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							playflag = 0;
							playPosition = null;
							adapter.notifyDataSetChanged();
						}

					});
		} catch (IllegalArgumentException e) {
			// If a step fails, the error is only printed. playPosition then keeps the value it held
			// before, and playflag too, unless another clip was stopped above.
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

}
