/*
 * Shows a contact list, first from local data and then from the server, and filters it as the user
 * types. mData holds the full list and sData holds the rows matching the current input. The
 * adapter, the row click handler and disXingChaxun all read sData while the input box has text,
 * and mData otherwise. Fetch results come back through onExcutedCommand. Each result replaces
 * mData, updates or creates the adapter, and rebuilds a side column of first-character labels that
 * jump the list to the first matching row.
 */
package com.cysaro.edu.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cysaro.R;
import com.cysaro.edu.app.Constants;
import com.cysaro.edu.app.EduApplication;
import com.cysaro.imageloader.ImageLoader;
import com.cysaro.util.CustomProgressDialog;
import com.cysaro.util.FenBianLvUtil;
import com.cysaro.util.PinyinUtil;
import com.cysaro.util.StringUtil;
import com.cysaro.util.ViewUtil;
import com.cysaro.view.ClearEditText;
import com.cysaro.view.UINavigationView;
import com.cysaro.view.XScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ContactListActivity extends BaseListActivity
{
	private MyAdapter adapter;

	private ListView contactList;
	/**
	 * Full row list, replaced whole by each fetch result. Each row map must hold "title",
	 * "usertype" and "isperson", because they are cast and unboxed without checks.
	 */
	private List<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();
	/**
	 * Rebuilt from mData on every text change, so deleting characters widens the matches again.
	 */
	private List<Map<String, Object>> sData = new ArrayList<Map<String, Object>>();

	private String userInput = "";
	private ClearEditText et_input;
	private LinearLayout tv_xingdaohang;
	private View up, down;// 姓导航滑动提示

	private XScrollView xscroll_xingdaohang;

	// 加载进度框
	private CustomProgressDialog progressDialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_list);

		initView();
		refresh_l();
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// The "ContactList" key is only put after a successful remote fetch. So the server is
		// asked on every resume until one fetch succeeds. On first launch this runs right after
		// onCreate, giving a local and a remote request back to back.
		if (!EduApplication.appCacheConfig.containsKey("ContactList")) {
			refresh_r();
		}
	}

	private void refresh_l()
	{

		HashMap<String, Object> params = new HashMap<String, Object>();
		// Sent with no parameters. The result is handled by the CMD_FETCH_LOCAL_DATA branch of
		// onExcutedCommand.
		this.doAsyncCommnad("CMD_FETCH_LOCAL_DATA", params);
	}

	private void refresh_r()
	{
		if (Constants.IS_DEBUG_MODE) {
			showToast("DEBUG:开始请求服务器");
		}
		HashMap<String, Object> params = new HashMap<String, Object>();
		this.doAsyncCommnad("CMD_FETCH_REMOTE_DATA", params);
	}

	private void initView()
	{
		UINavigationView navi = (UINavigationView) ViewUtil.$(this, R.id.uinavigationView);
		navi.setTitle(this.getResources().getText(R.string.contact).toString());
		navi.getBtn_right().setVisibility(View.INVISIBLE);
		navi.getBtn_left().setVisibility(View.INVISIBLE);
		navi.setBtnRightBacground(R.drawable.set);

		et_input = (ClearEditText) ViewUtil.$(this, R.id.et_input);
		et_input.addTextChangedListener(new TextWatcher()
		{
			// 输入框监听
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// A new list is made, not the old one cleared, so label click handlers built
				// earlier keep the list they captured.
				sData = new ArrayList<Map<String, Object>>();
				userInput = String.valueOf(s);

				for (Iterator<Map<String, Object>> iter = mData.iterator(); iter.hasNext();) {

					Map<String, Object> m = iter.next();
					String key = ((String) m.get("title")).trim();

					// Both sides are trimmed and lowercased. For example, input " Li " becomes
					// "li" and matches the title "Lin". Input made only of spaces has length above
					// zero but trims to "", so every row matches and sData equals mData.
					if (key.toLowerCase().contains(userInput.trim().toLowerCase())
						|| PinyinUtil.getFirstSpell(key)
							.toLowerCase()
							.contains(userInput.trim().toLowerCase())) {
						sData.add(m);
					}
				}

				// The empty text is set when nothing matches but is never reset here.
				if (sData.size() == 0) {
					setEmptyText("暂无数据");
				}

				// The adapter is created by whichever callback runs first; later calls only notify
				// it.
				if (getListAdapter() == null) {
					adapter = new MyAdapter(ContactListActivity.this);
					setListAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}

				disXingChaxun();
			}

			@Override
			public void afterTextChanged(Editable s)
			{

			}
		});

		contactList = this.getListView();
		contactList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Map<String, Object> clicked;
				// sData is used while the input is non-empty, as getCount does. getCount returns 0
				// for a non-empty input with no matches, so no row can be clicked in that state.
				if (et_input.getText().length() > 0) {
					// Indexes the same list that getCount sized, so the position is always in
					// range.
					clicked = sData.get(position);
				} else {
					clicked = mData.get(position);
				}

				gotoDetail(clicked);
			}
		});

		// 姓导航
		tv_xingdaohang = (LinearLayout) ViewUtil.$(this, R.id.tv_xingdaohang);
		up = ViewUtil.$(this, R.id.tv_up);
		down = ViewUtil.$(this, R.id.tv_down);
		xscroll_xingdaohang = (XScrollView) ViewUtil.$(this, R.id.xscroll_xingdaohang);
		xscroll_xingdaohang.setUpview(up);
		xscroll_xingdaohang.setDownview(down);

	}

	private void gotoDetail(Map<String, Object> clicked)
	{
		// Unboxed, so a row without "usertype" throws. Only values 1 and 3 open a screen; any
		// other value makes the click do nothing.
		int usertype = (Integer) clicked.get("usertype");
		String uid = (String) clicked.get("uid");
		String title = (String) clicked.get("title");
		String telno = (String) clicked.get("telno");

		String groupType = (String) clicked.get("groupType");
		String parentid = (String) clicked.get("parentid");
		String parentname = (String) clicked.get("parentname");

		if (usertype == 1) // 好友
		{

			Intent i = new Intent(ContactListActivity.this, ContactDetailActivity.class);
			i.putExtra("usertype", usertype);
			i.putExtra("groupType", groupType);
			i.putExtra("parentid", parentid);
			i.putExtra("parentname", parentname);
			i.putExtra("telno", telno);
			i.putExtra("uid", uid);
			i.putExtra("title", title);
			ContactListActivity.this.startActivity(i);

		} else if (usertype == 3) // 组
		{
			String attribute = (String) clicked.get("attribute");

			Intent i = new Intent(ContactListActivity.this, GroupDetailActivity.class);
			i.putExtra("usertype", usertype);
			i.putExtra("uid", uid);
			// The map is passed as a Serializable extra. The cast throws if the row map is not a
			// HashMap.
			i.putExtra("groupmap", (HashMap<String, Object>) clicked);
			i.putExtra("title", title);
			i.putExtra("attribute", attribute);
			ContactListActivity.this.startActivity(i);

		}

	}

	@Override
	protected void onExcutedCommand(String commandId, HashMap rtnExtra)
	{
		if (commandId.equals("CMD_FETCH_REMOTE_DATA")) {
			// A result without "succeed" is ignored and leaves the list as it was.
			if (!rtnExtra.containsKey("succeed"))
				return;

			if ((Boolean) rtnExtra.get("succeed")) {
				// Stops onResume from asking the server again.
				EduApplication.appCacheConfig.put("ContactList", "1");

				if (Constants.IS_DEBUG_MODE) {
					showToast("DEBUG:服务器返回结束");
				}
				mData = (List<Map<String, Object>>) rtnExtra.get("data");

				boolean last = false;

				// A missing "last" counts as false. The empty text is only set on the last batch
				// when it has no rows.
				if (rtnExtra.containsKey("last") && (Boolean) rtnExtra.get("last")) {
					last = true;
				}

				if (last) {
					if (mData.size() == 0) {
						setEmptyText("暂无数据");

					}
				}

				if (getListAdapter() == null) {
					adapter = new MyAdapter(ContactListActivity.this);
					setListAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}

				disXingChaxun();

			}

		} else if (commandId.equals("CMD_FETCH_LOCAL_DATA")) {
			// A missing or null "data" keeps the current mData, but the adapter and labels are
			// still refreshed.
			if (rtnExtra != null && rtnExtra.containsKey("data")) {
				if (rtnExtra.get("data") != null) {
					mData = (List<Map<String, Object>>) rtnExtra.get("data");
				}
			}

			if (getListAdapter() == null) {
				adapter = new MyAdapter(ContactListActivity.this);
				setListAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}

			disXingChaxun();
		}
	}

	private void disXingChaxun()
	{
		// First characters already given a label, in the order they first appear.
		List<String> listtemp = new ArrayList<String>();
		boolean have;
		tv_xingdaohang.removeAllViews();
		// Picks the list with the same rule as getCount, so label positions match list positions.
		List<Map<String, Object>> objData = mData;
		if (et_input.getText().length() > 0) {
			objData = sData;
		}
		/** 姓导航 **/
		int i = 0, j;
		for (j = objData.size(); i < j; i++)
		{
			String name = objData.get(i).get("title").toString();

			have = false;
			for (int k = 0, h = listtemp.size(); k < h; k++) {
				// substring(0, 1) throws on an empty title. For titles "Wang", "Wei", "Li", this
				// gives the labels "W" then "L".
				if (listtemp.get(k).equals(name.substring(0, 1))) {
					have = true;
				}
			}

			if (!have) {
				listtemp.add(name.substring(0, 1));
				// 添加显示
				TextView child = new TextView(this);
				child.setTextSize(14);
				child.setPadding(0, FenBianLvUtil.dip2px(this, 10), 0, FenBianLvUtil.dip2px(this, 3));
				child.setFocusable(true);
				child.setClickable(true);
				child.setText(name.substring(0, 1));
				tv_xingdaohang.addView(child);

				// Captures the list in use now. A click scans it for the first title that starts
				// with the label text and scrolls there, falling back to row 0.
				final List<Map<String, Object>> list = objData;
				child.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						TextView tv = (TextView) v;
						int x = 0;
						for (int m = 0, n = list.size(); m < n; m++) {
							if (list.get(m).get("title").toString().substring(0, 1).equals(tv.getText())) {
								x = m;
								break;
							}
						}
						contactList.setSelection(x);
					}
				});
			}
		}

		// Waits for layout so both heights are measured. The listener removes itself, so it runs
		// once per rebuild.
		ViewTreeObserver viewTreeObserver = tv_xingdaohang.getViewTreeObserver();
		viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
		{

			@Override
			public void onGlobalLayout()
			{
				tv_xingdaohang.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				// When the label column is taller than its scroll view, the down hint shows, and
				// the up hint shows only if the view is already scrolled.
				if (xscroll_xingdaohang.getHeight() < tv_xingdaohang.getHeight()) {
					if (xscroll_xingdaohang.getScrollY() > 0) {
						up.setVisibility(View.VISIBLE);
					}else{
						up.setVisibility(View.INVISIBLE);
					}
					down.setVisibility(View.VISIBLE);
				}else{
					up.setVisibility(View.INVISIBLE);
					down.setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	// Holder类保存对视图的引用
	public final class ViewHolder
	{
		public View llheader;
		public TextView tvsplit;

		public ImageView img;
		public TextView title;
	}

	public class MyAdapter extends BaseAdapter
	{
		private static final String TAG = "MyAdapter";

		private LayoutInflater mInflater;
		private Context mContext;

		public HashMap<String, Boolean> checkedmap = new HashMap<String, Boolean>();
		private ImageLoader mImageLoader;

		public MyAdapter(Context context)
		{
			mInflater = LayoutInflater.from(context);
			this.mContext = context;
			mImageLoader = ImageLoader.getInstance(mContext);
		}

		@Override
		public int getCount()
		{
			// Same list choice as the click handler and disXingChaxun.
			if (et_input.getText().length() > 0) {

				return sData.size();
			} else {
				return mData.size();
			}

		}

		@Override
		public Object getItem(int position)
		{

			// Rows are read straight from mData or sData in getView, so this is never needed
			// there.
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		// 显示分栏
		private String showSpliter(Map<String, Object> cnt, Map<String, Object> last)
		{
			boolean show = false;

			String key = "isperson";
			String rtn = "";

			if (cnt.containsKey(key)) {
				if ((Integer) cnt.get(key) == 1) {
					if (last == null) {
						show = true;
					} else if ((Integer) last.get(key) == 2) {
						show = true;
					}
				}

				if (show) {
					if (et_input.getText().length() == 0) {
						if ((Integer) cnt.get(key) == 1) {
							rtn = "所有人";
						}
					}
				}
			}

			return rtn;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			String split = "";
			ViewHolder holder;
			Map<String, Object> cntMap = null;
			// sData is read while the input is non-empty, the choice getCount and the click handler make.
			if (et_input.getText().length() > 0) {
				cntMap = sData.get(position);
				if (position > 0) {
					split = showSpliter(sData.get(position), sData.get(position - 1));
				} else {
					split = showSpliter(sData.get(position), null);
				}
			} else if (mData.size() > 0) {

				cntMap = mData.get(position);

				if (position > 0) {
					split = showSpliter(mData.get(position), mData.get(position - 1));
				} else {
					split = showSpliter(mData.get(position), null);
				}
			}

			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.contact_list_item, null);
				holder.llheader = ViewUtil.$(convertView, R.id.llheader);
				holder.tvsplit = (TextView) ViewUtil.$(convertView, R.id.splittext);
				holder.img = (ImageView) ViewUtil.$(convertView, R.id.img);
				holder.img.setVisibility(View.VISIBLE);

				holder.title = (TextView) ViewUtil.$(convertView, R.id.title);
				holder.title.setTypeface(Typeface.DEFAULT_BOLD);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Recycled views must have the header hidden again, or an old header would stay
			// visible.
			if (split != null && split.length() != 0) {
				holder.llheader.setVisibility(View.VISIBLE);
				holder.tvsplit.setText(split);

			} else {
				holder.llheader.setVisibility(View.GONE);
			}

			// 显示内容图片
			int type = (Integer) cntMap.get("usertype");
			if (3 == type) {
				holder.img.setImageDrawable(ContactListActivity.this.getResources()
					.getDrawable(R.drawable.u30_original));
				// Tags the group icon so it differs from rows that load a picture.
				holder.img.setTag("placed");
			} else {
				// The placeholder is set before the async load, so a recycled row does not briefly
				// show the previous row's picture.
				holder.img.setImageDrawable(ContactListActivity.this.getResources().getDrawable(R.drawable.nohead));
				String img = (String) cntMap.get("img");

				if (!StringUtil.isBlank(img)) {
					String tempfilename = (String) cntMap.get("uid");
					// Downloaded pictures are cached under the row's uid plus ".jpg" in the app
					// cache path.
					String filepath = Constants.getCachePath(ContactListActivity.this) + tempfilename + ".jpg";

					mImageLoader.displayImage(img, holder.img, false, position, filepath,
						new ImageLoader.OnImageLoadListener()
					{
						@Override
						public void onError(Integer rowNum)
						{
						}

						@Override
						public void onImageLoad(View view, Integer rowNum, String path, Bitmap bitmap)
						{
							// The loader may pass a null view. A null bitmap falls back to the
							// placeholder.
							if (view != null) {
								ImageView imageView = (ImageView) view;

								if (bitmap != null) {
									imageView.setImageBitmap(bitmap);
								} else {
									imageView.setImageDrawable(ContactListActivity.this.getResources()
										.getDrawable(R.drawable.nohead));
								}
							}

						}

					});

				} else {
					holder.img.setImageDrawable(ContactListActivity.this.getResources()
						.getDrawable(R.drawable.nohead));
				}
			}

			String tt = (String) cntMap.get("title");
			int isp = (Integer) cntMap.get("isperson");
			String parentname = (String) cntMap.get("parentname");
			// For example, a person titled "Li" with parentname "Class 2" shows "Li(Class 2)".
			if ((isp == 1) && (!StringUtil.isBlank(parentname))) {
				tt += "(" + parentname + ")";
			}

			holder.title.setText(tt);

			return convertView;
		}

	}
}
