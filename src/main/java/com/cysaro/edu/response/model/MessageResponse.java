/*
 * Holds one chat message as received from the server and turns it into the local MessageEntity and
 * ContactEntity records. Several text fields arrive Base64-encoded and are decoded at different
 * points: content on each read, trueName when set, and ctruename inside getEntity and getSender.
 * getEntity starts from the stored message with the same id when one exists, so fields it does not
 * assign keep their stored values. compareTo orders two responses by their inserttime strings,
 * newest first.
 */
package com.cysaro.edu.response.model;

import com.cysaro.edu.dao.ContactDAO;
import com.cysaro.edu.dao.TopicDAO;
import com.cysaro.edu.model.ContactEntity;
import com.cysaro.edu.model.MessageEntity;
import com.cysaro.util.Base64;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * GSon mapped entity class.
 */

public class MessageResponse implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Kept in its encoded form, so setContent followed by getContent returns the decoded text
	 * rather than the value passed in.
	 */
	private String content;
	/**
	 * Text timestamp that getEntity parses with the pattern yyyy-MM-dd HH:mm:ss.SS and that
	 * compareTo compares as a plain string.
	 */
	private String inserttime;
	private String id;
	private String ctruename;
	private String trueName;
	private String creater;
	private String diaryid;
	private String type;
	private String kzm;
	private String md5Code;
	private String fileid;
	private String poster;
	private long upfile;
	private String contenttype; //消息内容的类型text:文字，audio：录音，image：照片，video：视频
	private String duration;//语音消息和视频消息的时长

	public String getDuration() {
		return duration;
	}
	public void setDuration(String duration) {
		this.duration = duration;
	}
	public String getMd5Code() {
		return md5Code;
	}

	public void setMd5Code(String md5Code) {
		this.md5Code = md5Code;
	}
	public String getKzm() {
		return kzm;
	}

	public void setKzm(String kzm) {
		this.kzm = kzm;
	}

	public String getContenttype() {
		return contenttype;
	}
	public void setContenttype(String contenttype) {
		this.contenttype = contenttype;
	}
	public String getFileid() {
		return fileid;
	}

	public void setFileid(String fileid) {
		this.fileid = fileid;
	}

	public String getTrueName() {
		return trueName;
	}

	public void setTrueName(String trueName) {
		// Unlike content, the name is decoded once on the way in, so getTrueName returns plain
		// text.
		this.trueName = Base64.decodeToDefaultString(trueName);
	}

	public String getContent() {
		return Base64.decodeToDefaultString(this.content);
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getInserttime() {
		return inserttime;
	}

	public void setInserttime(String inserttime) {
		this.inserttime = inserttime;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPoster() {
		return poster;
	}
	public void setPoster(String poster) {
		this.poster = poster;
	}
	public long getUpfile() {
		return upfile;
	}

	public void setUpfile(long upfile) {
		this.upfile = upfile;
	}

	public String getDiaryid() {
		return diaryid;
	}

	public void setDiaryid(String diaryid) {
		this.diaryid = diaryid;
	}

	public String getCtruename() {
		return ctruename;
	}

	public void setCtruename(String ctruename) {
		this.ctruename = ctruename;
	}

	public String getCreater() {
		return creater;
	}

	public void setCreater(String creater) {
		this.creater = creater;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public MessageEntity getEntity() {
		// A stored message with this id is reused, so its other fields survive and only the
		// assignments below overwrite it.
		MessageEntity rtn = TopicDAO.getMessage(id);
		if(rtn ==null){
			rtn = new MessageEntity();
		}
		Date date = null;
		SimpleDateFormat bartDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SS");  
		try {
			// If inserttime does not match the pattern, the ParseException is only printed and
			// createdAt becomes null.
			date = bartDateFormat.parse(inserttime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		rtn.createdAt = date;
		rtn.msgId = id;
		rtn.msgContent = Base64.decodeToDefaultString(content);
		rtn.msgFrom = creater;
		rtn.msgFromName = Base64.decodeToDefaultString(ctruename);
		// Receive time is the moment of conversion, not a value from the server.
		rtn.recievedAt = new Date();
		rtn.topicId = diaryid;
		// atUsers gets the same decoded ctruename that msgFromName gets.
		rtn.atUsers =  Base64.decodeToDefaultString(ctruename);
		rtn.kzm = this.kzm;
		rtn.msgMd5 = this.md5Code;
		rtn.attachements = this.fileid;
		// Status is forced to SENTOK even when a stored message is reused.
		rtn.status = MessageEntity.SENTOK;
		rtn.duration = this.duration;
		return rtn;
	}

	public ContactEntity getSender() {
		// When no stored contact matches creater, a new one is created with ismycontact 0. In both
		// cases the id and decoded name from this response overwrite it.
		ContactEntity rtn = (ContactEntity) ContactDAO.queryContactByUid(1, this.creater);
		if (rtn == null) {
			rtn = new ContactEntity();
			rtn.ismycontact = 0;
		}
		rtn.contactId = this.creater;
		rtn.name = Base64.decodeToDefaultString(this.ctruename);
		return rtn;
	}
	
	public int compareTo(MessageResponse entity) {
		// The argument is compared against this object, which reverses the natural order. String
		// order matches time order only while both values use the same zero-padded pattern.
		return entity.inserttime.compareTo(inserttime); 
	}

}
