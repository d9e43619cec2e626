package com.cysaro.edu.response.model;

import com.cysaro.edu.model.GroupEntity;
import com.cysaro.util.Base64;

import java.io.Serializable;

/**
 * GSon mapped entity class：老师的班级，i为群组id，r为Base64编码的群组名
 */
public class ClassGroupResponse implements Serializable {
	private static final long serialVersionUID = 1L;
	private String i;
	private String r;

	public String getI() {
		return i;
	}

	public String getR() {
		return r;
	}

	public GroupEntity getContact() {
		GroupEntity rtn = new GroupEntity();
		rtn.groupId = i;
		rtn.name = Base64.decodeToDefaultString(r);
		rtn.groupType = "2";
		return rtn;
	}
}
