/*
 * Shows one homework topic, looked up by the "topicId" extra through TopicDAO, with its title,
 * time, reply text and sender avatar. Each onResume computes the class completion share from the
 * topic's content object, redraws the dial, and enables the reminder button while the share is
 * below 1. The reminder screen's result is passed back to the caller when it returns text, and the
 * screen closes on cancel.
 */
package com.cysaro.edu.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysaro.R;
import com.cysaro.edu.app.Constants;
import com.cysaro.edu.dao.TopicDAO;
import com.cysaro.edu.model.TopicEntity;
import com.cysaro.edu.model.TopicZuoYeExtraEntity;
import com.cysaro.imageloader.ImageLoader;
import com.cysaro.util.StringUtil;
import com.cysaro.util.ViewUtil;
import com.cysaro.view.JigelvBiaopanView;
import com.cysaro.view.UINavigationView;

import java.math.BigDecimal;
import java.util.HashMap;

/**
 * 作业查看，老师催作业页面
 */
public class HomeWorkDetail4teacherActivity extends BaseActivity {
	/**
	 * Loaded once in onCreate. onResume reads its content object each time, so a null result from
	 * the DAO would fail on first display.
	 */
	private TopicEntity topic;
	private String tm;
	private View bt_cancel;
	private View bt_cuijiaozy;
	private Context ctx;
	/**
	 * Request code that tells onActivityResult the result came from CuiZuoYeActivity.
	 */
	private final int CUIZUOYE = 201;//催作业
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.homework_detail4teacher);
		// 选中的topicmid  （举个栗子：点击家庭作业消息，就等于传了 此条 作业的 topicmid）
		tm=this.getIntent().getExtras().getString("topicId");
		//查询内容。
		topic= TopicDAO.getTopic(tm);
		
		//返回按钮
		bt_cancel = ViewUtil.$(this, R.id.bt_cancel);
		bt_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		/**********begin nav标题*************/
		UINavigationView navi = (UINavigationView) ViewUtil.$(this, R.id.uinavigationView);
		navi.getBtn_left().setVisibility(View.VISIBLE);
		navi.getBtn_right().setVisibility(View.GONE);
	    // The topic content is used both as the navigation title and as the message title below.
	    navi.setTitle(topic.content);
		/**********end nav标题*************/
	      
	  
		//得到日期
		   TextView time = (TextView) ViewUtil.$(this, R.id.time);
		   // The last date is shown in the form produced by StringUtil.friendlyTime.
		   time.setText(StringUtil.friendlyTime(topic.lastdate));
		   
			TextView msgtitle = (TextView) ViewUtil.$(this, R.id.msgtitle);
			msgtitle.setText(topic.content);
			
			TextView info = (TextView) ViewUtil.$(this, R.id.info);
			info.setText(topic.rebackContent);
		   
		   //头像
		    ImageView img = (ImageView) ViewUtil.$(this, R.id.img);
		    String imgurl = topic.logoImg;
		    String tempfilename = topic.fromWho;
		    // The avatar is cached in a file named after the sender.
		    String filepath = Constants.getCachePath(this)+tempfilename+".jpg";
		    ImageLoader imageLoader = ImageLoader.getInstance(this);
		    imageLoader.displayImage(imgurl, img, false, null, filepath, new ImageLoader.OnImageLoadListener() {
				@Override
				public void onImageLoad(View v,Integer t,String uri,Bitmap b){
					if(v!=null){
						ImageView h = (ImageView)v;
						// A missing bitmap falls back to the nohead drawable.
						if( b!=null ) h.setImageBitmap(b);
						else h.setImageDrawable(getResources().getDrawable(R.drawable.nohead));
					}
				}
				@Override
				public void onError(Integer t) {
				} 
			});
		
	}
	 
	@Override
	protected void onResume() {
		super.onResume();
		// The content object must be a TopicZuoYeExtraEntity; its comments and counts values drive
		// the dial.
		TopicZuoYeExtraEntity e = (TopicZuoYeExtraEntity) topic.getContentObject();
		// Share of the class that has finished: 18 of 40 gives 0.45.
		// A class of 0 counts as 1, as the server counts it, so the share is 0 and not NaN.
		Float jgl = (Float.valueOf(e.comments) / Math.max(1f, Float.valueOf(e.counts)));//计算全班完成比例
		
		// For example, 2 of 3 gives 0.6667, which rounds to 0.67, so the dial receives 67.
		float rounded = new BigDecimal(jgl).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();//四舍五入
		
		LinearLayout ll_imgdis  = (LinearLayout)ViewUtil.$(HomeWorkDetail4teacherActivity.this,R.id.ll_imagedis);
		ll_imgdis.removeAllViews();//再次显示时换掉上次的表盘
		JigelvBiaopanView jglv = new JigelvBiaopanView(HomeWorkDetail4teacherActivity.this,(rounded*100));
		ll_imgdis.addView(jglv);
	    
	    
	    // The button is looked up on each resume because the listener choice depends on the share
	    // just computed.
	    bt_cuijiaozy = ViewUtil.$(this, R.id.bt_cuijiaozy);
	    ctx=this;
	    if(jgl<1){//未全部完成时，催作业按钮可用
	    	bt_cuijiaozy.setOnClickListener(new View.OnClickListener() {
		  		
		  		@Override
		  		public void onClick(View v) {
		  			Intent cuizuoye=new Intent(ctx,CuiZuoYeActivity.class);
		  			// The flag "Y", the topic id and the topic text tell the reminder screen which
		  			// homework it is for.
		  			cuizuoye.putExtra("discuizuoye","Y");
		  			cuizuoye.putExtra("topicId", tm);
		  			cuizuoye.putExtra("topiccontent", topic.content);
		  			startActivityForResult(cuizuoye, CUIZUOYE);
		  		}
		  	}); 
	    } else{
	    	// When the share is 1 the button stays on screen but cannot be clicked.
	    	bt_cuijiaozy.setClickable(false);
	    }
	   

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK reply that carries "t" is forwarded to the caller; an OK reply without
		// it leaves this screen open.
		if(requestCode== CUIZUOYE && resultCode == RESULT_OK && data!=null){
			String tcontent = data.getExtras().getString("t");
			if(tcontent!=null){
				Intent i = new Intent(this,MainChatActivity.class);
				i.putExtra("t", tcontent);
				setResult(RESULT_OK, i);
				finish();
			}
		}else if(requestCode==CUIZUOYE&&resultCode==RESULT_CANCELED ){
			finish();
		}
	}
	
	/**
	 * No asynchronous commands are sent from this screen, so there is nothing to handle.
	 */
	@Override
	protected void onExcutedCommand(String commandId, HashMap rtnExtra) {

	}

}
