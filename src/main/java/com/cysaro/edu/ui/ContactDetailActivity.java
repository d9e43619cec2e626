/*
 * Shows one contact's profile from the extras of the launching Intent and lets the user message or
 * call that contact. onCreate binds the views, reads the extras into fields, shows a loading view
 * and starts CMD_FETCH_REMOTE_PERSON_DETAIL through initdata. onExcutedCommand then fills the
 * role, gender, class, grade and unit texts, swaps the loading view for the profile block and
 * loads the avatar. The uid, title, telno, parentid, parentname and groupType fields are set once
 * in onCreate and read later by the button listeners and the fetch. When the uid matches the
 * current user, the settings block replaces the message and call buttons.
 */
package com.cysaro.edu.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cysaro.R;
import com.cysaro.edu.app.Constants;
import com.cysaro.edu.dao.ConstantsDAO;
import com.cysaro.imageloader.ImageLoader;
import com.cysaro.util.CustomDialog;
import com.cysaro.util.StringUtil;
import com.cysaro.util.ViewUtil;
import com.cysaro.view.UINavigationView;

import java.util.HashMap;
import java.util.Map;

public class ContactDetailActivity extends BaseActivity {
	
	
    private CheckBox cb_autologin;
    private LinearLayout ll_settings,ll_bottombtns;
    UINavigationView navi;
	private TextView tvName,tvGroup;
	private TextView school,classView,roleview,sexView;
	private View loadinginfo,personInfo,linearLayout1;
	
	/**
	 * These are filled from the Intent extras in onCreate, so the initial empty telno is always
	 * replaced before the phone row is decided.
	 */
	private String uid,telno="",title;
	private int usertype;
	private String parentid;
	private String parentname;
	
