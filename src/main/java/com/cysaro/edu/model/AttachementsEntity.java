/*
 * ActiveAndroid row for one file attached to a topic or a message, tracking its local path, remote
 * file id and upload status. doUpload moves status through UPLOADING to UPLOADED or UPLOAD_FAILED
 * and fills the remote fields from the server reply. getCurrentPath prefers the local file and
 * otherwise asks EduRestClient for a URL.
 */
package com.cysaro.edu.model;

import android.content.Context;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.util.Log;
import com.cysaro.edu.dao.ConstantsDAO;
import com.cysaro.edu.network.EduRestClient;
import com.cysaro.edu.network.NetworkUnavailableException;
import com.cysaro.edu.network.ZincHttpSyncClient;
import com.cysaro.edu.response.model.GenericAddResponse;
import com.cysaro.util.StringUtil;

import java.util.Date;
import java.util.UUID;

@Table(name = "AttachementsTbl")
public  class AttachementsEntity extends Model{

	public static final int UPLOADED_NOT_START=0;
	public static final int UPLOADED=1;
	public static final int UPLOADING=2;
	public static final int UPLOAD_FAILED=3;

	/**
	 * Values for the constructor's type_topic_msg argument, which choose whether topicId or msgId
	 * is set.
	 */
	public static final int FOR_TOPIC=1;
	public static final int FOR_MSG=3;		
	@Column(name = "attachmentId")
	public    String attachmentId;
	@Column(name = "topicId")
	public    String topicId;
	@Column(name = "msgId")
	public    String msgId;
	@Column(name = "localPath")
	public   String localPath;
	@Column(name = "status")
	public   int status;
	@Column(name = "createdAt")
	public   Date createdAt;
	@Column(name = "lastUploadedAt")
	public   Date lastUploadedAt;
	@Column(name = "remoteFileId")
	public    String remoteFileId;
	@Column(name = "md5Code")
	public    String md5Code;
	@Column(name = "kzm")
	public    String kzm;
	
	

	/**
	 * Assigns a random attachmentId and the current time; a type other than FOR_TOPIC or FOR_MSG
	 * sets neither parent id. Nothing is saved here.
	 */
	public  AttachementsEntity(String localpath,String pId,int type_topic_msg){
		
		super();
		  attachmentId=UUID.randomUUID().toString();
		  createdAt=  new Date();
		   if (type_topic_msg==FOR_TOPIC)
		      topicId=pId;
		   else
			   if (type_topic_msg==FOR_MSG)
			      msgId=pId;
		  localPath=localpath;
		  status= UPLOADED_NOT_START;
	}
	/**
	 * No-argument constructor, which ActiveAndroid uses when it loads rows.
	 */
	public  AttachementsEntity(){
		
		super();
	}
    /**
     * A non-blank localPath wins even after upload; the URL is built from remoteFileId only when
     * localPath is blank.
     */
    public  String getCurrentPath(Context ctx)  throws NetworkUnavailableException{
    	String rtn=null;
    	if (StringUtil.isBlank(localPath)){
    		// the client is created before the remote URL is looked up
    		new EduRestClient(ctx);
    		rtn=EduRestClient.getURLFromFileID(remoteFileId);
    		
     	}else{
    		rtn = localPath;
    	}
    	return rtn;
    	
    }	

	/**
	 * An attachment already UPLOADED returns true with no network call. When onlySaveWhenSucceed
	 * is false each intermediate status is saved; when it is true only a success is saved.
	 */
	public   boolean doUpload(Context c ,Boolean onlySaveWhenSucceed) throws Exception{
		boolean rtn= false;
		  if (status==UPLOADED)
			  return true;
		  try{
		        status=UPLOADING;
		        this.lastUploadedAt=new Date();
		        if (!onlySaveWhenSucceed)
		            save();
			  String me=ConstantsDAO.getCurrentUser(c);
					ZincHttpSyncClient uploadclient=new EduRestClient(c).uploadFile(localPath,me);
					 int statusCode=uploadclient.getStatusCode();
				     String rtnString=uploadclient.getBody();
					
				if (statusCode==200&&!StringUtil.isBlank(rtnString)){
						 GenericAddResponse resp = GenericAddResponse.construct(rtnString);
							// A 200 reply whose s field is not "1" changes nothing here, so status
							// stays UPLOADING and the method returns false.
							if (resp.getS().equals("1")){
										  this.status=UPLOADED;
										this.remoteFileId=resp.getF();
										this.md5Code=resp.getMd5();
										this.kzm=resp.getKzm();
									}
						
				}else{
								 status=UPLOAD_FAILED;
				 }			
				
		    }catch(Exception e){
		    	// The failure status is recorded before the exception is rethrown, so callers
		    	// still see the exception and the return below is skipped.
		    	status=UPLOAD_FAILED;
		    	if (!onlySaveWhenSucceed)
		            save();
		    	Log.w(e.toString());
		    	throw e;
		    }
		    	// A success is saved regardless of onlySaveWhenSucceed.
		    	if (status==UPLOADED){
		    		
		          rtn= true;
		    		save();
		    	}
		    	else{
			    	if (!onlySaveWhenSucceed)
			            save();
		    	}
		  return rtn;
	}

}
