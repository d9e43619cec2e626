/*
 * Builds a LoginResponse that holds a list of TopicResponse objects, read from a JSON array of
 * topic items. construct parses the array, then reads the fields of each item and decodes the
 * Base64 ones. It also works out a last-activity date and a preview text from the optional nested
 * rebackList, and passes all of it to the TopicResponse constructor. A JSONException while reading
 * one item is printed and only that item is skipped. If the whole text fails to parse, the result
 * holds an empty list.
 */
package com.cysaro.edu.response.model;

import com.cysaro.util.Base64;
import com.cysaro.util.StringUtil;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    public static LoginResponse construct(String json) {
        LoginResponse rtn = new LoginResponse();
        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The list is filled locally and handed over at the end, replacing the empty default list
        // the instance starts with.
        List<TopicResponse> topicResponseList = new ArrayList<TopicResponse>();
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = null;
                try {
                    obj = (JSONObject) jsonArray.get(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                JSONObject rebackList;
                try {
                    // rebackList is first read as a string, so a value for which
                    // StringUtil.isBlank holds means there is no reply. Only otherwise is it read
                    // again as a nested object, and a value that is not an object throws and skips
                    // the item.
                    String back = obj.getString("rebackList");
                    if (StringUtil.isBlank(back)) {
                        rebackList = null;
                    } else {
                        rebackList = obj.getJSONObject("rebackList");
                    }
                    String sharestate = obj.getString("sharestate");
                    String topicMd5 = obj.getString("md5code");
                    String logoImg = obj.getString("logoimg");
                    String starttime = obj.getString("starttime");
                    String updatetime = obj.getString("updatetime");
                    long reback = obj.getLong("reback");
                    long uploadfile = obj.getLong("upfile");
                    String sendto = obj.getString("sendto");
                    // sendto is decoded only when it is non-blank, while content and truename
                    // below are decoded unconditionally.
                    if (!StringUtil.isBlank(sendto)) {
                        sendto = Base64.decodeToDefaultString(sendto);
                    }
                    String sharefrom = obj.getString("sharefrom");
                    String creater = obj.getString("creater");
                    String fileId = obj.getString("fid");
                    String type = obj.getString("type");
                    String sendtousername = obj.getString("sendtousername");
                    String lang = obj.getString("lang");
                    String id = obj.getString("id");
                    String inserttime = obj.getString("inserttime");
                    // content is Base64 text holding a JSON object. The whole decoded string is
                    // kept as extraContent, and its inner content field becomes the topic's
                    // content. If the decoded text is not valid JSON or lacks that field, the item
                    // is skipped.
                    String extraContent = Base64.decodeToDefaultString(obj.getString("content"));
                    JSONObject extraContent_t = new JSONObject(extraContent);
                    String content = extraContent_t.getString("content");
                    String truename = Base64.decodeToDefaultString(obj.getString("truename"));
                    String title = obj.getString("title");
                    long zan = obj.getLong("zan");
                    String description = obj.getString("description");
                    String weather = obj.getString("weather");
                    String addflag = obj.getString("addflag");
                    String sharecount = obj.getString("sharecount");
                    String place = obj.getString("place");
                    String roletype = obj.getString("roletype");
                    int weidushu = obj.getInt("weidushu");
                    String kzm = obj.getString("kzm");
                    String lock = obj.getString("lock");
                    Date lastdate = null;
                    String rebackContent;
                    // The pattern expects a date, a space, a time with seconds, a dot and a
                    // fractional part. A parse failure only leaves lastdate null and keeps the
                    // item.
                    SimpleDateFormat bartDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SS");
                    // Without a reply, the topic's own inserttime gives the last date and the
                    // preview is empty. With a reply, the reply's inserttime and content are used
                    // instead.
                    if (rebackList == null) {
                        try {
                            lastdate = bartDateFormat.parse(inserttime);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        rebackContent = "";
                    } else {
                        try {
                            lastdate = bartDateFormat.parse(rebackList.getString("inserttime"));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        rebackContent = rebackList.getString("content");
                        if (!StringUtil.isBlank(rebackContent)) {
                            rebackContent = Base64.decodeToDefaultString(rebackContent);
                        } else {
                            // A reply with no text falls back to its kzm. An image type gives the
                            // image label, amr in any letter case gives the voice label, and any
                            // other value leaves the content as the blank text it was.
                            String kzm_temp = rebackList.getString("kzm");
                            if (!StringUtil.isBlank(kzm_temp)) {
                                if (StringUtil.isImage(kzm_temp)) {
                                    rebackContent = "[图片]";
                                } else if ("amr".equalsIgnoreCase(kzm_temp)) {
                                    rebackContent = "[语音]";
                                }
                            }
                        }
                    }
                    // The argument order must match the TopicResponse constructor exactly; many
                    // neighbouring parameters are Strings, so a swap would still compile.
                    TopicResponse topicResponse = new TopicResponse(sharestate, starttime, updatetime, reback, uploadfile,
                            sendto, sharefrom, creater, fileId, type, sendtousername, lang, id, inserttime, content, title,
                            zan, description, weather, addflag, sharecount, place, roletype, weidushu, rebackContent, lastdate,
                            truename, topicMd5, extraContent, kzm, lock, logoImg);
                    topicResponseList.add(topicResponse);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        rtn.setTopicResponseList(topicResponseList);
        return rtn;
    }

    private LoginResponse loginResponse = null;

    private List<TopicResponse> topicResponseList = new ArrayList<TopicResponse>();

    public List<TopicResponse> getTopicResponseList() {
        return topicResponseList;
    }

    public void setTopicResponseList(List<TopicResponse> topicResponseList) {
        this.topicResponseList = topicResponseList;
    }
}
