/*
 * Parses the login reply, a flat JSON object with mostly one-letter keys, into a LoginStatus.
 * ConstructLoginStatus reads each key in its own try block, so a missing key is printed and leaves
 * only that field null while the rest are still read. Text that is not a JSON object yields an
 * instance with every field null. The d and r values are Base64-decoded, and the others are stored
 * as received.
 */
package com.cysaro.edu.response.model;

import com.cysaro.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginStatus {

    private String version;

    private String data;

    private String loginStatus;

    private String desc;

    private String loginInfo;

    private String query;

    private String roleCode;

    private String name;

    private String md5code;

    private String cs;

    private String username;

    /**
     * Accessor names follow the JSON keys: U for username, Q for query, V for version, D for data,
     * S for loginStatus, C for roleCode, R for desc, N for name and M for loginInfo, while Cs
     * holds the value of the key CS.
     */
    public String getU() {
        return username;
    }

    public void setU(String username) {
        this.username = username;
    }

    public String getCs() {
        return cs;
    }

    public void setCs(String cs) {
        this.cs = cs;
    }

    public String getQ() {
        return query;
    }

    public void setQ(String query) {
        this.query = query;
    }

    public String getMd5code() {
        return md5code;
    }

    public void setMd5code(String md5code) {
        this.md5code = md5code;
    }

    public String getV() {
        return version;
    }

    public void setV(String version) {
        this.version = version;
    }

    public String getD() {
        return data;
    }

    public void setD(String data) {
        this.data = data;
    }

    public String getS() {
        return loginStatus;
    }

    public void setS(String loginStatus) {
        this.loginStatus = loginStatus;
    }

    public String getC() {
        return roleCode;
    }

    public void setC(String roleCode) {
        this.roleCode = roleCode;
    }

    public String getR() {
        return desc;
    }

    public void setR(String desc) {
        this.desc = desc;
    }

    public String getN() {
        return name;
    }

    public void setN(String name) {
        this.name = name;
    }

    public String getM() {
        return loginInfo;
    }

    public void setM(String loginInfo) {
        this.loginInfo = loginInfo;
    }

    public static LoginStatus ConstructLoginStatus(String json) {
        LoginStatus rtn = new LoginStatus();
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
            // Returning here keeps the null object from being used below, and no field is set.
            return rtn;
        }

        String version = null;
        try {
            version = jsonObject.getString("v");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // For v, s, c and m the local starts as null and is set even when reading fails, which
        // gives the same result as skipping the setter on a fresh instance.
        rtn.setV(version);

        try {
            // When the key is missing, getString throws before decoding and setD is skipped, so
            // data stays null.
            String data = Base64.decodeToDefaultString(jsonObject.getString("d"));
            rtn.setD(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String loginstatus = null;
        try {
            loginstatus = jsonObject.getString("s");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        rtn.setS(loginstatus);

        String rolecode = null;
        try {
            rolecode = jsonObject.getString("c");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        rtn.setC(rolecode);

        try {
            String desc = Base64.decodeToDefaultString(jsonObject.getString("r"));
            rtn.setR(desc);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            String truename = jsonObject.getString("n");
            rtn.setN(truename);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String logininfo = null;
        try {
            logininfo = jsonObject.getString("m");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        rtn.setM(logininfo);

        try {
            String q = jsonObject.getString("q");
            rtn.setQ(q);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            String md5code = jsonObject.getString("md5code");
            rtn.setMd5code(md5code);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // The uppercase key CS is read here; JSONObject keys are case-sensitive, so a
            // lowercase cs key would not be found.
            String children = jsonObject.getString("CS");
            rtn.setCs(children);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            String username = jsonObject.getString("u");
            rtn.setU(username);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return rtn;
    }

}
