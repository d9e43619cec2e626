/*
 * Turns server JSON responses, parsed by GsonUtil or ChildrenUtil, into ActiveAndroid models and
 * stores them. Most methods save between beginTransaction and endTransaction, and call
 * setTransactionSuccessful only after every save succeeds, so a thrown exception discards the
 * batch. Some methods first delete existing rows so the new data replaces them completely, and
 * some also put the parsed list under "data" in a caller's HashMap. In most methods, a null parse
 * result means nothing is written.
 */
package com.cysaro.edu.response.bll;

import android.content.Context;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.query.Delete;
import com.cysaro.edu.model.ChildReadBadgeRecord;
import com.cysaro.edu.model.ChildrenDetailEntity;
import com.cysaro.edu.model.ContactEntity;
import com.cysaro.edu.model.GroupEntity;
import com.cysaro.edu.model.MessageEntity;
import com.cysaro.edu.model.TopicEntity;
import com.cysaro.edu.response.model.BadgeContactResponse;
import com.cysaro.edu.response.model.ChildrenBadgeResponse;
import com.cysaro.edu.response.model.ChildrenResponse;
import com.cysaro.edu.response.model.ClassGroupResponse;
import com.cysaro.edu.response.model.ContactResponse;
import com.cysaro.edu.response.model.GroupResponse;
import com.cysaro.edu.response.model.LoginResponse;
import com.cysaro.edu.response.model.MessageResponse;
import com.cysaro.edu.response.model.TopicResponse;
import com.cysaro.util.ChildrenUtil;
import com.cysaro.util.GsonUtil;
import com.cysaro.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TopicBLL {
	/**
	 * 登录成功后，保存响应数据，并返回保存的帖子实体列表，供前台显示帖子内容。
	 * @param resp
	 * @param con
	 * @return
	 */
	public static List<TopicEntity> saveResponseTopic(LoginResponse resp,Context con){
		List<TopicEntity> topiclist = new ArrayList<TopicEntity>();
		List<TopicResponse> topic = resp.getTopicResponseList();
		// With no topics, the method returns an empty list and opens no transaction.
		if(topic==null){
			topic = new ArrayList<TopicResponse>();
		}else{
			try {
				// A single transaction covers all topics. If any save throws, endTransaction runs
				// without the success mark, every topic in this call is discarded, and the
				// exception propagates.
				ActiveAndroid.beginTransaction();
				for(int i=0;i<topic.size();i++){
				TopicEntity entity = topic.get(i).getTopicEntity();
					// Null entities are skipped, so the returned list can be shorter than the
					// response list: three responses with one null entity return two topics.
					if(entity!=null){
						entity.save();
						topiclist.add(entity);
	        		}	
				}
				
				ActiveAndroid.setTransactionSuccessful();
			} finally {
				ActiveAndroid.endTransaction();
			}
		}
		return topiclist;
	}
	/**
	 * 保存帖子
	 * @param msg
	 * @param con
	 */
	public static void saveTopic(String msg,Context con){
		
		List<TopicResponse> topic = GsonUtil.getTopicResponseList(msg);
		 if(topic!=null){
			 for(TopicResponse t :topic){
				 try {
					 // Each topic gets its own transaction covering only the topic entity. The
					 // sender and receiver are saved after it ends, outside any transaction, and
					 // topics already committed stay if a later one fails.
					 ActiveAndroid.beginTransaction();
					 TopicEntity entity = t.getTopicEntity();
					 	if(entity!=null){
					 		entity.save();
					 		
							}	
					 
					 ActiveAndroid.setTransactionSuccessful();
				  } finally {
					ActiveAndroid.endTransaction();
			    }
				 ContactEntity c = t.getSender();
				 if(c!=null){
					 c.save();
					 
				 }
				 Model receiver = t.getReciever(); 
				 if(receiver!=null){
					 receiver.save();

				 }
				 
			 }
	 }
		 
		
	}
	/**
	 * 先删除所有联系人，然后再保存联系人
	 * @param msg
	 */
	public static void saveContact(String msg){
		List<ContactResponse> contactlist = GsonUtil.getContactResponseList(msg);
		if (contactlist != null) {
			try {
				ActiveAndroid.beginTransaction();
				//清空之前未删除的好友，自盟，群组，用于全量更新
				new Delete().from(ContactEntity.class) .where(" ismycontact=1 ") .execute();
				new Delete().from(GroupEntity.class) .execute();
				List<ContactResponse> personList = new ArrayList<ContactResponse>();
				for (ContactResponse t : contactlist) {
		                 	// isperson is compared as a double. Entries whose value is neither 1
		                 	// nor 2 are neither saved nor deleted from the list here.
		                 	if(t.getIsperson()==1d){//保存联系人类型的信息
	                 			personList.add(t);
	                 		}else if(t.getIsperson()==2d){//保存群组的信息
	                 			// Groups are saved in this first pass, and persons are collected
	                 			// and saved in the loop below, so every group row is written
	                 			// before any person row.
	                 			Model c= t.getContact();
	        					c.save();
	                 		}
				}
				for (ContactResponse t : personList) {
	                 	Model c= t.getContact();
	        			c.save();
	                 		
				}
			    // The deletes and the saves commit together, so a failure part way through leaves
			    // the previous contacts and groups in place.
			    ActiveAndroid.setTransactionSuccessful();
			}finally {
				ActiveAndroid.endTransaction();
			}
		}
	}
	/**
	 * 保存群组信息
	 * @param msg
	 */
	public static void saveGroup(String msg){
		List<GroupResponse> grouplist = GsonUtil.getGroupResponseList(msg);
		if(grouplist!=null){
			try {
				ActiveAndroid.beginTransaction();
				for(GroupResponse t :grouplist){
					Model c = t.getGroup();
					// Unlike saveContact, this method clears no existing groups before saving.
					c.save();
				}
				ActiveAndroid.setTransactionSuccessful();
			}finally {
				ActiveAndroid.endTransaction();
			}
		}
	}
	/**
	 * 保存组内成员
	 * @param msg
	 * @param groupid
	 */
	public static void saveBadgeContact(String msg,String groupid){
		List<BadgeContactResponse> contactlist = GsonUtil.getBadgeContactResponseList(msg);
		 if(contactlist!=null){
			 for(BadgeContactResponse t :contactlist){
					// The groupid argument replaces any group id from the response. Each save runs
					// on its own, with no surrounding transaction.
					ContactEntity c = t.getContact();
					c.groupId=groupid;
					c.save();
			 }
	 }
	}
	/**
	 * 保存群组本来的类型，班级分组群组列表
	 * @param msg
	 */
	public static void saveClassGroup(String msg){
		List<ClassGroupResponse> grouplist = GsonUtil.getClassGroupResponseList(msg);
		 if(grouplist!=null){
			 try {
				 ActiveAndroid.beginTransaction();
				 for(ClassGroupResponse t :grouplist){
					 GroupEntity c = t.getContact();
					 c.save();
				 }
				 ActiveAndroid.setTransactionSuccessful();
			 }finally {
				 ActiveAndroid.endTransaction();
			 }
	  }
	}
	/**
	 * 保存回复数据到本地
	 * @param msg
	 */
	public static void saveReply(String msg){
		List<MessageResponse> replylist = GsonUtil.getMessageResponseList(msg);
		if(replylist!=null){
			try {
				ActiveAndroid.beginTransaction();
				for(MessageResponse t :replylist){
					MessageEntity me = t.getEntity();
					// An entry is dropped only when both msgContent and kzm are blank: empty
					// content with kzm "x" is still saved.
					if(StringUtil.isBlank(me.msgContent)&&StringUtil.isBlank(me.kzm)){//内容为空的,不保存了
					}else{
						me.save();
					}
				}
				ActiveAndroid.setTransactionSuccessful();
			}finally {
				ActiveAndroid.endTransaction();
			}
		}
	}
	/**
	 * 家长-保存孩子
	 * @param rtnString
	 * @param groupId 
	 */
	public static void saveCildren(String rtnString,String groupId){
		List<ChildrenResponse>  childrenlist = ChildrenUtil.getChildrenResponseList(rtnString, groupId);
		if(childrenlist!=null){
			try {
				ActiveAndroid.beginTransaction();
				//删除所有孩子
				new Delete().from(ChildrenDetailEntity.class) .execute();
				
				for(ChildrenResponse t :childrenlist){
					ChildrenDetailEntity child = t.getChildren();
					child.save();
				}
				ActiveAndroid.setTransactionSuccessful();
			}finally {
				ActiveAndroid.endTransaction();
			}
		}
	}
	//保存徽章记录，并把解析结果放入rtn的data中
	public static void saveBadgeEntity(String rtnString,String flag,HashMap rtn, String childId){
		List<ChildrenBadgeResponse>  badgelist = ChildrenUtil.getChildrenList(rtnString);
		if(badgelist!=null){
			try {
				ActiveAndroid.beginTransaction();
				//删除所有徽章记录
				new Delete().from(ChildReadBadgeRecord.class) .execute();
				for(ChildrenBadgeResponse c :badgelist){
					ChildReadBadgeRecord entity = c.getChildrenBadgeRecord(flag);
					entity.childId=childId;
					entity.save();
				}
				ActiveAndroid.setTransactionSuccessful();
			}finally {
				ActiveAndroid.endTransaction();
				// Placing the put in finally means rtn receives the parsed response list even when
				// a save throws. When parsing returns null, rtn gets no "data" key.
				rtn.put("data", badgelist);
			}
		}
	}
	
	/**
	 * 保存家长关联的孩子
	 * @param rtnString
	 * @param rtn
	 */
	public static void saveParentChildrenInfo(String rtnString,HashMap rtn){
		List<ChildrenResponse>  childrenlist = ChildrenUtil.getParentChildrenResponseList(rtnString);
		if(childrenlist!=null){
			try {
				ActiveAndroid.beginTransaction();
				//删除所有孩子
				new Delete().from(ChildrenDetailEntity.class) .execute();
				for(ChildrenResponse t :childrenlist){
					ChildrenDetailEntity child = t.getChildren();
					child.save();
				}
				ActiveAndroid.setTransactionSuccessful();
			}finally {
				ActiveAndroid.endTransaction();
				// As in saveBadgeEntity, "data" holds the parsed response list and is set even if
				// a save fails.
				rtn.put("data", childrenlist);
			}
		}
	}
	public static void saveChildrenEntity(String rtnString,String flag){
		GsonUtil.getChildrenBadgeList(rtnString);
	}
	/**
	 * @param rtnString
	 * @param flag
	 */
	public static List<ChildrenBadgeResponse> saveChildrenBadgeAllEntity(String rtnString,String flag){
		List<ChildrenBadgeResponse> badgelist = GsonUtil.getChildrenBadgeList(rtnString);
		// A null parse becomes an empty list, so callers never receive null. The list is returned
		// without any database writes.
		if(badgelist==null){
			badgelist = new ArrayList<ChildrenBadgeResponse>();
		}
		return badgelist;
	}
	public static void saveClassStudent(String rtnString,HashMap rtn){
		List<ClassGroupResponse> grouplist = GsonUtil.getClassGroupResponseList(rtnString);
		// No database writes happen here. rtn gets the parsed list under "data", and that value is
		// null when parsing yields null.
		rtn.put("data", grouplist);
	}

}
