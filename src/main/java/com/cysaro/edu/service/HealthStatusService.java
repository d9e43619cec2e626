/*
 * Handles two badge commands against the server. One fetches a user's badges, stores them through
 * TopicBLL and returns the stored list. The other adds a badge relation and, on success, echoes
 * the flag and receivers back. executeCommand always ends with returnMsgActivity, even when a step
 * returned early and left the result map empty.
 */
package com.cysaro.edu.service;

import com.cysaro.R;
import com.cysaro.edu.dao.ConstantsDAO;
import com.cysaro.edu.network.EduRestClient;
import com.cysaro.edu.network.NetworkUnavailableException;
import com.cysaro.edu.network.ZincHttpSyncClient;
import com.cysaro.edu.response.bll.TopicBLL;
import com.cysaro.edu.response.model.ChildrenBadgeResponse;
import com.cysaro.util.StringUtil;

import java.util.HashMap;
import java.util.List;

public class HealthStatusService extends BaseService {

	public HealthStatusService(String name) {
		super(name);
	}

	public final static String CMD_FETCH_PERSON_REMOTE_BADGE = "CMD_FETCH_PERSON_REMOTE_BADGE";
	public final static String CMD_ADD_BADAGE = "CMD_ADD_BADGE";

	public HealthStatusService() {
		super("service");
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	protected void executeCommand(String cmdId, HashMap params, long stamp) {
		HashMap rtn = new HashMap();
		// The catch here only prints the trace, so the activity still receives rtn in whatever
		// state the fetch left it.
		if (CMD_FETCH_PERSON_REMOTE_BADGE.equals(cmdId)) {
			try {
				doRemoteFetch(params, rtn);
			} catch (NetworkUnavailableException e) {
				e.printStackTrace();
			}
		} else if (CMD_ADD_BADAGE.equals(cmdId)) {
			doSend(params, rtn);
		}

		returnMsgActivity(cmdId, rtn, stamp);
	}

	private void doRemoteFetch(HashMap params, HashMap rtn)
			throws NetworkUnavailableException {
		// This flag is sent with the request, passed to saveChildrenBadgeAllEntity and echoed
		// under "healthflag", so the caller can match the reply to its request.
		String flag = (String) params.get("healthflag");

		ZincHttpSyncClient client;
		String rtnString;
		List<ChildrenBadgeResponse> list;
		//获取该联系人的勋章数据
		try {
			client = new EduRestClient(this).getBadgeByUserName(flag,
					ConstantsDAO.getCurrentUser(this));
			rtnString = client.getBody();
		} catch (Exception e) {
			// Any request failure returns with rtn untouched, so the activity gets a map without a
			// succeed key.
			e.printStackTrace();
			return;
		}
		// A blank body is treated like a failed status, and both give the connection-failed
		// message.
		if (client.getStatusCode() == 200
				&& !StringUtil.isBlank(rtnString)) {//联系人有勋章数据时！
			//保存该联系人的勋章，并返回勋章集合
			list = TopicBLL.saveChildrenBadgeAllEntity(rtnString, flag);
			rtn.put("succeed", true);
			rtn.put("healthflag", flag);
			rtn.put("data", list);

		} else {//联系人无勋章数据时！
			rtn.put("succeed", false);
			rtn.put("msg", this.getResources().getString(
					R.string.err_msg_connfailed));
		}
	}

	private void doSend(HashMap params, HashMap rtn) {
		String badgeId = (String) params.get("badgeId");
		// The value under "uid" becomes the receivers, and the current user is passed as both the
		// second and fourth argument.
		String recievers = (String) params.get("uid");
		String flag = (String) params.get("flag");
		String userid = ConstantsDAO.getCurrentUser(this);
		ZincHttpSyncClient client;
		try {
			client = new EduRestClient(this).addXPBadgeRelation(badgeId,
					userid, recievers, userid);
		} catch (NetworkUnavailableException e) {
			rtn.put("succeed", false);
			rtn.put("msg", this.getResources().getString(
					R.string.err_msg_nonetwork));
			return;
		}

		// Only the status code decides success, and the response body is not read.
		if (client.getStatusCode() == 200) {
			rtn.put("succeed", true);
			rtn.put("flag", flag);
			rtn.put("recievers", recievers);

		} else {
			rtn.put("succeed", false);
			rtn.put("msg", this.getResources().getString(
					R.string.err_msg_connfailed));
		}
	}
}
