package com.cysaro.edu.response.model;

import com.cysaro.edu.model.ContactEntity;
import com.cysaro.util.Base64;

/**
 * GSon mapped entity class：可发勋章的组内成员
 */
public class BadgeContactResponse {
	private String username;
	private String truename;
	private String logoimg;
	private String telno;
	private String md5code;
	private String groupType;

	public ContactEntity getContact() {
		ContactEntity rtn = new ContactEntity();
		rtn.contactId = username;
		rtn.name = Base64.decodeToDefaultString(truename);
		rtn.head = logoimg;
		rtn.telno = telno;
		rtn.md5Code = md5code;
		rtn.groupType = groupType;
		return rtn;
	}
}
