package com.cysaro.edu.model;

/**
 * 聊天界面的一条消息
 */
public class ChatMsgEntity {
	private String msgId;
	/**
	 * true为当前用户发出的消息
	 */
	private boolean msgType;
	private String uid;
	private String name;
	private String date;
	private String text;
	private String kzm;
	private String fid;
	private String path;
	private String time;
	private String msgMd5;
	private String logoImg;
	/**
	 * 0已发送，1发送失败，2发送中
	 */
	private int status;

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public boolean getMsgType() {
		return msgType;
	}

	public void setMsgType(boolean msgType) {
		this.msgType = msgType;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getKzm() {
		return kzm;
	}

	public void setKzm(String kzm) {
		this.kzm = kzm;
	}

	public String getFid() {
		return fid;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getMsgMd5() {
		return msgMd5;
	}

	public void setMsgMd5(String msgMd5) {
		this.msgMd5 = msgMd5;
	}

	public String getLogoImg() {
		return logoImg;
	}

	public void setLogoImg(String logoImg) {
		this.logoImg = logoImg;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
