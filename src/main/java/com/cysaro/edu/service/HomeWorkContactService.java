/*
 * Refreshes the current user's groups of one type from the server and stores the reply through
 * TopicBLL.saveGroup. It then reads the groups of that type from the local database into
 * GroupResponse objects under the data key. A result is sent back only for the fetch command.
 */
package com.cysaro.edu.service;

import com.cysaro.R;
import com.cysaro.edu.dao.ConstantsDAO;
import com.cysaro.edu.dao.ContactDAO;
import com.cysaro.edu.model.GroupEntity;
import com.cysaro.edu.network.EduRestClient;
import com.cysaro.edu.network.NetworkUnavailableException;
import com.cysaro.edu.network.ZincHttpSyncClient;
import com.cysaro.edu.response.bll.TopicBLL;
import com.cysaro.edu.response.model.GroupResponse;
import com.cysaro.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class HomeWorkContactService extends BaseService {

	public HomeWorkContactService(String name) {
		super(name);
	}

	public final static String CMD_FETCH_REMOTE_DATA = "CMD_FETCH_REMOTE_DATA";

	/**
	 * 组类型，2代表是学生
	 */
	public static final String groupType = "2";

	public HomeWorkContactService() {
		super("service");
	}

	@Override
	protected void executeCommand(String cmdId, HashMap params, long stamp) {
		// The result map and the reply exist only inside this branch, so other command ids send
		// nothing back.
		if (CMD_FETCH_REMOTE_DATA.equals(cmdId)) {
			HashMap rtn = new HashMap();
			doRemoteRetch(params, rtn);
			returnMsgActivity(cmdId, rtn, stamp);
		}
	}

	@SuppressWarnings("unchecked")
	private void doRemoteRetch(HashMap params, HashMap rtn) {
		String r = null;
		try {
			ZincHttpSyncClient client = new EduRestClient(this)
					.getZuoYeGroupContacts(ConstantsDAO.getCurrentUser(this),
							groupType);
			if (client != null
					&& client.getStatusCode() == 200) {
				r = client.getBody();
				// A 200 reply with a blank body still sets succeed true and saves nothing, so the
				// local read returns groups stored earlier.
				if (!StringUtil.isBlank(r)) {
					//获取联系人结果
					TopicBLL.saveGroup(r);
				}
				rtn.put("succeed", true);
			} else {
				// 获取失败
				rtn.put("succeed", false);
				rtn.put("msg",
						this.getResources().getString(
								R.string.err_msg_connfailed));
			}
		} catch (NetworkUnavailableException e) {
			rtn.put("succeed", false);
			rtn.put("msg",
					this.getResources().getString(R.string.err_msg_nonetwork));
			return;
		}
		doLocalFetch(params, rtn);

	}

	@SuppressWarnings("unchecked")
	private void doLocalFetch(HashMap params, HashMap rtn) {
		List<GroupResponse> grouplist = new ArrayList<GroupResponse>();

		List<GroupEntity> groups = ContactDAO
				.queryAllStudentsGroup(groupType);

		for (Iterator<GroupEntity> iterator = groups.iterator(); iterator
				.hasNext();) {
			GroupEntity g = iterator.next();
			GroupResponse gr = new GroupResponse();
			String groupid = g.groupId;
			String groupName = g.name;
			int amount = g.personcount;
			String attribute = g.attribute;
			// The group id goes into the username field and the name into truename, and readers of
			// data rely on this mapping.
			gr.setUsername(groupid);
			gr.setTruename(groupName);
			gr.setAmount(amount);
			gr.setAttribute(attribute);
			grouplist.add(gr);
		}
		rtn.put("data", grouplist);
	}
}
