package com.cysaro.edu.response.model;

import com.activeandroid.Model;
import com.cysaro.edu.dao.ContactDAO;
import com.cysaro.edu.model.GroupEntity;

import java.io.Serializable;

/**
 * 留作业可选的班级群组
 */
public class GroupResponse implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * 群组id
	 */
	private String username;
	private String truename;
	private int amount;
	private String attribute;

	public GroupResponse() {
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getTruename() {
		return truename;
	}

	public void setTruename(String truename) {
		this.truename = truename;
	}

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public void setAttribute(String attribute) {
		this.attribute = attribute;
	}

	/**
	 * 转为班级群组（groupType为"2"），已保存的同一群组则复用
	 */
	public Model getGroup() {
		GroupEntity rtn = (GroupEntity) ContactDAO.queryContactByUid(2, username);
		if (rtn == null) {
			rtn = new GroupEntity();
		}
		rtn.groupId = username;
		rtn.name = truename;
		rtn.personcount = amount;
		rtn.attribute = attribute;
		rtn.groupType = "2";
		return rtn;
	}
}
