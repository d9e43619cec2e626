/*
 * Shows one child's badges in a grid so a parent can award them. The child's username comes from
 * the launching intent. It is sent with a "GETBADGE4PARENT" request on create and on every resume,
 * and each successful reply fills or refreshes the grid. Each cell loads its badge image through
 * ImageLoader and greys it when the badge's "isawar" field is "0". Tapping such a badge sends
 * "ADDBADGE4PARENT", marks the badge awarded in the local list, plays a sound from the assets on a
 * background thread and redraws the grid. The right navigation button opens XpParentActivity for
 * the same child.
 */
package com.cysaro.edu.ui;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cysaro.R;
import com.cysaro.edu.app.Constants;
import com.cysaro.edu.app.EduApplication;
import com.cysaro.edu.network.EduRestClient;
import com.cysaro.imageloader.ImageLoader;
import com.cysaro.util.Base64;
import com.cysaro.util.FenBianLvUtil;
import com.cysaro.util.ViewUtil;
import com.cysaro.view.UINavigationView;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

public class EvaluateBadgeForParentActivity extends BaseActivity {

	/**
	 * Read from the "cusername" extra and reused in every request and in the report intent.
	 */
	private String childUsername;
	private GridView disBadgeView;
	/**
	 * Created on the first non-empty result, then reused by swapping its list with setData.
	 */
	private MyAdapter adapter;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.evaluate_badge4parent);
		inniView();
		// Requires the launching intent to carry extras, because getExtras() is dereferenced here
		// and again for "isback".
		childUsername = this.getIntent().getExtras().getString("cusername");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("cusername", childUsername);
		// onResume always follows onCreate, so this request goes out again there; each reply
		// replaces the grid data.
		this.doAsyncCommnad("GETBADGE4PARENT", params);
	}

	private void inniView() {
		disBadgeView = (GridView) ViewUtil.$(this, R.id.gv_badgegrid4parent);
		UINavigationView ui = (UINavigationView) ViewUtil.$(this,
				R.id.uinavigationView);
		ui.setTitle("家长点评");
		TextView rtv = ui.getBtn_right();
		rtv.setTextColor(getResources().getColor(R.color.bla));
		rtv.setText("看报告");
		rtv.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent i = new Intent(EvaluateBadgeForParentActivity.this,
						XpParentActivity.class);
				i.putExtra("cusername", childUsername);
				startActivity(i);
			}
		});
		// getBoolean returns false for a missing key, so the back button stays hidden unless the
		// launcher sets "isback" to true, as EvaluateChildActivity does.
		if (!this.getIntent().getExtras().getBoolean("isback")) {
			ui.getBtn_left().setVisibility(View.INVISIBLE);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("cusername", childUsername);
		this.doAsyncCommnad("GETBADGE4PARENT", params);
	}

	@Override
	protected void onExcutedCommand(String commandId, HashMap rtnExtra) {
		// Replies are routed by command id, and both branches ignore a reply that lacks a
		// "succeed" key.
		if (commandId.equals("GETBADGE4PARENT")) {
			if (rtnExtra.containsKey("succeed")) {
				boolean success = (Boolean) rtnExtra.get("succeed");
				if (success) {
					EduApplication.appCacheConfig.put("EvaluateBadgeForParent",
							"1");
					List<HashMap> data = (List<HashMap>) rtnExtra.get("list");
					// A missing or empty list leaves the grid showing whatever it showed before.
					if (data != null && data.size() > 0) {
						if (adapter == null) {
							adapter = new MyAdapter(this, data);
							disBadgeView.setAdapter(adapter);
						} else {
							// setData does not notify the grid itself, so the next line is needed
							// to redraw it.
							adapter.setData(data);
							adapter.notifyDataSetChanged();
						}

					}
				}
			}
		} else if (commandId.equals("ADDBADGE4PARENT")) {
			if (rtnExtra.containsKey("succeed")) {
				boolean success = (Boolean) rtnExtra.get("succeed");
				if (success) {
					if (rtnExtra.containsKey("s")) {
						Object r = rtnExtra.get("s");
						// The toast appears only when "s" is the String "1"; any other value,
						// including a non-String, shows nothing.
						if ("1".equals(r)) {
							Toast.makeText(this, "点评成功", Toast.LENGTH_SHORT)
									.show();
						}
					}
				}
			}
		}
	}

	/** Returns a greyscale copy of the given bitmap. */
	public static final Bitmap grey(Bitmap bitmap) {
		int width, height;
		height = bitmap.getHeight();
		width = bitmap.getWidth();

		// Draws the source into a new ARGB_8888 bitmap of the same size through a saturation-0
		// colour matrix, which turns each pixel grey and keeps its alpha; the source bitmap is not
		// modified.
		Bitmap faceIconGreyBitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(faceIconGreyBitmap);

		Paint paint = new Paint();
		ColorMatrix cm = new ColorMatrix();
		cm.setSaturation(0);
		ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
		paint.setColorFilter(f);
		c.drawBitmap(bitmap, 0, 0, paint);
		return faceIconGreyBitmap;
	}

	/**
	 * Caches the two child views of a recycled cell so they are not looked up again on every bind.
	 */
	public final class ViewHolder {
		public ImageView img;
		public TextView title;
	}

	/**
	 * Holds a reference to the reply list and mutates its maps when a badge is tapped.
	 */
	public class MyAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		private Context mContext;

		private List<HashMap> data;

		public MyAdapter(Context context, List<HashMap> data) {
			this.mInflater = LayoutInflater.from(context);
			this.mContext = context;
			this.data = data;
		}

		public void setData(List<HashMap> data) {
			this.data = data;
		}

		public List<HashMap> getData() {
			return data;
		}

		public int getCount() {
			// A null list yields an empty grid.
			return data != null ? data.size() : 0;
		}

		public Object getItem(int position) {
			return data.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (data != null) {
				final HashMap cm = data.get(position);
				// 如果缓存convertView为空，则需要创建View
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = mInflater.inflate(R.layout.picwith, null);
					holder.img = (ImageView) ViewUtil.$(convertView,
							R.id.ItemImage);
					holder.title = (TextView) ViewUtil.$(convertView,
							R.id.ItemText);
					convertView.setTag(holder);

				} else {
					holder = (ViewHolder) convertView.getTag();

				}
				holder.title.setText(Base64.decodeToDefaultString((String) cm
						.get("badgeTitle")));
				String url = EduRestClient
						.getURLFromFileID((String) cm.get("imageId"));
				ImageLoader imageLoader = ImageLoader
						.getInstance(EvaluateBadgeForParentActivity.this);
				DisplayMetrics metric = FenBianLvUtil
						.getPingmuSize(EvaluateBadgeForParentActivity.this);
				// The image height is one fifth of the screen width, for example 216 px on a
				// screen 1080 px wide, and the image fills the cell's width.
				int width = metric.widthPixels;
				// 定义一个布局
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT, width / 5);
				holder.img.setLayoutParams(lp);
				// Colons are stripped to form the cache file name, so an imageId "a:b" is cached
				// as "ab.jpg" under the cache path.
				String tempfilename = ((String) cm.get("imageId")).replace(":",
						"");
				String filepath = Constants
						.getCachePath(EvaluateBadgeForParentActivity.this)
						+ tempfilename + ".jpg";
				// The position is handed to the loader and comes back as t, so the callback looks
				// up the item that started this load.
				imageLoader.displayImage(url, holder.img, false, position,
						filepath, new ImageLoader.OnImageLoadListener() {

							@Override
							public void onImageLoad(View view, Integer t,
									String filePath, Bitmap bitmap) {
								if (view != null) {
									ImageView h = (ImageView) view;
									// badges not yet awarded are shown in grey
									if (bitmap != null) {
										if (data.get(t).get("isawar")
												.equals("0")) {
											h.setImageBitmap(grey(bitmap));
										} else {
											h.setImageBitmap(bitmap);
										}
									} else {
										// With no bitmap loaded, the bundled xunzhang drawable is
										// shown instead, also greyed when the badge is not yet
										// awarded.
										if (data.get(t).get("isawar")
												.equals("0")) {
											Bitmap b = BitmapFactory
													.decodeResource(
															mContext.getResources(),
															R.drawable.xunzhang);
											h.setImageBitmap(grey(b));
										} else {
											h.setImageDrawable(mContext
													.getResources()
													.getDrawable(
															R.drawable.xunzhang));
										}
									}
									// Copied into a final local so the click listener below can
									// read it.
									final Integer pt = t;
									h.setOnClickListener(new View.OnClickListener() {

										public void onClick(View v) {
											HashMap<String, Object> params = new HashMap<String, Object>();
											params.put("badgeId", data.get(pt)
													.get("id").toString());
											params.put("cusername",
													childUsername);
											String isawar = data.get(pt)
													.get("isawar").toString();
											if ("0".equals(isawar)) {
												// The award request is sent without waiting for its
												// reply, and the local flag is set to "1" at once;
												// the redraw then shows the badge in colour, and
												// further taps reach the else branch.
												doAsyncCommnad(
														"ADDBADGE4PARENT",
														params);

												data.get(pt).put(
														"isawar", "1");
												// Reading the asset and streaming it to AudioTrack
												// both block, so they run off the UI thread.
												Thread t = new Thread(
														new Runnable() {

															public void run() {

																byte[] data = getFromAssets("good.caf");
																playSound(data);
															}
														});
												t.start();
												// adapter is this same adapter instance, because it
												// is the one set on the grid.
												adapter.notifyDataSetChanged();
											} else {
												Toast.makeText(
														EvaluateBadgeForParentActivity.this,
														"今天已被点评过。",
														Toast.LENGTH_SHORT).show();
											}

										}
									});

								}

							}

							// On a load error the cell keeps whatever image it already had.
							@Override
							public void onError(Integer t) {

							}
						});

			}
			return convertView;
		}

	}

	/**
	 * Reads the whole asset into an array sized by available(). Any exception is printed and the
	 * buffer is returned as it stands, which is null if the asset could not be opened.
	 */
	public byte[] getFromAssets(String fileName) {
		byte[] buffer = null;
		try {
			InputStream in = getResources().getAssets().open(fileName);
			int lenght = in.available();// 获取文件的字节数
			buffer = new byte[lenght];
			in.read(buffer);// 将文件的内容读取到字节数组中
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return buffer;
	}

	private void playSound(byte[] soundData) {
		// The bytes are played as raw 16-bit stereo PCM at 44100 Hz, streamed in chunks of the
		// platform's minimum buffer size.
		int sampleRateInHz = 44100;
		int channelConfig = AudioFormat.CHANNEL_CONFIGURATION_STEREO;
		int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
		int bufferSize = AudioTrack.getMinBufferSize(sampleRateInHz,
				channelConfig, audioFormat);
		AudioTrack aAudioTrack01 = new AudioTrack(AudioManager.STREAM_MUSIC,
				sampleRateInHz, channelConfig, audioFormat, bufferSize,
				AudioTrack.MODE_STREAM);
		AudioManager am = (AudioManager) getSystemService(Service.AUDIO_SERVICE);
		// In MODE_STREAM, write blocks until the data is queued, so the loop below lasts roughly
		// as long as the sound.
		aAudioTrack01.play();
		try {
			// The loop writes one minimum-size buffer at a time, the last one what is left. A null
			// array from getFromAssets throws inside this try and is swallowed, so nothing plays.
			for (int i = 0; i * bufferSize < soundData.length; i++) {
				// With bufferSize 4000 and 10000 bytes, the offsets are 0, 4000 and 8000, and the
				// writes are 4000, 4000 and 2000 bytes.
				int offset = i * bufferSize;
				aAudioTrack01.write(soundData, offset, Math.min(bufferSize, soundData.length - offset));
			}
		} catch (Exception e) {
			// playback simply stops on any error
		}
		aAudioTrack01.release();
	}
}
