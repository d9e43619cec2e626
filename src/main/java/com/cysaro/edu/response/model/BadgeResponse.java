package com.cysaro.edu.response.model;

import com.cysaro.edu.model.BadgeEntity;

/**
 * GSon mapped entity class：勋章
 */
public class BadgeResponse {
	private String badgeId;
	private int count;
	private String name;
	private String img;

	public BadgeEntity getBadge() {
		BadgeEntity rtn = new BadgeEntity();
		rtn.badgeId = badgeId;
		rtn.count = count;
		rtn.name = name;
		rtn.img = img;
		return rtn;
	}
}
