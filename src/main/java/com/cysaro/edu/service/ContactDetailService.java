/*
 * Handles two commands. Sending a video message is handed straight to StartMsgService.sendMsg,
 * which fills the result map. Fetching a person's detail takes uid and groupType, parses the
 * server's JSON into a PersonDetailResponse, and flattens it into a map under data. Most text
 * fields in that map are Base64-decoded; logoimg, telno and md5 are passed through unchanged.
 */
package com.cysaro.edu.service;

import android.util.Log;

import com.google.gson.Gson;
import com.cysaro.R;
import com.cysaro.edu.network.EduRestClient;
import com.cysaro.edu.network.ZincHttpSyncClient;
import com.cysaro.edu.response.model.PersonDetailResponse;
import com.cysaro.util.Base64;
import com.cysaro.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

public class ContactDetailService extends BaseService {

	private final String TAG = getClass().getName();

	public static final String CMD_FETCH_REMOTE_PERSON_DETAIL = "CMD_FETCH_REMOTE_PERSON_DETAIL";
	public static final String CMD_SEND_VIDEOMSG ="CMD_SEND_VIDEOMSG";

	public ContactDetailService() {
		super("service");
	}

	public ContactDetailService(String name) {
		super(name);
	}

	@SuppressWarnings("rawtypes")
	@Override
	protected void executeCommand(String cmdId, HashMap params,
			long stamp) {
		Log.d(TAG, "Excuting command");
		HashMap rtn = new HashMap();
		if (CMD_SEND_VIDEOMSG.equals(cmdId)){
			sendmsg(params, rtn);

		}else if (CMD_FETCH_REMOTE_PERSON_DETAIL.equals(cmdId)) {
			fetchRemotePersnoDetail(params, rtn);

		} 
		returnMsgActivity(cmdId, rtn, stamp);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void fetchRemotePersnoDetail(HashMap params, HashMap rtn) {

		String rtnString;
		ZincHttpSyncClient client = null;
		String uid = (String) params.get("uid");// 联系人
		String groupType = (String) params.get("groupType");
		// Every exception is caught, including one thrown by getBody, and all are reported with
		// the no-network message.
		try {
			client = new EduRestClient(this).getPersonInfoByMobile(uid,groupType);
			rtnString = client.getBody();
		} catch (Exception e) {
			rtn.put("succeed", false);
			rtn
					.put("msg", getResources().getString(
							R.string.err_msg_nonetwork));
			return;
		}

		if (client.getStatusCode() == 200 && !StringUtil.isBlank(rtnString)) {
			Gson gson = new Gson();
			// Renames every occurrence of md5code to md5Code so the value lands in the md5Code
			// field. Because it is a whole-text replace, matching text inside values changes too.
			rtnString = rtnString.replaceAll("md5code", "md5Code");
			PersonDetailResponse pr = gson.fromJson(rtnString,
					PersonDetailResponse.class);
		
			// If parsing yields null, for example when the body is the JSON literal null, neither
			// succeed nor data is set.
			if (pr != null) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("uid", uid);
				map.put("uname", Base64.decodeToDefaultString(pr.getCtruename()));
				map.put("logoimg", pr.getLogoimg());
				map.put("describe",Base64.decodeToDefaultString(pr.getDescribe()));
				map.put("grade", Base64.decodeToDefaultString(pr.getGrade()));
				map.put("sname", Base64.decodeToDefaultString(pr.getSname()));
				map.put("telno", pr.getP());
				map.put("md5", pr.getMd5Code());
				map.put("class", Base64.decodeToDefaultString(pr.getClss()));
				map.put("status", Base64.decodeToDefaultString(pr.getStatus()));
				map.put("gender", Base64.decodeToDefaultString(pr.getGender()));
				// role is filled from the same status field as status, so the two entries always
				// hold the same value.
				map.put("role", Base64.decodeToDefaultString(pr.getStatus() ));
				rtn.put("data", map);
				rtn.put("succeed", true);
			}
		} else {
			rtn.put("succeed", false);
			rtn.put("msg",getResources().getString(R.string.err_msg_connfailed));
		}
	}

	@SuppressWarnings("rawtypes")
	private void sendmsg(HashMap msgobj,HashMap rtn) {
		// The result map is filled by StartMsgService.sendMsg; this service only sends it back.
		StartMsgService.sendMsg(msgobj,rtn,this);
		
	}
}
