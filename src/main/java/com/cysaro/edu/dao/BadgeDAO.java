/*
 * Reads badge entities and per-child badge records from the ActiveAndroid database, either as all
 * badges sorted by name or as a subset chosen by ids.
 */
package com.cysaro.edu.dao;

import com.activeandroid.query.Select;
import com.cysaro.edu.model.BadgeEntity;
import com.cysaro.edu.model.ChildReadBadgeRecord;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BadgeDAO {
	/**
	 * 查询徽章
	 * 
	 * @return 徽章列表
	 */
	public static List<BadgeEntity> queryAllBadge() {
		List<BadgeEntity> rtn = new Select().from(BadgeEntity.class)
				.orderBy("name ASC").execute();
		return rtn;
	}

	/**
	 * @return 徽章列表
	 */
	public static List<BadgeEntity> queryAllBadgeByCommaSplitIids(String ids) {
		// Returns null for a null or empty id string, otherwise a list. Each comma-separated id
		// runs its own single-row lookup, so "3,5,9" issues three queries; unknown ids are
		// skipped, duplicates are kept, and the result follows the input order.
		List<BadgeEntity> rtn = null;
		if (ids != null && ids.length() > 0) {
			rtn = new ArrayList<BadgeEntity>();
			List<String> listids = Arrays.asList(ids.split(","));
			for (String s : listids) {
				BadgeEntity aa = new Select().from(BadgeEntity.class)
						.where(" badgeId=? ", s).executeSingle();
				if (aa != null) {
					rtn.add(aa);
				}
			}
			return rtn;
		}
		return rtn;
	}

	public static BadgeEntity queryBadgeById(String id) {
		return new Select().from(BadgeEntity.class).where("badgeId = ?", id)
				.executeSingle();
	}

	public static List<ChildReadBadgeRecord> getChildrenBadgeByUserIdAndFlag(
			String userId, String flag) {
		return new Select().from(ChildReadBadgeRecord.class)
				.where("childId=? and flag=?", userId, flag).execute();
	}
}
