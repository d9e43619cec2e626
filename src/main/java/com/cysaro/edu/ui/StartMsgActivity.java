/*
 * Screen for writing a message, or homework when the extra "type" is "W", to contacts passed in
 * the intent extras, with up to four attached images taken from the gallery or the camera.
 * onCreate reads the extras and switches the layout between homework and message mode; the send
 * button fills the shared params map and doSend starts the asynchronous "CMD_SEND" command, whose
 * result comes back in onExcutedCommand. aList holds the attached image paths in the same order as
 * the image views in LL_images, where the add button is kept as the last child. aList is saved
 * with the instance state and the views are rebuilt from it in onRestoreInstanceState.
 */
package com.cysaro.edu.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.cysaro.R;
import com.cysaro.edu.app.Constants;
import com.cysaro.edu.dao.ConstantsDAO;
import com.cysaro.edu.model.ContactEntity;
import com.cysaro.util.CustomProgressDialog;
import com.cysaro.util.FenBianLvUtil;
import com.cysaro.util.MyDialog;
import com.cysaro.util.StringUtil;
import com.cysaro.util.ViewUtil;
import com.cysaro.view.UINavigationView;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 创建发送消息界面
 */
public class StartMsgActivity extends BaseActivity {

	/**
	 * Request code for the gallery picker; onActivityResult tells it apart from
	 * RESULT_CAPTURE_IMAGE (101).
	 */
	private final int RESULT_LOAD_IMAGE = 100;

	public EditText msgContent; // 消息书写框
	private Button btnSend;

	private CheckBox cb_issendparent;
	public int height;
	private int imageHeight, imageWidth; // 用于编辑消息时，放置所选图片
	private RelativeLayout rel; // 屏幕底部布局
	public LinearLayout LL_images; // 用于编辑消息时，放置所选图片
	private TextView picture, photo; // 照片
	private TextView cancel;// 取消
	private ImageButton btn_addimage; // 添加图片按钮
	private Animation animation; // 底部布局的显示/隐藏动画
	LinearLayout.LayoutParams lp;
	
	private String uids;
	private String usernames;
	private int usertype;
	private String type;
	

	private Spinner sp_jzydate;
	private View sp_jzyinfo;
	
	private String counts;

	ArrayList<String> aList;

	private CustomProgressDialog progressDialog;

	/**
	 * One map is reused for every send click; each click overwrites its keys rather than clearing
	 * it.
	 */
	HashMap<String, Object> params = new HashMap<String, Object>();
	
 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 布局
		setContentView(R.layout.send_msg);

		initView();

		aList = new ArrayList<String>();

		// 发送 按钮
		btnSend.setClickable(true);

		// 返回按钮
		UINavigationView navi = (UINavigationView) ViewUtil.$(StartMsgActivity.this, R.id.uinavigationView);
		navi.getBtn_left().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		
		// 参数
		Bundle bundle = this.getIntent().getExtras();
		// The intent must carry extras: uids, usernames and usertype name the recipients, and type
		// picks the mode.
		uids = bundle.getString("uids");
		usertype = bundle.getInt("usertype");
		usernames = bundle.getString("usernames");
		type = bundle.getString("type"); // W 作业
		
