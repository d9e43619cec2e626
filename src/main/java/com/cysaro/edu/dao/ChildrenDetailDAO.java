/*
 * Queries ChildrenDetailEntity and GroupEntity rows through ActiveAndroid's Select builder.
 * Contact lists filter on integer flag columns (ismycontact, isbadgecontact), can be narrowed to
 * one groupid, and are sorted by name. Group lists filter on groupin or myclasses.
 * queryChildrenDetailByUid chooses the table by a type code and returns a single row as a generic
 * Model.
 */
package com.cysaro.edu.dao;

import com.activeandroid.Model;
import com.activeandroid.query.Select;
import com.cysaro.edu.model.ChildrenDetailEntity;
import com.cysaro.edu.model.GroupEntity;
import com.cysaro.util.StringUtil;

import java.util.List;

public class ChildrenDetailDAO {
	/**
	 * 查询联系人
	 * 
	 * @return 联系人列表
	 */
	public static List<ChildrenDetailEntity> queryAllMsgContact() {
		List<ChildrenDetailEntity> rtn = new Select()
				.from(ChildrenDetailEntity.class).orderBy("name ASC").execute();
		return rtn;
	}

	/**
	 * The int is matched against the ismycontact column, so callers pass the stored flag value;
	 * the overload with a groupid narrows the result to one class.
	 */
	public static List<ChildrenDetailEntity> queryAllMyContact(int is) {
		List<ChildrenDetailEntity> rtn = new Select()
				.from(ChildrenDetailEntity.class).where("ismycontact = ?", is)
				.orderBy("name ASC").execute();
		return rtn;
	}

	public static List<ChildrenDetailEntity> queryAllBadgeContact(int is) {
		List<ChildrenDetailEntity> rtn = new Select()
				.from(ChildrenDetailEntity.class)
				.where("isbadgecontact = ?", is).orderBy("name ASC").execute();
		return rtn;
	}

	public static List<ChildrenDetailEntity> queryAllMyContact(int is,
			String groupid) {
		List<ChildrenDetailEntity> rtn = new Select()
				.from(ChildrenDetailEntity.class)
				.where("ismycontact = ? and groupid = ?", is, groupid)
				.orderBy("name ASC").execute();
		return rtn;
	}

	public static List<ChildrenDetailEntity> queryAllChildrenByGroupId(
			String groupid) {
		List<ChildrenDetailEntity> rtn = new Select()
				.from(ChildrenDetailEntity.class)
				.where("groupid = ?", groupid).orderBy("name ASC").execute();
		return rtn;
	}

	public static List<ChildrenDetailEntity> queryAllBadgeContact(int is,
			String groupid) {
		List<ChildrenDetailEntity> rtn = new Select()
				.from(ChildrenDetailEntity.class)
				.where("isbadgecontact = ? and groupid = ?", is, groupid)
				.orderBy("name ASC").execute();
		return rtn;
	}

	/**
	 * 查询班级
	 * 
	 * @return 班级列表
	 */
	public static List<GroupEntity> queryAllGroupOfGroupin(int is) {
		// Unlike the other group queries, this one orders by isperson descending, so rows with the
		// larger isperson value come first.
		List<GroupEntity> rtn = new Select().from(GroupEntity.class)
				.where("groupin = ?", is).orderBy("isperson DESC").execute();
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
	 * Returns null when uid is blank per StringUtil.isBlank. Type 1 looks up a child by contactId,
	 * and any other value, such as 0 or 2, looks up a group by groupId. Callers must check the
	 * runtime class before casting the result, and executeSingle yields null when no row matches.
	 */
	public static Model queryChildrenDetailByUid(int type, String uid) {
		if (StringUtil.isBlank(uid)) {
			return null;
		}
		if (type == 1) {
			return new Select().from(ChildrenDetailEntity.class)
					.where("contactId = ?", uid).executeSingle();
		} else {
			return new Select().from(GroupEntity.class)
					.where("groupId = ?", uid).executeSingle();
		}
	}
}
