/*
 * Shows a grading sheet for the children in the "data" list passed in the intent, one row per
 * entry with name, avatar and three grade buttons worth 100, 70 and 40. A stored grade preselects
 * its button. A tap highlights the chosen button, writes the grade into that row's map and sends a
 * copy of the map as the "PINGFEN" command. When the reply reports success, the grade and child id
 * go back to the caller as RESULT_OK and the screen closes.
 */
package com.cysaro.edu.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysaro.R;
import com.cysaro.edu.app.Constants;
import com.cysaro.imageloader.ImageLoader;
import com.cysaro.util.ViewUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

//我是家长，家长布置作业后，我的评价页面
public class HomeWorkDetail4jiazhangActivity extends BaseActivity{

	/**
	 * Each map is read for the keys truename, fen, cusername and logoimg.
	 */
	private ArrayList<Map> data;
	private LinearLayout ll_dafen;
	private LinearLayout ll_alert;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 	
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.zipingzuoye);
		ll_dafen = (LinearLayout)ViewUtil.$(this, R.id.ll_dafen);
		ll_alert = (LinearLayout)ViewUtil.$(this, R.id.ll_alert);
		
		Intent it = this.getIntent();
		data = (ArrayList) it.getExtras().getSerializable("data");
		// The "df" flag picks which of the two panels is visible; rows are added to ll_dafen in
		// either case.
		Boolean df = it.getExtras().getBoolean("df");
		if(df){
			ll_dafen.setVisibility(View.VISIBLE);
			ll_alert.setVisibility(View.GONE);
		}else{
			ll_alert.setVisibility(View.VISIBLE);
			ll_dafen.setVisibility(View.GONE);
		}
		
		LayoutInflater inflater = LayoutInflater.from(this);
		for(int i=0;i<data.size();i++){
			View convertView = inflater.inflate(R.layout.zipingzuoye_item, null);
			
			TextView truename = (TextView) ViewUtil.$(convertView,R.id.name);
			truename.setText(data.get(i).get("truename").toString());
			
			Button you = (Button) ViewUtil.$(convertView, R.id.bt_you);
			Button liang = (Button) ViewUtil.$(convertView, R.id.bt_liang);
			Button cha = (Button) ViewUtil.$(convertView, R.id.bt_cha);
			
			// All three buttons share the row's own map, so a tap updates the same map object held
			// in data.
			you.setTag(data.get(i));
			liang.setTag(data.get(i));
			cha.setTag(data.get(i));
			
			you.setOnClickListener(new PingjiaClickListener());
			liang.setOnClickListener(new PingjiaClickListener());
			cha.setOnClickListener(new PingjiaClickListener());
			
			
			if(data.get(i).get("fen")!=null){
				// On entry a stored grade must be a Double; only 100, 70 and 40 select a button,
				// and any other value leaves all three plain.
				int fen = ((Double)data.get(i).get("fen")).intValue();
				if(fen==100){
					you.setBackgroundResource(R.drawable.you_button_select);
				}else if(fen==70){
					liang.setBackgroundResource(R.drawable.liang_button_select);
				}else if(fen==40){
					cha.setBackgroundResource(R.drawable.cha_button_select);
				}
			}
			
			ImageView img = (ImageView)ViewUtil.$(convertView, R.id.img) ;
			ImageLoader mImageLoader = ImageLoader.getInstance(this);
			// The avatar is cached in a file named after the child's cusername.
			String filepath = Constants.getCachePath(this)+data.get(i).get("cusername")+".jpg";
			if(data.get(i).get("logoimg")!=null){
				mImageLoader.displayImage(data.get(i).get("logoimg").toString(), img, false, 0, filepath, new ImageLoader.OnImageLoadListener() {
					@Override
					public void onImageLoad(View v,Integer t,String uri,Bitmap b){
						if(v!=null){
							ImageView h = (ImageView)v;
							if( b!=null ) h.setImageBitmap(b);
							 }
						}
					@Override
					public void onError(Integer t) {
					}
				});
			}
			
			
			// A one-pixel grey divider is placed before every row except the first.
			if(i>0){
				View linev = new View(this);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,1);
				linev.setLayoutParams(lp);
				linev.setBackgroundColor(getResources().getColor(R.color.bordergrey));
				ll_dafen.addView(linev);
			}
			ll_dafen.addView(convertView);
		}
	}

	@Override
	protected void onExcutedCommand(String commandId, HashMap rtnExtra) {
		// Both the "succeed" flag and the "s" flag must be true; otherwise the screen stays open.
		if ("PINGFEN".equals(commandId)) {
			if (rtnExtra.containsKey("succeed")
					&& (Boolean)rtnExtra.get("succeed")
					&& rtnExtra.containsKey("s")
					&& (Boolean) rtnExtra.get("s")) {
				Intent data = new Intent(this,MainChatActivity.class);
				// The grade and child id are returned as strings from the reply map.
				data.putExtra("fen", (String)rtnExtra.get("fen"));
				data.putExtra("cusername", (String)rtnExtra.get("cusername"));
				setResult(RESULT_OK, data);
				finish();
			}
		}
	}
	
	
	class PingjiaClickListener implements  View.OnClickListener{

		@Override
		public void onClick(View v) {
			// The tag is the row's map, so the grade written below stays with that child's entry.
			HashMap tag = (HashMap) v.getTag();
			// 同一行只留一个选中：先把这一行的三个按钮还原
			View row = (View) v.getParent();
			row.findViewById(R.id.bt_you).setBackgroundResource(android.R.drawable.btn_default);
			row.findViewById(R.id.bt_liang).setBackgroundResource(android.R.drawable.btn_default);
			row.findViewById(R.id.bt_cha).setBackgroundResource(android.R.drawable.btn_default);
			if(v.getId()== R.id.bt_you){
				tag.put("fen", "100");
				// The button is highlighted before the server replies, after the row's buttons are
				// set back to plain.
				v.setBackgroundResource(R.drawable.you_button_select);
			}else if(v.getId()==R.id.bt_liang){
				tag.put("fen", "70");
				v.setBackgroundResource(R.drawable.liang_button_select);
			}else if(v.getId()==R.id.bt_cha){
				tag.put("fen", "40");
				v.setBackgroundResource(R.drawable.cha_button_select);
			}
			HashMap<String, Object> params = new HashMap<String, Object>();
			// The command gets its own map holding the row's current entries, including the new
			// grade.
			params.putAll(tag);
			HomeWorkDetail4jiazhangActivity.this.doAsyncCommnad("PINGFEN",params);
		}
		
	}

}
