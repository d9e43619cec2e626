/*
 * Fetches, for the diaryid passed in, a list from the server and returns its nameStr value in msg.
 * On failure it returns the no-network or connection-failed message instead.
 */
package com.cysaro.edu.service;

import com.cysaro.R;
import com.cysaro.edu.dao.ConstantsDAO;
import com.cysaro.edu.network.EduRestClient;
import com.cysaro.edu.network.ZincHttpSyncClient;
import com.cysaro.util.StringUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CuiZuoYeService extends BaseService {
	private final String TAG = getClass().getName();

	public static final String GET_WEIPING_LIST = "GET_WEIPING_LIST";
	public CuiZuoYeService() {
		super("service");
	}

	public CuiZuoYeService(String name) {
		super(name);
	}

	@SuppressWarnings("rawtypes")
	@Override
	protected void executeCommand(String cmdId, HashMap params,
			long stamp) {
		HashMap rtn = new HashMap();
		// Any other command id returns an empty map.
		if (GET_WEIPING_LIST.equals(cmdId)) {
			doRemoteFetch(params, rtn);
		} 	
		returnMsgActivity(cmdId, rtn, stamp);
	}	

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void doRemoteFetch(HashMap params, HashMap rtn) {
		String rtnString;
		String diaryid = (String)params.get("diaryid");
		ZincHttpSyncClient client ;
		try {
			ConstantsDAO.getCurrentUser(this);
			client = new EduRestClient(this).getWeiZiPingList(diaryid);
			rtnString = client.getBody();
		} catch (Exception e) {
			rtn.put("succeed", false);
			rtn.put("msg", getResources().getString(
					R.string.err_msg_nonetwork));
			return;
		}

		// On success, msg carries the server's nameStr value. If the body is not valid JSON or
		// lacks that key, succeed turns false and msg is not set.
		if (client.getStatusCode() == 200 && !StringUtil.isBlank(rtnString)) {
			rtn.put("succeed", true);
			try {
				JSONObject jo = new JSONObject(rtnString);
				rtn.put("msg", jo.getString("nameStr"));
			} catch (JSONException e) {
				rtn.put("succeed", false);
				e.printStackTrace();
			}
		} else {
			// A non-200 status or a blank body gives the connection-failed message.
			rtn.put("succeed", false);
			rtn.put("msg", getResources().getString(
					R.string.err_msg_connfailed));
		}

	}


}
