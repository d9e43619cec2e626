/*
 * Saves each child detail that ChildrenUtil parses for a group, one save at a time without a
 * transaction and without first deleting existing children.
 */
package com.cysaro.edu.response.bll;

import com.cysaro.edu.model.ChildrenDetailEntity;
import com.cysaro.edu.response.model.ChildrenResponse;
import com.cysaro.util.ChildrenUtil;

import java.util.List;

public class CommentBLL extends TopicBLL {
	/**
	 * 保存家长对孩子的评论
	 * @param rtnString
	 * @param groupId
	 */
	public static void saveCildrenDetail(String rtnString,String groupId){
		List<ChildrenResponse>  childrenlist = ChildrenUtil.getChildrenResponseList(rtnString, groupId);
		if(childrenlist!=null){
			
			
			for(ChildrenResponse t :childrenlist){
				
				ChildrenDetailEntity child = t.getChildren();
				child.save();
				
			}
		
		}
	}
}
