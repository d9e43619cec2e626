/*
 * Sends one rating for a topic to the server on behalf of the current user and reports the outcome
 * through returnMsgActivity. pingfen reads the topic, score, target user and group from the
 * parameters. On a 200 reply it copies the optional boolean fields df and s from the JSON reply
 * into the result map.
 */
package com.cysaro.edu.service;

import com.cysaro.edu.dao.ConstantsDAO;
import com.cysaro.edu.network.EduRestClient;
import com.cysaro.edu.network.ZincHttpSyncClient;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 一家长点击评分操作
 */
public class HomeWorkDetail4jiazhangService extends BaseService {

	public static final String PINGFEN = "PINGFEN";

	public HomeWorkDetail4jiazhangService(String name) {
		super(name);
	}

	public HomeWorkDetail4jiazhangService() {
		super("service");
	}

	@Override
	protected void executeCommand(String cmdId, HashMap params, long stamp) {
		HashMap rtn = new HashMap();
		if (PINGFEN.equals(cmdId)) {
			pingfen(params, rtn);
		}
		returnMsgActivity(cmdId, rtn, stamp);

	}

	@SuppressWarnings("unchecked")
	private void pingfen(HashMap params, HashMap rtn) {
		try {
			String topicId = (String) params.get("diaryid");
			String fen = (String) params.get("fen");
			String userid = ConstantsDAO.getCurrentUser(this);
			// toString throws NullPointerException when cusername or groupid is missing, and the
			// catch below handles it.
			String cusername = params.get("cusername").toString();
			String groupid = params.get("groupid").toString();
			ZincHttpSyncClient client = new EduRestClient(this)
					.jiaZhangPingFen(userid,cusername,topicId,groupid, fen);
			String rtnString = client.getBody();
			if (client.getStatusCode() == 200) {
				JSONObject jsonObject = new JSONObject(rtnString);
				// df and s are copied only when present. A value that getBoolean cannot read
				// throws JSONException and ends in the catch.
				if (jsonObject.has("df")) {
					rtn.put("df", jsonObject.getBoolean("df"));
				}
				if (jsonObject.has("s")) {
					rtn.put("s", jsonObject.getBoolean("s"));
				}
				// The score and target user are echoed back so the caller can update the matching
				// entry.
				rtn.put("fen", fen);
				rtn.put("cusername", cusername);
				rtn.put("succeed", true);
			} else {
				rtn.put("succeed", false);
				rtn.put("msg", "当前无网络可以连接");
			}

		} catch (Exception e) {
			// Every exception, including a JSON parse error or a missing parameter, gets the same
			// message as a non-200 reply.
			rtn.put("succeed", false);
			rtn.put("msg", "当前无网络可以连接");
		}

	}
}
