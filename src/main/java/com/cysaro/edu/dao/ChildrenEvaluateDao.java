/*
 * Looks up evaluation entities by flag or evaluateId, and child badge records by childId with or
 * without a flag, all through ActiveAndroid queries.
 */
package com.cysaro.edu.dao;

import com.activeandroid.query.Select;
import com.cysaro.edu.model.ChildReadBadgeRecord;
import com.cysaro.edu.model.ChildrenEvaluateEntity;

import java.util.List;

/**
 * 考评
 * 
 */
public class ChildrenEvaluateDao {

	/**
	 * 查询考评信息
	 * 
	 * @param flag
	 * @return
	 */
	public static List<ChildrenEvaluateEntity> queryChildrenEvaluateEntityByFlag(
			String flag) {
		List<ChildrenEvaluateEntity> rtn = new Select()
				.from(ChildrenEvaluateEntity.class).where("flag = ?  ", flag)
				.execute();
		return rtn;
	}

	public static ChildrenEvaluateEntity queryChildrenEvaluateEntityById(
			String id) {

		ChildrenEvaluateEntity rtn = new Select()
				.from(ChildrenEvaluateEntity.class)
				.where("evaluateId= ?", id).executeSingle();
		return rtn;
	}

	/**
	 * Matches on childId only, so when a child has several records a single row comes back, and
	 * null comes back when there are none.
	 */
	public static ChildReadBadgeRecord queryChildBadgeRecordById(String id) {
		ChildReadBadgeRecord rtn = new Select().from(ChildReadBadgeRecord.class)
				.where("childId= ?",id).executeSingle();
		return rtn;
	}

	/**
	 * Returns every ChildReadBadgeRecord whose flag and childId both match.
	 */
	public static List<ChildReadBadgeRecord> queryChildrenHealthRecordByFlag(
			String flag, String childId) {
		return new Select().from(ChildReadBadgeRecord.class)
				.where("flag = ? and childId = ?", flag, childId).execute();
	}

}
