/*
 * Serves homework-list requests in two ways. CMD_FETCH_REMOTE_DATA downloads all message
 * conversations for the current user and stores them through TopicBLL. CMD_FETCH_LOCAL_DATA reads
 * one page of stored homework topics and converts them to TopicModel rows. Either way the result
 * map is sent back with returnMsgActivity, which also happens, with an empty map, for unknown
 * commands.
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

public class ZuoyeListService extends BaseService {


    public ZuoyeListService() {
        super("service");
    }

    public ZuoyeListService(String name) {
        super(name);
    }

    public static final String CMD_FETCH_REMOTE_DATA = "CMD_FETCH_REMOTE_DATA";

    public static final String CMD_FETCH_LOCAL_DATA = "CMD_FETCH_LOCAL_DATA";

    final private String TAG = this.getClass().getName();

    @Override
    protected void executeCommand(String cmdId, HashMap param, long stamp) {
        Log.d(TAG, "Excuting command");
        HashMap rtn = new HashMap();
        if (CMD_FETCH_REMOTE_DATA.equals(cmdId)) {
            doRemoteFetchInfo(param, rtn, this);

        } else if (CMD_FETCH_LOCAL_DATA.equals(cmdId)) {
            LocalFetchInfo(param, rtn);
        }
        returnMsgActivity(cmdId, rtn, stamp);
    }

    /**
     * Returns no topic data. The parsed response goes to TopicBLL.saveResponseTopic, and rtn only
     * gets "succeed" and "havedata", or "msg" on failure.
     */
    private void doRemoteFetchInfo(HashMap param, HashMap rtn, Context c) {
        try {
            EduRestClient client = new EduRestClient(this);

            ZincHttpSyncClient httpclient = client.getAllMessageConversation(ConstantsDAO.getCurrentUser(this));
            String rtnString = httpclient.getBody();
            if (httpclient.getStatusCode() == 200 && !StringUtil.isBlank(rtnString)) {
                LoginResponse lr = LoginResponse.construct(rtnString);
                TopicBLL.saveResponseTopic(lr, this);
                // "havedata" is false only when LoginResponse.construct returned null.
                if (lr != null) {
                    rtn.put("havedata", true);
                } else {
                    rtn.put("havedata", false);
                }

                rtn.put("succeed", true);
            } else {
                rtn.put("succeed", false);
                rtn.put("msg", getResources().getString(R.string.err_msg_connfailed));
            }

        } catch (Exception e) {
            rtn.put("succeed", false);
            rtn.put("msg", getResources().getString(R.string.err_msg_connfailed));
        }
    }

    /**
     * "pageno" and "perpagesize" must be present Integers, because unboxing null throws. Topics of
     * both homework types are read in one query, one page at a time.
     */
    private void LocalFetchInfo(HashMap param, HashMap rtn) {
        int pageno = (Integer) param.get("pageno");
        int perpagesize = (Integer) param.get("perpagesize");

        List<TopicEntity> topiclist = TopicDAO.getAllTopic(TopicEntity.TYPE_ZUOYE, TopicEntity.TYPE_ZUOYEZTE, perpagesize, pageno);

        List<TopicModel> topiclst = new ArrayList<TopicModel>();
        for (int i = 0; i < topiclist.size(); i++) {
            TopicEntity te = topiclist.get(i);
            TopicModel tm = new TopicModel();
            // The unread count becomes a String, so 3 becomes "3", and lastdate becomes relative
            // time text through StringUtil.friendlyTime.
            tm.setUnreadMsgs(te.weidushu + "");
            tm.setTruename(te.fromWhoName);
            tm.setName(te.fromWho);
            tm.setTopicMd5(te.topicMd5);
            tm.setReContent(te.rebackContent);
            tm.setMsgContent(te.content);
            tm.setId(te.topicId);
            tm.setFileid(te.attachments);
            tm.setType(te.type);
            tm.setInsertTime(StringUtil.friendlyTime(te.lastdate));
            tm.setLogoImg(te.logoImg);
            topiclst.add(tm);
        }
        //send msg to activity
        rtn.put("data", topiclst);
    }
}
