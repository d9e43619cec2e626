/*
 * Static query helpers over the ActiveAndroid tables for topics, messages and attachments. Topic
 * and message readers that call setObjectsToTopic or setObjectsToMsg also resolve each row's
 * comma-separated attachment ids through getAttchmentsByRemoteIdCommaString, which saves a row for
 * every id it reads, so these reads also write to the database. The paged readers return every row
 * up to the requested page, not just that page. Several lookups are near duplicates that differ
 * only in the blank-id check, the sort column or whether attachments are filled in.
 */
package com.cysaro.edu.dao;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.cysaro.edu.model.AttachementsEntity;
import com.cysaro.edu.model.MessageEntity;
import com.cysaro.edu.model.TopicEntity;
import com.cysaro.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class TopicDAO  {
	/**
	 * Delegates with TopicEntity.TYPE_ALL, which getTopicByFromWhoToType reads as no type filter.
	 */
	public static List<TopicEntity> getTopicsAboutWho(String uid){
		return getTopicsAboutWho(uid, TopicEntity.TYPE_ALL);
	}
     /**
      * Joins topics uid sent with toType 1 and topics addressed to uid with toType 1, sent ones
      * first. A null half (blank uid) is skipped, so the result is never null. The two lists are
      * not de-duplicated, so a topic matching both queries appears twice.
      */
     public static List<TopicEntity> getTopicsAboutWho(String uid,int topic_type){
    	        List<TopicEntity> topics=new ArrayList<TopicEntity>();
    	           List<TopicEntity> topica=getTopicByFromWhoToType(uid, 1, topic_type);
    	           List<TopicEntity> topicb=getTopicByToWho(1,uid, topic_type);
    	           
    	           if (topica!=null&&topica.size()>0)
    	        	   topics.addAll(topica);
    	           if (topicb!=null&&topicb.size()>0)
    	        	   topics.addAll(topicb);
    	           
    	           
    	           return topics;
     }
     /**
      * Returns null for a blank uid. Otherwise it returns topics newest first by createdAt,
      * filtered by type unless topic_type equals TYPE_ALL, with each topic's attchs filled in.
      */
     private static List<TopicEntity> getTopicByFromWhoToType(String uid,int totype,int topic_type){
    	 		List<TopicEntity> rtn=null;
    	 		if (StringUtil.isBlank(uid))
 					return rtn;
 			 if (topic_type==TopicEntity.TYPE_ALL)	
 					rtn = new Select().from(TopicEntity.class).where(" fromWho = ? and toType = ?", uid,totype).orderBy("createdAt DESC").execute();
 				else
 					rtn = new Select().from(TopicEntity.class).where(" fromWho = ? and toType = ? and type = ?", uid,totype,topic_type).orderBy("createdAt DESC").execute();
 				for (TopicEntity t:rtn){
 					setObjectsToTopic(t);
 		     }
 				
 				return rtn;
     }
    	 public static List<MessageEntity> getMessagesByReadstatus(int readStatus){
    		  // Filters on read status across all topics and, unlike the two-argument overload,
    		  // leaves each message's attchs as built.
    		  List<MessageEntity> result = new Select().from(MessageEntity.class).where("read = ?", readStatus).orderBy("recievedAt DESC").execute();
    		  
    	
    		return result;
    	 }
    		public static MessageEntity getMessageById(String msgId){
    				MessageEntity rtn=null;
    				// executeSingle yields the first matching row, or null when none matches;
    				// unlike getMessage there is no blank check.
    				rtn=new Select().from(MessageEntity.class).where("msgId=?", msgId).executeSingle();
    				return rtn;
    			}
    			
    			public static  List<AttachementsEntity> getAttchmentsByTopicId(String topicId){
    				List<AttachementsEntity> rtn=null;
    				rtn=new Select().from(AttachementsEntity.class).where("topicId = ?",topicId).orderBy("createdAt DESC").execute();
    				return rtn;
    			}
    			public static  AttachementsEntity getAttchmentsByRemoteId(String remoteId){
    				AttachementsEntity rtn=null;
    				// Same query as getAttachementsEntityByRemoteId but it also runs for a blank
    				// id; the createdAt DESC order makes the newest row for that remote id the one
    				// returned.
    				rtn=new Select().from(AttachementsEntity.class).where("remoteFileId = ?",remoteId).orderBy("createdAt DESC").executeSingle();
    				return rtn;
    			}  			
    			public static AttachementsEntity getAttachementsEntityByRemoteId(String remoteId){
    				AttachementsEntity rtn=null;
    				if (!StringUtil.isBlank(remoteId))
    				     rtn= new Select().from(AttachementsEntity.class).where("remoteFileId = ?",remoteId).orderBy("createdAt DESC").executeSingle();
    				return rtn;
    			}
    			/**
    			 * Resolves a comma-separated list of remote ids in order. For "a,b" it looks up
    			 * the newest row for a, then for b; when none exists it creates an empty
    			 * AttachementsEntity, so every listed id ends up with a stored row. Blank input
    			 * gives null, and a string of only commas splits to no elements and gives an empty
    			 * list.
    			 */
    			public static List<AttachementsEntity> getAttchmentsByRemoteIdCommaString(String remoteId){
    				List<AttachementsEntity> rtn=null;
    				if (StringUtil.isBlank(remoteId))
						return rtn;
    					List<String> lists=Arrays.asList(remoteId.split(",")) ;
    					rtn = new ArrayList<AttachementsEntity>();
    					if (lists.size()>0){
    						for (String s:lists){
    							AttachementsEntity single=new Select().from(AttachementsEntity.class).where("remoteFileId = ?", s).orderBy("createdAt DESC").executeSingle();
    							if (single==null)
    								single=new AttachementsEntity();
    							// Also set on rows that were found, so the save below rewrites
    							// existing rows too.
    							single.remoteFileId=s;
    							single.save();
    							rtn.add(single);
    						}
    					}
 				return rtn;
    			}

    			
    			public static List<AttachementsEntity>  removeAttachmentsByTopicId(String topicId){
    				List<AttachementsEntity> todel=null;
    				// Deletes every attachment row linked to the topic by topicId; rows tied only
    				// by msgId are untouched.
    				todel=new Delete().from(AttachementsEntity.class).where("topicId = ?",topicId).execute();
    				return todel;
    			}
    			 public static   List<AttachementsEntity> getAttchmentsByMsgId(String msgId){
    				 List<AttachementsEntity> rtn=null;
    				 rtn=new Select().from(AttachementsEntity.class).where("msgId = ?",msgId).orderBy("createdAt DESC").execute();
    				 return rtn;
    			 }
    			 public static List<AttachementsEntity>  removeAttachmentsByMsgId(String msgId){
    				 List<AttachementsEntity>  todel=null;
    				 todel=new Delete().from(AttachementsEntity.class).where("msgId = ?",msgId).execute();
    				 return todel;
    			 }
    			 public static List<TopicEntity> getAllTopic(){
    				 // Newest first by lastdate, with attchs not filled in.
    				 List<TopicEntity> rtn = new Select().from(TopicEntity.class).orderBy("lastdate DESC").execute();
    				 return rtn;
    			 }
    			 public static List<TopicEntity> getAllTopic(int perpagesize,int pageno){
    				 // The limit is perpagesize*pageno, so pages 1 through pageno come back
    				 // together: 20 per page at page 3 asks for the newest 60 topics, and a pageno
    				 // of 0 asks for none.
    				 List<TopicEntity> rtn = new Select().from(TopicEntity.class).orderBy("lastdate DESC").limit(perpagesize*pageno).execute();
    				 return rtn;
    			 }
    			 public static List<TopicEntity> getAllTopic(int type,int perpagesize,int pageno){
    				 // Same cumulative paging, restricted to one topic type.
    				 List<TopicEntity> rtn = new Select().from(TopicEntity.class).where("type = ?",type).orderBy("lastdate DESC").limit(perpagesize*pageno).execute();
    				 return rtn;
    			 }
    			 public static List<TopicEntity> getAllTopic(int type,int type2,int perpagesize,int pageno){
    				 // Matches topics whose type equals either value, with the same cumulative
    				 // limit.
    				 List<TopicEntity> rtn = new Select().from(TopicEntity.class).where("type = ? ",type).or("type = ? ",type2).orderBy("lastdate DESC").limit(perpagesize*pageno).execute();
    				 return rtn;
    			 }
     		 /**
     		  * Starts from every topic and drops each one that has no message at the given read
     		  * status, running one message query per topic. Kept topics stay in lastdate order
     		  * with attchs unset, while every queried message has its attachments resolved and
     		  * saved as a side effect.
     		  */
     		 public static List<TopicEntity> getTopicsByReadstatus(int readStatus){
      			 
      			List<TopicEntity> all=getAllTopic();
      			
      			  for (Iterator<TopicEntity> stuIter = all.iterator(); stuIter .hasNext();) {
      				TopicEntity t = stuIter .next();
      					List<MessageEntity> msgStatus=getMessagesByReadstatus(readStatus,  t.topicId);
      					if (msgStatus.size() == 0) {
      					    stuIter.remove();
					}
      			
      		     }
      			
      			return all;
    		 }
    		 public static List<MessageEntity> getMessagesByReadstatus(int readStatus,String topicId){
    			 
    			 List<MessageEntity> rtn=null;
    			 // Newest first by recievedAt within one topic, and each message's attchs is
    			 // filled in.
    			 rtn=new Select().from(MessageEntity.class).where("read = ? and topicId = ?", readStatus,topicId).orderBy("recievedAt DESC").execute();
    			 for (MessageEntity m:rtn){
    				 setObjectsToMsg(m);
    			 }
    			 
  			
  			
  			return rtn;
      			 
      			
      		 }
    			public static List<MessageEntity> getMessages(String topicId,int page,int perpagesize){
    				 // Cumulative like the topic paging: page 2 with 15 per page returns the
    				 // newest 30 messages of the topic.
    				 List<MessageEntity> rtn = new Select().from(MessageEntity.class).where("topicId = ?",topicId).orderBy("createdAt DESC").limit(page*perpagesize).execute();
    				 return rtn;
    			 }

     			public static long getMaxCreateAt(String topicId){
    				 // Takes the newest message by createdAt and adds 1000 ms to its time, so a
    				 // message at 5000 ms since the epoch gives 6000. With no messages the result
    				 // is 1000.
    				 List<MessageEntity> rtn = new Select().from(MessageEntity.class).where("topicId = ?",topicId).orderBy("createdAt DESC").limit(1).execute();
    				 return (rtn!=null&&rtn.size()>0)?1000+rtn.get(0).createdAt.getTime():1000;
    			 }
     			
     			
    		public static  List<TopicEntity> getTopicByToWho(int toType, String uid){
    		List<TopicEntity> rtn=null;
    		if (StringUtil.isBlank(uid))
				return rtn;
			
				// This overload orders by recievedAt, while the typed variant orders by createdAt.
				rtn = new Select().from(TopicEntity.class).where("toType = ? and toWho = ?", toType,uid).orderBy("recievedAt DESC").execute();
			
							
			for (TopicEntity t:rtn){
				setObjectsToTopic(t);
			}
			
			return rtn;
    		}    		
    		
    		
    		 public static  List<TopicEntity> getAllTopics(){
    				// Loads every topic with attachments resolved, which saves attachment rows for
    				// each topic that lists any.
    				List<TopicEntity> rtn=new Select().from(TopicEntity.class).orderBy("receivedAt DESC").execute();
    					for (TopicEntity t:rtn){
    						setObjectsToTopic(t);
    					}
    					return rtn;
    		    		}
    		public static  List<TopicEntity> getTopicByToWho(int toType, String uid,int topic_type){
    			List<TopicEntity> rtn=null;
    			if (StringUtil.isBlank(uid))
    				return rtn;
    			// A topic_type of zero or below means no type filter and falls back to the
    			// two-argument overload.
    			if (topic_type<=0)
    				rtn=getTopicByToWho(toType,uid);
				else {
					rtn = new Select().from(TopicEntity.class).where("toType = ? and toWho = ? and type = ? ", toType,uid,topic_type).orderBy("createdAt DESC").execute();
    			
					for (TopicEntity t:rtn){
						setObjectsToTopic(t);
					}
				}
    			
    			return rtn;
    		}  
    		public static  List<TopicEntity> getTopicByFrom(String uid){
        		List<TopicEntity> rtn=null;
        		if (StringUtil.isBlank(uid))
    				return rtn;
    			
    				// Every topic sent by uid, newest first by createdAt, with attachments
    				// resolved.
    				rtn = new Select().from(TopicEntity.class).where(" fromWho = ?",uid).orderBy("createdAt DESC").execute();
    				for (TopicEntity t:rtn){
    					setObjectsToTopic(t);
    				}
    				
    			
    			
    			return rtn;
        	}
    		/**
    		 * Public form of the from-and-toType lookup with no type filter; a blank uid gives
    		 * null.
    		 */
    		public static  List<TopicEntity> getTopicByFromWhoToType(String uid,int totype){
    			List<TopicEntity> rtn=null;
    			if (StringUtil.isBlank(uid))
					return rtn;
    				rtn = new Select().from(TopicEntity.class).where(" fromWho = ? and toType = ?", uid,totype).orderBy("createdAt DESC").execute();
    				for (TopicEntity t:rtn){
    					setObjectsToTopic(t);
    				}
    				return rtn;
    		}
    		
        	public static  List<TopicEntity> getTopicByFrom(String uid,int topic_type){
        		List<TopicEntity> rtn=null;
        		if (StringUtil.isBlank(uid))
    				return rtn;
    			// Zero or below again means no type filter.
    			if (topic_type<=0)
    					rtn=getTopicByFrom(uid);
    				else {
    					rtn = new Select().from(TopicEntity.class).where(" fromWho = ? and type = ?",uid, topic_type).orderBy("createdAt DESC").execute();
    				for (TopicEntity t:rtn){
    					setObjectsToTopic(t);
    				}
    				}
    				
    			
    			
    			return rtn;
        	}    		
        	public static TopicEntity getTopic(String topicId){
				TopicEntity rtn=null;
				if (StringUtil.isBlank(topicId))
    				return rtn;
    			
    			// A missing row gives null, which setObjectsToTopic passes over.
    			rtn=new Select().from(TopicEntity.class).where("topicId = ? ", topicId).executeSingle();
				setObjectsToTopic(rtn);
				return rtn;
    		}
    		
			/**
			 * Matches on remoteFileId. Returns null for a blank id.
			 */
			public static List<AttachementsEntity> getAttachementsByRemoteFileId(String fileId){
				// Unlike getAttchmentsByRemoteId, this returns every match, with no ordering.
				return StringUtil.isBlank(fileId)?null:
    				new Select().from(AttachementsEntity.class).where("remoteFileId=?", fileId).execute();
    				}
    			
    			public static MessageEntity getMessage(String messageId){
    				MessageEntity rtn=null;
    				if (StringUtil.isBlank(messageId))
        				return rtn;
        			
        			// A missing row gives null, which setObjectsToMsg passes over.
        			rtn=new Select().from(MessageEntity.class).where("msgId = ? ", messageId).executeSingle();
    				setObjectsToMsg(rtn);
    				return rtn;
    			}
    			
    			
    			/**
    			 * Replaces attchs with the resolved list; a blank attachments column yields null
    			 * here, not an empty list.
    			 */
    			private static void setObjectsToTopic(TopicEntity t){
    				if (t!=null){
    					List<AttachementsEntity> attachements=getAttchmentsByRemoteIdCommaString(t.attachments);
    				
    					t.attchs=attachements;
    				}
    			}
    			/**
    			 * Same as setObjectsToTopic, but reads a message's attachements column.
    			 */
    			private static void setObjectsToMsg(MessageEntity t){
    				if (t!=null){
    					List<AttachementsEntity> attachements=getAttchmentsByRemoteIdCommaString(t.attachements);
    					t.attchs=attachements;
    				}
    			}
    			
    		    public static TopicEntity getTopicById(String topicId){
    				// Unlike getTopic, there is no blank check and attchs is left as built.
    				TopicEntity t=new Select().from(TopicEntity.class).where("topicId=?", topicId).executeSingle();
    				return t;
    			}
    		    public static MessageEntity getMsgById(String msgId){
    		    	// Same query as getMessageById.
    		    	MessageEntity msg=new Select().from(MessageEntity.class).where("msgId=?", msgId).executeSingle();
    				return msg;
    			}
}
