/*
 * Persists a topic as a row of TopicTbl through ActiveAndroid and also acts as a comparator for
 * ordering topics. The type field decides how the extraContent JSON string is read:
 * getContentObject parses it into the matching extra entity, and getFriendlyContent turns it into
 * a short preview. The msgs and attchs lists carry no Column annotation, so they are not stored in
 * the table.
 */
package com.cysaro.edu.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

@Table(name="TopicTbl")
public class TopicEntity extends Model implements Comparator{


	private static final long serialVersionUID = 1L;
	@Column(name="topicId")
	public String topicId;
	@Column(name="content")
	public String content;
	@Column(name="fromWho")
	public String fromWho;
	@Column(name="fromWhoName")
	public String fromWhoName;
	@Column(name="toWho")
	public String toWho;
	@Column(name="toWhoName")
	public String toWhoName;
	@Column(name="createdAt")
	public Date createdAt;
	@Column(name="weidushu")
	public int  weidushu;
	@Column(name="logoImg")
	public String logoImg;
	@Column(name="type")
	public int  type;
	@Column(name="extraContent")
	public String extraContent;
	@Column(name="rebackContent")
	public String rebackContent;
	@Column(name="lastdate")
	public Date lastdate;
	@Column(name="attachments")
	public String attachments;
	@Column(name="topicMd5")
	public String topicMd5;
	@Column(name="recievedAt")
	public Date recievedAt;
	@Column(name="kzm")
	public String kzm;
	@Column(name="lock")
	public String lock;
	
	
	
	public final static int TOPIC_TO_USER=1;
	public final static int TOPIC_TO_GROUP=3;
	
	public final static int UNREAD=0;
	public final static int READ=1;
	
	public final static int SENDING=2;
	public final static int SENTFAILED=3;
	public final static int SENTOK=4;
	
	/**
	 * Sort mode read by compare. Only SORT_BY_LASTMSGTIME orders anything; any other value makes
	 * every pair compare equal.
	 */
	private int state=SORT_BY_LASTMSGTIME;
	
	
	public final static int TYPE_ALL = 0;//全部
	public final static int TYPE_MSG = 1;//消息
	public final static int TYPE_VOTE = 2;//投票
	public final static int TYPE_ACTIVITY= 3;//活动
	public final static int TYPE_DIANPING= 4;//点评
	public final static int TYPE_ZUOYE = 5;//作业
	public final static int TYPE_CHENGJI = 6;//成绩
	public final static int TYPE_ZUOYEZTE = 9;//main-作业
	
	public final static int SORT_BY_LASTMSGTIME	=1;
	
	private String TAG=getClass().getName();
	
	
	
	
	
	public TopicEntity(){
		
	}
	public TopicEntity(int sortMode){
		this.state=sortMode;
	}
	/**
	 * The first argument is bound to o2, so the result compares the second lastdate with the first
	 * and sorts newest first. With a at 10:00 and b at 09:00, compare(a, b) is negative and a
	 * comes ahead. A null lastdate is overwritten on the entity itself with the current time, so
	 * it sorts as newest and stays changed after sorting.
	 */
	@Override
	public int compare(Object o2, Object o1) {
		int i=0;
		if(state==SORT_BY_LASTMSGTIME){
			TopicEntity s1 = (TopicEntity)o1;
			TopicEntity s2 = (TopicEntity)o2;
			if(s1.lastdate==null){
				s1.lastdate = new Date();
			}
			if(s2.lastdate==null){
				s2.lastdate = new Date();
			}
			i = s1.lastdate.compareTo(s2.lastdate);	
			
		}
		return i;	
		
	}
	
	
	/**
	 * Only message topics look inside extraContent. Content ending in .3gp, .amr or .jpg, in any
	 * letter case, becomes a video, voice or picture label; other text is returned unchanged.
	 * Unparsable JSON and types other than message, vote and activity yield an empty string.
	 */
	public String getFriendlyContent(){
		String rtn = "";
		if(type==TYPE_MSG){
			TopicMsgExtraEntity e;
			try {
				e = TopicMsgExtraEntity.constructFromJson(extraContent);
				String econ = e.content;
				if(econ.toLowerCase().endsWith(".3gp")){
					rtn = "[视频]";
				}else if(econ.toLowerCase().endsWith(".amr")){
					rtn = "[语音]";
				}else if(econ.toLowerCase().endsWith(".jpg")){
					rtn = "[图片]";
				}else{rtn = econ;}
			} catch (JsonConvertException e1) {
				e1.printStackTrace();
			}
			
		}else if(type==TYPE_VOTE){
			rtn = "[投票]";
		}else if(type==TYPE_ACTIVITY){
			rtn = "[活动]";
		}
		return rtn;
	}
	
	/**
	 * The caller must cast the result according to type. It is null for types with no extra
	 * entity, such as TYPE_DIANPING or TYPE_ZUOYEZTE, and when parsing fails, because the
	 * exception is only printed.
	 */
	public Object getContentObject(){
		Object rtn=null;
		if(type==TYPE_MSG){
			try {
				rtn = TopicMsgExtraEntity.constructFromJson(extraContent);
			} catch (JsonConvertException e1) {
				e1.printStackTrace();
			}
			
		}else if(type==TYPE_VOTE){
			try {
				rtn = TopicVoteExtraEntity.constructFromJson(extraContent);
			} catch (JsonConvertException e1) {
				e1.printStackTrace();
			}
		}else if(type==TYPE_ACTIVITY){
			try {
				rtn = TopicActiveExtraEntity.constructFromJson(extraContent);
			} catch (JsonConvertException e1) {
				e1.printStackTrace();
			}
		}else if(type==TYPE_ZUOYE){
			try {
				rtn = TopicZuoYeExtraEntity.constructFromJson(extraContent);
			} catch (JsonConvertException e1) {
				e1.printStackTrace();
			}
		}
		return rtn;
	}

	public List<MessageEntity> msgs=new ArrayList<MessageEntity>();
	public List<AttachementsEntity> attchs=new ArrayList<AttachementsEntity>();

	
	

}
