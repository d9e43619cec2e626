/*
 * Runs commands for a group screen. The fetch command reads the group's contacts from the local
 * database and turns each one into a map for the UI. The send command hands its parameters and
 * result map to StartMsgService.sendMsg. executeCommand creates a fresh result map for every
 * command and always passes it back through returnMsgActivity with the command id and stamp. A
 * server-side fetch builds similar maps and sets succeed and msg keys when the network or status
 * fails. Both fetch paths leave the current user out of the list.
 */
package com.cysaro.edu.service;

import android.util.Log;

import com.cysaro.R;
import com.cysaro.edu.dao.ConstantsDAO;
import com.cysaro.edu.dao.ContactDAO;
import com.cysaro.edu.model.ContactEntity;
import com.cysaro.edu.network.EduRestClient;
import com.cysaro.edu.network.ZincHttpSyncClient;
import com.cysaro.edu.response.model.ContactResponse;
import com.cysaro.util.GsonUtil;
import com.cysaro.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class GroupDetailService extends BaseService {

    /**
     * Built from the runtime class, so a subclass logs under its own class name.
     */
    private final String TAG = this.getClass().getName();
    public static int FAXIAOXI = 100;
    public final static String CMD_FETCH_REMOTE_DATA = "CMD_FETCH_REMOTE_DATA";
    public static final String CMD_SEND_VIDEOMSG = "CMD_SEND_VIDEOMSG";

    public GroupDetailService() {
        super("service");
    }

    public GroupDetailService(String name) {
        super(name);
    }

    @Override
    protected void executeCommand(String cmdId, HashMap params, long stamp) {
        Log.d(TAG, "Excuting command");
        // Created before dispatch, so an unrecognised command id still sends an empty map back to
        // the activity.
        HashMap rtn = new HashMap();
        if (CMD_FETCH_REMOTE_DATA.equals(cmdId)) {
            // Only the local database is read here, and this path never sets a succeed key.
            doLocalFetch(params, rtn);
        }else if(CMD_SEND_VIDEOMSG.equals(cmdId)){
            sendmsg(params, rtn);
        }
        returnMsgActivity(cmdId, rtn, stamp);
    }

    private void sendmsg(HashMap params, HashMap rtn) {
        // This service is passed along so StartMsgService can use it while it fills rtn.
        StartMsgService.sendMsg(params, rtn, this);
    }

    /**
     * 服务器查询数据
     * @param params
     */
    private void doRemoteFetch(HashMap params, HashMap rtn) {
        // The value under "groupid" is cast to String, so any other type throws
        // ClassCastException.
        String groupid = (String) params.get("groupid");
        String rtnString;
        ZincHttpSyncClient client;
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        try {
            // Any exception while building or running the request is reported as the no-network
            // message, and no data key is set.
            client = new EduRestClient(this)
                    .getContactsInGroup(ConstantsDAO.getCurrentUser(this),groupid);
            rtnString = client.getBody();
        } catch (Exception e) {
            rtn.put("succeed", false);
            rtn.put("msg", this.getResources().getString(R.string.err_msg_nonetwork));
            return;
        }

        // A 200 response with a blank body still counts as a connection failure.
        if (client.getStatusCode() == 200
                && !StringUtil.isBlank(rtnString)) {
            List<ContactResponse> contactlist = GsonUtil.getContactResponseList(rtnString);
            for (Iterator iterator = contactlist.iterator(); iterator.hasNext(); ) {
                ContactResponse t  = (ContactResponse) iterator.next();
                ContactEntity contact = (ContactEntity) t.getContact();
                // Case is ignored, so contact ids "U1" and "u1" both skip the current user "u1".
                if(contact.contactId.equalsIgnoreCase(ConstantsDAO.getCurrentUser(this)))
                    continue;
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("uid", contact.contactId);
                map.put("name", contact.name);
                map.put("img", contact.head);
                map.put("md5", contact.md5Code);
                map.put("sel", false);//联系人是否被选中 默认没选
                list.add(map);
            }
            rtn.put("data", list);
            rtn.put("succeed", true);
            
        } else {
            rtn.put("succeed", false);
            rtn.put("msg", this.getResources().getString(R.string.err_msg_connfailed));
        }
    }

    /**
     * Returns only a data list of maps and sets no succeed or msg key, even when the group has no
     * stored contacts.
     */
    private void doLocalFetch(HashMap params, HashMap rtn) {
        String groupid = (String) params.get("groupid");
        List<ContactEntity> contactlist = new ArrayList<ContactEntity>();
        //添加群内联系人
        contactlist = ContactDAO.queryAllMyContact(1, groupid);
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Iterator iterator = contactlist.iterator(); iterator.hasNext(); ) {
            ContactEntity contact = (ContactEntity) iterator.next();
            // The current user is looked up again for each contact, and a matching contact is
            // skipped.
            if(contact.contactId.equalsIgnoreCase(ConstantsDAO.getCurrentUser(this)))
                continue;
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("uid", contact.contactId);
            map.put("name", contact.name);
            map.put("img", contact.head);
            map.put("md5", contact.md5Code);
            // Local maps carry more keys than the server path: telno, groupType, parentid,
            // parentname and isperson.
            map.put("telno", contact.telno);
            map.put("groupType",contact.groupType);
            map.put("parentid",contact.parentid);
            map.put("parentname",contact.parentname);
            map.put("isperson",contact.isperson);
            map.put("sel", false);//联系人是否被选中 默认没选
            list.add(map);
        }
        rtn.put("data", list);
    }
}
