/*
 * For CMD_FETCH_REMOTE_PARENT_CHILDREN_DATA, fetches one child's weekly data for the current
 * parent user from the server and returns it as a map through returnMsgActivity; other commands
 * get an empty map.
 */
package com.cysaro.edu.service;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.cysaro.R;
import com.cysaro.edu.dao.ConstantsDAO;
import com.cysaro.edu.network.EduRestClient;
import com.cysaro.edu.network.ZincHttpSyncClient;
import com.cysaro.util.StringUtil;

import java.util.HashMap;

public class XpParentService extends BaseService {
    public XpParentService(String name) {
        super(name);
    }

    public XpParentService() {
        super("service");
    }

    @Override
    protected void executeCommand(String cmdId, HashMap param, long stamp) {
        HashMap rtn = new HashMap();
        if (CMD_FETCH_REMOTE_PARENT_CHILDREN_DATA.equals(cmdId)) {
            doRemoteFetchChildrenInfo(param, rtn);
        }
        returnMsgActivity(cmdId, rtn, stamp);
    }


    /**
     * Success needs HTTP 200 and a non-blank body. The result then holds "succeed" true, the
     * requested week echoed back, and the body parsed by Gson into a HashMap under "data".
     */
    private void doRemoteFetchChildrenInfo(HashMap param, HashMap rtn) {
        String week = (String) param.get("week");
        String cusername = (String) param.get("cusername");
        try {
            EduRestClient client = new EduRestClient(this);

            // The parent is always the logged-in user from ConstantsDAO; "cusername" and "week"
            // are passed through unchecked.
            ZincHttpSyncClient httpclient = client.getBadgeByParentName(ConstantsDAO.getCurrentUser(this), cusername, week);
            String rtnString = httpclient.getBody();
            if (httpclient.getStatusCode() == 200 && !StringUtil.isBlank(rtnString)) {

                Gson gson = new GsonBuilder()
                        .setDateFormat("yyyy-MM-dd HH:mm:ss.SS").create();

                rtn.put("succeed", true);
                rtn.put("week", week);
                rtn.put("data", gson.fromJson(rtnString, HashMap.class));
            } else {
                rtn.put("succeed", false);
                rtn.put("msg", getResources().getString(R.string.err_msg_connfailed));
            }

        } catch (Exception e) {
            rtn.put("succeed", false);
            rtn.put("msg", getResources().getString(R.string.err_msg_connfailed));
        }
    }

    public static final String CMD_FETCH_REMOTE_PARENT_CHILDREN_DATA = "CMD_FETCH_REMOTE_PARENT_CHILDREN_DATA";
}
