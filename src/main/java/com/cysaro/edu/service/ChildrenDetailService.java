/*
 * Supplies the list of children in a group, optionally refreshing the local store from the server
 * first. The remote command fetches by username and groupid and saves the body through
 * TopicBLL.saveCildren. It then always falls through to the local read, which maps each stored
 * ChildrenDetailEntity to a ChildrenModel under data. The local command performs only that read
 * and sets no succeed flag.
 */
package com.cysaro.edu.service;

import com.cysaro.R;
import com.cysaro.edu.DataModel.ChildrenModel;
import com.cysaro.edu.dao.ChildrenDetailDAO;
import com.cysaro.edu.model.ChildrenDetailEntity;
import com.cysaro.edu.network.EduRestClient;
import com.cysaro.edu.network.NetworkUnavailableException;
import com.cysaro.edu.network.ZincHttpSyncClient;
import com.cysaro.edu.response.bll.TopicBLL;
import com.cysaro.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChildrenDetailService extends BaseService {
	public static final String CMD_FETCH_REMOTE_CHILDREN_DATA = "CMD_FETCH_REMOTE_CHILDREN_DATA";
	public static final String CMD_FETCH_LOCAL_CHILDREN_DATA = "CMD_FETCH_LOCAL_CHILDREN_DATA";
	public static final int DIANPINGXUESHENG = 101;
	public ChildrenDetailService(String name) {
		super(name);
	}
	public ChildrenDetailService() {
		super("service");
	}
	@SuppressWarnings("rawtypes")
	@Override
	protected void executeCommand(String cmdId, HashMap params, long stamp) {
		HashMap rtn = new HashMap();
		if (CMD_FETCH_REMOTE_CHILDREN_DATA.equals(cmdId)) {
			doRemoteChildrenFetch(params,rtn);
		} else if (CMD_FETCH_LOCAL_CHILDREN_DATA.equals(cmdId)){
			doLocalFetch(params,rtn);
		}
		returnMsgActivity(cmdId, rtn, stamp);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void doRemoteChildrenFetch(HashMap params, HashMap rtn) {
		String rtnString;
		ZincHttpSyncClient client = null;
		String groupId = (String) params.get("groupid");
		String username = (String) params.get("username");
		
		// A missing network is only printed; client stays null, so the check below reports the
		// connection-failed message instead of the no-network one.
		try {
			client = new EduRestClient(this)
			.showChildren(username,groupId);
		} catch (NetworkUnavailableException e) {
			e.printStackTrace();
		}

		if (client != null && client.getStatusCode() == 200) {
			rtnString = client.getBody();
			// Status 200 with a blank body still counts as success; nothing is saved and the
			// cached rows are returned.
			if (!StringUtil.isBlank(rtnString)) {
				TopicBLL.saveCildren(rtnString,groupId);
			}
			rtn.put("succeed", true);
		} else {
			rtn.put("succeed", false);
			rtn.put("msg",
					getResources().getString(
							R.string.err_msg_connfailed));
		}
		// Runs whether the fetch succeeded or failed, so data always holds whatever is stored
		// locally for the group.
		doLocalFetch(params,rtn);		
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void doLocalFetch(HashMap params, HashMap rtn) {
		// get all
		String groupId = (String) params.get("groupid");
		// Both paths read the same groupid key, so the remote save and the local query refer to
		// one group.
		List<ChildrenDetailEntity> childrenlist = ChildrenDetailDAO.queryAllChildrenByGroupId(groupId);
		List list = new ArrayList();

		// Each row copies the id, name, head image, the red, yellow and green counts, and md5Code,
		// in the order the DAO returns them.
		for (ChildrenDetailEntity m : childrenlist) {
			ChildrenModel child = new ChildrenModel();
			child.setChildId(m.contactId);
			child.setChildName(m.name);
			child.setLogoImgId(m.head);
			child.setRedcount(m.redcount);
			child.setYellowcount(m.yellowcount);
			child.setGreencount(m.greencount);
			child.setMd5code(m.md5Code);
			list.add(child);
		}
		rtn.put("data", list);
	}
}