		// 控制是否是作业
		if ("W".equals(type)) {	
			sp_jzydate.setVisibility(View.VISIBLE);
			sp_jzyinfo.setVisibility(View.VISIBLE);
			
			navi.setTitle(this.getResources().getString(R.string.szuoye));
			
			// counts is only read in homework mode and is only sent as "counts" in that mode.
			counts = bundle.getString("counts");
			msgContent.setHint(this.getResources().getString(R.string.say_zythings));
		} else {
			// 是否同时发给家长
			if (bundle.containsKey("isstudent") && bundle.getBoolean("isstudent")) { // 是否存在isstudent这个字段
				// The checkbox is shown and pre-checked only when isstudent is present and true;
				// otherwise it is left unchecked, so the parent recipients are never used.
				cb_issendparent.setVisibility(View.VISIBLE);
				cb_issendparent.setChecked(true);
			} else {
				cb_issendparent.setChecked(false);
			}
			
			sp_jzydate.setVisibility(View.GONE);
			sp_jzyinfo.setVisibility(View.GONE);

			navi.setTitle(this.getResources().getString(R.string.smsg));
			msgContent.setHint(this.getResources().getString(R.string.say_xxthings));
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// aList is an ArrayList, so it can go into the bundle as Serializable.
		outState.putSerializable("aList", aList); // 保存已选图片
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// This runs after onCreate, so aList is already a fresh empty list and addImages refills
		// it in the saved order.
		Serializable msaList = savedInstanceState.getSerializable("aList");
		if (msaList != null) {
			
			// 转向的时候，把图片清空（保留最后的添加按钮）
			int k = LL_images.getChildCount();
			if (k > 1) {
				// Removes every child but the last one, the add button; e.g. k = 3 (two images
				// plus button) removes index 0 twice.
				for (int i = 0; i < k - 1; i++) {
					LL_images.removeViewAt(0);
				}
			}
			ArrayList<String> aListtemp = (ArrayList<String>) msaList;
			for (int i = 0, j = aListtemp.size(); i < j; i++) {
				addImages(aListtemp.get(i));
			}
			
		}
	}
	
	
	/**
	 * Empty content stops with a toast. Otherwise the send button is made unclickable after the
	 * command starts, so a second tap cannot send twice; onExcutedCommand makes it clickable again
	 * only on failure.
	 */
	private void doSend(HashMap params) {
		// 判断是否已经输入内容
		if (msgContent.getText().toString().length() == 0) {
			Toast.makeText(this, "请输入内容.", Toast.LENGTH_SHORT).show();
		} else {
			// 向联系人发送消息
			String title_msg = "";
			if (ConstantsDAO.getCurrentUserRole(StartMsgActivity.this).equals(ContactEntity.ROLE_PARENT)) {
				title_msg = "家长";
			} else if (ConstantsDAO.getCurrentUserRole(StartMsgActivity.this).equals(ContactEntity.ROLE_TEACHER)) {
				title_msg = "教师";
			}
			String sendTitle = title_msg + "发消息";
			
			// 对话框
			progressDialog = CustomProgressDialog.createDialog(StartMsgActivity.this);
			progressDialog.setMessage("发送中...");
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
			
			// 执行接口
			this.doAsyncCommnad("CMD_SEND", params);
			
			btnSend.setClickable(false);
		}
	}
	
