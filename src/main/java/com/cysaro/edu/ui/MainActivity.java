package com.cysaro.edu.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.baidu.android.pushservice.PushConstants;
import com.baidu.android.pushservice.PushManager;
import com.cysaro.R;
import com.cysaro.edu.app.EduApplication;
import com.cysaro.edu.dao.ConstantsDAO;
import com.cysaro.edu.dao.DBDao;
import com.cysaro.edu.network.EduRestClient;
import com.cysaro.edu.network.NetworkUnavailableException;
import com.cysaro.edu.network.ZincHttpSyncClient;
import com.cysaro.edu.response.model.LoginStatus;
import com.cysaro.util.StringUtil;
import com.cysaro.util.ViewUtil;

/**
 * 启动界面：登录，保存的用户设了自动登录时直接登录，成功后进入首页
 */
public class MainActivity extends Activity {
	/**
	 * 推送服务的应用key（在推送服务控制台申请）
	 */
	private static final String PUSH_API_KEY = "";

	private EditText edtuser;
	private EditText edtpsd;
	private CheckBox cbAutologin;
	private View btLogin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		edtuser = ViewUtil.$(this, R.id.edtuser);
		edtpsd = ViewUtil.$(this, R.id.edtpsd);
		cbAutologin = ViewUtil.$(this, R.id.cb_autologin);
		btLogin = ViewUtil.$(this, R.id.login);
		String user = ConstantsDAO.getCurrentUser(this);
		String pwd = ConstantsDAO.getCurrentPassword(this);
		edtuser.setText(user);
		edtpsd.setText(pwd);
		cbAutologin.setChecked(ConstantsDAO.isAutoLogin(this));
		btLogin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				login(edtuser.getText().toString().trim(), edtpsd.getText().toString());
			}
		});
		ViewUtil.$(this, R.id.reg).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, RegisterActivity.class));
			}
		});
		if (ConstantsDAO.isAutoLogin(this) && !StringUtil.isBlank(user) && !StringUtil.isBlank(pwd)) {
			login(user, pwd);
		}
	}

	private void login(final String user, final String pwd) {
		if (StringUtil.isBlank(user) || StringUtil.isBlank(pwd)) {
			Toast.makeText(this, getString(R.string.enterpass), Toast.LENGTH_SHORT).show();
			return;
		}
		btLogin.setEnabled(false);
		new AsyncTask<Void, Void, String>() {
			private ZincHttpSyncClient client;

			@Override
			protected String doInBackground(Void... params) {
				try {
					client = new EduRestClient(MainActivity.this).login(user, pwd, MainActivity.this);
					return client.getBody();
				} catch (NetworkUnavailableException e) {
					return null;
				}
			}

			@Override
			protected void onPostExecute(String body) {
				btLogin.setEnabled(true);
				if (client == null) {
					Toast.makeText(MainActivity.this, R.string.err_msg_nonetwork, Toast.LENGTH_SHORT).show();
				} else if (client.getStatusCode() != 200 || StringUtil.isBlank(body)) {
					Toast.makeText(MainActivity.this, R.string.err_msg_connfailed, Toast.LENGTH_SHORT).show();
				} else {
					LoginStatus status = LoginStatus.ConstructLoginStatus(body);
					if ("1".equals(status.getS())) {
						onLogin(status, pwd);
					} else {
						Toast.makeText(MainActivity.this, status.getR(), Toast.LENGTH_SHORT).show();
					}
				}
			}
		}.execute();
	}

	private void onLogin(LoginStatus status, String pwd) {
		ConstantsDAO.saveCurrentUser(this, status.getU());
		ConstantsDAO.saveCurrentUserRole(this, status.getC());
		ConstantsDAO.saveCurrentTrueName(this, status.getN());
		ConstantsDAO.saveCurrentMd5code(this, status.getMd5code());
		ConstantsDAO.saveChildren(this, status.getCs());
		ConstantsDAO.saveCurrentPassword(this, pwd);
		ConstantsDAO.setAutologin(this, cbAutologin.isChecked());
		DBDao.initDB(this, status.getU());
		EduApplication.appCacheConfig.clear();
		PushManager.startWork(getApplicationContext(), PushConstants.LOGIN_TYPE_API_KEY, PUSH_API_KEY);
		Intent intent = new Intent(this, TabActivity.class);
		startActivity(intent);
		finish();
	}
}
