/*
 * Queries ContactEntity and GroupEntity rows through ActiveAndroid, filtering contact lists on a
 * flag plus an optional group and sorting by name. The single-argument my-contact query collapses
 * repeated contactIds to their newest row, while the group-scoped variants return every matching
 * row. Two lookup methods pick the table by a type code and return a single row as a generic
 * Model, which the caller must cast.
 */
package com.cysaro.edu.dao;

import com.activeandroid.Model;
import com.activeandroid.query.Select;
import com.cysaro.edu.model.ContactEntity;
import com.cysaro.edu.model.GroupEntity;
import com.cysaro.util.StringUtil;

import java.util.List;

public class ContactDAO {

	/**
	 * 查询联系人
	 * 
	 * @return 联系人列表
	 */
	public static List<ContactEntity> queryAllMsgContact() {
		List<ContactEntity> rtn = new Select().from(ContactEntity.class)
				.orderBy("name ASC").execute();
		return rtn;
	}

	/**
	 * 每个contactId只取最新一条记录
	 */
	public static List<ContactEntity> queryAllMyContact(int is) {
		// The subquery names the table ContactTbl directly and keeps the largest id per contactId,
		// and the ismycontact filter applies afterwards. For example, with rows id 3 and id 7 for
		// contactId "c1", only row 7 is considered, so if row 7 has a different ismycontact value,
		// "c1" drops out even though row 3 matches. Results are sorted by namepinin, not name.
		List<ContactEntity> rtn = new Select().from(ContactEntity.class)
				.where("ismycontact = ? and id in (select max(id) from ContactTbl group by contactId)",
						is).orderBy("namepinin ASC").execute();
		return rtn;
	}

	public static List<ContactEntity> queryAllBadgeContact(int is) {
		List<ContactEntity> rtn = new Select().from(ContactEntity.class)
				.where("isbadgecontact = ?", is).orderBy("name ASC").execute();
		return rtn;
	}

	/**
	 * Does not collapse repeated contactIds, so a contact stored twice in the group appears twice.
	 */
	public static List<ContactEntity> queryAllMyContact(int is, String groupid) {
		List<ContactEntity> rtn = new Select().from(ContactEntity.class)
				.where("ismycontact = ? and groupid = ?", is, groupid)
				.orderBy("name ASC").execute();
		return rtn;
	}

	public static List<ContactEntity> queryAllChildrenByGroupId(String groupid) {
		List<ContactEntity> rtn = new Select().from(ContactEntity.class)
				.where("groupid = ?", groupid).orderBy("name ASC").execute();
		return rtn;
	}

	public static List<ContactEntity> queryAllBadgeContact(int is,
			String groupid) {
		List<ContactEntity> rtn = new Select().from(ContactEntity.class)
				.where("isbadgecontact = ? and groupid = ?", is, groupid)
				.orderBy("name ASC").execute();
		return rtn;
	}

	/**
	 * 查找所有班级
	 * 
	 * @return
	 */
	public static List<GroupEntity> queryAllGroupOfGroupin() {
		// Applies no filter and returns every group, ordered by isperson descending.
		List<GroupEntity> rtn = new Select().from(GroupEntity.class)
				.orderBy("isperson DESC").execute();
		return rtn;
	}

	public static List<GroupEntity> queryAllStudentsGroup(String grouptype) {
		List<GroupEntity> rtn = new Select().from(GroupEntity.class)
				.where("groupType=? ", grouptype).orderBy("name ASC").execute();
		return rtn;
	}

	public static List<GroupEntity> queryAllGroupOfMyclasses(int is) {
		List<GroupEntity> rtn = new Select().from(GroupEntity.class)
				.where("myclasses = ?", is).orderBy("name ASC").execute();
		return rtn;
	}

	public static List<GroupEntity> queryAllGroup() {
		List<GroupEntity> rtn = new Select().from(GroupEntity.class)
				.orderBy("name ASC").execute();
		return rtn;
	}

	/**
	 * type为1时查联系人，否则查群组
	 */
	public static Model queryContactByUid(int type, String uid) {
		if (StringUtil.isBlank(uid)) {
			return null;
		}
		if (type == 1) {
			return new Select().from(ContactEntity.class)
					.where("contactId = ?", uid).executeSingle();
		} else {
			return new Select().from(GroupEntity.class)
					.where("groupId = ?", uid).executeSingle();
		}
	}

	/**
	 * type为1时按群组查联系人，否则查群组
	 */
	public static Model queryContactByUidGroup(int type, String uid, String gid) {
		// A blank uid gives null. For type 1 both contactId and groupId must match; for any other
		// type, gid is ignored and the group is found by uid alone.
		if (StringUtil.isBlank(uid)) {
			return null;
		}
		if (type == 1) {
			return new Select().from(ContactEntity.class)
					.where("contactId = ? and groupId = ?", uid, gid)
					.executeSingle();
		} else {
			return new Select().from(GroupEntity.class)
					.where("groupId = ?", uid).executeSingle();
		}
	}

}
