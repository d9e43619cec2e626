/*
 * ActiveAndroid row in MessageTbl for one message in a topic, holding sender, mentioned users,
 * content, send status and a comma-separated attachements column. TopicDAO resolves that column
 * into the attchs list.
 */
package com.cysaro.edu.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@Table(name = "MessageTbl")
public class MessageEntity extends Model{

		private static final long serialVersionUID = 1L;
		/**
		 * Values for the status column.
		 */
		public static final int SENTOK=0;
		public static final int SENTFAILED=1;
		public static final int SENDING=2;
		
		@Column(name = "msgId")
    public    String msgId;
    @Column(name = "topicId")
	public    String topicId;
	@Column(name = "contentType")
	public   String contentType;
	@Column(name = "msgContent")
	public   String msgContent;
	@Column(name = "atUsers")
	public   String atUsers;
	@Column(name = "atUsersName")
	public   String atUsersName;
	@Column(name = "msgFrom")
	public   String msgFrom;
	@Column(name = "msgFromName")
	public   String msgFromName;
    @Column(name = "status")
    public   int status;
    @Column(name = "recievedAt")
    public Date recievedAt;
    @Column(name = "createdAt")
    public Date createdAt;
    @Column(name = "msgMd5")
    public String msgMd5;
    @Column(name = "kzm")
    public String kzm;
    @Column(name = "duration")
    public String duration;
    @Column(name = "attachements")
    public String attachements;
    @Column(name = "localPath")
    public String localPath;
    /**
     * A Model-typed column, so ActiveAndroid stores the referenced topic's row id.
     */
    @Column(name = "TopicEntity") 
	public   TopicEntity topic;

    /**
     * Not a column; TopicDAO.setObjectsToMsg replaces it, possibly with null.
     */
    public List<AttachementsEntity> attchs=new ArrayList<AttachementsEntity>();
  

	/**
	 * Compares against a topic, not another message: the result is positive when the topic's
	 * createdAt is later than this message's, and zero when they are equal.
	 */
	public int compareTo(TopicEntity another) {
		return another.createdAt.compareTo(this.createdAt);
	}

	
}
