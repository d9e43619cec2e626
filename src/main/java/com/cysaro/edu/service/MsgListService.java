/*
 * Serves the message list screen with two commands. The remote fetch downloads all conversations
 * for the current user and stores them as topics. The local fetch reads one page of stored topics
 * and maps them to TopicModel rows for display. Both hand their result map back through
 * returnMsgActivity with the caller's stamp.
 */
package com.cysaro.edu.service;

import android.content.Context;
import android.util.Log;

import com.cysaro.R;
import com.cysaro.edu.DataModel.TopicModel;
import com.cysaro.edu.dao.ConstantsDAO;
import com.cysaro.edu.dao.TopicDAO;
import com.cysaro.edu.model.TopicEntity;
import com.cysaro.edu.network.EduRestClient;
import com.cysaro.edu.network.ZincHttpSyncClient;
import com.cysaro.edu.response.bll.TopicBLL;
import com.cysaro.edu.response.model.LoginResponse;
import com.cysaro.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MsgListService extends BaseService {
	public static final String CMD_FETCH_REMOTE_DATA = "CMD_FETCH_REMOTE_DATA";
	public static final String CMD_FETCH_LOCAL_DATA = "CMD_FETCH_LOCAL_DATA";
	private final String TAG = getClass().getName();

	/**
	 * Creates an IntentService. Invoked by your subclass's constructor.
	 * 
	 * @param name
	 *            Used to name the worker thread, important only for debugging.
	 */
	public MsgListService() {
		super("service");
	}

	public MsgListService(String name) {
		super(name);
	}


	@Override
	protected void executeCommand(String cmdId, HashMap params, long stamp) {
Log.d(TAG, "Excuting command");
		HashMap rtn = new HashMap();

		if (MsgListService.CMD_FETCH_REMOTE_DATA.equals(cmdId)) {
			doRemoteFetchInfo(params, rtn, this);
		} else if (MsgListService.CMD_FETCH_LOCAL_DATA.equals(cmdId)) {
			LocalFetchInfo(params, rtn);
		}
		returnMsgActivity(cmdId, rtn, stamp);
	}

	/**
	 * The response body is parsed as a LoginResponse and saved via TopicBLL.saveResponseTopic. A
	 * non-200 status, a blank body or any exception all give the same connection-failed message.
	 */
	private void doRemoteFetchInfo(HashMap params, HashMap rtn, Context c) {
		try {
			EduRestClient client = new EduRestClient(this);
			ZincHttpSyncClient resp = client.getAllMessageConversation(ConstantsDAO.getCurrentUser(this));
			String rtnString = resp.getBody();
			if (200 != resp.getStatusCode() || StringUtil.isBlank(rtnString)) {
				rtn.put("succeed", false);
				rtn.put("msg", getResources().getString(R.string.err_msg_connfailed));
				return;
			}
			LoginResponse lr = LoginResponse.construct(rtnString);
			TopicBLL.saveResponseTopic(lr, this);
			rtn.put("succeed", true);
		} catch (Exception e) {
			rtn.put("succeed", false);
			rtn.put("msg", getResources().getString(R.string.err_msg_connfailed));
		}

	}

	/**
	 * pageno and perpagesize must be Integers in params, and TopicDAO.getAllTopic takes the page
	 * size first. The result carries only "data", never "succeed"; a null list from the DAO gives
	 * an empty list.
	 */
	private void LocalFetchInfo(HashMap params, HashMap rtn) {
		int pageno = (Integer) params.get("pageno");
		int perpagesize = (Integer) params.get("perpagesize");
		List<TopicEntity> topiclist = TopicDAO.getAllTopic(perpagesize, pageno);
		List<TopicModel> topiclst = new ArrayList<TopicModel>();
		if (topiclist != null) {
			for (int i = 0; i < topiclist.size(); i++) {
				TopicEntity te = topiclist.get(i);
				TopicModel tm = new TopicModel();
				// The unread count is passed on as text, and lastdate is formatted for display
				// with StringUtil.friendlyTime.
				tm.setUnreadMsgs(String.valueOf(te.weidushu));
				tm.setTruename(te.fromWhoName);
				tm.setName(te.fromWho);
				tm.setTopicMd5(te.topicMd5);
				tm.setReContent(te.rebackContent);
				tm.setMsgContent(te.content);
				tm.setId(te.topicId);
				tm.setFileid(te.attachments);
				tm.setType(te.type);
				tm.setInsertTime(StringUtil.friendlyTime(te.lastdate));
				tm.setLock(te.lock);
				tm.setLogoImg(te.logoImg);
				topiclst.add(tm);
			}
		}
		rtn.put("data", topiclst);
	}
}
