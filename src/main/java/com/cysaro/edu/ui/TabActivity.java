package com.cysaro.edu.ui;

import android.app.ActivityGroup;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.readystatesoftware.viewbadger.BadgeView;
import com.cysaro.R;
import com.cysaro.edu.app.EduApplication;
import com.cysaro.edu.dao.ConstantsDAO;
import com.cysaro.edu.dao.DBDao;
import com.cysaro.edu.model.TopicEntity;
import com.cysaro.util.ExitAppDialog;
import com.cysaro.util.StringUtil;
import com.cysaro.util.ViewUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TabActivity extends ActivityGroup {
	private TabHost mTabHost;
	List<TopicEntity> topicList = new ArrayList<TopicEntity>();

	public List imageList = new ArrayList();
	ImageView image = null;
	public Map<Integer, String> weidushuMap = new HashMap<Integer, String>();
	Map<Integer, BadgeView> badgeMap = new HashMap<Integer, BadgeView>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		DBDao.initDB(this, ConstantsDAO.getCurrentUser(this));
		setContentView(R.layout.tablayout);

		mTabHost = ViewUtil.$(this, android.R.id.tabhost);
		mTabHost.setup(this.getLocalActivityManager());

		XmlResourceParser xrp = getResources().getXml(R.xml.menu);// 读取xml
		List<HashMap<String, Object>> menuList = null;// 角色列表
		HashMap<String, Object> menuMap = null;// 单个角色的菜单
		HashMap<String, String> item = null;// 每个角色item
		try {
			int event = xrp.getEventType();
			while (event != XmlResourceParser.END_DOCUMENT) {

				String tagname = xrp.getName();
				switch (event) {
				case XmlResourceParser.START_DOCUMENT:
					break;
				case XmlResourceParser.START_TAG:
					if ("menus".equals(tagname)) {

						menuList = new ArrayList<HashMap<String, Object>>();

					} else if ("menu".equals(tagname))// 如果xml里面存在menu元素，则表示一个user的菜单开始
					{

						menuMap = new HashMap<String, Object>();

						menuMap.put("role", xrp.getAttributeValue(0));
						menuMap.put("rolecode", xrp.getAttributeValue(1));
						menuMap.put("item", new ArrayList());
					} else if ("item".equals(tagname))// 如果xml里面存在item元素，则表示option的内容开始，以后所有的spec，title等，都是这个option的属性
					{
						item = new HashMap<String, String>();
					} else if ("spec".equals(tagname)) {
						item.put("spec", xrp.nextText());
					} else if ("title".equals(tagname)) {
						item.put("title", xrp.nextText());
					} else if ("icon".equals(tagname)) {
						item.put("icon", xrp.nextText());

					} else if ("picon".equals(tagname)) {
						item.put("picon", xrp.nextText());
					}else if ("intent".equals(tagname)) {
						item.put("intent", xrp.nextText());
					}
					break;
				case XmlResourceParser.END_TAG:

					String name = tagname;
					if (name.equals("item")) {

						((ArrayList) menuMap.get("item")).add(item);
						item = null;
					}
					if (name.equals("menu")) {

						menuList.add(menuMap);
						menuMap = null;
					}

					break;
					
				}

				event = xrp.next();

			}
		}
		catch (Exception e) {
			System.out.println(e);
			e.printStackTrace();
		}
			
		int i = 0, j = menuList.size();
		for (; i < j; i++) 
		{
			if (menuList.get(i).get("rolecode").equals(ConstantsDAO.getCurrentUserRole(this))) 
			{
//				使用menumap.get("item")来获得当前角色的具体权限或属性设置
				disMenuMap = (ArrayList<HashMap<String,String>>)menuList.get(i).get("item");
				break;
			}
		}
		i = 0;
		j = disMenuMap.size();
		for (; i < j; i++) 
		{
			try {
				Intent dis; 
				if(ConstantsDAO.getCurrentUserRole(this).equals("010")&&disMenuMap.get(i).get("spec").equals("evaluate")){
					//家长角色绑定多个孩子 增加一个入口判断
					String children=ConstantsDAO.getChildren(this);
					String[] childrenArr=children.split(";");
					if(childrenArr.length==1){
						dis = new Intent(this,EvaluateBadgeForParentActivity.class);
						String[] s=children.split(",");
						dis.putExtra("cusername", s[0]);
						dis.putExtra("ctruename", s[1]);
						dis.putExtra("logoimg", s[2]);
						dis.putExtra("isback", false);

					}else{
						dis = new Intent(this,EvaluateChildActivity.class);
					}
				}else{
					 dis = new Intent(this,Class.forName(disMenuMap.get(i).get("intent")));
				}
				View tab_item_view = LayoutInflater.from(this).inflate(R.layout.tab_item_view, null);
				TextView text = ViewUtil.$(tab_item_view, R.id.textview);
				text.setText(disMenuMap.get(i).get("title"));
				ImageView image = ViewUtil.$(tab_item_view, R.id.imageview);			
				image.setImageDrawable(this.getResources().getDrawable(this.getResources().getIdentifier(this.getPackageName()+':'+disMenuMap.get(i).get("icon"), null, null)));
				
		        mTabHost.addTab(mTabHost.newTabSpec(disMenuMap.get(i).get("spec")).setIndicator(tab_item_view).setContent(dis));
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
				tabChange(tabId);
			}
		});
		tabChange(disMenuMap.get(0).get("spec"));
	}
	ArrayList<HashMap<String, String>> disMenuMap;
