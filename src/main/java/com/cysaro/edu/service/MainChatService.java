/*
 * Runs the chat screen's background commands. Each executeCommand call dispatches on the command
 * id to one handler. The handler talks to the server through EduRestClient, updates local
 * TopicEntity and MessageEntity rows through TopicDAO, and fills a result map. returnMsgActivity
 * hands that map back with the caller's stamp. Sending first saves the message locally, then
 * uploads any attachment and posts the reply; on server confirmation it swaps in the server's
 * message id and date. Vote and activity commands record the user's answer remotely, then rewrite
 * the topic's stored extra JSON to match. Handlers report through the "succeed" and "msg" keys.
 */
package com.cysaro.edu.service;

import com.activeandroid.util.Log;
import com.google.gson.Gson;
import com.cysaro.R;
import com.cysaro.edu.app.Constants;
import com.cysaro.edu.dao.ConstantsDAO;
import com.cysaro.edu.dao.TopicDAO;
import com.cysaro.edu.model.AttachementsEntity;
import com.cysaro.edu.model.JsonConvertException;
import com.cysaro.edu.model.MessageEntity;
import com.cysaro.edu.model.TopicActiveExtraEntity;
import com.cysaro.edu.model.TopicEntity;
import com.cysaro.edu.model.TopicVoteExtraEntity;
import com.cysaro.edu.network.EduRestClient;
import com.cysaro.edu.network.NetworkUnavailableException;
import com.cysaro.edu.network.ZincHttpSyncClient;
import com.cysaro.edu.response.bll.TopicBLL;
import com.cysaro.edu.response.model.GenericAddResponse;
import com.cysaro.util.Base64;
import com.cysaro.util.FileUtil;
import com.cysaro.util.StringUtil;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主页聊天界面动作处理后台类
 */
public class MainChatService extends BaseService {
    public static final String CMD_SEND = "CMD_SEND"; // 发送消息
    public static final String CMD_ATTEND_VOTE = "CMD_ATTEND_VOTE"; // 参与投票
    public static final String CMD_ATTENT_ACTIVE = "CMD_ATTENT_ACTIVE"; // 参与活动
    public static final String CMD_DOWNLOAD_VIDEO = "CMD_DOWNLOAD_VIDEO"; // 下载视频
    public static final String CMD_FETCH_REMOTE_REPLY = "CMD_FETCH_REMOTE_REPLY"; // 获取回复
    public static final String RE_SEND = "RE_SEND"; // 重发消息
    public static final String ISOVER = "ISOVER";//查看isover
    /**
     * Log tag used when an attachment send fails in doSend.
     */
    private final String TAG = getClass().getName();

    /**
     * Creates an IntentService. Invoked by your subclass's constructor.
     * 
     * @param name
     *            Used to name the worker thread, important only for debugging.
     */
    public MainChatService(String name) {
        super(name);
    }

    public MainChatService() {
        super("service");
    }

    @Override
    protected void executeCommand(String cmdId, HashMap params, long stamp) {
        HashMap rtn = new HashMap();
        // 获取家长反馈
        if (MainChatService.CMD_FETCH_REMOTE_REPLY.equals(cmdId)) {
            doRemoteFetch(params, rtn);
        }
        // 消息发送
        else if (MainChatService.CMD_SEND.equals(cmdId)) {
            // The message is built from the caller's params. "status" must be present as an
            // Integer, because it is unboxed into an int.
            MessageEntity msg = new MessageEntity();
            // 接受人真实姓名
            String trusername = (String) params.get("usertruname");
            // 接受人ID
            String username = (String) params.get("uname");
            // 发送内容内容
            String contString = (String) params.get("msgContent");
            String topicId = (String) params.get("topicId");
            String contentType = (String) params.get("contentType");
            String contentPath = (String) params.get("contentPath");
            String md5Code = (String) params.get("md5Code");
            String kzm = (String) params.get("kzm");
            // 语音时长
            String duration = (String) params.get("duration");
            // 消息的ID
            String msgid = (String) params.get("msgid");
            // 消息的发送状态
            int status = (Integer) params.get("status");

            msg.topicId = topicId;
            msg.msgId = msgid;
            msg.msgFrom = ConstantsDAO.getCurrentUser(this);
            msg.msgFromName = ConstantsDAO.getCurrentTrueName(this);
            msg.atUsers = username;
            msg.atUsersName = trusername;
            msg.msgMd5 = md5Code;
            msg.duration = duration;
            msg.status = status;
            msg.localPath = contentPath;
            msg.kzm = kzm;
            // Set to the device's current time here; doSend replaces it with the server date once
            // the send is confirmed.
            msg.createdAt = getMaxDate();
            msg.msgContent = contString;
            msg.contentType = contentType;

            // Saved before sending, so the message exists locally with the caller's status even if
            // the network step fails; doSend then updates the same row.
            msg.save();
            doSend(rtn, msg);
        }
        // 参与投票
        else if (MainChatService.CMD_ATTEND_VOTE.equals(cmdId)) {
            doAttendVote(params, rtn);
        }
        // 参与活动
        else if (MainChatService.CMD_ATTENT_ACTIVE.equals(cmdId)) {
            doAttendActive(params, rtn);
        }
        // 下载视频
        else if (MainChatService.CMD_DOWNLOAD_VIDEO.equals(cmdId)) {
            downloadVideo(params, rtn);
        }
        // 获取isover
        else if (MainChatService.ISOVER.equals(cmdId)) {
            getIsover(params, rtn);
        }
        // 重发信息
        else if (MainChatService.RE_SEND.equals(cmdId)) {
            // Resend reloads the stored message by id and saves it as SENDING before retrying;
            // doSend then sets SENTOK or SENTFAILED.
            String msgId = (String) params.get("msgId");
            MessageEntity msg = TopicDAO.getMessageById(msgId);
            msg.status = MessageEntity.SENDING;
            msg.save();
            doSend(rtn, msg);
        }
        // Runs for every command id, including unrecognised ones, so the caller always gets a
        // reply tagged with its stamp, possibly with an empty map.
        returnMsgActivity(cmdId, rtn, stamp);
    }

