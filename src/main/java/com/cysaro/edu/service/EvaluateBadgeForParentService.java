/*
 * Handles two badge commands for a parent, both built from the current user and the cusername
 * parameter. One fetches the badge list and returns it under list. The other adds one badge
 * relation and echoes the server's s value and the badgeId. On failure the result holds only
 * succeed false, never a msg.
 */
package com.cysaro.edu.service;

import com.cysaro.edu.dao.ConstantsDAO;
import com.cysaro.edu.network.EduRestClient;
import com.cysaro.edu.network.NetworkUnavailableException;
import com.cysaro.edu.network.ZincHttpSyncClient;
import com.cysaro.util.GsonUtil;
import com.cysaro.util.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EvaluateBadgeForParentService extends BaseService {

	private final String TAG = getClass().getName();

	public static final String GETBADGE4PARENT = "GETBADGE4PARENT";
	public static final String ADDBADGE4PARENT = "ADDBADGE4PARENT";

	public EvaluateBadgeForParentService() {
		super("service");
	}

	public EvaluateBadgeForParentService(String name) {
		super(name);
	}

	@SuppressWarnings("rawtypes")
	@Override
	protected void executeCommand(String cmdId, HashMap params,
			long stamp) {
		HashMap rtn = new HashMap();
		if (GETBADGE4PARENT.equals(cmdId)) {
			doRemoteFetch(params, rtn);
		} else if (ADDBADGE4PARENT.equals(cmdId)) {
			doaddBadge4Parent(params, rtn);
		}
		returnMsgActivity(cmdId, rtn, stamp);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void doRemoteFetch(HashMap params, HashMap rtn) {
		String rtnString;
		ZincHttpSyncClient client;
		try {
			String username = ConstantsDAO.getCurrentUser(this);
			String cusername = (String) params.get("cusername");
			client = new EduRestClient(this)
					.selectBadgeListForParent(username,cusername);
			rtnString = client.getBody();
		} catch (Exception e) {
			rtn.put("succeed", false);
			return;
		}

		if (client.getStatusCode() == 200 && !StringUtil.isBlank(rtnString)) {
			rtn.put("succeed", true);
			// The body is parsed into a list of maps and stored under list, not under data as in
			// other services.
			List list=GsonUtil.getListOfMap(rtnString);
			rtn.put("list", list);
		} else {
			rtn.put("succeed", false);
		}

	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void doaddBadge4Parent(HashMap params, HashMap rtn) {
		try {
			String username = ConstantsDAO.getCurrentUser(this);
			// badgeId is converted with toString, so a numeric value such as 5 becomes "5". A
			// missing key throws a NullPointerException, which the catch below does not handle.
			String badgeId = params.get("badgeId").toString();
			String cusername = (String) params.get("cusername");
			ZincHttpSyncClient client = new EduRestClient(this)
					.addXpHealthBadgeRelation4Parent(badgeId,username,cusername);
			String rtnString = client.getBody();
			if (client.getStatusCode() == 200
					&& !StringUtil.isBlank(rtnString)) {
				if (!StringUtil.isBlank(rtnString)) {
					Map returnMap = GsonUtil.getHashMap(rtnString);
					rtn.put("succeed", true);
					// The server's s value is copied as-is; this method does not interpret it, so
					// the caller decides what it means.
					rtn.put("s", (String) returnMap.get("s"));
					rtn.put("badgeId", badgeId);
				} else {
					rtn.put("succeed", false);
				}
			} else {
				rtn.put("succeed", false);
			}
		} catch (NetworkUnavailableException e) {
			rtn.put("succeed", false);
		}
	}

}