//	记住这里tabId 是spec的指定id
	public void tabChange(String tabId)
	{
		for (int i = 0; i < mTabHost.getTabWidget().getChildCount(); i++) 
		{
			View view = mTabHost.getTabWidget().getChildAt(i);
			RelativeLayout reView = (RelativeLayout)view;
			ImageView imageview = (ImageView) reView.findViewById(R.id.imageview);
			imageview.setImageDrawable(this.getResources().getDrawable(this.getResources().getIdentifier(this.getPackageName()+':'+disMenuMap.get(i).get("icon"), null, null)));
//			如果集合中存储着对应的button未读数信息
			if(!StringUtil.isBlank(weidushuMap.get(i)))
			{
				disWeidushu(i, weidushuMap.get(i));
			}	
			if( disMenuMap.get(i).get("spec").equals(tabId))
			{
					imageview.setImageDrawable(this.getResources().getDrawable(this.getResources().getIdentifier(this.getPackageName()+':'+disMenuMap.get(i).get("picon"), null, null)));
			}
		}
	}
	private void disWeidushu(int index,String weiducount)
	{
		View view = mTabHost.getTabWidget().getChildAt(index);
		RelativeLayout reView = (RelativeLayout)view;
		View v = reView.findViewById(R.id.invisible_for_badge_view);
		BadgeView badge = badgeMap.containsKey(index) ? badgeMap.get(index) : new BadgeView(this, v);
		badgeMap.put(index, badge);
		badge.setText(weiducount);
		badge.show();
	}
	public void setWeidushu(int index,String weidushu)
	{
		weidushuMap.put(index, weidushu);
		for (int i = 0; i < mTabHost.getTabWidget().getChildCount(); i++) 
		{
			if(!StringUtil.isBlank(weidushuMap.get(i)))
			{
				disWeidushu(i, weidushuMap.get(i));
			}	
			else if(badgeMap.containsKey(i))
				badgeMap.get(i).hide();
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean ret = false;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if(event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
				dialog();
			}
			ret = true;
		} else {
			ret = super.dispatchKeyEvent(event);
		}
		
		return ret;
	}

	private ExitAppDialog dialog;
	protected void dialog() {
		dialog = new ExitAppDialog(this, R.style.MyDialog);
		dialog.setDialog(R.layout.exit_layout);
		dialog.showDialog();
		dialog.ok.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				dialog.Closedialog();
				EduApplication app = (EduApplication) getApplication();
				app.closAllActivity();
			}
		});
		
		dialog.cancel.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				dialog.Closedialog();
			}
		});
		
	}
}
