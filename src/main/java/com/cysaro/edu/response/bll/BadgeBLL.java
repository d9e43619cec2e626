/*
 * Parses a badge JSON string with GsonUtil, saves each BadgeEntity and returns the saved entities;
 * it returns null when parsing yields null.
 */
package com.cysaro.edu.response.bll;

import com.cysaro.edu.model.BadgeEntity;
import com.cysaro.edu.response.model.BadgeResponse;
import com.cysaro.util.GsonUtil;

import java.util.ArrayList;
import java.util.List;

public class BadgeBLL {

	
    
	public static List<BadgeEntity> saveBadge(String msg){
		List<BadgeEntity> rtn = new ArrayList<BadgeEntity>();
		List<BadgeResponse> badgelist = GsonUtil.getBadgeResponseList(msg);
		 if(badgelist==null){
				rtn=null;
				return rtn;
			 }
		 for(BadgeResponse t :badgelist){
			 BadgeEntity me = t.getBadge();
			 me.save();
			 rtn.add(me);
		 }
		return rtn;
	}
}
