/*
 * Handles the final parent registration step: the OK command posts the collected registration
 * fields to the server and merges the server's reply into the result map returned to the screen.
 */
package com.cysaro.edu.service;

import android.content.Context;

import com.cysaro.R;
import com.cysaro.edu.network.EduRestClient;
import com.cysaro.edu.network.ZincHttpSyncClient;
import com.cysaro.util.GsonUtil;
import com.cysaro.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 家长注册第三步Service（注册成功）
 */
public class ParentReg3Service extends BaseService {
	public static final String OK = "OK";

	public ParentReg3Service(String name) {
		super(name);
	}

	public ParentReg3Service() {
		super("service");
	}

	@Override
	protected void executeCommand(String cmdId, HashMap params, long stamp) {
		HashMap rtn = new HashMap();
		if (OK.equals(cmdId)) {
			regPerent(params, rtn, this);
		}
		returnMsgActivity(cmdId, rtn, stamp);
	}

	/**
	 * 家长注册
	 */
	private void regPerent(HashMap params, HashMap rtn, Context c) {
		try {
			// Nine string params are forwarded in this order; the sixth argument comes from the
			// "zntruename" key. A non-blank 200 reply sets succeed true and then merges the server
			// fields, which may override it. Other statuses report a connection failure, and
			// exceptions report no network.
			String code = (String) params.get("code");
			String mobile = (String) params.get("mobile");
			String email = (String) params.get("email");
			String password = (String) params.get("password");
			String truename = (String) params.get("truename");
			String ctruename = (String) params.get("zntruename");
			String gender = (String) params.get("gender");
			String birthday = (String) params.get("birthday");
			String relation = (String) params.get("relation");
			EduRestClient client = new EduRestClient(this);
			ZincHttpSyncClient resp = client
					.parentregcon(code, mobile, email, password, truename,
							ctruename, gender, birthday, relation);
			String rtnString = resp.getBody();
			if (200 != resp.getStatusCode() || StringUtil.isBlank(rtnString)) {
				rtn.put("succeed", false);
				rtn.put("msg", getResources().getString(R.string.err_msg_connfailed));
				return;
			}
			
			Map mdata = GsonUtil.getHashMap(rtnString);
			rtn.put("succeed", true);
			rtn.putAll(mdata);
		} catch (Exception e) {
			rtn.put("succeed", false);
			rtn.put("msg", "当前无网络可以连接");
		}
	}
}
