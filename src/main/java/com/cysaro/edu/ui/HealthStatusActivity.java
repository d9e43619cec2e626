/*
 * Shows a child's badges on three swipeable pages, one grid each for the flags R, Y and G, and
 * lets the user pick one to award. Each page asks for its badges only the first time it becomes
 * the primary page. The reply lands in onExcutedCommand, which keeps the full list and a copy
 * filtered by the applied badge type disType. A pop-up panel, disxzwin, stages a type choice in
 * disType_Temp; on confirm, all three lists are filtered again. Tapping a badge image calls send,
 * which plays an asset sound on a worker thread, issues CMD_ADD_BADGE, sets the result and
 * finishes.
 */
package com.cysaro.edu.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.cysaro.R;
import com.cysaro.edu.app.Constants;
import com.cysaro.edu.network.EduRestClient;
import com.cysaro.edu.response.model.ChildrenBadgeResponse;
import com.cysaro.imageloader.ImageLoader;
import com.cysaro.imageloader.ImageLoader.OnImageLoadListener;
import com.cysaro.util.Base64;
import com.cysaro.util.FenBianLvUtil;
import com.cysaro.util.ViewUtil;
import com.cysaro.view.UINavigationView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HealthStatusActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.health_list);

		// The launching Intent must carry extras with a "ChildId" string; it is reused as the
		// "uid" parameter and result extra in send.
		childId = getIntent().getExtras().getString("ChildId");

		disxzwin = (LinearLayout) ViewUtil.$(this, R.id.disxzwin);

		final UINavigationView ui = (UINavigationView) ViewUtil.$(this,
				R.id.uinavigationView);
		ui.setTitle("点评");

		// rtv is the navigation bar's right button; tapping it opens the type panel, and its text
		// shows the applied type after a confirm.
		rtv = ui.getBtn_right();
		rtv.setTextColor(getResources().getColor(R.color.bla));
		rtv.setText("系统勋章");
		rtv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				disxzwin.setVisibility(View.VISIBLE);
			}
		});

		tv_xz_quxiao = ViewUtil.$(this, R.id.tv_xz_quxiao);
		tv_xz_queding = ViewUtil.$(this, R.id.tv_xz_queding);
		tv_xz_quxiao.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancel discards the staged choice, then repaints the panel so only the row for
				// the applied disType stays gray.
				disType_Temp = disType;
				int j = disxzwin.getChildCount();
				for (int i = 0; i < j; i++) {
					View view = disxzwin.getChildAt(i);
					// Panel children with a one-character tag are treated as the type option rows;
					// any other child keeps its background.
					if (view.getTag() != null
							&& view.getTag().toString().length() == 1) {
						view.setBackgroundColor(getResources().getColor(
								R.color.white));
					}
					// equals against a String matches only rows whose tag is the same String, such
					// as "1", so only the applied row is grayed.
					if (view.getTag() != null
							&& view.getTag().equals(disType)) {
						view.setBackgroundColor(getResources().getColor(
								R.color.gray));
					}
				}
				disxzwin.setVisibility(View.GONE);
			}
		});

		tv_xz_queding.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// An unchanged choice needs no filtering, so the panel is just hidden.
				if (disType_Temp.equals(disType)) {
					disxzwin.setVisibility(View.GONE);
				} else {
					disType = disType_Temp;
					// Filtering always starts from the full DataN lists, so switching types loses
					// nothing: with F values "0","1","1", choosing "1" gives two items and going
					// back to "0" gives one.
					mData1 = selectListForTypeFlag(Data1, disType);
					mData2 = selectListForTypeFlag(Data2, disType);
					mData3 = selectListForTypeFlag(Data3, disType);
					// An adapter stays null until its page's first successful fetch; such pages
					// apply the current disType when their reply arrives.
					if (adapter1 != null) {
						adapter1.setData(mData1);
						adapter1.notifyDataSetChanged();
					}
					if (adapter2 != null) {
						adapter2.setData(mData2);
						adapter2.notifyDataSetChanged();
					}
					if (adapter3 != null) {
						adapter3.setData(mData3);
						adapter3.notifyDataSetChanged();
					}
					// disType can only hold "0", "1" or "2", because disType_Temp is only ever set
					// to those literals or to disType.
					if (disType.equals("0"))
						rtv.setText(getResources().getString(R.string.xtxz));
					else if (disType.equals("1"))
						rtv.setText(getResources().getString(R.string.grxz));
					else if (disType.equals("2"))
						rtv.setText(getResources().getString(R.string.bxgx));
					disxzwin.setVisibility(View.GONE);
				}
			}
		});

		initView();
	}

	protected void initView() {
		viewPager = (ViewPager) findViewById(R.id.vp_xunzhangpage);
		getLayoutInflater();
		LayoutInflater lf = LayoutInflater.from(this);
		// The inflated layout's root must be a GridView for this cast; the three grids are
		// separate instances of the same layout.
		view1 = (GridView) lf.inflate(R.layout.children_health_item, null);
		view2 = (GridView) lf.inflate(R.layout.children_health_item, null);
		view3 = (GridView) lf.inflate(R.layout.children_health_item, null);

		viewList = new ArrayList<View>();
		viewList.add(view1);
		viewList.add(view2);
		viewList.add(view3);

		dhdlist = new ArrayList<TextView>();
		// Tab order matches page order and titleList order: index 0 is R, 1 is Y, 2 is G.
		dhdlist.add((TextView) findViewById(R.id.tv_R));
		dhdlist.add((TextView) findViewById(R.id.tv_Y));
		dhdlist.add((TextView) findViewById(R.id.tv_G));

		titleList = new ArrayList<Map<String, String>>();
		// "isloaddata" marks whether the page's fetch was issued, "healthflag" is sent as the
		// request parameter, and "title" is the page title.
		Map m = new HashMap<String, String>();
		m.put("isloaddata", "0");
		m.put("healthflag", "R");
		m.put("title", "健康");
		titleList.add(m);
		Map m1 = new HashMap<String, String>();
		m1.put("isloaddata", "0");
		m1.put("healthflag", "Y");
		m1.put("title", "批评");
		titleList.add(m1);
		Map m2 = new HashMap<String, String>();
		m2.put("isloaddata", "0");
		m2.put("healthflag", "G");
		m2.put("title", "表扬");
		titleList.add(m2);

		pagerAdapter = new PagerAdapter() {

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}

			@Override
			public int getCount() {
				return viewList.size();
			}

			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				// The prebuilt grids are only detached and reattached, so each grid keeps its
				// adapter while off screen.
				container.removeView(viewList.get(position));
			}

			@Override
			public int getItemPosition(Object object) {
				return super.getItemPosition(object);
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return titleList.get(position).get("title");
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(viewList.get(position));
				return viewList.get(position);
			}

			@Override
			public void setPrimaryItem(View container, int position,
					Object object) {
				// This is called whenever a page becomes primary, so the flag check limits each
				// page to one fetch per activity instance.
				if (titleList.get(position).get("isloaddata").equals("0")) {
					HashMap params = new HashMap<String, Object>();
					params.put("healthflag",
							titleList.get(position).get("healthflag"));
					doAsyncCommnad("CMD_FETCH_PERSON_REMOTE_BADGE", params);
					// The flag is set when the request is sent, not when data arrives, so a second
					// fetch for the same page is never issued.
					titleList.get(position).put("isloaddata", "1");
				}
			}

		};

		viewPager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int arg0) {

				// All three tabs are first reset to their normal look, then only the selected one
				// gets its highlighted drawable and white text.
				dhdlist.get(0).setBackgroundDrawable(
						getResources().getDrawable(R.drawable.u10));
				dhdlist.get(1).setBackgroundDrawable(
						getResources().getDrawable(R.drawable.u12));
				dhdlist.get(2).setBackgroundDrawable(
						getResources().getDrawable(R.drawable.u14));
				dhdlist.get(0).setTextColor(getResources().getColor(R.color.bla));
				dhdlist.get(1).setTextColor(getResources().getColor(R.color.bla));
				dhdlist.get(2).setTextColor(getResources().getColor(R.color.bla));

				if (arg0 == 0) {
					dhdlist.get(0).setBackgroundDrawable(
							getResources().getDrawable(R.drawable.u10_m));
					dhdlist.get(0).setTextColor(getResources().getColor(R.color.white));
				} else if (arg0 == 1) {
					dhdlist.get(1).setBackgroundDrawable(
							getResources().getDrawable(R.drawable.u12_m));
					dhdlist.get(1).setTextColor(getResources().getColor(R.color.white));
				} else if (arg0 == 2) {
					dhdlist.get(2).setBackgroundDrawable(
							getResources().getDrawable(R.drawable.u14_m));
					dhdlist.get(2).setTextColor(getResources().getColor(R.color.white));
				}
			}
		});

		viewPager.setAdapter(pagerAdapter);
		// The listener is attached before this call, so it is in place when the pager jumps to the
		// third page (G) at start.
		viewPager.setCurrentItem(2);

		// 点击直接跳到相应页面
		int j = dhdlist.size();
		for (int i = 0; i < j; i++) {
			TextView type = dhdlist.get(i);
			// Tabs get an Integer tag holding their page index, unlike the String tags of the
			// panel rows.
			type.setTag(i);
			type.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					viewPager.setCurrentItem((Integer) v.getTag());
				}
			});
		}
	}

	/**
	 * Only stages a choice: a null tag stages "0", and a tag other than "0", "1" or "2" keeps the
	 * applied type; nothing is filtered until the confirm button.
	 */
	public void clickXZType(View v) {
		disType_Temp = disType;
		if (v.getTag() == null)
			disType_Temp = "0";
		else if (v.getTag().equals("0"))
			disType_Temp = "0";
		else if (v.getTag().equals("1"))
			disType_Temp = "1";
		else if (v.getTag().equals("2"))
			disType_Temp = "2";

		int j = disxzwin.getChildCount();
		for (int i = 0; i < j; i++) {
			View view = disxzwin.getChildAt(i);
			if (view.getTag() != null
					&& view.getTag().toString().length() == 1) {
				view.setBackgroundColor(getResources().getColor(R.color.white));
			}
		}
		// The tapped view is grayed after all option rows are whitened, so exactly it shows as
		// chosen.
		v.setBackgroundColor(getResources().getColor(R.color.gray));
	}

	@Override
	protected void onExcutedCommand(String commandId, HashMap rtnExtra) {
		// A result whose succeed is false or missing (a fetch that failed before any reply) returns
		// here, before any branch.
		if (!rtnExtra.containsKey("succeed") || !(Boolean) rtnExtra.get("succeed")) {
			return;
		}
		// Only the fetch and add commands are handled; any other commandId is ignored.
		if (commandId.equals("CMD_FETCH_PERSON_REMOTE_BADGE")) {
			closeProgressDialog();
			if (Constants.IS_DEBUG_MODE)
				showToast("DEBUG:服务器返回结束");
			// The reply's healthflag picks the page; a value other than R, Y or G leaves every
			// grid unchanged.
			if (rtnExtra.get("healthflag").equals("R")) {
				Data1 = (List<ChildrenBadgeResponse>) rtnExtra.get("data");
				mData1 = selectListForTypeFlag(Data1, disType);
				// A new adapter is built for each reply, carrying the page's letter so that a tap
				// on its badges sends that flag.
				adapter1 = new MyAdapter(this, mData1, "R");
				view1.setAdapter(adapter1);
			} else if (rtnExtra.get("healthflag").equals("Y")) {
				Data2 = (List<ChildrenBadgeResponse>) rtnExtra.get("data");
				mData2 = selectListForTypeFlag(Data2, disType);
				adapter2 = new MyAdapter(this, mData2, "Y");
				view2.setAdapter(adapter2);
			} else if (rtnExtra.get("healthflag").equals("G")) {
				Data3 = (List<ChildrenBadgeResponse>) rtnExtra.get("data");
				mData3 = selectListForTypeFlag(Data3, disType);
				adapter3 = new MyAdapter(this, mData3, "G");
				view3.setAdapter(adapter3);
			}
		} else if (commandId.equals("CMD_ADD_BADGE")) {
			closeProgressDialog();
			if (rtnExtra.containsKey("succeed")
					&& (Boolean) rtnExtra.get("succeed")) {
				Toast.makeText(this, "添加成功", Toast.LENGTH_SHORT).show();

				// The result carries the flag echoed in the reply, replacing the one send already
				// set.
				Intent aintent = new Intent(this, ChildrenDetailActivity.class);
				aintent.putExtra("healthflag", rtnExtra.get("flag").toString());
				aintent.putExtra("childId", childId);
				setResult(Activity.RESULT_OK, aintent);
			} else {
				Toast.makeText(this, "添加失败", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Returns a new list of the entries whose getF() equals typeFlag, ignoring case and keeping
	 * their order; an empty input gives an empty list, and the input is not changed.
	 */
	public List<ChildrenBadgeResponse> selectListForTypeFlag(
			List<ChildrenBadgeResponse> list, String typeFlag) {
		List<ChildrenBadgeResponse> rlist = new ArrayList<ChildrenBadgeResponse>();
		for (ChildrenBadgeResponse childrenBadgeResponse : list) {
			if (childrenBadgeResponse.getF().equalsIgnoreCase(typeFlag))
				rlist.add(childrenBadgeResponse);
		}
		return rlist;
	}

	/**
	 * Returns null if opening or reading the asset throws; playSound then ends at once through its
	 * catch.
	 */
	public byte[] getFromAssets(String fileName) {
		byte[] buffer = null;
		try {
			InputStream in = getResources().getAssets().open(fileName);
			// Read the entire resource into a local byte buffer.
			int lenght = in.available();
			buffer = new byte[lenght];
			in.read(buffer);
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return buffer;
	}

	/**
	 * Plays raw PCM at 44.1 kHz, stereo, 16-bit, writing minBufsize bytes at a time. With 10000
	 * bytes and minBufsize 3528, writes start at offsets 0, 3528 and 7056 (the last one 2944
	 * bytes), and the loop stops at 10584. A null soundData throws inside the try and ends the loop.
	 */
	private void playSound(byte[] soundData) {
		int samplingRate = 44100;// 44.1kHz
		// 选择单声道或者是立体声
		int ChannelConfig = AudioFormat.CHANNEL_OUT_STEREO;
		// 选择编码方式
		int AudioFormatConfig = AudioFormat.ENCODING_PCM_16BIT;
		// 计算出最小buffer
		int minBufsize = AudioTrack.getMinBufferSize(samplingRate,
				ChannelConfig, AudioFormatConfig);

		// Stream mode with a buffer of exactly minBufsize bytes lets each write below block until
		// the track can take the chunk.
		AudioTrack aAudioTrack01 = new AudioTrack(
				AudioManager.STREAM_MUSIC, samplingRate, ChannelConfig,
				AudioFormatConfig, minBufsize, AudioTrack.MODE_STREAM);
		AudioManager am = (AudioManager) this
				.getSystemService(Context.AUDIO_SERVICE);
		aAudioTrack01.play();

		for (int i = 0;; i++) {
			try {
				if (i * minBufsize >= soundData.length) {
					break;
				}
				aAudioTrack01.write(soundData, i * minBufsize, Math.min(minBufsize, soundData.length - i * minBufsize));

			} catch (Exception e) {
				break;
			}
		}
		// Reached on both loop exits, the normal end and an exception, so the track is always
		// released.
		aAudioTrack01.release();
	}

	/**
	 * Only the flags G, R and Y play a sound and send CMD_ADD_BADGE; any other flag skips both,
	 * yet the result is still set and the activity still finishes.
	 */
	private void send(String id, final String flag, String childId) {
		HashMap params = new HashMap<String, Object>();
		params.put("badgeId", id);
		params.put("flag", flag);
		params.put("uid", childId);

		try {
			if(flag.equals("G")) {
				
				// The asset read and the blocking audio writes run on a worker thread, so the
				// sound keeps playing after finish.
				new Thread(new Runnable() {

					@Override
					public void run() {
							byte[] data = getFromAssets("good.caf");
							playSound(data);
					}
				}).start();
				
				doAsyncCommnad("CMD_ADD_BADGE", params);
			} else if(flag.equals("R") || flag.equals("Y")) {

				new Thread(new Runnable() {

					@Override
					public void run() {
							byte[] data = getFromAssets("bad.caf");
							playSound(data);
					}
				}).start();
				
				doAsyncCommnad("CMD_ADD_BADGE", params);
			}

			// The result is set before finish, because it is delivered to the caller when the
			// activity finishes.
			Intent aintent = new Intent(this, ChildrenDetailActivity.class);
			aintent.putExtra("healthflag", flag);
			aintent.putExtra("childId", childId);
			setResult(Activity.RESULT_OK, aintent);
			finish();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Lays out one page's badges as image-and-title cells and sends a badge when its image is
	 * tapped.
	 */
	public class MyAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private Context mContext;
		private List<ChildrenBadgeResponse> data;
		private String flag;

		public MyAdapter(Context context, List<ChildrenBadgeResponse> data,
				String flag) {
			// Cache the LayoutInflate to avoid asking for a new one each time.
			mInflater = LayoutInflater.from(context);
			mContext = context;
			this.data = data;
			this.flag = flag;
		}

		/**
		 * Only swaps the list; the caller must call notifyDataSetChanged for the grid to redraw.
		 */
		public void setData(List<ChildrenBadgeResponse> data) {
			this.data = data;
		}

		@Override
		public int getCount() {
			// A null list reads as an empty grid.
			return data != null ? data.size() : 0;
		}

		@Override
		public Object getItem(int arg0) {
			return data.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup arg2) {
			if (data != null) {
				ChildrenBadgeResponse cm = data.get(position);
				// General ListView optimization code.
				ViewHolder holder;
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = mInflater.inflate(R.layout.picwith, null);
					holder.img = (ImageView) convertView
							.findViewById(R.id.ItemImage);
					holder.title = (TextView) convertView
							.findViewById(R.id.ItemText);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}

				// Titles arrive Base64-encoded in getT() and are decoded before display.
				holder.title.setText(Base64.decodeToDefaultString(cm.getT()));
				String url = EduRestClient.getURLFromFileID(cm.getM());
				ImageLoader imageLoader = ImageLoader.getInstance(HealthStatusActivity.this);
				DisplayMetrics metric = FenBianLvUtil
						.getPingmuSize(HealthStatusActivity.this);
				int width = metric.widthPixels;
				// The image height is a fifth of the screen width, for example 216 px on a screen
				// 1080 px wide.
				LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT,
						width / 5);
				holder.img.setLayoutParams(lp);
				// The cache file name is getM() with colons removed plus ".jpg", so "ab:cd" is
				// cached as "abcd.jpg" under the cache path.
				String tempfilename = cm.getM().replace(":", "");
				String filepath = Constants.getCachePath(HealthStatusActivity.this) + tempfilename
						+ ".jpg";
				imageLoader.displayImage(url, holder.img, false, position,
						filepath, new OnImageLoadListener() {

							@Override
							public void onImageLoad(View t, Integer id,
									String url, Bitmap bitmap) {
								// If no bitmap was loaded, the default badge drawable is shown
								// instead.
								if (t != null) {
									ImageView h = (ImageView) t;
									if (bitmap != null) {
										h.setImageBitmap(bitmap);
									} else
										h.setImageDrawable(mContext
												.getResources().getDrawable(
														R.drawable.xunzhang));
								}
							}

							@Override
							public void onError(Integer id) {

							}
						});

				final int p = position;
				holder.img.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The item is read from data at tap time, so after a filter change the
						// position maps into the current list.
						ChildrenBadgeResponse a = data.get(p);
						send(a.getI(), flag, childId);
					}
				});
			}
			return convertView;
		}
	};

	public final class ViewHolder {
		public ImageView img;
		public TextView title;
	}

	/**
	 * disType is the badge type being shown; disType_Temp holds the panel choice until it is
	 * confirmed.
	 */
	String disType = "0";
	String disType_Temp = "0";
	String childId;
	ViewPager viewPager;
	ArrayList<View> viewList;
	/**
	 * Full lists last fetched for pages R, Y and G; they are empty until each page's reply
	 * arrives.
	 */
	List<ChildrenBadgeResponse> Data1 = new ArrayList<ChildrenBadgeResponse>();
	List<ChildrenBadgeResponse> Data2 = new ArrayList<ChildrenBadgeResponse>();
	List<ChildrenBadgeResponse> Data3 = new ArrayList<ChildrenBadgeResponse>();
	/**
	 * The filtered views of Data1 to Data3 that the adapters show, rebuilt whenever disType
	 * changes.
	 */
	List<ChildrenBadgeResponse> mData1 = new ArrayList<ChildrenBadgeResponse>();
	List<ChildrenBadgeResponse> mData2 = new ArrayList<ChildrenBadgeResponse>();
	List<ChildrenBadgeResponse> mData3 = new ArrayList<ChildrenBadgeResponse>();
	/**
	 * One map per page, in page order, holding the isloaddata, healthflag and title strings.
	 */
	ArrayList<Map<String, String>> titleList;
	ArrayList<TextView> dhdlist;
	GridView view1, view2, view3;
	PagerAdapter pagerAdapter;
	/**
	 * Each adapter stays null until its page's first successful fetch.
	 */
	MyAdapter adapter1;
	MyAdapter adapter2;
	MyAdapter adapter3;
	TextView rtv;
	MediaPlayer mediaPlayer = null;// Speaker声音
	private View tv_xz_quxiao, tv_xz_queding;
	private LinearLayout disxzwin;
}
