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
import com.cysaro.imageloader.ImageLoader;
import com.cysaro.util.CustomProgressDialog;
import com.cysaro.util.FenBianLvUtil;
import com.cysaro.util.PinyinUtil;
import com.cysaro.util.StringUtil;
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
 * 作业列表界面
 */
public class ZuoyeListActivity extends BaseListActivity {
	private int pageindex=1;
	private int perpagesize=20;
	private XListView list;

	private List<TopicModel> topiclist = new ArrayList<TopicModel>();
	private MyAdapter listItemAdapter;
	private CustomProgressDialog progressDialog = null;
	public BadgeView badge;

	private ClearEditText et_input; 
	private String userInput;//用户输入的
	private List<TopicModel> sData = new ArrayList<TopicModel>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.msg_list);
		
		//注册相关页面推送过来的通知
		this.regisistBroadcast("RECIEVED_NEW_MSG");
		this.regisistBroadcast("RECIEVED_NEW_REPLY");
		
		//获得屏幕尺寸并设置每一页要显示的条目数量
		//f(屏幕dp高度 / 每个条目dp高度) * n页
		DisplayMetrics metric = FenBianLvUtil.getPingmuSize(this);
		int height = metric.heightPixels;
		perpagesize = FenBianLvUtil.px2dip(this, height)/50*2;	
	

		//初始化listview控件
		initListView();			
		
		refresh_local();
	}

	@Override
	protected void onRecieveBroadCast(String command, HashMap result) {		
		super.onRecieveBroadCast(command, result);
		refresh();
	}
	
	@Override 
	protected void onResume(){
		super.onResume();
		refresh();
	}
	private void refresh(){
		if(Constants.IS_DEBUG_MODE){//debug
			showToast("DEBUG:开始请求服务器");
		}
		doAsyncCommnad("CMD_FETCH_REMOTE_DATA",null);		
	}

	private void refresh_local(){
		
			HashMap<String,Object> localPageMap=new HashMap<String,Object>();
			localPageMap.put("pageno", pageindex);
			localPageMap.put("perpagesize", perpagesize);
			doAsyncCommnad("CMD_FETCH_LOCAL_DATA", localPageMap);			
	}
	
	private void initListView(){
		list = (XListView) getListView();
		
		list.setPullLoadEnable(true);
		list.setPullRefreshEnable(true);
		

		getListView().setItemsCanFocus(false);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> arg0, View arg1,int position, long arg3) {
				//位置减一是因为列表带有下拉刷新的头部
				TopicModel tm = topiclist.get(position-1);
				
				if(sData.size()>0){
					tm = sData.get(position-1);
					}
					//修改此专题的unreadCount=0
					tm.setUnreadMsgs("0");
					listItemAdapter.notifyDataSetChanged();
				
			String topicId= tm.getId(); 
			tm.getLock();
			
				Intent i = new Intent(ZuoyeListActivity.this,
							MainChatActivity.class);
				Bundle mBundle = new Bundle();
				mBundle.putString("topicId", topicId);  //压入数据
				i.putExtras(mBundle);
				ZuoyeListActivity.this.startActivity(i);		
			}
		});
		list.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {//下拉刷新
				refresh();			
			}
			@Override
			public void onLoadMore() {//加载更多
				pageindex++;
				refresh_local();
			}			
		});
		
		UINavigationView navi = (UINavigationView)findViewById(R.id.uinavigationView);
		navi.getBtn_left().setVisibility(View.INVISIBLE);
		navi.getTv_title().setText("作业");
		
		//角色判断,老师显示加号,家长不显示右侧按钮
		String role = ConstantsDAO.getCurrentUserRole(this);
		if(role.equals(ContactEntity.ROLE_TEACHER)){
			navi.setBtnRightBacground(R.drawable.addsymbol);
			navi.getBtn_right().setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					Intent i = new Intent(ZuoyeListActivity.this,HomeWorkContactActivity.class);
					ZuoyeListActivity.this.startActivity(i);					
				}				
			});
		}else if(role.equals(ContactEntity.ROLE_PARENT)){
			navi.getBtn_right().setVisibility(View.GONE);
		}
		
		et_input = (ClearEditText)findViewById(R.id.et_input);
		//为et_input添加输入框内容变化监听事件
		et_input.addTextChangedListener(new TextWatcher(){
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			sData = new ArrayList<TopicModel>();
			userInput = String.valueOf(s);
            if(userInput.length() > 0){
                //如果获取到的用户输入不为空
                Iterator<TopicModel> iter = topiclist.iterator();
                while (iter.hasNext()) {
                    TopicModel m = iter.next();
                    String key = m.getMsgContent().trim();
                    //如果该条数据内容中包含用户输入，或者该条数据的拼音简写中包含用户输入
                    if (key.toLowerCase().contains(userInput.trim().toLowerCase()) || PinyinUtil.getFirstSpell(key).toLowerCase().contains(userInput.trim().toLowerCase())) {
                        sData.add(m);
                    }
                }
            }
            if(listItemAdapter != null){
            	listItemAdapter.notifyDataSetChanged();
            }
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
		}		
	});
		navi.setTitle(getResources().getText(R.string.zuoye).toString());
	}

	private void onFresh() {
    	XListView list = (XListView) getListView();
    	list.stopRefresh();
		SimpleDateFormat sdf = new SimpleDateFormat("MM.dd HH:mm");	    	
    	list.setRefreshTime(sdf.format(new Date()));		
	}
	
    private void onLoad() {
    	XListView list = (XListView) getListView();
    	list.stopLoadMore();        
    }	
	
	@Override
	protected void onExcutedCommand(String commandId, HashMap rtnExtra) {
		if(commandId.equals("CMD_FETCH_REMOTE_DATA") ){
			if(rtnExtra.containsKey("succeed")&&(Boolean)rtnExtra.get("succeed")){
				refresh_local();
			}
			onFresh();
		}else if(commandId.equals("CMD_FETCH_LOCAL_DATA")){
			//数据放入本地的临时私有变量			
			if(rtnExtra.containsKey("data")&&rtnExtra.get("data")!=null){
				topiclist = (ArrayList<TopicModel>)rtnExtra.get("data");
			}
			
			if(topiclist!=null&&topiclist.size()>0)
			{
				if(listItemAdapter!=null){
					listItemAdapter.notifyDataSetChanged();
				}else{
					listItemAdapter = new MyAdapter(this, (XListView)getListView());
					setListAdapter(listItemAdapter);
				}
			}else{
				if(listItemAdapter!=null){
					listItemAdapter.notifyDataSetChanged();
				}
				setEmptyText("暂无数据");
			}
			
			onLoad();
		}
	}


	public class MyAdapter extends BaseAdapter {
		private static final String TAG = "MyAdapter";
		private LayoutInflater mInflater;
		String msgcreater = null;
		private XListView list;
		private Context mContext;
		// 创建listview中的图片类
		private ImageLoader mImageLoader;

		public MyAdapter(Context context,XListView xListView) {
			this.mContext = context;
			this.list = xListView;
			this.mInflater = LayoutInflater.from(context);
			mImageLoader = ImageLoader.getInstance(context);
		}

		@Override
		public int getCount() {
			return et_input.getText().length()>0?sData.size():topiclist.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TopicModel t = null;
			
			if(sData.size()>0){
				t = sData.get(position);				
			}else if(topiclist.size()>0){
				t =  topiclist.get(position);
			}

			if(t==null) return convertView;
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();			
				convertView = mInflater.inflate(R.layout.msg_list_item, null);

				holder.position = position;
				
				holder.img = (ImageView) convertView.findViewById(R.id.img);

				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.info = (TextView) convertView.findViewById(R.id.info);
				holder.time = (TextView) convertView.findViewById(R.id.time);
				
				holder.stick = convertView.findViewById(R.id.invisible_for_badge_view);
				holder.badge = new BadgeView(mContext, holder.stick);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
				holder.position=position;
			}

			holder.img.setImageDrawable(getResources().getDrawable(R.drawable.nohead));
			//显示头像
			String logoimg=t.getLogoImg();
			holder.img.setVisibility(View.VISIBLE);
			if(!StringUtil.isBlank(logoimg)){
				String tempfilename = t.getName();
				// 头像在缓存目录中的保存路径
				String filepath = Constants.getCachePath(ZuoyeListActivity.this)+ tempfilename+".jpg";
				
				mImageLoader.displayImage(t.getLogoImg(), holder.img, false, position, filepath,new ImageLoader.OnImageLoadListener() {
				public void onImageLoad(View view,Integer t, String url, Bitmap bitmap) {
					if (view != null) {
						ImageView h = (ImageView) view;
						if(bitmap!=null)
							h.setImageBitmap(bitmap);
						else{
							h.setImageDrawable(getResources().getDrawable(R.drawable.nohead));
						}
					}
				}

				public void onError(Integer t) {
				}
				});		
			}else{
				holder.img.setImageDrawable(getResources().getDrawable(R.drawable.nohead));
			}		
			
			String tt =  t.getMsgContent();
			tt = "[作业]"+ tt;
			holder.title.setText(tt);
			holder.info.setText(t.getReContent());
			holder.time.setText(t.getInsertTime());
			
			String unreadcount = t.getUnreadMsgs();
			
			if(unreadcount!=null&&!"0".equals(unreadcount)){
				holder.badge.setText(String.valueOf(unreadcount));
				holder.badge.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
				holder.badge.setTextSize(10); 
				holder.badge.show();
			}else{
				holder.badge.hide();
			}

			return convertView;
		}

	}
	public class ViewHolder {
		public String nextPageTitle;
		public ImageView img;
		public TextView title;
		public TextView info;
		public TextView time;
		public Integer position;
		public View stick;
		public BadgeView badge;
		public boolean equals(Object o) {
			if (position != null && o != null) {
				String comparestr = String.valueOf(position);
				String comparetostr = o.toString();
				return comparestr.equals(comparetostr);
			} else {
				return false;
			}

		}

		public String toString() {
			return (position == null ? "" : String.valueOf(position));
		}
	}	
}
