/*
 * Posts a status-bar notification with sound, blue light and the given title and text, opening the
 * caller's intent when tapped.
 */
package com.cysaro.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;

import com.cysaro.R;

public class NotificationUtil {
	/**
	 * 弹出通知栏
	 * @param con 上下文
	 * @param tickerText 描述
	 * @param title 标题
	 * @param content 内容
	 * @param clickedIntent 点通知栏需要跳转的页面
	 */
	public static void startNotification(Context con,String tickerText,String title,String content,Intent clickedIntent){
	 
		NotificationManager notificationManager = (NotificationManager) con.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(R.drawable.ic_launcher, "学派", System.currentTimeMillis()); 
		notification.flags = notification.flags|Notification.FLAG_ONGOING_EVENT; 
		notification.flags = notification.flags|Notification.FLAG_AUTO_CANCEL; 
		notification.flags = notification.flags|Notification.FLAG_SHOW_LIGHTS;
		notification.defaults = Notification.DEFAULT_SOUND; 
		notification.ledARGB = Color.BLUE; 
		notification.ledOnMS = 5000; 
		
		CharSequence contentTitle = title; 
		CharSequence contentText = content; 
		// The caller's intent object itself is changed to MAIN with the LAUNCHER category before
		// it is wrapped.
		clickedIntent.setAction("android.intent.action.MAIN");
		clickedIntent.addCategory("android.intent.category.LAUNCHER");
		// Request code 0 with FLAG_UPDATE_CURRENT means that when the intents match, a later call
		// updates the existing PendingIntent's extras rather than making a new one.
		PendingIntent contentItent = PendingIntent.getActivity(con, 0, clickedIntent, PendingIntent.FLAG_UPDATE_CURRENT);
 
		
		
		notification = Notification.Builder.recoverBuilder(con, notification).setContentTitle(contentTitle).setContentText(contentText).setContentIntent(contentItent).build(); 
	
		// The fixed id 0 makes each call replace any notification this method posted before.
		notificationManager.notify(0, notification); 
	}
	
	
}
