/*
 * Handles the second registration step with two commands. GETMOBILEMIMA asks the server about a
 * mobile number. CHECKMIMA sends the invitation code, mobile and email for validation. In both, a
 * non-blank HTTP 200 reply is parsed into a map and merged into the result, so the server's own
 * fields carry the verdict.
 */
package com.cysaro.edu.service;

import android.content.Context;

import com.cysaro.R;
import com.cysaro.edu.network.EduRestClient;
import com.cysaro.edu.network.ZincHttpSyncClient;
import com.cysaro.util.GsonUtil;
import com.cysaro.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 注册第二步的Service
 */
public class ParentReg2Service extends BaseService {

    public static final String GETMOBILEMIMA = "GETMOBILEMIMA";
    public static final String CHECKMIMA = "CHECKMIMA";


    public ParentReg2Service(String name) {
        super(name);
    }

    public ParentReg2Service() {
        super("service");
    }

    @Override
    protected void executeCommand(String cmdId, HashMap params, long stamp) {
        HashMap rtn = new HashMap();
        if (GETMOBILEMIMA.equals(cmdId)) {
            getMoblieMiMa(params, rtn, this);
        } else if (CHECKMIMA.equals(cmdId)) {
            xpParantMobEma(params, rtn, this);
        }
        returnMsgActivity(cmdId, rtn, stamp);
    }

    /**
     * 根据手机号获取密码
     */
    private void getMoblieMiMa(HashMap params, HashMap rtn, Context c) {
        try {
            EduRestClient client = new EduRestClient(this);
            ZincHttpSyncClient resp = client.getMoblieMiMa((String) params.get("mobile"));
            String rtnString = resp.getBody();
            if (200 != resp.getStatusCode() || StringUtil.isBlank(rtnString)) {
                rtn.put("succeed", false);
                rtn.put("msg", getResources().getString(R.string.err_msg_connfailed));
                return;
            }
            Map mdata = GsonUtil.getHashMap(rtnString);
            // succeed is put first and the server map merged after it, so a "succeed" key in the
            // reply would replace this value. Here true only means a non-blank 200 reply arrived.
            rtn.put("succeed", true);
            rtn.putAll(mdata);
        } catch (Exception e) {
            rtn.put("succeed", false);
            rtn.put("msg", "当前无网络可以连接");
        }
    }

    /**
     * 校验手机号和邮箱是否合法
     */
    private void xpParantMobEma(HashMap params, HashMap rtn, Context c) {
        try {
            EduRestClient client = new EduRestClient(this);
            // The params "code", "mobile" and "email" are passed as given; a missing one is passed
            // as null.
            ZincHttpSyncClient resp = client.xpParantMobEma((String) params.get("code"),
                    (String) params.get("mobile"), (String) params.get("email"));
            String rtnString = resp.getBody();

            if (200 != resp.getStatusCode() || StringUtil.isBlank(rtnString)) {
                rtn.put("succeed", false);
                rtn.put("msg", getResources().getString(R.string.err_msg_connfailed));
                return;
            }
            Map mdata = GsonUtil.getHashMap(rtnString);
            rtn.put("succeed", true);
            rtn.putAll(mdata);

        } catch (Exception e) {
            // Parse errors land here too and are shown with the same no-network text.
            rtn.put("succeed", false);
            rtn.put("msg", "当前无网络可以连接");
        }
    }

}
