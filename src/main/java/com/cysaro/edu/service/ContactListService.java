/*
 * Builds the flat contact list for the current user. The remote command downloads the user's
 * contacts and saves the body through TopicBLL.saveContact. It marks the result with last and then
 * runs the same local read as the local command. The local read turns stored groups and contacts
 * into one list of maps under data, groups first. Group rows carry isperson 2 and usertype 3;
 * person rows carry isperson 1 and usertype 1.
 */
package com.cysaro.edu.service;

import android.util.Log;

import com.google.gson.Gson;
import com.cysaro.R;
import com.cysaro.edu.dao.ConstantsDAO;
import com.cysaro.edu.dao.ContactDAO;
import com.cysaro.edu.model.ContactEntity;
import com.cysaro.edu.model.GroupEntity;
import com.cysaro.edu.network.EduRestClient;
import com.cysaro.edu.network.NetworkUnavailableException;
import com.cysaro.edu.network.ZincHttpSyncClient;
import com.cysaro.edu.response.bll.TopicBLL;
import com.cysaro.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactListService extends BaseService {

	private final String TAG = getClass().getName();

	public static final String CMD_FETCH_REMOTE_DATA = "CMD_FETCH_REMOTE_DATA";
	public static final String CMD_FETCH_LOCAL_DATA = "CMD_FETCH_LOCAL_DATA";

	public ContactListService() {
		super("service");
	}

	public ContactListService(String name) {
		super(name);
	}

	@SuppressWarnings("rawtypes")
	@Override
	protected void executeCommand(String cmdId, HashMap params,
			long stamp) {
		Log.d(TAG, "Excuting command");
		HashMap rtn = new HashMap();

		// Any other command id returns an empty map.
		if (CMD_FETCH_REMOTE_DATA.equals(cmdId)) {
			doRemoteFetch(params, rtn);
		} else if (CMD_FETCH_LOCAL_DATA.equals(cmdId)) {
			doLocalFetch(params, rtn);
		}
		returnMsgActivity(cmdId, rtn, stamp);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void doAddContact(HashMap params, HashMap rtn) {
		String username = ConstantsDAO.getCurrentUser(this);
		String friend = (String) params.get("friend");
		rtn.put("friend", friend);
		String rtnString;
		ZincHttpSyncClient client;
		try {
			client = new EduRestClient(this)
					.addFriendsByMobile(friend, username);
			rtnString = client.getBody();
		} catch (Exception e) {
			rtn.put("succeed", false);
			return;
		}
		Gson gson = new Gson();
		if (client.getStatusCode() != 200) {
			rtn.put("succeed", false);
		} else {
			HashMap resp = gson.fromJson(rtnString, HashMap.class);
			if (resp != null && resp.containsKey("s")
					&& resp.get("s").equals("1")) {
				rtn.put("succeed", true);
			} else {
				rtn.put("succeed", false);
			}
		}

	}

	@SuppressWarnings("rawtypes")
	private void doRemoteFetch(HashMap params, HashMap rtn) {

		String rtnString;
		ZincHttpSyncClient client;
		try {
			client = new EduRestClient(this)
					.getContacts(ConstantsDAO.getCurrentUser(this));
		} catch (NetworkUnavailableException e) {
			rtn.put("succeed", false);
			rtn.put("msg", getResources().getString(
					R.string.err_msg_nonetwork));
			return;
		}
		// A 200 response with a blank body still counts as success, and nothing new is saved.
		if (client != null && client.getStatusCode() == 200) {
			rtnString = client.getBody();
			if (!StringUtil.isBlank(rtnString)) {
				TopicBLL.saveContact(rtnString);
			}
			rtn.put("succeed", true);
		} else {
			rtn.put("succeed", false);
			rtn.put("msg", getResources().getString(
					R.string.err_msg_connfailed));
		}

		// last is set to true on both the success and failure branches here, while the local-only
		// command never sets it.
		rtn.put("last", true);

		
		// The local rows are rebuilt even after a failed fetch, so callers get cached data
		// together with the error message.
		doLocalFetch(params, rtn);
	}

	@SuppressWarnings({ "unchecked", "rawtypes", "unused" })
	private void doLocalFetch(HashMap params, HashMap rtn) {
		// get all
		List list;
		List<Map<String,Object>>grouplist = new ArrayList<Map<String, Object>>();

		List<ContactEntity> contacts = new ArrayList<ContactEntity>();
	
		// Both flags stay false, so every group row carries showbadge false and showextratitle
		// false.
		Boolean showbadge = false;
		Boolean showextratitle = false;
		// add item
		List<GroupEntity> groups = ContactDAO.queryAllGroupOfGroupin();
		contacts = ContactDAO.queryAllMyContact(1);
		list = new ArrayList();
		for (GroupEntity group : groups) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("uid", group.groupId);
			map.put("title", group.name);
			map.put("itemcount", group.personcount);
			map.put("img", group.head);
			map.put("isperson", 2);
			map.put("usertype", 3);
			map.put("showbadge", showbadge);
			map.put("showextratitle", showextratitle);
			map.put("groupType",group.groupType);
			map.put("attribute",group.attribute);
			list.add(map);
		}

		for (ContactEntity contact : contacts) {
			Map<String, Object> map = new HashMap<String, Object>();
			// The current user is matched case-insensitively and looked up again for each contact;
			// only that user is left out.
			if (!contact.contactId.equalsIgnoreCase(ConstantsDAO
					.getCurrentUser(this))) { // 去掉自己。
				map.put("uid", contact.contactId);
				map.put("title", contact.name);
				map.put("img", contact.head);
				map.put("usertype", 1); // type=1表示人
				map.put("telno", contact.telno);
				map.put("isperson", 1);
				map.put("msgMd5", contact.md5Code);
				map.put("ismycontact",contact.ismycontact);
				map.put("parentid", contact.parentid);
				map.put("parentname", contact.parentname);
				map.put("groupType",contact.groupType);
				list.add(map);
			}
		}
		// data holds group rows in DAO order followed by person rows in DAO order.
		rtn.put("data", list);
	}


	
}
