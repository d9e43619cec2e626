/*
 * Lists the contact groups fetched from the server and filters them as the user types. refresh()
 * starts the asynchronous command "CMD_FETCH_REMOTE_DATA", and onExcutedCommand stores the reply
 * in grouplist and creates the adapter once. The TextWatcher rebuilds sData from grouplist on each
 * edit, and the adapter and click listener read sData while there is input, otherwise grouplist.
 * Tapping a row opens StartMsgActivity with that group's id, name and member count.
 */
package com.cysaro.edu.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cysaro.R;
import com.cysaro.edu.app.Constants;
import com.cysaro.edu.response.model.GroupResponse;
import com.cysaro.imageloader.ImageLoader;
import com.cysaro.util.PinyinUtil;
import com.cysaro.util.ViewUtil;
import com.cysaro.view.ClearEditText;
import com.cysaro.view.UINavigationView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class HomeWorkContactActivity extends BaseListActivity{

	private ListView list;
	/**
	 * Full result of the last fetch; each server reply replaces it, and an empty or missing reply
	 * becomes an empty list, never null.
	 */
	List<GroupResponse> grouplist = new ArrayList<GroupResponse>();
	private ClearEditText et_input;
	/**
	 * Last text seen by the watcher; the click listener uses its length to choose between the
	 * filtered list and the full list.
	 */
	private String userInput = "";
	private LinearLayout lay;
	private MyAdapter adapter;
	/**
	 * Filtered subset of grouplist, rebuilt from scratch on every text change and left empty while
	 * the input is empty.
	 */
	private List<GroupResponse> sData = new ArrayList<GroupResponse>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_work_contact);
		
		
		UINavigationView uiNavigationView = (UINavigationView) findViewById(R.id.uinavigationView);
		uiNavigationView.setTitle("留作业");
		
		list = this.getListView();
		
		lay = (LinearLayout) ViewUtil.$(this, R.id.llheader);
		
		list.setOnItemClickListener(new ListView.OnItemClickListener(){ 

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long id) {
				// 有搜索内容时列表显示的是过滤后的结果
				GroupResponse gr = userInput.length() > 0 ? sData.get(position) : grouplist.get(position);
				String groupId = gr.getUsername();
				String truename = gr.getTruename();
				int amount = gr.getAmount();
				Bundle b = new Bundle();
				b.putString("uids", groupId);
				b.putString("type", "W");
				// Name and id are joined with the literal "#6" between them, for example "Class
				// 1#6g100".
				b.putString("usernames",truename + "#6" + groupId);
				b.putString("counts", String.valueOf(amount));
				Intent i = new Intent(HomeWorkContactActivity.this, StartMsgActivity.class);
				i.putExtras( b);
				startActivity(i);
			}
			 
		 });
		
		// Keeps focus off the row's children so taps reach the list's item click listener.
		this.getListView().setItemsCanFocus(false);
		// onResume calls refresh as well, so the list is fetched again every time the screen comes
		// to the front.
		refresh();
		
		et_input = (ClearEditText) findViewById(R.id.et_input);
		// The watcher field is set when the activity object is built, so it already exists here.
		et_input.addTextChangedListener(watcher);
	}
	
	private TextWatcher watcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			HomeWorkContactActivity.this.userInput = String.valueOf(s);
			// A fresh list is made on each edit; nothing carries over from the previous filter.
			sData = new ArrayList<GroupResponse>();
			if (userInput.length() > 0){
				
				Iterator<GroupResponse> iter = grouplist.iterator();
				while(iter.hasNext()){
					GroupResponse m = iter.next();
					String key = m.getTruename().trim();
					
					 // A row matches when the trimmed, lowercased input occurs in the lowercased
					 // name or in its PinyinUtil.getFirstSpell result. For example, input " Ab "
					 // is reduced to "ab".
					 if (  (key.toLowerCase().contains(userInput.trim().toLowerCase()) || 
							 PinyinUtil.getFirstSpell(key).toLowerCase().contains(userInput.trim().toLowerCase()) )  )
						   sData.add(m);
				}
			}
			
			
			// Before the first server reply there is no adapter; getCount and getView read the new
			// lists once it exists.
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
		
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			
		}
	};
	
	@Override
	protected void onResume() {
		refresh();
		super.onResume();
	}
	
	private void refresh(){
		if(Constants.IS_DEBUG_MODE){
			showToast("DEBUG:开始请求服务器");
		}
		// The reply comes back through onExcutedCommand under the same command id.
		this.doAsyncCommnad("CMD_FETCH_REMOTE_DATA",null);
	}
	
	public class MyAdapter extends BaseAdapter{

		private LayoutInflater mInflater;
		private Context mContext;
		private ImageLoader mImageLoader;
		private static final String TAG = "MyAdapter";
        public HashMap<String,Boolean> checkedmap = new HashMap<String,Boolean>();
        
		public MyAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			mContext = context;
			mImageLoader = ImageLoader.getInstance(context);
		}

		@Override
		public int getCount() {
			// Uses the live text length of the field, so an empty filter falls back to the whole
			// group list.
			return et_input.getText().length() > 0 ? sData.size() : grouplist.size();
		}
		
		@Override
		public Object getItem(int arg0) {
			// The click listener reads grouplist and sData directly, so these two methods are not
			// needed to find a row.
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The row comes from sData whenever it has entries, and from grouplist otherwise.
			GroupResponse groupResponse = null;
			if (sData.size() > 0){
				groupResponse = sData.get(position);
			}else if (grouplist.size() > 0){
				groupResponse = grouplist.get(position);
			}
			

			ViewHolder holder;
			
			// A new row is inflated only when there is no recycled view. Its views are cached in a
			// ViewHolder stored as the view's tag.
			if(convertView==null){
				holder=new ViewHolder();
				
				convertView=mInflater.inflate(R.layout.homework_list_item, null);
				holder.img=(ImageView)convertView.findViewById(R.id.img);
				holder.img.setVisibility(View.VISIBLE);
				holder.title =(TextView)convertView.findViewById(R.id.title);
			    holder.title.setTypeface(Typeface.DEFAULT_BOLD);

				convertView.setTag(holder);
			}else{
				holder=(ViewHolder)convertView.getTag();
				
			}
			// The icon and text are set again on every bind because a recycled row still shows its
			// previous contents.
			holder.img.setImageDrawable(getResources().getDrawable(R.drawable.u30_original) );
			String tt=  groupResponse.getTruename();
			holder.title.setText(tt);
			// Highlighting runs only while there is input and at least one match; otherwise the
			// plain name set above remains.
			if ( userInput.length() > 0 && sData.size() > 0 ){
				
				String pinyin =  PinyinUtil.getFirstSpell(tt).toLowerCase();
				String key = PinyinUtil.getFirstSpell(userInput).toLowerCase();
				String key2 = userInput.toLowerCase();
				if (  pinyin.contains(key) ||  pinyin.contains(key2) || tt.contains(key2) ){
					
					// Each search form gives a range, and a form that is not found gives -1. For
					// example, key at 0 with length 1 and key2 absent with length 1 gives 0..1 and
					// -1..0, so the span covers 0..1.
					int start1 = pinyin.indexOf(key);
					int start2 = pinyin.indexOf(key2);
					int end1 = start1 + key.length();
					int end2 = start2 + key2.length();
					int start = start1 > start2 ? start1 : start2;
					int end = end1 > end2 ? end1 : end2;
					
					// If neither form is found, end does not exceed start and the text stays
					// unstyled.
					if (end > start){
						SpannableStringBuilder style=new SpannableStringBuilder(tt);  
						// The red span covers start up to end in the displayed name.
						style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red)), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
						holder.title.setText(style);  
					}
					
					
					
				}
			}
				
			
			return convertView;
		}
		
	}

	@Override
	protected void onExcutedCommand(String commandId, HashMap rtnExtra) {
		if(commandId.equals("CMD_FETCH_REMOTE_DATA")){
			closeProgressDialog();
			if(Constants.IS_DEBUG_MODE){
				showToast("DEBUG:服务器返回结束");
			}
			
			// The reply map holds the group list under "data".
			grouplist = (List<GroupResponse>) rtnExtra.get("data");
			
			// A missing or empty reply hides the header and shows "暂无数据", a later one with groups shows
			// it again. The adapter is still set up below.
			if(grouplist==null || grouplist.size() == 0){
				grouplist = new ArrayList<GroupResponse>();
				lay.setVisibility(View.GONE);
				setEmptyText("暂无数据");
			}else{
				lay.setVisibility(View.VISIBLE);
			}
			
			// The adapter is made and attached only on the first reply; later replies just notify
			// it.
			if ( adapter == null ){
				adapter = new MyAdapter(this);
				setListAdapter(adapter);
			}
			
			adapter.notifyDataSetChanged();
			
		}
	}
	
	/**
	 * Holds the row's icon and title so getView can skip findViewById on recycled rows.
	 */
	public final class ViewHolder{
		public ImageView img;
		public TextView title;

	}

}
