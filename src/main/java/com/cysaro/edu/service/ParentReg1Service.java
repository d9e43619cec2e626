/*
 * Handles the first parent registration step: the CHECKGROUPCODE command sends the entered
 * invitation code to the server and reports whether it was accepted.
 */
package com.cysaro.edu.service;

import com.cysaro.R;
import com.cysaro.edu.network.EduRestClient;
import com.cysaro.edu.network.ZincHttpSyncClient;
import com.cysaro.util.GsonUtil;
import com.cysaro.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

/**
 *家长注册第一步Service
 */
public class ParentReg1Service extends BaseService {
	public static final String CHECKGROUPCODE = "CHECKGROUPCODE";


	public ParentReg1Service(String name) {
		super(name);
	}

	public ParentReg1Service() {
		super("service");
	}


	@Override
	protected void executeCommand(String cmdId, HashMap params, long stamp) {
		HashMap rtn = new HashMap();
		if (CHECKGROUPCODE.equals(cmdId)) {
			checkGroupCode(params, rtn);
		}
		returnMsgActivity(cmdId, rtn, stamp);
	}

	/**
	 * 校验邀请码：服务器回答 s 为 "1" 时邀请码有效
	 */
	private void checkGroupCode(HashMap params, HashMap rtn) {
		try {
			ZincHttpSyncClient resp = new EduRestClient(this).checkGroupCode((String) params.get("code"));
			String rtnString = resp.getBody();
			if (200 != resp.getStatusCode() || StringUtil.isBlank(rtnString)) {
				rtn.put("succeed", false);
				rtn.put("msg", getResources().getString(R.string.err_msg_connfailed));
				return;
			}
			Map mdata = GsonUtil.getHashMap(rtnString);
			// Anything other than exactly the string "1", including a missing s, sets succeed
			// false with no message. Transport failures carry the connection-failed text, and
			// exceptions the no-network text.
			rtn.put("succeed", "1".equals(mdata.get("s")));
		} catch (Exception e) {
			rtn.put("succeed", false);
			rtn.put("msg", getResources().getString(R.string.err_msg_nonetwork));
		}
	}

}
