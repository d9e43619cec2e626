/*
 * Last step of parent registration. It collects the parent and child names, the child's birthday
 * and two toggled choices, and submits them together with the mobile, email, code and passwords
 * carried over from ParentReg2Activity. onCreate reads the extras and wires the OK button and the
 * two toggle rows. OK validates the inputs and sends the OK command with every value in one map.
 * onExcutedCommand handles the reply and, on a confirmed registration, stores the login and opens
 * MainActivity.
 */
package com.cysaro.edu.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cysaro.R;
import com.cysaro.edu.dao.ConstantsDAO;
import com.cysaro.util.StringUtil;
import com.cysaro.util.ViewUtil;
import com.cysaro.view.TouchLinearLayout;
import com.cysaro.view.UINavigationView;

import java.util.HashMap;

public class ParentReg3Activity extends BaseActivity {
	View ok;
	/**
	 * These hold values from the previous step; upass and repass are empty when no own password
	 * was chosen there.
	 */
	String pass;
	String upass;
	String repass;
	String email;
	String mobileno;
	String code;
	/**
	 * Each toggle value is either "1" or "2" and starts at "1". sex is sent as gender and znsex as
	 * relation.
	 */
	String sex = "1";
	String znsex = "1";

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.parent_reg3);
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
		// Each extra is cast to String, so a missing key leaves the field null.
		Bundle extras = getIntent().getExtras();
		mobileno = (String) extras.get("mobileno");
		pass = (String) extras.get("pass");
		upass = (String) extras.get("upass");
		repass = (String) extras.get("repass");
		email = (String) extras.get("email");
		code = (String) extras.get("code");

		ok = findViewById(R.id.ok);
		ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				EditText edit = (EditText) findViewById(R.id.truename);
				String truename = edit.getText().toString();
				edit = (EditText) findViewById(R.id.zntruename);
				String zntruename = edit.getText().toString();
				edit = (EditText) findViewById(R.id.znborn);
				String znborn = edit.getText().toString();
				if (!java.util.regex.Pattern.matches("^[\\u4e00-\\u9fa5]{2,5}$",
						truename)) {
					Toast.makeText(getApplicationContext(), "请正确输入家长名字.",
							Toast.LENGTH_SHORT).show();
					return;
				}
				if (!java.util.regex.Pattern.matches("^[\\u4e00-\\u9fa5]{2,5}$",
						zntruename)) {
					Toast.makeText(getApplicationContext(), "请正确输入子女名字.",
							Toast.LENGTH_SHORT).show();
					return;
				}
				// The birthday must be exactly eight digits with no separators: 12345678 passes
				// and 1234-567 fails.
				if (!java.util.regex.Pattern.matches("^\\d{8}$", znborn)) {
					Toast.makeText(getApplicationContext(), "请按格式输入生日.",
							Toast.LENGTH_SHORT).show();
					return;
				}
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("code", code);
				map.put("mobile", mobileno);
				map.put("email", email);
				// When StringUtil.isBlank reports upass as blank, the texted login code pass is
				// sent as the password; repass is never sent.
				map.put("password", StringUtil.isBlank(upass) ? pass : upass);
				map.put("truename", truename);
				map.put("zntruename", zntruename);
				map.put("gender", sex);
				map.put("birthday", znborn);
				map.put("relation", znsex);
				// The button stays disabled until the reply, and only two of the reply branches
				// re-enable it.
				v.setClickable(false);
				((TextView) v).setText("处理中...");
				doAsyncCommnad("OK", map);
				v.setClickable(false);
			}
		});

		final TouchLinearLayout ll_sex = (TouchLinearLayout) findViewById(R.id.ll_sex);
		ll_sex.setInterceptTouchEventValue(true);
		final View ll_sex_m = findViewById(R.id.ll_sex_m);
		final View ll_sex_w = findViewById(R.id.ll_sex_w);
		ll_sex.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each tap flips sex between "1" and "2" and swaps the backgrounds of the two
				// rows, so one uses the _g drawable and the other the _w drawable.
				if (sex.equals("1")) {
					sex = "2";
					ll_sex_m.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.rounded_edittext_w));
					ll_sex_w.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.rounded_edittext_g));
				} else {
					sex = "1";
					ll_sex_m.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.rounded_edittext_g));
					ll_sex_w.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.rounded_edittext_w));
				}
			}

		});

		final TouchLinearLayout ll_znsex = (TouchLinearLayout) findViewById(R.id.ll_znsex);
		ll_znsex.setInterceptTouchEventValue(true);
		final View ll_znsex_m = findViewById(R.id.ll_znsex_m);
		final View ll_znsex_w = findViewById(R.id.ll_znsex_w);
		ll_znsex.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// This is the same toggle for znsex, which is sent as relation.
				if (znsex.equals("1")) {
					znsex = "2";
					ll_znsex_m.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.rounded_edittext_w));
					ll_znsex_w.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.rounded_edittext_g));
				} else {
					znsex = "1";
					ll_znsex_m.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.rounded_edittext_g));
					ll_znsex_w.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.rounded_edittext_w));
				}
			}

		});
	}

	@Override
	protected void onExcutedCommand(String commandId, HashMap rtnExtra) {
		if ("OK".equals(commandId)) {
			if (rtnExtra.containsKey("succeed")
					&& (Boolean) rtnExtra.get("succeed")) {
				((TextView) ok).setText("完成");
				// State true saves credentials, turns on auto login and opens the main screen.
				// State false shows the server message and frees the button. With no state, only
				// the button text changes.
				if (rtnExtra.containsKey("state")
						&& (Boolean) rtnExtra.get("state")) {
					Toast.makeText(getApplicationContext(), "注册成功",
							Toast.LENGTH_LONG).show();
					// The stored password uses the same blank check as the request, so it matches
					// the password that was registered.
					ConstantsDAO.saveCurrentUser(this, mobileno);
					ConstantsDAO.saveCurrentPassword(this, StringUtil
							.isBlank(upass) ? pass : upass);
					ConstantsDAO.setAutologin(this, true);
					Intent ireg = new Intent(this, MainActivity.class);// 进入首页
					startActivity(ireg);
				} else if (rtnExtra.containsKey("state")
						&& !((Boolean) rtnExtra.get("state"))) {
					// Here the server's reason comes in message rather than msg, and toString is
					// called on it directly.
					Toast.makeText(getApplicationContext(),
							rtnExtra.get("message").toString(),
							Toast.LENGTH_LONG).show();
					ok.setClickable(true);
				}
			} else {
				Toast.makeText(getApplicationContext(), (String) rtnExtra.get("msg"),
						Toast.LENGTH_LONG).show();
				ok.setClickable(true);
				((TextView) ok).setText("完成");
			}
		}
	}
}
