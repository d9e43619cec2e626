/*
 * Handles callbacks from the Baidu push SDK. After a successful bind, onBind sends the current
 * user name, channel id, push user id and the device's ANDROID_ID to the app server with a GET on
 * a background thread. onMessage parses each pass-through message as JSON, picks one of the four
 * action constants from its flag and broadcasts the topic id and creator under the "rtn" extra.
 * For a parent who did not create the item, it then vibrates if the app is in front, or else posts
 * a notification that opens MainActivity. The tag and unbind callbacks only build a description
 * string.
 */
package com.cysaro.edu.reciever;

import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.cysaro.edu.app.EduApplication;
import com.cysaro.edu.dao.ConstantsDAO;
import com.cysaro.edu.model.ContactEntity;
import com.cysaro.edu.network.ZincHttpSyncClient;
import com.cysaro.edu.ui.MainActivity;
import com.cysaro.util.NotificationUtil;
import com.cysaro.util.SystemUtl;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The four RECIEVED_* strings are used as broadcast actions, so a component listening for these
 * updates must register for exactly these values.
 */
public class CustomeBaiduPushReciever extends PushMessageReceiver {
	/**
     * TAG to Log
     */
    public static final String TAG = CustomeBaiduPushReciever.class
            .getSimpleName();
    /** 帖子回复数据更新 */
	public static final String RECIEVED_NEW_REPLY = "RECIEVED_NEW_REPLY";
    /** 帖子点赞数据更新 */
    public static final String RECIEVED_NEW_VOTE = "RECIEVED_NEW_VOTE";
	/** 知心短信更新 */
	public static final String RECIEVED_NEW_MSG = "RECIEVED_NEW_MSG";
	/** 学习活动更新 */
	public static final String RECIEVED_NEW_ACTIVE = "RECIEVED_NEW_ACTIVE";
    /**
     * @param context
     *            BroadcastReceiver的执行Context
     * @param errorCode
     *            绑定接口返回值，0 - 成功
     * @param appid
     *            应用id。errorCode非0时为null
     * @param userId
     *            应用user id。errorCode非0时为null
     * @param channelId
     *            应用channel id。errorCode非0时为null
     * @param requestId
     *            向服务端发起的请求id。在追查问题时有用；
     */
    @Override
    public void onBind(Context context, int errorCode, String appid,
                       String userId, final String channelId, String requestId) {
        // A non-zero errorCode means the bind failed and appid, userId and channelId are null, so
        // nothing is reported to the server.
        if (errorCode != 0) {
            return;
        }
        String name = ConstantsDAO.getCurrentUser(context);
        
        // Final copies let the anonymous Thread below capture the values. The base URL is read
        // once here, so a later change to EduApplication.baseUrl does not affect this request.
        final String usernameF = name;
        final String channelIdF=channelId;
        final String userIdF = userId;
        final String serverF = EduApplication.baseUrl;
        // The device's ANDROID_ID becomes the jiqima path segment, so the server can tell apart
        // two devices bound for the same user.
        final String jiqima = Settings.Secure.getString(
        		context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // The network request runs on a new thread so the receiver callback returns without
        // waiting for the server.
        new Thread() {
            public void run() {
                try {  
                    ZincHttpSyncClient client = new ZincHttpSyncClient();
                    
                    // With user "u1", channel "c1", push user "p1" and jiqima "d1", this builds
                    // "<base>/pushWoshou/u1/c1/p1/d1/member/rest.action". Values are concatenated
                    // as they are, so a null user name becomes the text "null".
                    String url = serverF + "/pushWoshou"+"/"+
                
                            usernameF+"/" +channelIdF+ "/" 
                            +userIdF+ "/"+jiqima+ "/member/rest.action";
                
                            // The status code is read but nothing depends on it. Any exception is
                            // only printed, so a failed report is not retried here.
                            client.get(url, null);
                            client.getStatusCode();
                    // 网络操作在后台Thread中执行
                } catch (Exception e) {
                	e.printStackTrace();
                }
            };
        }.start();

        // 至此，channelid以及用户名信息已发送给后台服务器。
    }
		
    
    /**
     * 接收透传消息的函数。
     * 
     * @param context
     *            上下文
     * @param message
     *            推送的消息
     * @param customContentString
     *            自定义内容,为空或者json字符串
     */
    @Override
    public void onMessage(Context context, String message,
                          String customContentString) {
        String messageString = "透传消息 message=" + message
                + " customContentString=" + customContentString;
        Log.d(TAG, messageString);
        
    	try{
    		// The JSON payload is carried in message itself, not in customContentString.
    		if(message!=null &message!=""){
    			 JSONObject customJson = new JSONObject(message);
    			 
    	          HashMap<String,Object> hm = new HashMap<>();
    	          
    			// getString throws JSONException when a key is missing, so a message lacking "d",
    			// "c", "flag" or "m" goes to the catch block: nothing is broadcast and no one is
    			// notified.
    			String topicId =	customJson.getString("d");
    			hm.put("topicId", topicId);
    			
    			String creater =	customJson.getString("c");
    			hm.put("creater", creater);
    		
    			
    			
    			//取出flag
    			String flag = customJson.getString("flag");
    			//推送的消息
    			String cmd= null;
    			// The text in "m" is used only as the body of the notification posted below.
    			String m = customJson.getString("m");
    			// Flags R, M, H and P map to the reply, message, activity and vote actions. Any
    			// other flag leaves cmd null, so the broadcast action and startCmd are then null.
    			if(flag.equals("R")){ //回复
    				cmd = RECIEVED_NEW_REPLY;
    				
    			}else if(flag.equals("M")) //知心短信
    			{
    				cmd = RECIEVED_NEW_MSG;
    			}
    			else if(flag.equals("H")) //学习活动
    			{
    				cmd = RECIEVED_NEW_ACTIVE;
    			}
    			else if(flag.equals("P")) //点赞消息
    			{
    				cmd = RECIEVED_NEW_VOTE;
    			}
    			// The broadcast goes out for every parsed message, whatever the role, before the
    			// notification logic decides whether to alert the user.
    			sendBroadcast(context, cmd, hm);
    			 
    			 //判断角色，如果是老师的，不要通知，家长的才要通知
    			 String role = ConstantsDAO.getCurrentUserRole(context);
    			 	if(role.equals(ContactEntity.ROLE_PARENT)){
    			 		 String currUser = ConstantsDAO.getCurrentUser(context);
    					 // The comparison ignores case, so a parent is not alerted about an item
    					 // they created even if the case of the name differs.
    					 if(!currUser.equalsIgnoreCase(creater)){
    						 
    						 
    						  boolean appForeground = SystemUtl.isAppRunningForeground("com.cysaro",context);
    	                      
    	                      // When the app is in front, the user gets only a vibration.
    	                      // Otherwise a system notification is posted.
    	                      if(appForeground){
    	                    	
    	                    	  Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    	                    	  // The pattern alternates off and on durations in milliseconds:
    	                    	  // 100 off, 400 on, 100 off, 400 on, giving two pulses over one
    	                    	  // second.
    	                    	  long[] pattern = {100,400,100,400};   // 停止 开启 停止 开启  
    	                        
    	                        vibrator.vibrate(pattern,-1);           //-1不重复
    	                      }else{
    	                    	  Intent mIntent = new Intent(context, MainActivity.class);
    	                    	 // NEW_TASK is required to start an Activity from a non-Activity
    	                    	 // context such as this receiver.
    	                    	 mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	                    	// startCmd carries the same action string that was broadcast, so
    	                    	// the opened screen can tell what kind of update arrived.
    	                    	mIntent.putExtra("startCmd", cmd);
    	                    	NotificationUtil.startNotification(context, "新消息", "新消息", m, mIntent);
    	                      }
    					 }
    			 	}
    			 
    			
    			 
    		}
    	}
    	catch (JSONException e) {
			// A parse failure shows a long Toast and prints the stack trace. No broadcast or
			// notification follows.
			Toast.makeText(context, "异常了", Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
    	
       
    }
    /**
     * 接收通知点击的函数。注：推送通知被用户点击前，应用无法通过接口获取通知的内容。
     * 
     * @param context
     *            上下文
     * @param title
     *            推送的通知的标题
     * @param description
     *            推送的通知的描述
     * @param customContentString
     *            自定义内容，为空或者json字符串
     */
    @Override
    public void onNotificationClicked(Context context, String title,
                                      String description, String customContentString) {
        String notifyString = "通知点击 title=" + title + " description="
                + description + " customContent=" + customContentString;
        Log.d(TAG, notifyString);
        
        // 自定义内容获取方式，mykey和myvalue对应通知推送时自定义内容中设置的键和值
        if (customContentString != null & customContentString != "") {
            JSONObject customJson = null;
            try {
                customJson = new JSONObject(customContentString);
                String myvalue = null;
                // isNull is true both for an absent key and for a JSON null, so getString runs
                // only when "mykey" holds a value.
                if (!customJson.isNull("mykey")) {
                    myvalue = customJson.getString("mykey");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        
        
        
    }
    /**
     * setTags() 的回调函数。
     * 
     * @param context
     *            上下文
     * @param errorCode
     *            错误码。0表示某些tag已经设置成功；非0表示所有tag的设置均失败。
     * @param sucessTags
     *            设置成功的tag
     * @param failTags
     *            设置失败的tag
     * @param requestId
     *            分配给对云推送的请求的id
     */
    @Override
    public void onSetTags(Context context, int errorCode,
                          List<String> sucessTags, List<String> failTags, String requestId) {
        String responseString = "onSetTags errorCode=" + errorCode
                + " sucessTags=" + sucessTags + " failTags=" + failTags
                + " requestId=" + requestId;
    }
    /**
     * delTags() 的回调函数。
     * 
     * @param context
     *            上下文
     * @param errorCode
     *            错误码。0表示某些tag已经删除成功；非0表示所有tag均删除失败。
     * @param sucessTags
     *            成功删除的tag
     * @param failTags
     *            删除失败的tag
     * @param requestId
     *            分配给对云推送的请求的id
     */
    @Override
    public void onDelTags(Context context, int errorCode,
                          List<String> sucessTags, List<String> failTags, String requestId) {
        String responseString = "onDelTags errorCode=" + errorCode
                + " sucessTags=" + sucessTags + " failTags=" + failTags
                + " requestId=" + requestId;
    }
    /**
     * listTags() 的回调函数。
     * 
     * @param context
     *            上下文
     * @param errorCode
     *            错误码。0表示列举tag成功；非0表示失败。
     * @param tags
     *            当前应用设置的所有tag。
     * @param requestId
     *            分配给对云推送的请求的id
     */
    @Override
    public void onListTags(Context context, int errorCode, List<String> tags,
                           String requestId) {
        String responseString = "onListTags errorCode=" + errorCode + " tags="
                + tags;
    }
    /**
     * PushManager.stopWork() 的回调函数。
     * 
     * @param context
     *            上下文
     * @param errorCode
     *            错误码。0表示从云推送解绑定成功；非0表示失败。
     * @param requestId
     *            分配给对云推送的请求的id
     */
    @Override
    public void onUnbind(Context context, int errorCode, String requestId) {
        String responseString = "onUnbind errorCode=" + errorCode
                + " requestId = " + requestId;
    }
	 /**
	  * The map is stored under "rtn" as a Serializable extra, which is possible because HashMap
	  * implements Serializable. Receivers of the action read the topic id and creator from it.
	  */
	 private void sendBroadcast(Context con,String action,HashMap result){
		  
		    Intent myIntent = new Intent();
		    myIntent.setAction(action);
		    myIntent.putExtra("rtn", result);  
		       
		    // This call is Context.sendBroadcast, not a recursive call to this private method,
		    // which has the same name but different parameters.
		    con.sendBroadcast(myIntent);
		    }

	@Override
	public void onNotificationArrived(Context context, String title, String description,
			String customContentString) {
		
	}
    
}
