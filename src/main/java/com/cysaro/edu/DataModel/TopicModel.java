package com.cysaro.edu.DataModel;

import java.io.Serializable;

/**
 * 消息列表、作业列表的一行
 */
public class TopicModel implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private String truename;
	private String unreadMsgs;
	private String topicMd5;
	private String reContent;
	private String msgContent = "";
	private String fileid;
	private int type;
	private String insertTime;
	private String lock;
	private String logoImg;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setTruename(String truename) {
		this.truename = truename;
	}

	public String getUnreadMsgs() {
		return unreadMsgs;
	}

	public void setUnreadMsgs(String unreadMsgs) {
		this.unreadMsgs = unreadMsgs;
	}

	public void setTopicMd5(String topicMd5) {
		this.topicMd5 = topicMd5;
	}

	public String getReContent() {
		return reContent;
	}

	public void setReContent(String reContent) {
		this.reContent = reContent;
	}

	public String getMsgContent() {
		return msgContent;
	}

	public void setMsgContent(String msgContent) {
		this.msgContent = msgContent == null ? "" : msgContent;
	}

	public void setFileid(String fileid) {
		this.fileid = fileid;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getInsertTime() {
		return insertTime;
	}

	public void setInsertTime(String insertTime) {
		this.insertTime = insertTime;
	}

	public String getLock() {
		return lock;
	}

	public void setLock(String lock) {
		this.lock = lock;
	}

	public String getLogoImg() {
		return logoImg;
	}

	public void setLogoImg(String logoImg) {
		this.logoImg = logoImg;
	}
}
