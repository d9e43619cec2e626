/*
 * Fetches the current user's class groups from the server. It hands a non-blank body, together
 * with the result map, to TopicBLL.saveClassStudent and reports success when the status is 200.
 */
package com.cysaro.edu.service;

import com.cysaro.R;
import com.cysaro.edu.dao.ConstantsDAO;
import com.cysaro.edu.network.EduRestClient;
import com.cysaro.edu.network.NetworkUnavailableException;
import com.cysaro.edu.network.ZincHttpSyncClient;
import com.cysaro.edu.response.bll.TopicBLL;
import com.cysaro.util.StringUtil;

import java.util.HashMap;

public class EvaluateStudentService  extends BaseService{

	public static final String CMD_FETCH_REMOTE_DATA = "CMD_FETCH_REMOTE_DATA";

	public EvaluateStudentService(String name) {
		super(name);
	}
	public EvaluateStudentService() {
		super("service");
	}
	
	@SuppressWarnings("rawtypes")
	@Override
	protected void executeCommand(String cmdId, HashMap params, long stamp) {
		HashMap rtn = new HashMap();
		// Any other command id returns an empty map.
		if (CMD_FETCH_REMOTE_DATA.equals(cmdId)) {
			doRemoteFetch(params, rtn);
		}
		returnMsgActivity(cmdId, rtn, stamp);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void doRemoteFetch(HashMap params, HashMap rtn) {
		String rtnString;
		ZincHttpSyncClient client = null;
		try {
			client = new EduRestClient(this)
			.showClassGroup(ConstantsDAO.getCurrentUser(this));
		} catch (NetworkUnavailableException e) {
			e.printStackTrace();
		}
		if (client != null && client.getStatusCode() == 200) {
			rtnString = client.getBody();
			// A blank body is skipped without error and still reports success.
			if (!StringUtil.isBlank(rtnString)) {
				// The result map is passed in, so saveClassStudent can add entries next to
				// succeed.
				TopicBLL.saveClassStudent(rtnString,rtn);
			}
			rtn.put("succeed", true);
		} else {
			rtn.put("succeed", false);
			rtn.put("msg", getResources().getString(
					R.string.err_msg_connfailed));
		}
		
		
	}

	

}
