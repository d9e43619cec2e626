/*
 * Background command handler that searches the server's contacts by keyword. It sends the outcome
 * back through returnMsgActivity as a map holding succeed plus either data or msg.
 */
package com.cysaro.edu.service;

import com.cysaro.R;
import com.cysaro.edu.network.EduRestClient;
import com.cysaro.edu.network.NetworkUnavailableException;
import com.cysaro.edu.network.ZincHttpSyncClient;
import com.cysaro.util.GsonUtil;
import com.cysaro.util.StringUtil;

import java.util.HashMap;

public class AddContactService extends BaseService {

	public static final String CMD_REMOTE_SEARCH = "CMD_REMOTE_SEARCH";
	public AddContactService(String name) {
		super(name);
	}
	
	public AddContactService() {
		super("service");
		
	}
	@Override
	@SuppressWarnings("rawtypes")
	protected void executeCommand(String cmdId,
			HashMap params,
			long stamp) {
		
		HashMap rtn = new HashMap();
		// Any other command id still gets an empty result map sent back.
		if (cmdId.equals(CMD_REMOTE_SEARCH)) {
			doRemoteSearch(params, rtn);

		}

		returnMsgActivity(cmdId, rtn, stamp);
	
	}

	@SuppressWarnings("rawtypes")
	private void doRemoteSearch(HashMap params, HashMap rtn) {
		String kword = (String)params.get("keyword");
		ZincHttpSyncClient client = null ;
		String rtnString= null;
		try {
			// Only NetworkUnavailableException is caught here; that case is reported with the
			// no-network message.
			client = new EduRestClient(this).getContactsByQuery(kword);
			rtnString = client.getBody();
		} catch (NetworkUnavailableException e) {
			rtn.put("succeed", false);
			rtn.put("msg",
					getResources().getString(
							R.string.err_msg_nonetwork));
			return;
		}
		// Success needs both status 200 and a non-blank body; data is that body parsed into a list
		// of maps.
		if (client.getStatusCode() == 200 && !StringUtil.isBlank(rtnString)) {
			rtn.put("succeed", true);
			rtn.put("data", GsonUtil.getListOfMap(rtnString));
		} else{
		
			rtn.put("succeed", false);
			rtn.put("msg",
					getResources().getString(
							R.string.err_msg_connfailed));
		}	
		
	}
	


}
