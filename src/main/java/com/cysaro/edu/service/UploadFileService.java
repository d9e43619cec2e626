/*
 * Uploads a list of local files for one topic and reports the remote file ids back through
 * returnMsgActivity for the CMD_SEND_FILE command.
 */
package com.cysaro.edu.service;

import android.util.Log;

import com.cysaro.edu.model.AttachementsEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UploadFileService extends BaseService {

	private final String TAG = this.getClass().getName();

	public UploadFileService() {
		super("service");
	}

	public UploadFileService(String name) {
		super(name);
	}

	public static final String CMD_SEND = "CMD_SEND_FILE";

	@Override
	protected void executeCommand(String cmdId, HashMap param, long stamp) {
		Log.d(TAG, "Excuting command");
		HashMap rtn = new HashMap();
		if (CMD_SEND.equals(cmdId)) {
			String topicId = (String) param.get("topicId");
			List<AttachementsEntity> uploadimgs = new ArrayList<AttachementsEntity>();

			List attachs = (List) param.get("attachments");

			// "attachments" must be present; the toString() of each element is used as a file
			// path.
			for (Object path : attachs) {
				AttachementsEntity f = new AttachementsEntity(path.toString(), topicId, AttachementsEntity.FOR_TOPIC);
				uploadimgs.add(f);
			}


			List<String> fileids = new ArrayList<String>();

			// The first upload that fails or throws sends status 0 and returns at once, so later
			// files are not tried. On success the map carries no status, only "fileids" when at
			// least one file was uploaded.
			for (AttachementsEntity f : uploadimgs) {
				try {
					if (f.doUpload(this, true)) {
						fileids.add(f.remoteFileId);
					} else {
						rtn.put("status", 0);
						rtn.put("msg", "附件上传失败");
						returnMsgActivity(cmdId, rtn, stamp);
						return;
					}

				} catch (Exception e) {
					Log.w(TAG, e);

					rtn.put("status", 0);
					rtn.put("msg", "附件上传失败");
					returnMsgActivity(cmdId, rtn, stamp);
					return;
				}
			}

			if (fileids.size() > 0) {
				rtn.put("fileids", fileids);
			}


		}

		returnMsgActivity(cmdId, rtn, stamp);
	}

}
