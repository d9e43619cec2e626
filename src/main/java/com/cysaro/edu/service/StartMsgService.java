/*
 * Sends a new message or homework topic from the current user. sendMsg builds a TopicEntity from
 * the request map, uploads each attachment, and posts the topic through EduRestClient. Only when
 * the server accepts it are the topic and its attachment records saved locally, under the id the
 * server returns. executeCommand then hands the result map, holding "status" (1 or 0) and a "msg"
 * text, back through returnMsgActivity.
 */
package com.cysaro.edu.service;

import android.content.Context;

import com.activeandroid.util.Log;
import com.cysaro.edu.dao.ConstantsDAO;
import com.cysaro.edu.dao.TopicDAO;
import com.cysaro.edu.model.AttachementsEntity;
import com.cysaro.edu.model.TopicEntity;
import com.cysaro.edu.model.TopicMsgExtraEntity;
import com.cysaro.edu.model.TopicZuoYeExtraEntity;
import com.cysaro.edu.network.EduRestClient;
import com.cysaro.edu.network.NetworkUnavailableException;
import com.cysaro.edu.network.ZincHttpSyncClient;
import com.cysaro.edu.response.model.GenericAddResponse;
import com.cysaro.util.FileUtil;
import com.cysaro.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class StartMsgService extends BaseService {

	private final String TAG = this.getClass().getName();

	public StartMsgService() {
		super("service");
	}

	public StartMsgService(String name) {
		super(name);
	}


	/**
	 * Fills rtn instead of returning a value. "usernames" must be non-null and "usertype" must be
	 * present, or the split or the Integer unboxing throws; only NetworkUnavailableException is
	 * caught here.
	 */
	public static void sendMsg(HashMap param, HashMap rtn, Context c) {
		try {
			String s = (String) param.get("uids");
			String usernames = (String) param.get("usernames");
			int usertype = (Integer) param.get("usertype");
			String jzydate = (String) param.get("jzydate");
			String type = (String) param.get("type");

			// A random UUID is the provisional topic id, and attachment entities are keyed to it
			// until the server supplies the real id.
			String topicId = UUID.randomUUID().toString();
			TopicEntity t = new TopicEntity();
			t.topicId = topicId;
			t.fromWho = ConstantsDAO.getCurrentUser(c);
			t.fromWhoName = ConstantsDAO.getCurrentTrueName(c);
			t.content = (String) param.get("content");

			// Type "W" makes a homework topic whose extra JSON starts with a comment count of "0";
			// any other value, null included, makes a plain message.
			if ("W".equals(type)) {
				t.type = TopicEntity.TYPE_ZUOYE;
				TopicZuoYeExtraEntity z = new TopicZuoYeExtraEntity();
				z.content = (String) param.get("content");
				z.counts = (String) param.get("counts");
				z.comments = "0";
				t.extraContent = z.toJson();
			} else {
				t.type = TopicEntity.TYPE_MSG;
				TopicMsgExtraEntity c1 = new TopicMsgExtraEntity();
				c1.content = (String) param.get("content");
				t.extraContent = c1.toJson();
			}
			String[] uarr = usernames.split(",");
			String tonames = "";
			String toWho = "";
			// Each entry is split on '#': the first regex keeps the text before the first '#', the
			// second keeps the text after the last one, so "Alice#u1" gives "Alice" and "u1". Only
			// the first ten entries are joined, and "..." is appended when there are ten or more.
			for (int i = 0; i < uarr.length; i++) {
				if (i < 10) {
					tonames += "," + uarr[i].replaceFirst("#.+$", "");
					toWho += "," + uarr[i].replaceFirst("^.+#", "");
				}

			}
			if (uarr.length > 9) {
				tonames += "...";
				toWho += "...";
			}
			t.toWhoName = tonames.replaceFirst("^,", "");
			t.toWho = toWho.replaceFirst("^,", "");
			t.weidushu = 0;

			t.topicMd5 = ConstantsDAO.getCurrentMd5code(c);


			String kzm = "";

			List<AttachementsEntity> uploadimgs = new ArrayList<AttachementsEntity>();

			List<String> fileids = new ArrayList<String>();

			if (param.containsKey("attachments")) {
				List<String> attachs = (List<String>) param.get("attachments");

				for (String path : attachs) {
					AttachementsEntity f = new AttachementsEntity(path.toString(), t.topicId, AttachementsEntity.FOR_TOPIC);
					uploadimgs.add(f);
					// Takes the extension after the last dot, so "/sd/a.jpg" gives "jpg"; with no
					// dot, lastIndexOf is -1 and the whole path is kept.
					String p = path.substring(path.lastIndexOf(".") + 1);
					kzm += "," + p;
				}
				kzm = kzm.replaceFirst("^,", "");
			}
			t.kzm = kzm;

			// Uploads run in order and stop at the first failure or exception. That case removes
			// attachment rows for the provisional id and reports status 0 before the message API
			// is called.
			for (AttachementsEntity f : uploadimgs) {
				try {
					if (f.doUpload(c, true)) {
						fileids.add(f.remoteFileId);
					} else {
						TopicDAO.removeAttachmentsByTopicId(t.topicId);
						rtn.put("status", 0);
						rtn.put("msg", "附件上传失败");
						return;
					}

				} catch (Exception e) {
					Log.w("SendMsgFailed", e);
					TopicDAO.removeAttachmentsByTopicId(t.topicId);
					rtn.put("status", 0);
					rtn.put("msg", "附件上传失败");
					return;
				}
			}

			if (fileids.size() > 0) {
				t.attachments = FileUtil.listFileAbsuloteNameToShortNameCommmaString(fileids);
			}
			EduRestClient client = new EduRestClient(c);
			ZincHttpSyncClient httpclient = client.addMsg(t.topicId, ConstantsDAO.getCurrentUser(c), usernames, t.content, t.attachments, jzydate);
			String rtnString = httpclient.getBody();


			if (httpclient.getStatusCode() == 200 && !StringUtil.isBlank(rtnString)) {
				List<String> localattachs = (List<String>) param.get("attachments");
				GenericAddResponse g = GenericAddResponse.construct(rtnString);
				// "1" means accepted: the server's id replaces the UUID on the topic and on every
				// attachment before they are saved, and its date fills all three timestamps.
				if (g.getS().equals("1")) {
					t.topicId = g.getM();
					for (AttachementsEntity aet : uploadimgs) {
						aet.topicId = t.topicId;
						aet.save();
					}
					t.lastdate = g.getD();
					t.createdAt = g.getD();
					t.recievedAt = g.getD();
					t.save();
					rtn.put("status", 1);
					rtn.put("msg", "发送成功");
				} else {
					rtn.put("status", 0);
					rtn.put("msg", "发送失败");
				}


			} else {
				rtn.put("status", 0);
				rtn.put("msg", "网络连接失败");
			}
		} catch (NetworkUnavailableException e) {
			rtn.put("status", 0);
			rtn.put("msg", "当前无网络可以连接");
		}
	}

	public static final String CMD_SEND = "CMD_SEND";

	@Override
	protected void executeCommand(String cmdId, HashMap param, long stamp) {
		HashMap rtn = new HashMap();
		if (CMD_SEND.equals(cmdId)) {
			sendMsg(param, rtn, this);

		}

		returnMsgActivity(cmdId, rtn, stamp);
	}

}
