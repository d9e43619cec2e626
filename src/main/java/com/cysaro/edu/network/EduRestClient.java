/*
 * Wraps the app's server endpoints as methods that build request URLs and send them through one
 * ZincHttpSyncClient held by each instance. Most request methods first check connectivity with the
 * stored Context and throw NetworkUnavailableException when offline. They then join
 * EduApplication.baseUrl, an action name, argument path segments and a suffix such as
 * /member/rest.action or /util/rest.action, and issue a get, post, downloadFile or postFile. Each
 * returns the same shared client rather than a result value. Static helpers build the same kinds
 * of URL as plain strings without sending anything, and parseLogoJson reads one reply shape.
 */
package com.cysaro.edu.network;

import android.content.Context;
import android.view.View;

import com.cysaro.edu.app.EduApplication;
import com.cysaro.edu.dao.ConstantsDAO;
import com.cysaro.util.Base64;
import com.cysaro.util.MD5;
import com.cysaro.util.StringUtil;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every request method goes through the single client field and hands that same object back, so
 * two calls on one instance share it. The Context set in the constructor is what every
 * connectivity check reads.
 */
public class EduRestClient implements Serializable{
	private static final long serialVersionUID = 1L;
	/**
	 * Created with the instance; the constructor sets its app version before any request can go
	 * out.
	 */
	ZincHttpSyncClient client = new ZincHttpSyncClient();
	private Context context;

	public static String debugbaseUrl = "http://192.168.0.105/xuepad/Rest/Mobile/";
	
	
	/**
	 * Evaluated once, when the class is initialised, so it keeps whatever EduApplication.baseUrl
	 * held at that moment. Later changes to baseUrl do not reach it, and a null baseUrl then
	 * yields a string starting with "null".
	 */
	public static String getApkUrl = EduApplication.baseUrl + "getApk/1/util/rest.action";

	/**
	 * Stores the Context used by every isNetworkConnected check and copies the app version name
	 * into the client, so it is set on all later requests.
	 */
	public EduRestClient(Context con) {
		this.context = con;
		client.setAppVersion(StringUtil.getVersionName(con));
	}

	/**
	 * Posts to a fixed host rather than EduApplication.baseUrl, with no body. answerId, evaluate
	 * and currentUser are appended unencoded, so a slash inside any of them adds extra path
	 * segments.
	 */
	public ZincHttpSyncClient SendEvaluate(String answerId,String evaluate,String currentUser) throws NetworkUnavailableException{
    	
		if (!ZincHttpSyncClient.isNetworkConnected(context)) {
			throw new NetworkUnavailableException("Network is unavliable");
		}		
		client.post(new StringBuilder("http://192.168.0.113:8453/content/addPingLun/").append(answerId).append("/").append(evaluate).append("/").append(currentUser).append("//test/test/test/content.rest").toString(), null);
		return client;  
	}
    /**
     * Builds a cover URL on the same fixed host as SendEvaluate, independent of baseUrl. No
     * request is made, and bookId is not checked, so null gives ".../getCoverByTxm/null/...".
     */
    public static String getCoverUrl(String bookId){
    	
		return "http://192.168.0.113:8453/content/book/getCoverByTxm/" + bookId
		 		+ "/test/test/test/content.rest";
    }
    /**
     * GETs the badge image for dir; getURLFromBadgeID builds the same URL as a string without
     * sending it.
     */
    public ZincHttpSyncClient getBadgeImg(String dir) throws NetworkUnavailableException{
    	
		if (!ZincHttpSyncClient.isNetworkConnected(context)) {
			throw new NetworkUnavailableException("Network is unavliable");
		}		
		client.get(new StringBuilder(String.valueOf(EduApplication.baseUrl)).append("/getBadgeImg/").append(dir).append("/util/rest.action").toString(),null);
		return client;  
    }
	
	/**
	 * Throws before building anything when offline. version and platform become path segments:
	 * "1.2" and 1 give baseUrl + "/checkVersion/1.2/1/util/rest.action".
	 */
	public ZincHttpSyncClient checkVersion(String version, int platform) throws NetworkUnavailableException {

		if (!ZincHttpSyncClient.isNetworkConnected(context)) {
			throw new NetworkUnavailableException("Network is unavliable");
		}
		// 参数译文：版本名versionName和操作平台platform
		client.get(new StringBuilder(String.valueOf(EduApplication.baseUrl)).append("/checkVersion/").append(version).append("/").append(platform).append("/util/rest.action").toString(), null);
		return client;
	}

