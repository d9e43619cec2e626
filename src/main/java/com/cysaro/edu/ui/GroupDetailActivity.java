/*
 * Shows the members of one group fetched from a remote command, lets the user tick members, and
 * opens a message screen or starts a phone call for the ticked ones. Two lists drive everything:
 * mData holds every member sorted by the pinyin of the name, and sData holds the members matching
 * the search box, as references to the same maps. Whether the search box has text decides which
 * list the adapter, the selection count, the tap handler and the first-character index column
 * read. Each member map carries a Boolean "sel" flag that taps, the select-all button and the
 * return from the message screen flip, and disBiaoqian then syncs the action bar and button label.
 */
package com.cysaro.edu.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cysaro.R;
import com.cysaro.edu.app.Constants;
import com.cysaro.edu.service.GroupDetailService;
import com.cysaro.imageloader.ImageLoader;
import com.cysaro.imageloader.ImageLoader.OnImageLoadListener;
import com.cysaro.util.BmpUtil;
import com.cysaro.util.CustomDialog;
import com.cysaro.util.FenBianLvUtil;
import com.cysaro.util.PinyinUtil;
import com.cysaro.util.StringUtil;
import com.cysaro.util.ViewUtil;
import com.cysaro.view.ClearEditText;
import com.cysaro.view.RoundImageView;
import com.cysaro.view.UINavigationView;
import com.cysaro.view.XScrollView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupDetailActivity extends BaseListActivity {

	private ListView gridPics;
	private MyAdapter adapter;
	/**
	 * Full member list from the fetch; every map is expected to carry a Boolean "sel" and a
	 * non-empty "name", since both are cast or cut to their first character without checks.
	 */
	private List<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();
	/**
	 * Search matches; these are the same map objects as in mData, so flipping "sel" on one also
	 * marks the member in the full list.
	 */
	private List<Map<String, Object>> sData = new ArrayList<Map<String,Object>>();
	/**
	 * Action bar holding the call and message buttons, hidden while nothing is selected.
	 */
	private LinearLayout rl_step1;
	private View ll_dianhua;
	private View ll_xiaoxi;
	private TextView selectButton;
	/**
	 * Sent to the fetch as the group id, and also compared with "teacher", "friends" and
	 * "partners" to pick how the message recipients are built.
	 */
	private String uid;
	private int usertype;
	private String title;
	private String attribute;
	private String uname;
	private ClearEditText tv_search;
	private LinearLayout tv_xingdaohang;
	private static Handler  handler;
	private XScrollView xscroll_xingdaohang;
	private View up;
	private View down;
	
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_detail_info);
		rl_step1=(LinearLayout) ViewUtil.$(this, R.id.ll_step1);
		tv_search=(ClearEditText) ViewUtil.$(this, R.id.tv_search);
		tv_xingdaohang=(LinearLayout) ViewUtil.$(this, R.id.tv_xingdaohang);
		up=ViewUtil.$(this, R.id.tv_up);
		down=ViewUtil.$(this, R.id.tv_down);
		gridPics = getListView();
		UINavigationView navi=(UINavigationView)ViewUtil.$(this, R.id.uinavigationView);
		navi.getBtn_left().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				GroupDetailActivity.this.finish();
			}
		});
		navi.getBtn_right().setVisibility(View.INVISIBLE);
		// Assumes the launching intent always supplies extras; a missing bundle fails here.
		Bundle extras = getIntent().getExtras();
		uid = extras.getString("uid");
		usertype = extras.getInt("usertype");
		title = extras.getString("title");
		attribute = extras.getString("attribute");
		// The group title doubles as the recipient name when the whole group is messaged.
		uname = title;
		navi.setTitle(title);
		
		selectButton = (TextView) ViewUtil.$(this, R.id.selectButton);
		selectButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				TextView tv_sel=(TextView) v;
				String tv_selText=tv_sel.getText().toString();
				// The label doubles as state: while it shows select-all, a tap ticks every member
				// in both lists; otherwise it clears them all and restores that label.
				if("全选".equals(tv_selText)){
					for (int i = 0, j = mData.size(); i < j; i++) {
						HashMap<String, Object> item = (HashMap<String, Object>) mData.get(i);
						item.put("sel", true);
					}
					for (int i = 0, j = sData.size(); i < j; i++) {
						HashMap<String, Object> item = (HashMap<String, Object>) sData.get(i);
						item.put("sel", true);
					}
					tv_sel.setText("取消选择");
				}else{
					for (int i = 0, j = mData.size(); i < j; i++) {
						HashMap<String, Object> item = (HashMap<String, Object>) mData.get(i);
						item.put("sel", false);
					}
					for (int i = 0, j = sData.size(); i < j; i++) {
						HashMap<String, Object> item = (HashMap<String, Object>) sData.get(i);
						item.put("sel", false);
					}
					tv_sel.setText("全选");
				}
				disBiaoqian();
				adapter.notifyDataSetChanged();
			}
		});
		
		gridPics.setOnItemClickListener(new ItemClickListener());
		ll_dianhua = ViewUtil.$(this, R.id.bt_dianhua);
		ll_xiaoxi = ViewUtil.$(this, R.id.bt_xiaoxi);
		ll_xiaoxi.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent smsgIntent = new Intent(GroupDetailActivity.this, StartMsgActivity.class);
				smsgIntent.putExtra("type", "M");
				String unames = "";
				String uids = "";
				String punames = "";
				String puids = "";
				// Selected members come from whichever list is currently shown.
				List<Map<String, Object>> data = getMDataCount();
				int sel=data.size();
				for (int i = 0, j = data.size(); i < j; i++) {
					Map<String, Object> map = data.get(i);

					// Each entry is prefixed with a comma that replaceFirst strips later; members
					// A (uid 1) and B (uid 2) give ",A#11,B#12", sent as "A#11,B#12".
					unames += "," + map.get("name").toString() + "#1" + map.get("uid").toString();
					uids += "," + map.get("uid").toString();
					
					// Members of group type "2" also add a parent entry built from parentname and
					// parentid, so parents can receive the message too.
					if(map.get("groupType") != null && "2".equals(map.get("groupType"))){
						punames += "," + map.get("name").toString() + "的" + map.get("parentname") +"#1"+ map.get("parentid").toString();
						puids += "," + map.get("parentid").toString();
					}
				}

				// When every member is ticked and the group is not the teacher group, the group
				// itself is sent as a single recipient instead of the member list.
				if(sel==mData.size() && sel >0 && !"teacher".equals(uid)){
					int temptype=usertype;
					
					// Friend and partner groups use recipient type 4 and join name and group id
					// with "@".
					if("friends".equals(uid) || "partners".equals(uid)){
						temptype=4;
						
						smsgIntent.putExtra("usernames", uname + "#" + temptype + "@" + uid);
						smsgIntent.putExtra("uids", uids.replaceFirst(",", ""));
						smsgIntent.putExtra("usertype", temptype);
						
						smsgIntent.putExtra("pusernames", uname + "#" + temptype + "@" + uid + punames);
						smsgIntent.putExtra("puids", uids.replaceFirst(",", "") + puids);
					}else{
						smsgIntent.putExtra("usernames", uname + "#" + temptype + uid);
						smsgIntent.putExtra("uids", uids.replaceFirst(",", ""));
						smsgIntent.putExtra("usertype", temptype);
					
						// Besides the group itself, a parent recipient of type 5 for the same
						// group id is added.
						smsgIntent.putExtra("pusernames", uname + "#" + temptype + uid + "," + uname + "(家长)#5" + uid);
						smsgIntent.putExtra("puids", uids.replaceFirst(",", "") + puids);
						
						smsgIntent.putExtra("isstudent", true);
					}
					
				}else if(sel>0){
					smsgIntent.putExtra("usernames", unames.replaceFirst(",", ""));
					smsgIntent.putExtra("uids", uids.replaceFirst(",", ""));
					smsgIntent.putExtra("usertype", 1);
					
					smsgIntent.putExtra("pusernames", unames.replaceFirst(",", "") + punames);
					smsgIntent.putExtra("puids", uids.replaceFirst(",", "") + puids);
				}
				// The isstudent extra is set to false first and then switched on: for a full
				// selection it depends on the attribute being "1"; for a partial one, on any
				// selected member having group type "2".
				if(sel>0){
					smsgIntent.putExtra("isstudent", false);
					
					if(sel==mData.size() &&  sel >0 && !"teacher".equals(uid)){
						if(attribute!=null){
							if(attribute.equals("1")) {
								smsgIntent.putExtra("isstudent", true);
							}
						}
					}else{
					for (int i = 0, j = data.size(); i < j; i++) {
						if(data.get(i).get("groupType") != null && "2".equals(data.get(i).get("groupType"))){
							smsgIntent.putExtra("isstudent", true);
						}
					}
					}
					// The request code lets onActivityResult clear all selections when this screen
					// returns.
					startActivityForResult(smsgIntent,GroupDetailService.FAXIAOXI);
				}
			}
		});
		ll_dianhua.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The call button is only visible when exactly one member is selected and has a
				// telephone number, so index 0 is that member.
				Map map = getMDataCount().get(0);
				final String telno = (String) map.get("telno");
				
				// Group type "2" members get a confirmation dialog showing name and parent name;
				// any other member is dialled at once.
				if(map.get("groupType") != null && "2".equals(map.get("groupType"))){
					TextView tv = new TextView(GroupDetailActivity.this);
					tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.telephone111, 0, 0, 0);
					tv.setText(map.get("name") + " (" + map.get("parentname") + ")");
					tv.setBackgroundResource(R.drawable.rounded_edittext);
					tv.setTextSize(15);
					tv.setGravity(Gravity.CENTER);
					tv.setPadding(20, 10, 20, 10);
					
					CustomDialog cdialog = CustomDialog.createDialog(GroupDetailActivity.this, tv);
					
					WindowManager m = getWindowManager();  
					Display d = m.getDefaultDisplay();
					WindowManager.LayoutParams p = cdialog.getWindow().getAttributes();
					// The dialog is sized to 80% of the display width; a 1080-pixel-wide display
					// gives 864.
					p.width = (int) (d.getWidth() * 0.8);
					cdialog.getWindow().setAttributes(p);
					
					cdialog.show();
					
					// The number and the dialog ride on the view tag so the click listener can
					// dial and then dismiss without extra fields.
					Map datamap = new HashMap();
					datamap.put("tel", telno);
					datamap.put("dialog", cdialog);
					tv.setTag(datamap);
					tv.setOnClickListener(new OnClickListener(){
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + ((Map)v.getTag()).get("tel")));
							startActivity(intent);
							
							((CustomDialog) ((Map)v.getTag()).get("dialog")).dismiss();
						}
					});
				}else{
					Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + telno));
					startActivity(intent);
				}
			}
		});
		
		
		tv_search.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				// The match list is rebuilt on every keystroke; clearing the box leaves it empty
				// and the adapter falls back to mData.
				sData.clear();
				String userInput=String.valueOf(s);
				if(userInput.length()>0){
					int j=mData.size();
					for(int i=0;i<j;i++){
						String m=(String) mData.get(i).get("name");
						// Matches are case-insensitive substrings of either the name or its
						// first-letter pinyin spelling, with the input trimmed.
						if(m.toLowerCase().contains(userInput.trim().toLowerCase())
								|| PinyinUtil.getFirstSpell(m).toLowerCase().contains(userInput.trim().toLowerCase())){
							sData.add(mData.get(i));
						}
					}
					disBiaoqian();
				}else{
					disBiaoqian();
				}
				if (gridPics.getAdapter() == null) {
					gridPics.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
				// The index column is rebuilt so it only offers first characters present in the
				// shown list.
				disXingChaxun();
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
		
		xscroll_xingdaohang=(XScrollView) ViewUtil.$(this, R.id.xscroll_xingdaohang);
		  // The arrow views are handed to the scroll view holding the index column; disXingChaxun
		  // sets their initial visibility after each layout.
		  xscroll_xingdaohang.setUpview(up);
		  
		  xscroll_xingdaohang.setDownview(down);
		refresh();
	}
	/**
	 * Shows or hides the action bar and call button by selection count: none hides all, one shows
	 * the call button only if that member has a non-empty "telno", several show messaging only.
	 */
	private void disBiaoqian(){
		ArrayList<Map<String, Object>> list = getMDataCount();
		int c = list.size();
		if(c==0){
			rl_step1.setVisibility(View.GONE);
			ll_dianhua.setVisibility(View.GONE);
			ll_xiaoxi.setVisibility(View.GONE);
			selectButton.setText("全选");
		}else if(1==c){
			rl_step1.setVisibility(View.VISIBLE);
			boolean havetel=(list.get(0).get("telno")!=null && !list.get(0).get("telno").toString().equals(""));
			if(havetel){
				ll_dianhua.setVisibility(View.VISIBLE);
			}else{
				ll_dianhua.setVisibility(View.GONE);
			}
			ll_xiaoxi.setVisibility(View.VISIBLE);
		}else if(1<c){
			rl_step1.setVisibility(View.VISIBLE);
			ll_dianhua.setVisibility(View.GONE);
			ll_xiaoxi.setVisibility(View.VISIBLE);
		}
		// The label is reset and then set to the clear-selection text only when every member of
		// the shown list, and at least one, is selected.
		selectButton.setText("全选");
		if (tv_search.getText().length() > 0) {
			if( c > 0 && c==sData.size()){
				selectButton.setText("取消选择");
			}
		}else{
			if( c > 0 && c==mData.size()){
				selectButton.setText("取消选择");
			}
		}
		//如果低于倒数第二个就自动跳动
		if( gridPics.getAdapter() != null && (gridPics.getLastVisiblePosition() >= gridPics.getAdapter().getCount()-2) && gridPics.getAdapter().getCount()>2){
			handler=new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					gridPics.setSelection(gridPics.getFirstVisiblePosition()+2);
				}
			}, 50);
		}
	}
	/*
	 * *获得选中的数目
	 */
	private ArrayList<Map<String, Object>> getMDataCount(){
		ArrayList<Map<String, Object>> list = new ArrayList<Map<String,Object>>();
		if (tv_search.getText().length() > 0) {
			for (int i = 0, j = sData.size(); i < j; i++) {
				if ((Boolean) sData.get(i).get("sel")) {
					list.add(sData.get(i));
				}
			}
		}else{
			for (int i = 0, j = mData.size(); i < j; i++) {
				if ((Boolean) mData.get(i).get("sel")) {
					list.add(mData.get(i));
				}
			}
		}
		return list;
	}

	/**
	 * Starts the asynchronous fetch for this group; the result arrives in onExcutedCommand.
	 */
	private void refresh() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("groupid",uid);
		doAsyncCommnad("CMD_FETCH_REMOTE_DATA", params);
	}

	@Override
	protected void onExcutedCommand(String commandId, HashMap rtnExtra) {
		// Any command result closes the progress dialog before it is handled.
		closeProgressDialog();
		if (commandId.equals("CMD_FETCH_REMOTE_DATA")) {
			adapter = new MyAdapter(this);
			List<Map<String, Object>> rtnData = (List<Map<String, Object>>) rtnExtra.get("data");
			if (rtnData != null && rtnData.size() > 0) {
				// Members are ordered by the full pinyin spelling of their names, which also sets
				// the order of letters in the index column.
				Collections.sort(rtnData,new Comparator<Map<String, Object>>() {
					@Override
					public int compare(Map<String, Object> lhs,Map<String, Object> rhs) {
						String lhsname = PinyinUtil.getFullSpell(lhs.get("name").toString());
						String rhsname = PinyinUtil.getFullSpell(rhs.get("name").toString());
						return lhsname.compareTo(rhsname);
					}
				});
				// Results are appended, so mData keeps whatever it already held.
				mData.addAll(rtnData);
			} else {
				setEmptyText("暂无数据");
			}
		}
		if (gridPics.getAdapter() == null) {
			gridPics.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}

		// 姓氏首字导航
		disXingChaxun();

	}
	/**
	 * Toggles "sel" on the tapped row; the position indexes the search matches when the box has
	 * text and the full list otherwise.
	 */
	class ItemClickListener implements OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> adpView, View view, int p, long row) {
			HashMap<String, Object> map = (HashMap<String, Object>) mData.get(p);
			HashMap<String, Object> item = map;
			if (tv_search.getText().length() > 0) {
				item = (HashMap<String, Object>) sData.get(p);
			}
			if ((Boolean) item.get("sel")) {
				item.put("sel", false);
			} else {
				item.put("sel", true);				
			}
			disBiaoqian();
			adapter.notifyDataSetChanged();
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Returning from the message screen clears every selection in both lists, whatever the
		// result code.
		if (requestCode == GroupDetailService.FAXIAOXI) {
			for (int i = 0, j = mData.size(); i < j; i++) {
				HashMap<String, Object> item = (HashMap<String, Object>) mData.get(i);
				item.put("sel", false);
			}
			for (int i = 0, j = sData.size(); i < j; i++) {
				HashMap<String, Object> item = (HashMap<String, Object>) sData.get(i);
				item.put("sel", false);
			}
			
			disBiaoqian();
			adapter.notifyDataSetChanged();
			
		}
	}
	/**
	 * Binds either the search matches or the full list to rows with avatar, title and a selection
	 * strip; the count switches on whether the search box has text.
	 */
	public class MyAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private Context mContext;
		private ImageLoader mImageLoader;
		
		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
			mContext = context;
			mImageLoader = ImageLoader.getInstance(mContext);
			mImageLoader.setDefaultImage(BmpUtil.getBitmapFromResources((Activity)mContext,R.drawable.nohead));
		}
		
		@Override
		public int getCount() {
			return tv_search.getText().length()>0 ? sData.size():mData.size();
		}

		@Override
		public Object getItem(int arg0) {
			// Returns the position, not the member map; callers read the lists directly.
			return arg0;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(final int position,View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder=new ViewHolder();
				convertView = mInflater.inflate(R.layout.picwithtitle3, null);

				holder.v_sel=(TextView) ViewUtil.$(convertView, R.id.v_sel);
				holder.img = (RoundImageView) ViewUtil.$(convertView, R.id.ItemImage);
				holder.title = (TextView) ViewUtil.$(convertView, R.id.ItemText);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder)convertView.getTag();
			}
			// Recycled rows are blanked first so a previous member's title, avatar or highlight
			// does not show while the new avatar loads.
			resetViewCache(holder);

			Map map = mData.get(position);
			// Rows read the match list whenever it has entries, and the full list otherwise.
			final Map<String, Object> cntMap = sData.size() > 0 ? sData.get(position) : mData.get(position);
			
			holder.img.setScaleType(ImageView.ScaleType.FIT_CENTER);
			holder.img.setVisibility(View.VISIBLE);
			String logoimg = (String) cntMap.get("img");
			if(!StringUtil.isBlank(logoimg)){
				String tempfilename = (String)  cntMap.get("uid");
				
				// The avatar is cached on disk under the member's uid, so each member keeps one
				// cached image.
				String filepath = Constants.getCachePath(GroupDetailActivity.this) + tempfilename + ".jpg";
				mImageLoader.displayImage(logoimg, holder.img ,false,position,filepath,new OnImageLoadListener() {
					@Override
					public void onError(Integer t) {
					}
					@Override
					public void onImageLoad(View view, Integer t, String path,Bitmap bitmap) {
						// A failed or empty load falls back to the default head image.
						if (view != null) {
							ImageView h =  (ImageView) view;
							if(bitmap != null){
								h.setImageBitmap(bitmap);
							}else{
								h.setImageDrawable(getResources().getDrawable(R.drawable.nohead));
							}
						}
					}
				});
			}else{
				holder.img.setImageDrawable(getResources().getDrawable(R.drawable.nohead));
			}
			
			String tt = (String) cntMap.get("name");
			// Cast without a null check, so every member map must carry an Integer "isperson".
			int isp=(Integer) cntMap.get("isperson");
			String parentname=(String) cntMap.get("parentname");
			// Person entries with a parent name show it in parentheses after the member's name.
			if(isp==1 && !StringUtil.isBlank(parentname)){
				tt+="("+parentname+")";
			}
			holder.title.setText(tt);
			if ((Boolean) cntMap.get("sel")) {
				holder.v_sel.setBackgroundColor(getResources().getColor(R.color.dianpingsel));
			} else {
				holder.v_sel.setBackgroundColor(getResources().getColor(R.color.white));
			}
			return convertView;
		}
	}

	public final class ViewHolder{
		public TextView v_sel;
   	    public RoundImageView img;
		public TextView title;
   }

	/**
	 * Restores a row to blank title, default head image and unselected strip.
	 */
	private void resetViewCache(final ViewHolder viewcache) {
		viewcache.title.setText(null);
		viewcache.img.setImageDrawable(getResources().getDrawable(R.drawable.nohead));
		viewcache.v_sel.setBackgroundColor(getResources().getColor(R.color.white));
	}
	
	/**
	 * Rebuilds the index column of distinct first characters from the shown list, in list order;
	 * tapping one scrolls to the first member whose name starts with it.
	 */
	private void disXingChaxun() {

		List<String> listtemp = new ArrayList<String>();
		// Old entries are removed first so repeated rebuilds do not stack duplicates.
		tv_xingdaohang.removeAllViews();

		final List<Map<String, Object>> objData;
		if(tv_search.getText().length()>0){
			objData=sData;
		}else{
			objData=mData;
		}
		for (int i = 0,j= objData.size(); i < j; i++) {

			String name = objData.get(i).get("name").toString();
			boolean have = false;
			// A linear scan over characters already added keeps each first character once; "Li"
			// and "Lu" add only "L".
			for (int k = 0,h=listtemp.size(); k < h; k++) {
				if (listtemp.get(k).equals(name.substring(0, 1))) {
					have = true;
					break;
				}
			}
			if (have) {
				continue;
			}
			listtemp.add(name.substring(0, 1));

			TextView child = new TextView(this);
			child.setTextSize(14);
			child.setPadding(0, FenBianLvUtil.dip2px(this, 10), 0, FenBianLvUtil.dip2px(this, 3));
			child.setFocusable(true);
			child.setClickable(true);
			
			child.setText(name.substring(0, 1));
			tv_xingdaohang.addView(child);
			child.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					TextView tv = (TextView) v;
					// If no name matches, x stays 0 and the list jumps to the top.
					int x = 0;
					for (int m = 0, n = objData.size(); m < n; m++) {
						Map n2 = objData.get(m);
						if (n2.get("name").toString().substring(0, 1).equals(tv.getText())) {
							x = m;
							break;
						}
					}
					gridPics.setSelection(x);
				}
			});
		}
		
		ViewTreeObserver viewTreeObserver = tv_xingdaohang.getViewTreeObserver();
        // Heights are only known after layout, so the arrow visibility is decided in a one-shot
        // layout listener that removes itself on its first call.
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {  
            @Override  
            public void onGlobalLayout() {  
                tv_xingdaohang.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // Arrows appear only when the index column is taller than its scroll container;
                // the up arrow also needs the container scrolled away from the top.
                if(xscroll_xingdaohang.getHeight() < tv_xingdaohang.getHeight()){
                	if(xscroll_xingdaohang.getScrollY()>0){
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
}