	private void initView() {
		// 屏幕分辨率
		DisplayMetrics dm = new DisplayMetrics();
		StartMsgActivity.this.getWindowManager().getDefaultDisplay().getMetrics(dm);

		// 加入图片
		imageWidth = (dm.widthPixels - FenBianLvUtil.dip2px(StartMsgActivity.this, 100)) / 4;
		imageHeight = FenBianLvUtil.dip2px(StartMsgActivity.this, 60); // 图片高度固定
		// This one params object is shared by the add button and every image view, so all have the
		// same size and a 5-pixel right margin.
		lp = new LinearLayout.LayoutParams(imageWidth, imageHeight);
		lp.setMargins(0, 0, 5, 0);

		// 发送消息容器
		LL_images = (LinearLayout) ViewUtil.$(StartMsgActivity.this, R.id.LL_images);

		// 发送按钮
		btnSend = (Button) ViewUtil.$(StartMsgActivity.this, R.id.btn_send);

		// 控制 底部图片选择栏的显示隐藏
		rel = (RelativeLayout) ViewUtil.$(StartMsgActivity.this, R.id.bar_list);

		// 内容
		msgContent = (EditText) ViewUtil.$(StartMsgActivity.this, R.id.et_sendmessage);
		

		// 是否同时发给家长
		cb_issendparent = (CheckBox) ViewUtil.$(StartMsgActivity.this, R.id.cb_issendparent);

		// 作业日期
		sp_jzydate = (Spinner)  ViewUtil.$(StartMsgActivity.this, R.id.sp_jzydate);
		sp_jzyinfo = ViewUtil.$(StartMsgActivity.this, R.id.sp_jzyinfo); // 作业信息整个布局

		// 获取焦点
		msgContent.setFocusable(true);
		msgContent.setFocusableInTouchMode(true);
		msgContent.requestFocus();

		// 照片
		picture = (TextView) ViewUtil.$(StartMsgActivity.this, R.id.picture);
		photo = (TextView) ViewUtil.$(StartMsgActivity.this, R.id.photo);
		// 取消
		cancel = (TextView) ViewUtil.$(StartMsgActivity.this, R.id.cancel);
		// 添加图片按钮
		btn_addimage = (ImageButton) ViewUtil.$(StartMsgActivity.this, R.id.btn_addimage);
		btn_addimage.setLayoutParams(lp);
				

		picture.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(Intent.ACTION_PICK);
				i.setType("image/*");
				startActivityForResult(i, RESULT_LOAD_IMAGE);
			}
		});

		photo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera writes to temp1.jpg in the temp path, and onActivityResult reads that
				// same file name, so the two must match.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Constants.getTempPath(StartMsgActivity.this),"temp1.jpg" )));
				startActivityForResult(intent, RESULT_CAPTURE_IMAGE);

			}
		});

		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				animation = AnimationUtils.loadAnimation(StartMsgActivity.this, R.anim.dialog_exit);
				rel.startAnimation(animation);
				// INVISIBLE keeps the bar's space in the layout, unlike GONE.
				rel.setVisibility(View.INVISIBLE);
				// 获取焦点
				msgContent.setFocusable(true);
				msgContent.setFocusableInTouchMode(true);
				msgContent.requestFocus();
			}
		});

		// 设置底部图片选择栏 从屏幕底部弹出
		btn_addimage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				animation = AnimationUtils.loadAnimation(StartMsgActivity.this, R.anim.dialog_enter);
				rel.setVisibility(View.VISIBLE);
				rel.startAnimation(animation);
			}
		});
		
		// The whole extras bundle is kept as the tag so the send click can read puids and
		// pusernames from it.
		btnSend.setTag(this.getIntent().getExtras()); // 放置家长信息
		
		btnSend.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 上传 内容文本
				params.put("content", msgContent.getText().toString());
				// 接收者id
				params.put("uids", uids);
				// 接收者名称
				params.put("usernames", usernames);
				// 接收者类型
				params.put("usertype", usertype);
				
				params.put("attachments", aList); // 源文件路径

				params.put("type", type); // W 作业
				
				// 得到“日期”文字
				int index = sp_jzydate.getSelectedItemPosition(); 
				// The lookup runs before the mode check, so the selected position must be a valid
				// index into jzydatev even in message mode.
				String  jzydate = getResources().getStringArray(R.array.jzydatev)[index];
				
				
				if ("W".equals(type)) {
					params.put("jzydate", jzydate); // 日期
					params.put("counts", counts);
				} else { // 根据选择是否通知给家长
					if (cb_issendparent.isChecked()) { // 如果选中了，就会把家长也当做接收者
						// When checked, the recipient ids and names are replaced by the parent
						// values from the extras, not merged with them.
						params.put("uids", ((Bundle)v.getTag()).getString("puids"));
						params.put("usernames", ((Bundle)v.getTag()).getString("pusernames"));
					}
				}
				
				
				// 发送 
				doSend(params);
			}
		});
	}

	
	private final int RESULT_CAPTURE_IMAGE = 101;
	public String filep = null;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Gallery result: the chosen image's path is resolved, compressed with a size argument of
		// 60 * 60 * 256 = 921,600, and attached; a path that cannot be resolved only shows a
		// toast.
		if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK && null != data) {

			String picturePath = ViewUtil.getPicturePath(this, data.getData());
			if (picturePath == null) {
				Toast.makeText(StartMsgActivity.this, "图片没找到", Toast.LENGTH_SHORT).show();
				return;
			}
			picturePath = ViewUtil.CompressImage(picturePath, 60 * 60 * 256, StartMsgActivity.this);
			this.addImages(picturePath);
			
		} else if (requestCode == RESULT_CAPTURE_IMAGE && resultCode == RESULT_OK) {

			File f1 = new File(Constants.getTempPath(this),"temp1.jpg" );
			// Camera result: the compressed path returned by CompressImage is what gets attached.
			String picturePath = ViewUtil.CompressImage(f1.getAbsolutePath(), 60 * 60 * 256, StartMsgActivity.this);
			this.addImages(picturePath);
			// The temp capture file is deleted after compression.
			f1.delete();
		}
	}

	MyDialog dialog;
	private void addImages(String path) {
		// 显示消息窗口内容
		ImageView view = new ImageView(StartMsgActivity.this);
		view.setScaleType(ScaleType.CENTER_CROP);
		// The thumbnail is decoded with a size of imageWidth * imageHeight; the path is stored as
		// the tag so delete and enlarge can find the entry.
		view.setImageBitmap(ViewUtil.Compress(path, imageWidth * imageHeight));
		view.setLayoutParams(lp);
		view.setTag(path);

		// 最多只能添加4次图片
		int childCount = LL_images.getChildCount();

		// childCount counts the images plus the add button; at 4 (three images plus button) this
		// call adds the fourth image, so the add button is hidden and the bar is closed.
		if (childCount == 4) {
			btn_addimage.setVisibility(View.GONE);
			if (rel.getVisibility() == View.VISIBLE) {
				animation = AnimationUtils.loadAnimation(StartMsgActivity.this, R.anim.dialog_exit);
				rel.startAnimation(animation);
				rel.setVisibility(View.INVISIBLE);
			}
		}

		if (childCount > 0 && childCount <= 4) {
			// Inserting at childCount - 1 keeps the add button last; e.g. with only the button
			// (childCount 1) the image goes to index 0. With 0 or more than 4 children nothing is
			// added, and the path is not recorded.
			LL_images.addView(view, childCount - 1);
			aList.add(path);

			// 点击图片弹出操作菜单
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(final View veiwimage) {
					dialog = new MyDialog(StartMsgActivity.this, R.style.MyDialog);
					dialog.setDialog(R.layout.takephoto);
					dialog.showDialog();
					dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
						@Override
						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
							// The back key closes only this dialog, not the activity.
							if (keyCode == KeyEvent.KEYCODE_BACK) {
								dialog.dismiss();
								return true;
							} else {
								return false;
							}
						}
					});
					// 删除图片
					dialog.picture.setText("删除");
					// Both dialog actions carry the image's path as their tag, which identifies
					// the image to delete or enlarge.
					dialog.picture.setTag(veiwimage.getTag());
					dialog.picture.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// 删除源文件中的内容，为了 完成转向是，内容不变
							for (int i = 0, j = aList.size(); i < j; i++) {
								// Only the first matching path is removed, so a duplicate path
								// keeps its other entries.
								if (aList.get(i).equals(v.getTag())) {
									aList.remove(i);
									break;
								}
							}
							// 删除在容器中采加载的图片
							for (int i = 0, j = LL_images.getChildCount() - 1; i < j; i++) {
								if (LL_images.getChildAt(i).getTag() != null) {
									if (LL_images.getChildAt(i).getTag().equals(v.getTag())) {
										LL_images.removeViewAt(i);
										btn_addimage.setVisibility(View.VISIBLE);
										break;
									}
								}
							}
							// 关闭对话框
							if (dialog != null) {
								dialog.Closedialog();
							}
						}
					});

					// 放大照片
					dialog.photo.setText("放大");
					dialog.photo.setTag(veiwimage.getTag());
					dialog.photo.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							String filename = v.getTag().toString();
							// Enlarging works from the file path, not from the decoded thumbnail.
							ViewUtil.EnlargeImage(filename, StartMsgActivity.this);
							
							if (dialog != null)
								dialog.Closedialog();
						}
					});

					// 取消
					dialog.cancel.setText("取消");
					dialog.cancel.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Cancel only closes the dialog and leaves the image in place.
							dialog.Closedialog();
						}
					});

				}
			});
		}
	}
 

	// 按退出键时，关闭编辑消息的窗口
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back closes the bottom bar if it is open, then always finishes the activity, so the
			// bar never stays open on a back press.
			if (rel.getVisibility() == View.VISIBLE) {
				animation = AnimationUtils.loadAnimation(StartMsgActivity.this, R.anim.dialog_exit);
				rel.startAnimation(animation);
				rel.setVisibility(View.INVISIBLE);
			}
			finish();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	
	@Override
	protected void onExcutedCommand(String commandId, HashMap rtnExtra) {
		
		if (commandId.equals("CMD_SEND")) {
			progressDialog.dismiss();
			// Success needs a "status" entry above zero, and that value must be an Integer for the
			// cast. On failure the server's "msg" is shown if present, and the send button works
			// again.
			if (rtnExtra.containsKey("status") && (Integer)rtnExtra.get("status") > 0) {
				Toast.makeText(this, "发表成功", Toast.LENGTH_SHORT).show();
				finish();
			} else {
				btnSend.setClickable(true);
				if (rtnExtra.containsKey("msg")) {
					Toast.makeText(this, rtnExtra.get("msg").toString(), Toast.LENGTH_SHORT).show();
				} else {					
					Toast.makeText(this, "发表失败", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	
	
}