    /**
     * Downloads the file named by the "url" param into the cache under a random name with a .3gp
     * suffix. On HTTP 200 the result holds both the cache-relative name ("file") and the full path
     * ("abfile"). Any other status or any exception gives the same no-network message.
     */
    private void downloadVideo(HashMap params, HashMap rtn) {
        try {
            String fileid = (String) params.get("url");
            String filepath = Constants.getRandomFilename(this) + ".3gp";
            String absulotePath = Constants.getCachePath(this) + filepath;
            EduRestClient client = new EduRestClient(this);
            ZincHttpSyncClient resp = client.downloadfile(fileid, absulotePath);
            if (resp.getStatusCode() == 200) {
                rtn.put("succeed", true);
                rtn.put("file", filepath);
                rtn.put("abfile", absulotePath);
            } else {
                rtn.put("succeed", false);
                rtn.put("msg", "当前无网络可以连接");
            }
        } catch (Exception e) {
            rtn.put("succeed", false);
            rtn.put("msg", "当前无网络可以连接");
        }
    }

    /**
     * For non-"txt" content, the local file is uploaded first and its remote file id is sent
     * instead of text; for "txt" the text is sent with an empty file id. Either way the outcome is
     * written back to msg: SENTOK with the server's id and date, or SENTFAILED.
     */
    private void doSend(HashMap rtn, MessageEntity msg) {
        try {

            String fid = "";
            ZincHttpSyncClient resp;
            // Every type other than "txt" goes through the attachment path.
            if (!"txt".equals(msg.contentType)) {
                AttachementsEntity attachment = new AttachementsEntity(msg.localPath, msg.msgId, AttachementsEntity.FOR_MSG);
                try {
                    // If the upload fails, the message's attachment records are removed and the
                    // method returns with status 0 before any reply is posted.
                    if (!attachment.doUpload(this, true)) {
                        // 上传失败
                        TopicDAO.removeAttachmentsByMsgId(msg.msgId);
                        rtn.put("status", 0);
                        rtn.put("msg", "附件上传失败");
                        msg.status = MessageEntity.SENTFAILED;
                        msg.save();
                        return;
                    }

                    msg.attachements = attachment.remoteFileId;
                    fid = attachment.remoteFileId;
                    // "status" 1 reports the upload only. Whether the reply itself went through is
                    // reported later under "succeed", so an attachment message can carry both
                    // keys.
                    rtn.put("status", 1);
                    rtn.put("fid", attachment.remoteFileId);
                    rtn.put("contentType", msg.contentType);
                    rtn.put("msg", "上传成功");

                    // 发送到服务器
                    EduRestClient client = new EduRestClient(this);
                    // Attachment replies pass the remote file id and an empty text.
                    resp = client.addReback(
                            msg.msgId,
                            msg.topicId,
                            msg.msgFrom,
                            msg.atUsers,
                            msg.atUsersName,
                            fid,
                            "",
                            msg.duration);
                    // 以远程文件ID为名缓存一份本地副本
                    String newpath = Constants.getCachePath(this) + attachment.remoteFileId.replace(":", "") + "."
                            + msg.kzm;
                    // Example: remote id "ab:12" with kzm "amr" gives the cache path plus
                    // "ab12.amr"; the colon is stripped from the file name.
                    FileUtil.copyFile(msg.localPath, newpath);
                } catch (Exception e) {
                    // Any Exception from the upload, the reply request or the copy ends here. It
                    // is treated as an upload failure: attachment records removed, status 0,
                    // message SENTFAILED.
                    Log.w(TAG, e);
                    TopicDAO.removeAttachmentsByMsgId(msg.msgId);
                    rtn.put("status", 0);
                    rtn.put("msg", "附件上传失败");
                    msg.status = MessageEntity.SENTFAILED;
                    msg.save();
                    return;
                }
            } else {
                // Text messages get no "status" key, only "contentType" and later "succeed".
                rtn.put("contentType", msg.contentType);
                // 发送到服务器
                EduRestClient client = new EduRestClient(this);
                resp = client.addReback(
                        msg.msgId,
                        msg.topicId,
                        msg.msgFrom,
                        msg.atUsers,
                        msg.atUsersName,
                        fid,
                        msg.msgContent,
                        msg.duration);
            }

            // Both branches arrive here with resp set. An HTTP 200 and a non-blank body are both
            // required before the body is parsed.
            String rtnString = resp.getBody();
            if (200 == resp.getStatusCode() && !StringUtil.isBlank(rtnString)) {
                GenericAddResponse response = GenericAddResponse.construct(rtnString);
                // A server field s equal to "1" means the reply was accepted; m then carries the
                // new message id and d the server date.
                if (response.getS().equals("1")) {
                    // 写入主题更新状态
                    TopicEntity topic = TopicDAO.getTopicById(msg.topicId);
                    // The topic's preview becomes the message text, or a placeholder for images
                    // and audio. For those two, the local file is deleted, since a copy already
                    // sits in the cache under the remote id. Other types keep the old preview and
                    // their local file.
                    if ("txt".equals(msg.contentType)) {
                        topic.rebackContent = msg.msgContent;
                    } else if ("image".equals(msg.contentType)) {
                        topic.rebackContent = "[图片]";
                        FileUtil.deleteFile(msg.localPath);
                    } else if ("audio".equals(msg.contentType)) {
                        topic.rebackContent = "[语音]";
                        FileUtil.deleteFile(msg.localPath);
                    }
                    topic.lastdate = response.getD();
                    topic.save();

                    // The local id is overwritten with the server id, and createdAt with the
                    // server date, before the row is saved as sent.
                    msg.msgId = response.getM();
                    msg.createdAt = response.getD();
                    msg.status = MessageEntity.SENTOK;
                    msg.localPath = "";
                    msg.save();

                    rtn.put("succeed", true);
                    rtn.put("msgId", response.getM());
                    rtn.put("msg", "发送成功");
                } else {
                    msg.status = MessageEntity.SENTFAILED;
                    msg.save();
                    rtn.put("succeed", false);
                    rtn.put("msg", response.getM());
                }
            } else {
                msg.status = MessageEntity.SENTFAILED;
                msg.save();
                rtn.put("succeed", false);
                rtn.put("msg", "网络连接失败");
            }
        } catch (NetworkUnavailableException e) {
            msg.status = MessageEntity.SENTFAILED;
            msg.save();
            rtn.put("succeed", false);
            rtn.put("msg", "当前无网络可以连接");
        }
    }

