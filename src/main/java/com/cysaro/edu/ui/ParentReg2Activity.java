/*
 * Second step of parent registration. It collects a mobile number, the login code texted to it, an
 * optional own password with its confirmation, and an email, and checks them with the server
 * before opening the third step. Tapping the get-code button validates the number and sends
 * GETMOBILEMIMA. The reply, handled in onExcutedCommand, either re-arms that button or, when the
 * number is new, attaches the Next listener. Next validates the form locally and sends CHECKMIMA,
 * locking every field until the reply. On success, the five field values and the code received
 * from the previous step are passed to ParentReg3Activity.
 */
package com.cysaro.edu.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cysaro.R;
import com.cysaro.util.ViewUtil;
import com.cysaro.view.UINavigationView;

import java.util.HashMap;
import java.util.regex.Pattern;

public class ParentReg2Activity extends BaseActivity {

	EditText et_pass;
	EditText et_upass;
	EditText et_repass;
	EditText et_email;
	EditText et_mobile;
	View v_next;
	/**
	 * Holds the "code" extra from the starting intent, kept only to be forwarded to the next step.
	 */
	String code;
	View bt_getmima;

	/**
	 * This handler is static, so one instance is shared by every instance of this activity; it
	 * runs the delayed re-enable of the get-code button.
	 */
	private static Handler mHandler = new Handler();

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.parent_reg2);
		// The starting intent must carry a "code" extra, because toString is called on it
		// directly.
		code = getIntent().getExtras().get("code").toString();
		UINavigationView navi = (UINavigationView) ViewUtil.$(this,
				R.id.uinavigationView);
		navi.setTitle(getResources().getString(R.string.parentreg));
		navi.getBtn_left().setVisibility(View.VISIBLE);
		navi.getBtn_left().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		v_next = ViewUtil.$(this, R.id.bt_next);
		et_mobile = (EditText) ViewUtil.$(this, R.id.mobileno);
		et_pass = (EditText) ViewUtil.$(this, R.id.pass);
		et_upass = (EditText) ViewUtil.$(this, R.id.upass);
		et_repass = (EditText) ViewUtil.$(this, R.id.repass);
		et_email = (EditText) ViewUtil.$(this, R.id.email);
		bt_getmima = ViewUtil.$(this, R.id.bt_getmima);
		bt_getmima.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String mobile = et_mobile.getText().toString();
				// The number must be eleven digits starting with 1: 13800138000 passes, while
				// 1380013800 (ten digits) and 23800138000 fail.
				if (!java.util.regex.Pattern.matches("^1\\d{10}$", mobile)) {
					Toast.makeText(getApplicationContext(), "请正确输入手机号码.",
							Toast.LENGTH_SHORT).show();
				} else {
					HashMap<String, Object> param = new HashMap<String, Object>();
					param.put("mobile", mobile);
					// Stays unclickable until the reply. It is re-enabled at once if the number is
					// already registered or the request failed, or 60 s after a successful send.
					v.setClickable(false);
					((TextView) v).setText("获取中...");
					doAsyncCommnad("GETMOBILEMIMA", param);
				}
			}
		});
	}

	@Override
	protected void onExcutedCommand(String commandId, HashMap rtnExtra) {
		if ("GETMOBILEMIMA".equals(commandId)) {
			if (rtnExtra.containsKey("succeed")
					&& (Boolean) rtnExtra.get("succeed")) {
				// A false mobileFlag means the number is not yet registered and a code was sent.
				// Only then is the Next listener attached, so Next does nothing before a
				// successful send.
				if (!(Boolean) rtnExtra.get("mobileFlag")) {
					((TextView) bt_getmima).setText("已发送");
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							bt_getmima.setClickable(true);
							((TextView) bt_getmima).setText("重新获取");
						}
					}, 60000);
					v_next.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// The texted code must be one or more digits; no length is enforced.
							if (!java.util.regex.Pattern.matches("^\\d+$",
									et_pass.getText().toString())) {
								Toast.makeText(getApplicationContext(),
										"请正确输入手机短信获取的登录密码.", Toast.LENGTH_SHORT).show();
							} else {
								// The own password is optional. When it is empty, both checks
								// below are skipped and the next step receives an empty upass.
								if (et_upass.getText().toString().length() > 0) {
									// The password must be six to 32 word characters: abc12 (five)
									// fails and abc123 passes.
									if (!Pattern
											.matches("^\\w{6,32}$", et_upass.getText())) {
										Toast.makeText(getApplicationContext(),
												"请输入至少6-32位的密码",
												Toast.LENGTH_SHORT).show();
										return;
									}
									if (!et_upass.getText().toString()
											.equals(et_repass.getText().toString())) {
										Toast.makeText(getApplicationContext(),
												"修改密码和重复密码必须一致",
												Toast.LENGTH_SHORT).show();
										return;
									}
								}
								if (!java.util.regex.Pattern.matches("^1\\d{10}$",
										et_mobile.getText().toString())) {
									Toast.makeText(getApplicationContext(),
											"请正确输入手机号码.", Toast.LENGTH_SHORT).show();
								} else if (!java.util.regex.Pattern
										.matches(
												"^(\\w)+(\\.\\w+)*@(\\w)+((\\.\\w{2,3}){1,3})$",
												et_email.getText().toString())) {
									Toast.makeText(getApplicationContext(),
											"请正确输入邮箱.", Toast.LENGTH_SHORT).show();
								} else {
									// Only code, mobile and email go to the server; the own
									// password stays on the device until the next step.
									HashMap<String, Object> param = new HashMap<String, Object>();
									param.put("code", et_pass.getText().toString());
									param.put("mobile", et_mobile.getText()
											.toString());
									param.put("email", et_email.getText()
											.toString());
									// Every field and the Next button are locked so the values
									// cannot change while the check is pending; each CHECKMIMA
									// outcome below unlocks them.
									et_mobile.setEnabled(false);
									et_pass.setEnabled(false);
									et_upass.setEnabled(false);
									et_repass.setEnabled(false);
									et_email.setEnabled(false);
									v.setClickable(false);
									((TextView) v).setText("处理中...");
									doAsyncCommnad("CHECKMIMA", param);
								}
							}
						}
					});
				} else {
					Toast.makeText(getApplicationContext(), "此手机号码系统已存在.",
							Toast.LENGTH_SHORT).show();
					bt_getmima.setClickable(true);
					((TextView) bt_getmima).setText("重新获取");
				}
			} else {
				// A reply without a true succeed shows the server's msg and re-arms the get-code
				// button.
				Toast.makeText(getApplicationContext(), (String) rtnExtra.get("msg"),
						Toast.LENGTH_SHORT).show();
				bt_getmima.setClickable(true);
				((TextView) bt_getmima).setText("重新获取");
			}
		} else if ("CHECKMIMA".equals(commandId)) {
			if (rtnExtra.containsKey("succeed")
					&& (Boolean) rtnExtra.get("succeed")) {
				// A false b means the texted code was wrong, and a missing b key is not treated as
				// wrong; a true ef means the email is already taken.
				if (rtnExtra.containsKey("b") && !((Boolean) rtnExtra.get("b"))) {
					Toast.makeText(getApplicationContext(), "登录密码不正确",
							Toast.LENGTH_SHORT).show();
					et_mobile.setEnabled(true);
					et_pass.setEnabled(true);
					et_upass.setEnabled(true);
					et_repass.setEnabled(true);
					et_email.setEnabled(true);
					v_next.setClickable(true);
					((TextView) v_next).setText("下一步");
				} else if (rtnExtra.containsKey("ef")
						&& (Boolean) rtnExtra.get("ef")) {
					Toast.makeText(getApplicationContext(), "邮箱已有人使用",
							Toast.LENGTH_SHORT).show();
					et_mobile.setEnabled(true);
					et_pass.setEnabled(true);
					et_upass.setEnabled(true);
					et_repass.setEnabled(true);
					et_email.setEnabled(true);
					v_next.setClickable(true);
					((TextView) v_next).setText("下一步");
				} else {
					// All five field values plus the code from the previous step go forward. The
					// fields are unlocked first, so the form is usable again when the user comes
					// back from the next step.
					Intent inext = new Intent(this, ParentReg3Activity.class);
					inext.putExtra("mobileno", et_mobile.getText().toString());
					inext.putExtra("pass", et_pass.getText().toString());
					inext.putExtra("upass", et_upass.getText().toString());
					inext.putExtra("repass", et_repass.getText().toString());
					inext.putExtra("email", et_email.getText().toString());
					inext.putExtra("code", code);
					et_mobile.setEnabled(true);
					et_pass.setEnabled(true);
					et_upass.setEnabled(true);
					et_repass.setEnabled(true);
					et_email.setEnabled(true);
					v_next.setClickable(true);
					((TextView) v_next).setText("下一步");
					startActivity(inext);
				}
			} else {
				Toast.makeText(getApplicationContext(), (String) rtnExtra.get("msg"),
						Toast.LENGTH_SHORT).show();
				et_mobile.setEnabled(true);
				et_pass.setEnabled(true);
				et_upass.setEnabled(true);
				et_repass.setEnabled(true);
				et_email.setEnabled(true);
				v_next.setClickable(true);
				((TextView) v_next).setText("下一步");
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Because the handler is static, this drops every pending post on it, including the 60 s
		// re-enable posted by any instance.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