    /**
     * Unlike most methods here, it also refuses when EduApplication.baseUrl is blank, raising the
     * same NetworkUnavailableException. A caller therefore cannot tell a missing server address
     * from lost connectivity by the exception type.
     */
    public ZincHttpSyncClient login(String uname, String pwd,Context c) throws NetworkUnavailableException {

		if (!ZincHttpSyncClient.isNetworkConnected(context) || StringUtil.isBlank(EduApplication.baseUrl)) {   
			throw new NetworkUnavailableException("Network is unavliable");
		}	
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The password travels in the POST body, while the user name is a path segment.
		params.add(new BasicNameValuePair("password", pwd));
		client.post(new StringBuilder(String.valueOf(EduApplication.baseUrl)).append("/login/").append(uname).append("/member/rest.action").toString(), params);
		return client;
	}
	/////////////////////////////////////////////////////////////////工具类函数///////////////////////////////////
	public static String getURLFromFileID(String fileid){
		
		String rtn = "";
		if(StringUtil.isBlank(fileid) || StringUtil.isBlank(EduApplication.baseUrl)) return rtn;
		rtn = new StringBuilder(String.valueOf(EduApplication.baseUrl)).append("/getFileById/").append(fileid).append("/util/rest.action").toString();		
		return rtn;
	}
	/**
	 * Same guard and empty-string result as getURLFromFileID, pointing at the getThumbnailByID
	 * action.
	 */
	public static String getThumbnailByID(String fileid){
		
		String rtn = "";
		if(StringUtil.isBlank(fileid) || StringUtil.isBlank(EduApplication.baseUrl)) return rtn;
		rtn = new StringBuilder(String.valueOf(EduApplication.baseUrl)).append("/getThumbnailByID/").append(fileid).append("/util/rest.action").toString();
		
		return rtn;
	}
	/**
	 * Builds the getLogoImg URL that getLogoImage requests, keyed here by userid, with the same
	 * empty-string result on blank input.
	 */
	public static String getHeadImageURLFromUserID(String userid){
			
			String rtn = "";
			if(StringUtil.isBlank(userid) || StringUtil.isBlank(EduApplication.baseUrl)) return rtn;
			rtn = new StringBuilder(String.valueOf(EduApplication.baseUrl)).append("/getLogoImg/").append(userid).append("/util/rest.action").toString();
			return rtn;
		}	
	 
	/**
	 * No blank checks here. A null baseUrl or userName is written into the URL as the text "null"
	 * by String.valueOf and StringBuilder.append.
	 */
	public static String getImageLogoUrlFromUserId(String userName) {

		return new StringBuilder(String.valueOf(EduApplication.baseUrl)).append("/getFileMd5ByUserName/").append(userName).append("/member/rest.action").toString();
	}
	/**
	 * Only fileid is checked; a null baseUrl still produces a URL beginning with "null".
	 */
	public static String getURLFromBadgeID(String fileid){
		
		String rtn = "";
		if(StringUtil.isBlank(fileid)) return rtn;
		rtn = new StringBuilder(String.valueOf(EduApplication.baseUrl)).append("/getBadgeImg/").append(fileid).append("/util/rest.action").toString();
		return rtn;
	}
	
	/**
	 * Requests the same getLogoImg URL that getHeadImageURLFromUserID returns as a string, but
	 * with no blank checks on uname or baseUrl.
	 */
	public ZincHttpSyncClient getLogoImage(String uname) throws NetworkUnavailableException{
		
		if (!ZincHttpSyncClient.isNetworkConnected(context)) {
			throw new NetworkUnavailableException("Network is unavliable");
		}	
		client.get(new StringBuilder(String.valueOf(EduApplication.baseUrl)).append("/getLogoImg/").append(uname).append("/util/rest.action").toString(), null);
		return client;
	}
	