	/**
	 * The value "2" selects the parent-aware handling in both the message and the call buttons;
	 * any other value, or null, takes the plain path.
	 */
	private String groupType="";
	private Button mBtnTelephone,mBtnSendMsg;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.person_detail);
		
		tvName=(TextView)ViewUtil.$(ContactDetailActivity.this, R.id.tv_name);
		tvName.setTypeface(Typeface.DEFAULT_BOLD);
		tvName.setVisibility(View.VISIBLE);
		
		 tvGroup=(TextView)ViewUtil.$(ContactDetailActivity.this, R.id.tv_group);
		school=(TextView)ViewUtil.$(ContactDetailActivity.this,R.id.school);
		
		ll_bottombtns=(LinearLayout)ViewUtil.$(ContactDetailActivity.this,R.id.ll_bottombtns);
		ll_settings=(LinearLayout)ViewUtil.$(ContactDetailActivity.this, R.id.ll_settings);
		roleview=(TextView)ViewUtil.$(ContactDetailActivity.this,R.id.roleId);
		sexView=(TextView)ViewUtil.$(ContactDetailActivity.this,R.id.sexId);
		classView=(TextView)ViewUtil.$(ContactDetailActivity.this,R.id.classId);
		linearLayout1=ViewUtil.$(ContactDetailActivity.this,R.id.linearLayout1);
		linearLayout1=ViewUtil.$(ContactDetailActivity.this,R.id.linearLayout2);
		cb_autologin=(CheckBox)ViewUtil.$(ContactDetailActivity.this, R.id.cb_autologin);
		// The checkbox starts from the stored auto-login flag, and each toggle writes the new
		// state back through ConstantsDAO.setAutologin, so no separate save step is needed.
		cb_autologin.setChecked(ConstantsDAO.isAutoLogin(ContactDetailActivity.this));
		cb_autologin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				ConstantsDAO.setAutologin(ContactDetailActivity.this, isChecked);
			}
		});
		navi=(UINavigationView)ViewUtil.$(ContactDetailActivity.this,R.id.uinavigationView);
		navi.getBtn_left().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		navi.getBtn_right().setVisibility(View.INVISIBLE);
		navi.setTitle("个人资料");
		 Bundle extras = getIntent().getExtras();
		 uid = extras.getString("uid");
		groupType = extras.getString("groupType");
		  usertype = extras.getInt("usertype");
		  telno=extras.getString("telno");
		parentid=extras.getString("parentid");
		 parentname=extras.getString("parentname");
	     title=extras.getString("title");
		
		loadinginfo=ViewUtil.$(ContactDetailActivity.this, R.id.loadinginfo);
		personInfo=ViewUtil.$(ContactDetailActivity.this, R.id.personRelative);
		
		 // The loading view stays up and the profile block stays hidden until the fetch result is
		 // handled in onExcutedCommand.
		 loadinginfo.setVisibility(View.VISIBLE);
		 personInfo.setVisibility(View.GONE);
		 
		 ImageView head = (ImageView)ViewUtil.$(ContactDetailActivity.this, R.id.head);
		
		 head.setBackgroundResource(R.drawable.nohead);
		 
		 tvName.setText(title);
		 
		 ll_settings.setVisibility(View.GONE);
		 ll_bottombtns.setVisibility(View.VISIBLE);
		 
		 // The match ignores case; on one's own profile the settings block with the auto-login
		 // checkbox is shown and the message and call buttons are hidden.
		 if(uid.equalsIgnoreCase(ConstantsDAO.getCurrentUser(ContactDetailActivity.this))){
			 ll_settings.setVisibility(View.VISIBLE);
			 ll_bottombtns.setVisibility(View.GONE);
		 }
		  mBtnSendMsg=(Button)ViewUtil.$(ContactDetailActivity.this,R.id.button1);
		  mBtnSendMsg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent smsgIntent=new Intent(ContactDetailActivity.this,StartMsgActivity.class);
				smsgIntent.putExtra("uids", uid);
				smsgIntent.putExtra("usertype", usertype);
				
				// Recipient entries use the form name#1id, and the p-variants add the parent as a
				// second comma-separated entry; for example title "T", uid "u1", parentname "P"
				// and parentid "p9" give "T#1u1,T的P#1p9" and "u1,p9".
				smsgIntent.putExtra("usernames", title+"#1"+uid);
				smsgIntent.putExtra("pusernames",title+"#1"+uid+","+title+"的"+parentname+"#1"+parentid);
				smsgIntent.putExtra("puids", uid+","+parentid);
				// isstudent is true only when groupType is "2" and parentid is not blank; every
				// other case sends false.
				if(groupType!=null&&"2".equals(groupType)){
					if(!StringUtil.isBlank(parentid)){
						smsgIntent.putExtra("isstudent", true);
					}else{
						smsgIntent.putExtra("isstudent", false);
					}
				}else{
					smsgIntent.putExtra("isstudent", false);
				}
				startActivity(smsgIntent);
			}
		});
		 
		  mBtnTelephone=(Button)ViewUtil.$(ContactDetailActivity.this,R.id.telephoneMe);
		  
		  // With no phone number the phone row is hidden and mBtnTelephone gets no click listener.
		  if(StringUtil.isBlank(telno)){
			  linearLayout1.setVisibility(View.GONE);
		  }else{
			  linearLayout1.setVisibility(View.VISIBLE);
			  // For groupType "2" a tap does not dial at once: it opens a dialog showing the name
			  // with the parent name, and only tapping that text places the call.
			  if(groupType!=null&&"2".equals(groupType)){
				  mBtnTelephone.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						 TextView tv=new TextView(ContactDetailActivity.this);
						 tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.telephone111, 0, 0, 0);
						 tv.setText(title+" ("+parentname+")");
						 tv.setBackgroundResource(R.drawable.rounded_edittext);
						 tv.setTextSize(15);
						 tv.setGravity(Gravity.CENTER|Gravity.CENTER_VERTICAL);
						 tv.setPadding(20, 10, 20, 10);
						 CustomDialog cdialog=CustomDialog.createDialog(ContactDetailActivity.this, tv);
						 
						    // The dialog is resized after creation, so a 1080 px wide display
						    // gives a dialog 864 px wide.
						    WindowManager m = getWindowManager();
						    Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
						    WindowManager.LayoutParams p = cdialog.getWindow().getAttributes();  //获取对话框当前的参数值
						    p.width = (int) (d.getWidth() * 0.8);    //宽度设置为屏幕的0.8
						    cdialog.getWindow().setAttributes(p);     //设置生效
						    cdialog.show();
						  
						
						 // The number and the dialog travel in the text view's tag map, so the
						 // inner listener can dial and then dismiss the dialog that contains the
						 // view.
						 Map<String, Object> datamap=new HashMap<String, Object>();
						 datamap.put("tel", telno);
						 datamap.put("dialog", cdialog);
						 tv.setTag(datamap);
						 tv.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// ACTION_CALL dials directly rather than opening the dialer, which
								// on Android needs the CALL_PHONE permission.
								Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse( "tel:"+((Map<String, Object>)v.getTag()).get("tel")));  
							    startActivity(intent);  
							    ((CustomDialog)((Map<String, Object>)v.getTag()).get("dialog")).dismiss();
								
							}
						});
						 
					}
				});
				 
			  }else{
				  mBtnTelephone.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						 Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse( "tel:"+telno));  
						    startActivity(intent);  
					}
				});
			  }
			 
		  }
		initdata();
		
	}
	
	/**
	 * uid and groupType are the request parameters; the reply is handled in onExcutedCommand under
	 * the same command id.
	 */
	private void initdata(){
		HashMap<String, Object> params=new HashMap<String, Object>();
		params.put("uid", uid);
		params.put("groupType", groupType);
		this.doAsyncCommnad("CMD_FETCH_REMOTE_PERSON_DETAIL", params);
	}
	
	@Override
	protected void onExcutedCommand(String commandId, HashMap rtnExtra) {
		// The progress dialog is closed for every command before the id is checked.
		closeProgressDialog() ;
	
		// A status above zero counts as success and closes the screen; otherwise the returned msg
		// is shown when present, or a generic failure text.
		if(commandId.equals("CMD_SEND_VIDEOMSG")){
			if(rtnExtra.containsKey("status")&&(Integer)rtnExtra.get("status")>0){
				Toast.makeText(ContactDetailActivity.this, "发表成功", Toast.LENGTH_SHORT).show();
				finish();
			}else{
				if(rtnExtra.containsKey("msg")){
					Toast.makeText(ContactDetailActivity.this, rtnExtra.get("msg").toString(), Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(ContactDetailActivity.this, "发表失败", Toast.LENGTH_SHORT).show();
				}
			}
		}else if(commandId.equals("CMD_FETCH_REMOTE_PERSON_DETAIL")){
			// succeed must be present and true; anything else shows a failure toast and finishes
			// the screen, so the loading view is never left up on failure.
			if(rtnExtra.containsKey("succeed")&&(Boolean)rtnExtra.get("succeed")){
				HashMap rtn=(HashMap)rtnExtra.get("data");
				String name=(String)rtn.get("sname");
				String role=(String)rtn.get("role");
				String clss=(String)rtn.get("class");
				String nj=(String)rtn.get("grade");
				String gender=(String)rtn.get("gender");
				roleview.setText("角色:"+role);
				sexView.setText("性别:"+gender);
				
				// The value "无" marks an absent class or grade; the matching text and a divider
				// line are hidden instead of showing an empty label.
				if(clss.equals("无")){
					classView.setVisibility(View.GONE);
					ViewUtil.$(ContactDetailActivity.this, R.id.tv_group_line).setVisibility(View.GONE);
				}else{
					classView.setText("班级:"+clss);
				}
				if(nj.equals("无")){
					tvGroup.setVisibility(View.GONE);
					ViewUtil.$(ContactDetailActivity.this, R.id.classId_line).setVisibility(View.GONE);
				}else{
					tvGroup.setText("年级:"+nj);	
				}
				// The unit row shows the returned sname.
				school.setText("单位:"+name);	
				
				loadinginfo.setVisibility(View.GONE);
				personInfo.setVisibility(View.VISIBLE);
				
				 ImageView head = (ImageView)ViewUtil.$(ContactDetailActivity.this, R.id.head);
				 String logoimg=(String)rtn.get("logoimg");
				 ImageLoader  imageLoader = ImageLoader.getInstance(this);
				 // The avatar is requested only when logoimg is present; otherwise the nohead
				 // background from onCreate stays. The cache file is named after the returned uid,
				 // so uid "u1" gives the cache path followed by u1.jpg.
				 if (logoimg != null) {
					 String tempfilename=(String)rtn.get("uid");
					 String filepath= Constants.getCachePath(ContactDetailActivity.this)+ tempfilename + ".jpg";
					 
					 imageLoader.displayImage(logoimg, head, false, null, filepath, new ImageLoader.OnImageLoadListener() {
							@Override
							public void onImageLoad(View view, Integer t, String path, Bitmap bitmap) {
								
								if (view != null) {
									ImageView h = (ImageView) view;
									// A null bitmap falls back to the nohead drawable, so a failed
									// decode still shows a placeholder.
									if (bitmap != null) {
										h.setImageBitmap(bitmap);
									} else {
										h.setImageDrawable(getResources().getDrawable(
												R.drawable.nohead));
									}
								}
							}
							// Load errors are ignored, leaving whatever the head view already
							// shows.
							@Override
							public void onError(Integer t) {
								
							}
						});		 
				 }
				 
			}else{
				Toast.makeText(ContactDetailActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
				finish();
			}
		}
		
	}

	/**
	 * Only forwards to the base class; this screen starts nothing for a result.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}


}
