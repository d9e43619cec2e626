package com.cysaro.edu.response.model;

import com.activeandroid.Model;
import com.cysaro.edu.dao.ContactDAO;
import com.cysaro.edu.dao.TopicDAO;
import com.cysaro.edu.model.ContactEntity;
import com.cysaro.edu.model.TopicEntity;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 服务器返回的一个帖子，文本字段已解码
 */
public class TopicResponse implements Serializable {

	private static final long serialVersionUID = 1L;
	private String sharestate;
	private String starttime;
	private String updatetime;
	private long reback;
	private long uploadfile;
	private String sendto;
	private String sharefrom;
	private String creater;
	private String fileId;
	private String type;
	private String sendtousername;
	private String lang;
	private String id;
	private String inserttime;
	private String content;
	private String title;
	private long zan;
	private String description;
	private String weather;
	private String addflag;
	private String sharecount;
	private String place;
	private String roletype;
	private int weidushu;
	private String rebackContent;
	private Date lastdate;
	private String truename;
	private String topicMd5;
	private String extraContent;
	private String kzm;
	private String lock;
	private String logoImg;

	public TopicResponse(String sharestate, String starttime, String updatetime, long reback, long uploadfile, String sendto, String sharefrom, String creater, String fileId, String type, String sendtousername, String lang, String id, String inserttime, String content, String title, long zan, String description, String weather, String addflag, String sharecount, String place, String roletype, int weidushu, String rebackContent, Date lastdate, String truename, String topicMd5, String extraContent, String kzm, String lock, String logoImg) {
		this.sharestate = sharestate;
		this.starttime = starttime;
		this.updatetime = updatetime;
		this.reback = reback;
		this.uploadfile = uploadfile;
		this.sendto = sendto;
		this.sharefrom = sharefrom;
		this.creater = creater;
		this.fileId = fileId;
		this.type = type;
		this.sendtousername = sendtousername;
		this.lang = lang;
		this.id = id;
		this.inserttime = inserttime;
		this.content = content;
		this.title = title;
		this.zan = zan;
		this.description = description;
		this.weather = weather;
		this.addflag = addflag;
		this.sharecount = sharecount;
		this.place = place;
		this.roletype = roletype;
		this.weidushu = weidushu;
		this.rebackContent = rebackContent;
		this.lastdate = lastdate;
		this.truename = truename;
		this.topicMd5 = topicMd5;
		this.extraContent = extraContent;
		this.kzm = kzm;
		this.lock = lock;
		this.logoImg = logoImg;
	}

	/**
	 * 转为本地帖子，已保存的同一帖子则复用并覆盖；type不是数字时返回null
	 */
	public TopicEntity getTopicEntity() {
		TopicEntity rtn = TopicDAO.getTopicById(id);
		if (rtn == null) {
			rtn = new TopicEntity();
		}
		try {
			rtn.type = Integer.parseInt(type);
		} catch (NumberFormatException e) {
			return null;
		}
		try {
			rtn.createdAt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SS").parse(inserttime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		rtn.topicId = id;
		rtn.content = content;
		rtn.fromWho = creater;
		rtn.fromWhoName = truename;
		rtn.toWho = sendtousername;
		rtn.toWhoName = sendto;
		rtn.weidushu = weidushu;
		rtn.logoImg = logoImg;
		rtn.extraContent = extraContent;
		rtn.rebackContent = rebackContent;
		rtn.lastdate = lastdate;
		rtn.attachments = fileId;
		rtn.topicMd5 = topicMd5;
		rtn.recievedAt = new Date();
		rtn.kzm = kzm;
		rtn.lock = lock;
		return rtn;
	}

	/**
	 * 发帖人，已保存的联系人则复用
	 */
	public ContactEntity getSender() {
		ContactEntity rtn = (ContactEntity) ContactDAO.queryContactByUid(1, creater);
		if (rtn == null) {
			rtn = new ContactEntity();
			rtn.ismycontact = 0;
		}
		rtn.contactId = creater;
		rtn.name = truename;
		return rtn;
	}

	/**
	 * 接收者：已保存的群组，否则为联系人
	 */
	public Model getReciever() {
		Model group = ContactDAO.queryContactByUid(2, sendtousername);
		if (group != null) {
			return group;
		}
		ContactEntity rtn = (ContactEntity) ContactDAO.queryContactByUid(1, sendtousername);
		if (rtn == null) {
			rtn = new ContactEntity();
			rtn.ismycontact = 0;
		}
		rtn.contactId = sendtousername;
		rtn.name = sendto;
		return rtn;
	}
}