	/**
	 * Reads a reply whose field "s" decides the result: "1" returns md5Code, "0" returns an empty
	 * string, and any other value leaves null. A missing "s" or md5Code, or malformed JSON, raises
	 * JSONException, which is printed and also yields null. So "" comes only from s equal to "0".
	 */
	public String parseLogoJson(String json){
		
		String code = null;
		try {
			JSONObject obj = new JSONObject(json);
			String s = obj.getString("s");
			if(s.equals("1")){
				code = obj.getString("md5Code");
			}else if(s.equals("0")){
				code="";
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return code;
	}
	
	/**
	 * friend then userName become path segments; the POST carries no body.
	 */
	public ZincHttpSyncClient addFriendsByMobile(String friend,String userName) throws NetworkUnavailableException{
		
		if (!ZincHttpSyncClient.isNetworkConnected(context)) {
			throw new NetworkUnavailableException("Network is unavliable");
		}				
		client.post(new StringBuilder(String.valueOf(EduApplication.baseUrl)).append("/addFriendsByMobile/").append(friend).append("/").append(userName).append("/member/rest.action").toString(), null);
		return client;
	}
	public ZincHttpSyncClient showClassGroup(String userName) throws NetworkUnavailableException{
		
		if (!ZincHttpSyncClient.isNetworkConnected(context)) {
			throw new NetworkUnavailableException("Network is unavliable");
		}		
		client.post(new StringBuilder(String.valueOf(EduApplication.baseUrl)).append("/showClassGroup/").append(userName).append("/member/rest.action").toString(), null);
		return client;		
	}
	
	
	/**
	 * Static passthrough. It neither checks connectivity nor uses the instance's client, and
	 * returns nothing to the caller.
	 */
	public void downloadAudioFile(String url, String filepath, String filename){
    	
    	ZincHttpSyncClient.getInputStreamFromUrl(url, filepath, filename);
    }   
	/**
	 * The path order is groupId then userName, the reverse of the parameter order.
	 */
	public ZincHttpSyncClient showChildren(String userName,String groupId) throws NetworkUnavailableException{
		
		if (!ZincHttpSyncClient.isNetworkConnected(context)) {
			throw new NetworkUnavailableException("Network is unavliable");
		}		
		client.post(new StringBuilder(String.valueOf(EduApplication.baseUrl)).append("/getStudentBadgeByGroupId/").append(groupId).append("/").append(userName).append("/member/rest.action").toString(), null);
		return client;
	}
	public ZincHttpSyncClient getBadgeByGroup(String groupid) throws NetworkUnavailableException{

		if (!ZincHttpSyncClient.isNetworkConnected(context)) {
			throw new NetworkUnavailableException("Network is unavliable");
		}				
		client.post(new StringBuilder(String.valueOf(EduApplication.baseUrl)).append("/getBadgeByGroup/").append(groupid).append("/member/rest.action").toString(), null);
		return client;
	}
	public ZincHttpSyncClient getBadges(String user) throws NetworkUnavailableException{

		if (!ZincHttpSyncClient.isNetworkConnected(context)) {
			throw new NetworkUnavailableException("Network is unavliable");
		}					
		client.post(new StringBuilder(String.valueOf(EduApplication.baseUrl)).append("/getBadges/").append(user).append("/member/rest.action").toString(), null);
		return client;
	}
	/**
	 * badgeId is appended as decimal text: user "u1" and 7 give
	 * .../getBadgeInfoByUser/u1/7/member/rest.action.
	 */
	public ZincHttpSyncClient getBadgeInfoByUser(String user,int badgeId) throws NetworkUnavailableException{

		if (!ZincHttpSyncClient.isNetworkConnected(context)) {
			throw new NetworkUnavailableException("Network is unavliable");
		}					
		client.post(new StringBuilder(String.valueOf(EduApplication.baseUrl)).append("/getBadgeInfoByUser/").append(user).append("/").append(badgeId).append("/member/rest.action").toString(), null);
		return client;
	}
	/**
	 * The path is badgeId, awarder, receivers in that order. receivers goes in as a single raw
	 * segment, so whatever it holds must not contain slashes.
	 */
	public ZincHttpSyncClient addXPBadgeRelation(String badgeId,String awarder,String receivers,String userId) throws NetworkUnavailableException{

		if (!ZincHttpSyncClient.isNetworkConnected(context)) {
			throw new NetworkUnavailableException("Network is unavliable");
		}				
		client.post(new StringBuilder(String.valueOf(EduApplication.baseUrl)).append("/addXpHealthBadgeRelation/").append(badgeId).append("/").append(awarder).append("/").append(receivers).append("/member/rest.action").toString(), null);
		return client;	
	}
	public ZincHttpSyncClient getFileById(String fileid) throws NetworkUnavailableException{
		
		if (!ZincHttpSyncClient.isNetworkConnected(context)) {
			throw new NetworkUnavailableException("Network is unavliable");
		}				
		// Plain GET of the same URL that getURLFromFileID builds, but without its blank guard.
		client.get(new StringBuilder(String.valueOf(EduApplication.baseUrl)).append("/getFileById/").append(fileid).append("/util/rest.action").toString(), null);
		return client;	
	}
	/**
	 * This overload writes the response to savePath through downloadFile instead of doing a plain
	 * GET.
	 */
	public ZincHttpSyncClient getFileById(String fileid,String savePath) throws NetworkUnavailableException{
		
		if (!ZincHttpSyncClient.isNetworkConnected(context)) {
			throw new NetworkUnavailableException("Network is unavliable");
		}				
		client.downloadFile(new StringBuilder(String.valueOf(EduApplication.baseUrl)).append("/getFileById/").append(fileid).append("/util/rest.action").toString(), savePath);
		return client;	
	}
	/**
	 * Takes a complete URL, so baseUrl plays no part; only connectivity is checked.
	 */
	public ZincHttpSyncClient downloadfile(String url,String savePath) throws NetworkUnavailableException{
		
		if (!ZincHttpSyncClient.isNetworkConnected(context)) {
			throw new NetworkUnavailableException("Network is unavliable");
		}				
		client.downloadFile(url, savePath);
		return client;	
	}
	/**
	 * Builds the paging cursor before the connectivity check, so StringUtil.toNormalStringTime
	 * runs even when offline. The topic arguments are sent as lastDiaryID and lastDiaryInsertTime,
	 * the message arguments as lastAnswerId and lastAnswerInsertTime.
	 */
	public ZincHttpSyncClient getHDConversation(String creater, String lastTopicID, Date lastTopicInsertTime, String lastMsgId,
			Date lastMsgInsertTime) throws NetworkUnavailableException {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("lastDiaryID", lastTopicID));
		params.add(new BasicNameValuePair("lastDiaryInsertTime", StringUtil.toNormalStringTime(lastTopicInsertTime)));
		params.add(new BasicNameValuePair("lastAnswerId",lastMsgId));
		params.add(new BasicNameValuePair("lastAnswerInsertTime", StringUtil.toNormalStringTime(lastMsgInsertTime)));
		if (!ZincHttpSyncClient.isNetworkConnected(context)) {
			throw new NetworkUnavailableException("Network is unavliable");
		}
		client.post(new StringBuilder(String.valueOf(EduApplication.baseUrl)).append("/getHDConversation/").append(creater).append("/member/rest.action").toString(), params);
		return client;
	}
	/**
	 * Same body and field names as getHDConversation; only the action segment getTPConversation
	 * differs.
	 */
	public ZincHttpSyncClient getTPConversation(String creater, String lastTopicID, Date lastTopicInsertTime, String lastMsgId,
			Date lastMsgInsertTime) throws NetworkUnavailableException {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("lastDiaryID", lastTopicID));
		params.add(new BasicNameValuePair("lastDiaryInsertTime", StringUtil.toNormalStringTime(lastTopicInsertTime)));
		params.add(new BasicNameValuePair("lastAnswerId",lastMsgId));
		params.add(new BasicNameValuePair("lastAnswerInsertTime", StringUtil.toNormalStringTime(lastMsgInsertTime)));
		if (!ZincHttpSyncClient.isNetworkConnected(context)) {
			throw new NetworkUnavailableException("Network is unavliable");
		}
		client.post(new StringBuilder(String.valueOf(EduApplication.baseUrl)).append("/getTPConversation/").append(creater).append("/member/rest.action").toString(), params);
		return client;
	}
	/**
	 * fromUser then reviever form the path, with no body.
	 */
	public ZincHttpSyncClient getConversationByReceiver(String fromUser,String reviever) throws NetworkUnavailableException{
		
		if (!ZincHttpSyncClient.isNetworkConnected(context)) {
			throw new NetworkUnavailableException("Network is unavliable");
		}
		client.post(new StringBuilder(String.valueOf(EduApplication.baseUrl)).append("/getConversationByReceiver/").append(fromUser).append("/").append(reviever).append("/member/rest.action").toString(), null);
		return client;		
	}
	public ZincHttpSyncClient getPersonInfoByMobile(String username,String groupType) throws NetworkUnavailableException{

		if (!ZincHttpSyncClient.isNetworkConnected(context)) {
			throw new NetworkUnavailableException("Network is unavliable");
		}
		// Appends the slash before "member" separately, giving the same URL shape as the other
		// member actions.
		client.post(new StringBuilder(String.valueOf(EduApplication.baseUrl)).append("/getPersonInfoByMobile/").append(username).append("/").append(groupType).append("/").append("member/rest.action").toString(), null);
		return client;		
	}
	/**
	 * keywords is Base64-encoded before it enters the path, while roleCode and userName go in raw.
	 * pageNo and pageSize are appended as decimal text. Two slashes follow userName, so "r", "ab",
	 * "u", 1, 20 give .../lookForFriendsByMobile/r/<encoded keywords>/u//1/20/member/rest.action.
	 */
	public ZincHttpSyncClient lookForFriendsByMobile(String roleCode,String keywords,String userName,int pageNo,int pageSize) throws NetworkUnavailableException{

		if (!ZincHttpSyncClient.isNetworkConnected(context)) {
			throw new NetworkUnavailableException("Network is unavliable");
		}		
		client.post(new StringBuilder(String.valueOf(EduApplication.baseUrl)).append("/lookForFriendsByMobile/").append(roleCode).append("/").append(Base64.encodeFromDefaultString(keywords)).append("/").append(userName).append("/").append("/").append(String.valueOf(pageNo)).append("/").append(String.valueOf(pageSize)).append("/member/rest.action").toString(), null);
		return client;		
	}
	public ZincHttpSyncClient getConversationByDiaryId(String  diaryId,String creater) throws NetworkUnavailableException{
		
		if (!ZincHttpSyncClient.isNetworkConnected(context)) {
			throw new NetworkUnavailableException("Network is unavliable");
		}
		// Posts to the getMassageRebackListByDiaryId action with diaryId then creater in the path.
		client.post(new StringBuilder(String.valueOf(EduApplication.baseUrl)).append("/getMassageRebackListByDiaryId/").append(diaryId).append("/").append(creater).append("/member/rest.action").toString(), null);
		return client;		
	}
	public ZincHttpSyncClient getContacts(String username) throws NetworkUnavailableException {

		if (!ZincHttpSyncClient.isNetworkConnected(context)) {
			throw new NetworkUnavailableException("Network is unavliable");
		}
		// GET with a fixed segment 1 after username.
		client.get(new StringBuilder(String.valueOf(EduApplication.baseUrl)).append("/getContacts/").append(username).append("/1/member/rest.action").toString(), null);
		return client;
	}
	public ZincHttpSyncClient getZuoYeGroupContacts(String username,String groupType) throws NetworkUnavailableException{
		
		if (!ZincHttpSyncClient.isNetworkConnected(context)) {
			throw new NetworkUnavailableException("Network is unavliable");
		}
		// username then groupType in the path, posted with no body.
		client.post(new StringBuilder(String.valueOf(EduApplication.baseUrl)).append("/getZuoYeGroupList/").append(username).append("/").append(groupType).append("/member/rest.action").toString(), null);
		return client;		
	}
	public ZincHttpSyncClient getContactsInGroup(String username,String groupId) throws NetworkUnavailableException {
		
		if (!ZincHttpSyncClient.isNetworkConnected(context)) {
			throw new NetworkUnavailableException("Network is unavliable");
		}
		// Short form of getContactsByGroupId with only username and groupId in the path.
		client.get(new StringBuilder(String.valueOf(EduApplication.baseUrl)).append("/getContactsByGroupId/").append(username).append("/").append(groupId).append("/member/rest.action").toString(), null);
		return client;
	}
	/**
	 * Paged form: "u", "g", "t", 2, 10 give
	 * .../getContactsByGroupId/u/g/t/2/10/member/rest.action, sent as a GET like the short form.
	 */
	public ZincHttpSyncClient getContactsInGroup(String username,String groupId,String type,int pageno,int pagesize) throws NetworkUnavailableException{
		
		if (!ZincHttpSyncClient.isNetworkConnected(context)) {
			throw new NetworkUnavailableException("Network is unavliable");
		}
		client.get(new StringBuilder(String.valueOf(EduApplication.baseUrl)).append("/getContactsByGroupId/").append(username).append("/").append(groupId).append("/").append(type).append("/").append(pageno).append("/").append(pagesize).append("/member/rest.action").toString(), null);
		return client;
	}
	/**
	 * usernames and content are Base64-encoded into the body, fid and overdate go raw, and tmpid
	 * and creater sit in the path.
	 */
	public ZincHttpSyncClient addMsg(String tmpid, String creater, String usernames, String content, String fid, String overdate)
			throws NetworkUnavailableException {
		if (!ZincHttpSyncClient.isNetworkConnected(context)) {
			throw new NetworkUnavailableException("Network is unavliable");
		}
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("usernames", Base64.encodeFromDefaultString(usernames)));
		params.add(new BasicNameValuePair("content", Base64.encodeFromDefaultString(content)));
		params.add(new BasicNameValuePair("fid", fid));
		params.add(new BasicNameValuePair("overdate", overdate));
		client.post(new StringBuilder(String.valueOf(EduApplication.baseUrl)).append("/addMsg/").append(tmpid).append("/").append(creater).append("/member/rest.action").toString(), params);
		return client;
	}
	
	/**
	 * Besides the connectivity error, it passes postFile's protocol, I/O and JSON exceptions to
	 * the caller.
	 */
	public ZincHttpSyncClient  uploadFile(String uploadfile,String creater) throws NetworkUnavailableException, ClientProtocolException, IOException, JSONException{
		
		if (!ZincHttpSyncClient.isNetworkConnected(context)) {
			throw new NetworkUnavailableException("Network is unavliable");
		}		
		client.postFile(uploadfile,new StringBuilder(String.valueOf(EduApplication.baseUrl)).append("/upload/").append(creater).append("/member/rest.action").toString());
   	    // The URL is rebuilt for this console print, which adds "up" after the suffix; it runs
   	    // only after postFile returns.
   	    System.out.println(new StringBuilder(String.valueOf(EduApplication.baseUrl)).append("/upload/").append(creater).append("/member/rest.action").append("up").toString());
		return client;
	}

	/**
	 * All three values go in the POST body unencoded, so the URL is just baseUrl plus the fixed
	 * action.
	 */
	public ZincHttpSyncClient addAnswer(String diaryid, String creater,
			String answer) throws NetworkUnavailableException {
		if (!ZincHttpSyncClient.isNetworkConnected(context)) {
			throw new NetworkUnavailableException("Network is unavailable");
		}
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("diaryid", diaryid));
		params.add(new BasicNameValuePair("creater", creater));
		params.add(new BasicNameValuePair("answer", answer));
		client.post(
				new StringBuilder(String.valueOf(EduApplication.baseUrl)).append(
						"/addAnswer/member/rest.action").toString(),
				params);
		return client;
	}

	/**
	 * id and creater are path segments, creater first. The body holds Base64-encoded usertruename,
	 * content and duration, plus raw diaryid and username.
	 */
	public ZincHttpSyncClient addReback(String id,String diaryid, String creater, String username, String usertruename,
			String fid, String content, String duration)
			throws NetworkUnavailableException {
		if (!ZincHttpSyncClient.isNetworkConnected(context)) {
			throw new NetworkUnavailableException("Network is unavliable");
		}
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		params.add(new BasicNameValuePair("usertruename",Base64.encodeFromDefaultString(usertruename)));
		
		params.add(new BasicNameValuePair("diaryid", diaryid));
		params.add(new BasicNameValuePair("content", Base64.encodeFromDefaultString(content)));
		params.add(new BasicNameValuePair("duration", Base64.encodeFromDefaultString(duration)));
		params.add(new BasicNameValuePair("username", username));
		// Turns a null fid into an empty string, so the fid pair always carries a non-null value.
		if(fid == null || fid.length() == 0){
			fid = "";
		}
		params.add(new BasicNameValuePair("fid", fid));
		String url = new StringBuilder(String.valueOf(EduApplication.baseUrl)).append("/addReback/").append(creater).append("/").append(id).append("/member/rest.action").toString();
		// Prints the URL with "base" appended to standard output before the post.
		System.out.println(new StringBuilder(url).append("base").toString());
		client.post(url, params);
		return client;
	}
	
	/**
	 * Checks connectivity itself and again inside lookForFriendsByMobile. The current user is read
	 * from ConstantsDAO with this instance's Context, and the page size is fixed at 20.
	 */
	public ZincHttpSyncClient getContactsByQuery(String kword) throws NetworkUnavailableException
	{
		if (!ZincHttpSyncClient.isNetworkConnected(context)) {
			throw new NetworkUnavailableException("Network is unavliable");
		}
		// the search by mobile or name, any role, first page
		return lookForFriendsByMobile("", kword, ConstantsDAO.getCurrentUser(context), 1, 20);
	}

	/**
	 * Here an offline state is caught and printed rather than thrown, so the post is still
	 * attempted and the method declares no checked exception. getBadgeByUserName,
	 * getBadgeByParentName and deleteUpdateDateByUser follow the same pattern.
	 */
	public ZincHttpSyncClient getAllMessageConversation(String currentUser) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		if (!ZincHttpSyncClient.isNetworkConnected(context)) {
			try {
				throw new NetworkUnavailableException("Network is unavliable");
			} catch (NetworkUnavailableException e) {
				e.printStackTrace();
			}
		}
		client.post(new StringBuilder(String.valueOf(EduApplication.baseUrl)).append("/getMainMassageList").append("/").append(currentUser).append("/member/rest.action").toString(), null);	
		return client;
	}

	/**
	 * The path order is currentUser then flag, the reverse of the parameters.
	 */
	public ZincHttpSyncClient getBadgeByUserName(String flag, String currentUser) {
		if (!ZincHttpSyncClient.isNetworkConnected(context)) {
			try {
				throw new NetworkUnavailableException("Network is unavliable");
			} catch (NetworkUnavailableException e) {
				e.printStackTrace();
			}
		}
		client.post(new StringBuilder(String.valueOf(EduApplication.baseUrl)).append("/getBadeByUserName/").append(currentUser).append("/").append(flag).append("/member/rest.action").toString(), null);
		return client;
	}
	/**
	 * username, cusername and week form the path in that order.
	 */
	public ZincHttpSyncClient getBadgeByParentName(String username,String cusername,String week){
		
		if (!ZincHttpSyncClient.isNetworkConnected(context)) {
			try {
				throw new NetworkUnavailableException("Network is unavliable");
			} catch (NetworkUnavailableException e) {
				e.printStackTrace();
			}
		}
		client.post(new StringBuilder(String.valueOf(EduApplication.baseUrl)).append("/getBadeForParent/").append(username).append("/").append(cusername).append("/").append(week).append("/member/rest.action").toString(), null);
		return client;	
	}
	public ZincHttpSyncClient deleteUpdateDateByUser(String userId){
		if (!ZincHttpSyncClient.isNetworkConnected(context)) {
			try {
				throw new NetworkUnavailableException("Network is unavliable");
			} catch (NetworkUnavailableException e) {
				e.printStackTrace();
			}
		}
		// userId is the only path argument, posted with no body.
		client.post(new StringBuilder(String.valueOf(EduApplication.baseUrl)).append("/deleteUpdateDateByUser/").append(userId).append("/member/rest.action").toString(), null);
		return client;		
	}


	public ZincHttpSyncClient getWeiZiPingList(String diaryId)throws NetworkUnavailableException {
		if (!ZincHttpSyncClient.isNetworkConnected(context)) {
			throw new NetworkUnavailableException("Network is unavliable");
		}
		// diaryId is the only path argument, posted with no body.
		client.post(
				new StringBuilder(String.valueOf(EduApplication.baseUrl)).append("/getWeiZiPingList/").append(diaryId).append("/member/rest.action").toString(),
				null);
		return client;
	}
	public ZincHttpSyncClient checkisover4jiazhang(String username,String diaryid,String groupids)throws NetworkUnavailableException{
		if (!ZincHttpSyncClient.isNetworkConnected(context)) {
			throw new NetworkUnavailableException("Network is unavliable");
		}
		// groupids goes in as one raw path segment after username and diaryid.
		client.post(
				new StringBuilder(String.valueOf(EduApplication.baseUrl)).append("/checkisover4jiazhang/").append(username).append("/").append(diaryid).append("/").append(groupids).append("/member/rest.action").toString(),
				null);
		return client;
	}
	public ZincHttpSyncClient jiaZhangPingFen(String username, String cusername, String diaryid,String groupid, String hwzp)
			throws NetworkUnavailableException {
		if (!ZincHttpSyncClient.isNetworkConnected(context)) {
			throw new NetworkUnavailableException("Network is unavliable");
		}
		// Five path segments in parameter order: username, cusername, diaryid, groupid, hwzp.
		client.post(
				new StringBuilder(String.valueOf(EduApplication.baseUrl)).append("/updateJiaoZuoYE4jiazhang/").append(username).append("/").append(cusername).append("/").append(diaryid).append("/").append(groupid).append("/").append(hwzp).append("/member/rest.action").toString(),
				null);
		return client;
	}
	
	/**
	 * Sends to EduApplication.ssoUrl rather than baseUrl. The second path segment is the MD5 of
	 * code followed by a fixed suffix string, so the receiving side can recompute it from code.
	 * Changing the suffix here breaks that match.
	 */
	public ZincHttpSyncClient checkGroupCode(String code) throws NetworkUnavailableException{
		if (!ZincHttpSyncClient.isNetworkConnected(context)) {
			throw new NetworkUnavailableException("Network is unavliable");
		}
		// the SSO service expects the code signed with a shared key
		String md5Key = MD5.getMD5(code+"SSO_KEY_PLACEHOLDER");
		client.get(EduApplication.ssoUrl+"/sso/client/checkcode/"+code+"/"+md5Key+"/myedu.rest", null);
		return client;
	}
	public ZincHttpSyncClient getMoblieMiMa(String mobile)throws NetworkUnavailableException {
		if (!ZincHttpSyncClient.isNetworkConnected(context)) {
			throw new NetworkUnavailableException("Network is unavliable");
		}
		// mobile is the only path argument.
		client.post(
				new StringBuilder(String.valueOf(EduApplication.baseUrl)).append("/sendmessage/").append(mobile).append("/member/rest.action").toString(),
				null);
		return client;
	}
	public ZincHttpSyncClient xpParantMobEma(String code,String mobile, String email)throws NetworkUnavailableException {
		if (!ZincHttpSyncClient.isNetworkConnected(context)) {
			throw new NetworkUnavailableException("Network is unavliable");
		}
		// code, mobile and email are raw path segments, so a '/' in any of them would split the
		// path.
		client.post(
				new StringBuilder(String.valueOf(EduApplication.baseUrl)).append("/xpParantMobEma/").append(code).append("/").append(mobile).append("/").append(email).append("/member/rest.action").toString(),
				null);
		return client;
	}
	/**
	 * truename and ctruename are Base64-encoded and password is sent raw in the body. The other
	 * six values form the path in the order code, mobile, email, gender, birthday, relation.
	 */
	public ZincHttpSyncClient parentregcon(String code,String mobile, String email,String password,String truename,String ctruename,String gender,String birthday,String relation)throws NetworkUnavailableException {
		if (!ZincHttpSyncClient.isNetworkConnected(context)) {
			throw new NetworkUnavailableException("Network is unavliable");
		}
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		String cus=Base64.encodeFromDefaultString(truename);
		String ctr=Base64.encodeFromDefaultString(ctruename);
		params.add(new BasicNameValuePair("truename", cus));
		params.add(new BasicNameValuePair("ctruename", ctr));
		params.add(new BasicNameValuePair("password", password));
		client.post(
				new StringBuilder(String.valueOf(EduApplication.baseUrl)).append("/parentregcon/").append(code).append("/").append(mobile).append("/").append(email).append("/").append(gender).append("/").append(birthday).append("/").append(relation).append("/member/rest.action").toString(),
				params);
		return client;
	}
	//获取宝贝
	public ZincHttpSyncClient selectBadgeListForParent(String username, String cusername)
			throws NetworkUnavailableException {
		if (!ZincHttpSyncClient.isNetworkConnected(context)) {
			throw new NetworkUnavailableException("Network is unavliable");
		}
		// username then cusername in the path, posted with no body.
		client.post(
				new StringBuilder(String.valueOf(EduApplication.baseUrl)).append("/selectBadgeListForParent/").append(username).append("/").append(cusername).append("/member/rest.action").toString(),
				null);
		return client;
	}
	/**
	 *  增加宝贝-老师宝贝表和宝贝-学生关系表两张表
	 */
	public ZincHttpSyncClient addXpHealthBadgeRelation4Parent(String badgeId, String username, String cusername)
			throws NetworkUnavailableException {
		if (!ZincHttpSyncClient.isNetworkConnected(context)) {
			throw new NetworkUnavailableException("Network is unavliable");
		}
		// Path order is badgeId, username, cusername; nothing is sent in the body.
		client.post(
				new StringBuilder(String.valueOf(EduApplication.baseUrl)).append("/addXpHealthBadgeRelation4Parent/").append(badgeId).append("/").append(username).append("/").append(cusername).append("/member/rest.action").toString(),
				null);
		return client;
	}

	/**
	 * Callback contract: onLoad receives a position, a View and a string, while onError receives
	 * an Integer error code.
	 */
	public interface OnLoadListener {
		public void onLoad(Integer position, View v, String s);

		public void onError(Integer errCode);
	}
}
