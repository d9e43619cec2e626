package com.cysaro.edu.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.readystatesoftware.viewbadger.BadgeView;
import com.cysaro.R;
import com.cysaro.edu.DataModel.TopicModel;
import com.cysaro.edu.app.Constants;
import com.cysaro.edu.dao.ConstantsDAO;
import com.cysaro.edu.model.ContactEntity;
import com.cysaro.edu.model.TopicEntity;
import com.cysaro.imageloader.ImageLoader;
import com.cysaro.util.CustomProgressDialog;
import com.cysaro.util.FenBianLvUtil;
import com.cysaro.util.PinyinUtil;
import com.cysaro.util.StringUtil;
import com.cysaro.util.ViewUtil;
import com.cysaro.view.ClearEditText;
import com.cysaro.view.UINavigationView;
import com.cysaro.view.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Message topic list. Pages come from local storage, a pull refresh fetches from the server, and
 * typing in the search box filters the loaded topics.
 */
public class MsgListActivity extends BaseListActivity {
	private List<TopicModel> topiclist = new ArrayList<TopicModel>();
	private List<TopicModel> sData = new ArrayList<TopicModel>();
    private MyAdapter listItemAdapter;
    public BadgeView badge;
    private CustomProgressDialog progressDialog = null;
    private String userInput;
    private ClearEditText et_input;
    private int pageindex=1;
    private int perpagesize=20;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.msg_list);
		DisplayMetrics metric = FenBianLvUtil.getPingmuSize(this);
		int height = metric.heightPixels;
		// Page size is derived from screen height in dp. The integer division comes first, so 800
		// dp gives 800/50 = 16, times 2 = 32 topics per page.
		perpagesize = FenBianLvUtil.px2dip(this, height)/50*2;
        initListView();
        refresh_local();
	}
	protected void onResume() 
	{
		super.onResume();
		// Re-registered on every resume, and followed by a server refresh, so the list catches up
		// with messages that arrived while the screen was away.
		regisistBroadcast("RECIEVED_NEW_MSG");
		regisistBroadcast("RECIEVED_NEW_REPLY");
		refresh();
	}
	
	protected void onRecieveBroadCast(String action, HashMap result)
	{
		 super.onRecieveBroadCast(action, result);
		 refresh();
	}
	private XListView msgList;
	
	private void refresh()
	{
		if (Constants.IS_DEBUG_MODE) showToast("DEBUG:开始请求服务器");
    	// A successful server fetch triggers a local reload in onExcutedCommand, so the rows never
    	// come straight from this call.
    	doAsyncCommnad("CMD_FETCH_REMOTE_DATA", null);
	}
	private void refresh_local()
    {
    	HashMap<String, Object> localPageMap = new HashMap<String, Object>();
    	localPageMap.put("pageno",pageindex);
    	localPageMap.put("perpagesize",perpagesize);
		doAsyncCommnad("CMD_FETCH_LOCAL_DATA",localPageMap);
    }
    
    private void initListView() {
		msgList=  (XListView) getListView();
		msgList.setPullLoadEnable(true);
		msgList.setPullRefreshEnable(true);
		getListView().setItemsCanFocus(false);

		msgList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
						// Clicked positions run one row ahead of the data, so the data index is
						// position-1.
						TopicModel tm = topiclist.get(position-1);
						// While search results exist, the rows on screen come from sData, so the
						// position indexes that list instead.
						if(sData.size()>0){
							tm = sData.get(position-1);
						}
						String topicId =tm.getId();
						Intent i = new Intent(MsgListActivity.this,MainChatActivity.class);
						Bundle mBundle = new Bundle();
						mBundle.putString("topicId", topicId);
						i.putExtras(mBundle);
						startActivity(i);
						// The unread count is cleared locally so the badge disappears right away
						// on return.
						tm.setUnreadMsgs("0");
						listItemAdapter.notifyDataSetChanged();
				}
			});
		msgList.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				refresh();
			}

			@Override
			public void onLoadMore() {
				
				// Moves to the next page and fetches it locally. The result replaces topiclist
				// rather than being appended.
				pageindex++;
				refresh_local();
			}
		}
		);
		UINavigationView navi = (UINavigationView) ViewUtil.$(this,R.id.uinavigationView);
		navi.getBtn_left().setVisibility(View.INVISIBLE);
		navi.setBtnRightBacground(R.drawable.set);
		navi.getBtn_right().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(MsgListActivity.this,ContactDetailActivity.class);
				//添加用户信息
				i.putExtra("usertype", 1);
				i.putExtra("uid", ConstantsDAO.getCurrentUser(MsgListActivity.this));
				i.putExtra("title", ConstantsDAO.getCurrentTrueName(MsgListActivity.this));
				String groupType = "1";
				if(ConstantsDAO.getCurrentUserRole(MsgListActivity.this).equals(ContactEntity.ROLE_PARENT)){
					groupType = "3";
				}
				i.putExtra("groupType", groupType);
				startActivity(i);
			}
		});
		
		et_input = (ClearEditText) ViewUtil.$(this, R.id.et_input);
		et_input.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				// 这个应该保存一个搜索结果list的实例,进行中间传递
				sData = new ArrayList<TopicModel>();
				userInput = String.valueOf(s);
				if(userInput.length()>0){
					Iterator iter = topiclist.iterator();
					TopicModel m = null;
					while (iter.hasNext()) {
						m = (TopicModel) iter.next();
						String key = m.getMsgContent().trim();
						// A topic matches when its content, or the first letters of its content's
						// pinyin, contains the trimmed input. Case is ignored.
						if (key.toLowerCase().contains(
								userInput.trim().toLowerCase())
								|| PinyinUtil.getFirstSpell(key).toLowerCase()
										.contains(
												userInput.trim().toLowerCase())) {
							sData.add(m);
						}
					}
				}
				if(listItemAdapter!=null){
					listItemAdapter.notifyDataSetChanged();
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});
		navi.setTitle(getResources().getText(R.string.msg).toString());
	}
	private void onFresh() {
		XListView list = (XListView) getListView();
		list.stopRefresh();
		SimpleDateFormat df = new SimpleDateFormat("MM.dd HH:mm");
		list.setRefreshTime(df.format(new Date()));
	}

	private void onLoad() {
		XListView list = (XListView) getListView();
		list.stopLoadMore();
	}
	protected void onExcutedCommand(String commandId, HashMap rtnExtra) {
		if(commandId.equals("CMD_FETCH_REMOTE_DATA")){
			// Only a successful fetch reloads local data, but the refresh header is stopped either
			// way.
			if(rtnExtra.containsKey("succeed")&&(Boolean)rtnExtra.get("succeed")){
				refresh_local();
			}
			onFresh();
		}else if(commandId.equals("CMD_FETCH_LOCAL_DATA")){
			// With no data returned, the previous topiclist is kept.
			if(rtnExtra.containsKey("data") && rtnExtra.get("data")!=null)
			{
				topiclist = (ArrayList<TopicModel>)rtnExtra.get("data");
			}
			
	    	if((topiclist!=null && topiclist.size()>0))
			{
				if(listItemAdapter!=null){
					listItemAdapter.notifyDataSetChanged();
				}else{
					// The adapter is created on the first non-empty result. Later results only
					// notify it.
					listItemAdapter=new MyAdapter(this,(XListView)getListView());
					setListAdapter(listItemAdapter);
				}
				
			}
			else
			{
				setEmptyText("暂无数据");
			}
			// Always ends the load-more state, even when nothing was found.
			onLoad();
		}
	}
	
	public class ViewHolder {
		public View stick;
		public ImageView img;
		public TextView title;
		public TextView info;
		public TextView time;
		public BadgeView badge;
		public Integer position;
		public String nextPageTitle;
		
		/**
		 * Two holders are equal when their positions print the same. A holder without a position
		 * is never equal to anything.
		 */
		public boolean equals(Object o) {
			if ((position == null)||(o == null)) {
				return false;
			}
			String comparestr = String.valueOf(position);
			String comparetostr = o.toString();
			return comparestr.equals(comparetostr);
		}

		public String toString() {
			
			return position == null ? "" : String.valueOf(position);
		}
	}
	

	public class MyAdapter extends BaseAdapter {
		String msgcreater=null;
		private LayoutInflater mInflater;
		/** 保持上下文的内存引用 */
		private Context mContext;
	    private ImageLoader mImageLoader;
	    private static final String TAG = "MyAdapter";
	    private XListView list;
	    public MyAdapter(Context context,XListView xListView) {
		   
			mContext = context;
			list = xListView;
			mInflater = LayoutInflater.from(context);
			mImageLoader = ImageLoader.getInstance(context);
		}

	
		public int getCount() {
			// With search text present, only the matches are counted, so no matches shows an empty
			// list.
			return et_input.getText().length()>0?sData.size():topiclist.size();
		}

		
		public Object getItem(int position) {
			return null;
		}

		
		public long getItemId(int position) {
			return position;
		}
		
		public View getView(final int position, View convertView, ViewGroup parent) {
			TopicModel t =null;
			if(sData.size()>0){
				t=sData.get(position);
			}else{
				if(topiclist.size()>0){
					t = topiclist.get(position);
				}
			}
			if(t!=null){
				ViewHolder holder;
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = mInflater.inflate(R.layout.msg_list_item, null);
					holder.position = position;
					holder.img = (ImageView) ViewUtil.$(convertView, R.id.img);
					holder.title = (TextView) ViewUtil.$(convertView, R.id.title);
					holder.info = (TextView) ViewUtil.$(convertView, R.id.info);
					holder.time = (TextView) ViewUtil.$(convertView, R.id.time);
					holder.stick = ViewUtil.$(convertView, R.id.invisible_for_badge_view);
					holder.badge = new BadgeView(mContext, holder.stick);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
					// Recycled rows take the new position.
					holder.position = position;
				}
				// Reset to the default head first, so a recycled row never keeps the previous
				// topic's image while the new one loads.
				holder.img.setImageDrawable(getResources().getDrawable(R.drawable.nohead));
				final String logoimg = t.getLogoImg();
				holder.img.setVisibility(View.VISIBLE);
				if (!StringUtil.isBlank(logoimg)) {
					// 头像获取
					String tempfilename = t
							.getName();
					

					// The cached file is named after the topic name plus ".jpg".
					String filepath = Constants.getCachePath(MsgListActivity.this)
							+ tempfilename + ".jpg";
					mImageLoader.displayImage(t.getLogoImg(),
							holder.img, false,position, filepath,
						new ImageLoader.OnImageLoadListener() {

							 
							public void onError(Integer t) {

							}

							 
							public void onImageLoad(View view, Integer t,String path,
									Bitmap bitmap) {
								// 得到本次异步加图像的目标对象
								if (view != null) {
									ImageView h = (ImageView) view;
									// 加载成功则显示图像，否则加载默认图像
									if (bitmap != null){
										h.setImageBitmap(bitmap);
									}else {
										h.setImageDrawable(getResources().getDrawable( R.drawable.nohead));
									}
									
								} 
							}
						});
				} else {
					holder.img.setImageDrawable(getResources().getDrawable( R.drawable.nohead));
				}

				String tTitle = t.getMsgContent();
				// Strips leading whitespace and line breaks so the title starts with text.
				tTitle = tTitle.replaceFirst("^[\\s\\r\\n]*","");
				// Topic type sets the label prefix. Types 5 and 9 share the same homework label,
				// and unknown types get no prefix.
				if(t.getType()==TopicEntity.TYPE_DIANPING){
					holder.title.setText("[点评]"+tTitle);
				}else if(t.getType()==TopicEntity.TYPE_ZUOYE){
					holder.title.setText("[作业]"+tTitle);
				}else if(t.getType()==TopicEntity.TYPE_VOTE){
					holder.title.setText("[投票]"+tTitle);
				}else if(t.getType()==TopicEntity.TYPE_ACTIVITY){
					holder.title.setText("[活动]"+tTitle);
				}else if(t.getType()==TopicEntity.TYPE_CHENGJI){
					holder.title.setText("[成绩]"+tTitle);
				}else if(t.getType()==TopicEntity.TYPE_ZUOYEZTE){
					holder.title.setText("[作业]"+tTitle);
				}else {
					holder.title.setText(tTitle);
				}
				holder.info.setText(t.getReContent());
				holder.time.setText(t.getInsertTime());
				
				String unreadcount = t.getUnreadMsgs();
				// The badge is shown for any count other than null or "0".
				if (unreadcount != null&&!"0".equals(unreadcount)) {
					holder.badge.setText(String.valueOf(unreadcount));
					holder.badge.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
					holder.badge.setTextSize(10);
					holder.badge.show();
				} else {
					holder.badge.hide();
				}
				
			}

			return convertView;
		}
		
	}
	
}