    /**
     * Sends the chosen option as the current user's answer. The topic is loaded before the request
     * so it can be updated on success. If the server returns no t field, the vote is applied
     * locally to the stored vote data. Otherwise t is JSON whose "content" is Base64 text that
     * replaces the topic's extra content wholesale.
     */
    private void doAttendVote(HashMap params, HashMap rtn) {
        String topicId = (String) params.get("topicId");
        TopicEntity topic = TopicDAO.getTopic(topicId);
        String option = (String) params.get("option");
        ZincHttpSyncClient resp;
        String rtnString;
        try {
            EduRestClient client = new EduRestClient(this);
            resp = client.addAnswer(topicId, ConstantsDAO.getCurrentUser(this), option);
            rtnString = resp.getBody();
        } catch (NetworkUnavailableException e1) {
            rtn.put("succeed", false);
            rtn.put("msg", getResources().getString(R.string.err_msg_nonetwork));
            return;
        }

        if (200 == resp.getStatusCode() && !StringUtil.isBlank(rtnString)) {
            GenericAddResponse response = GenericAddResponse.construct(rtnString);
            // An s other than "1" reports failure with no "msg" key; only the transport failure
            // below carries a message.
            if (response.getS().equals("1")) {
                // Example: t null or "" leads to the local update. The vote is marked answered
                // (hasResult 1), voteForKey is applied for the option, and the result is
                // reserialised into extraContent.
                if (response.getT() == null || response.getT().length() <= 0) {
                    TopicVoteExtraEntity vote = (TopicVoteExtraEntity) topic.getContentObject(); 
                    // 参与成功
                    vote.hasResult = 1;
                    vote.voteForKey(option);
                    topic.extraContent = vote.toJson();
                    topic.save();
                } else {
                    // A JSON error here is only printed; succeed is still set true, because the
                    // server accepted the vote.
                    try {
                        JSONObject json = new JSONObject(response.getT());
                        String content = json.getString("content");
                        // A blank content leaves the stored extra content unchanged.
                        if (!StringUtil.isBlank(content)) {
                            topic.extraContent = Base64.decodeToDefaultString(content);
                            topic.save();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                
                rtn.put("succeed", true);
            } else {
                // 操作失败
                rtn.put("succeed", false);
            }
        } else {
            // 操作失败
            rtn.put("succeed", false);
            rtn.put("msg", getResources().getString(R.string.err_msg_connfailed));
        }

    }

    /**
     * Joins an activity by sending the fixed answer "1" for the current user. Only the HTTP status
     * decides success; the body is read but not parsed. On 200, the topic's activity extra JSON is
     * marked answered and its people count is incremented.
     */
    private void doAttendActive(HashMap params, HashMap rtn) {
        String topicId = (String) params.get("topicId");
        TopicEntity topic = TopicDAO.getTopic(topicId);
        ZincHttpSyncClient resp;
        try {

            EduRestClient client = new EduRestClient(this);
            resp = client.addAnswer(topicId, ConstantsDAO.getCurrentUser(this), "1");
            resp.getBody();
        } catch (NetworkUnavailableException e1) {
            rtn.put("succeed", false);
            rtn.put("msg", getResources().getString(R.string.err_msg_nonetwork));
            return;
        }
        if (200 == resp.getStatusCode()) {
            // 参与成功
            try {
                TopicActiveExtraEntity extra = TopicActiveExtraEntity.constructFromJson(topic.extraContent);
                extra.hasResult = 1;
                // Example: people "4" becomes "5", and a blank people becomes "1".
                if (StringUtil.isBlank(extra.people)) {
                    extra.people = "1";
                } else {
                    extra.people = String.valueOf(Integer.valueOf(extra.people) + 1);
                }
                topic.extraContent = extra.toJson();
                topic.save();
                rtn.put("succeed", true);
            } catch (JsonConvertException e) {
                e.printStackTrace();
            }
        } else {
            // 操作失败
            rtn.put("succeed", false);
            rtn.put("msg", getResources().getString(R.string.err_msg_connfailed));
        }

    }

    /**
     * Fetches the conversation for the topic id and the current user, and stores it through
     * TopicBLL.saveReply. Any exception during the request is reported as no network; a non-200
     * status or blank body is reported as a connection failure.
     */
    private void doRemoteFetch(HashMap params, HashMap rtn) {
        String topicId = (String) params.get("topicId");
        ZincHttpSyncClient resp;
        String rtnString;
        try {
            String username = ConstantsDAO.getCurrentUser(this);
            EduRestClient client = new EduRestClient(this);
            resp = client.getConversationByDiaryId(topicId, username);
            rtnString = resp.getBody();
        } catch (Exception e) {
            rtn.put("succeed", false);
            rtn.put("msg", getResources().getString(R.string.err_msg_nonetwork));
            return;
        }

        if (200 == resp.getStatusCode() && !StringUtil.isBlank(rtnString)) {
            TopicBLL.saveReply(rtnString);
            rtn.put("succeed", true);
        } else {
            // 操作失败
            rtn.put("succeed", false);
            rtn.put("msg", getResources().getString(R.string.err_msg_connfailed));
        }

    }

    /**
     * Returns the current device time, used as the provisional send time.
     */
    private Date getMaxDate() {

        return new Date();
    }
    /**
     * Looks up the topic by the "diaryid" param and asks the server about it for the current user
     * and the topic's toWho. On HTTP 200, the body is parsed as a generic map and only its "df"
     * and "data" entries are passed on. Any exception, including a missing topic or an unparsable
     * body, yields the no-network message.
     */
    private void getIsover(HashMap params, HashMap rtn){
        try {
            String topicId = (String) params.get("diaryid");
            TopicEntity topic = TopicDAO.getTopic(topicId);
            String currentUser = ConstantsDAO.getCurrentUser(this);
            EduRestClient client = new EduRestClient(this);
            ZincHttpSyncClient resp= client.checkisover4jiazhang(currentUser,topic.topicId,topic.toWho);
            String rtnString=resp.getBody();
            if(resp.getStatusCode()==200){
                Gson gson=new Gson();
                HashMap fromJson = gson.fromJson(rtnString,HashMap.class);
                rtn.put("df", fromJson.get("df"));
                rtn.put("data",fromJson.get("data"));
                rtn.put("succeed",true);
            }else{
                rtn.put("succeed",false);
                rtn.put("msg", "当前无网络可以连接");
            }

        }catch (Exception e){
            rtn.put("succeed",false);
            rtn.put("msg", "当前无网络可以连接");
        }

    }

}
