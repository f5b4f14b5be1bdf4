/*
 * Turns a push broadcast into a status-bar notification. The broadcast carries a JSON payload in
 * the "com.avos.avoscloud.Data" extra. The payload's "type" picks which screen the notification
 * opens, "more" supplies an object id for that screen, and "alert" becomes the notification text.
 * Nothing happens while Contants.openTongzhi is false. After posting, the receiver sends a
 * MESSAGE_GUANGBO broadcast so other components can react.
 */
package com.lorrodex.whysoul.receiver;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.LogUtil;
import com.lorrodex.whysoul.R;
import com.lorrodex.whysoul.util.Contants;
import com.lorrodex.whysoul.util.Tools;
import com.lorrodex.whysoul.view.WSViewMessage1;
import com.lorrodex.whysoul.view.WSViewPinLunAll;
import com.lorrodex.whysoul.view.WSViewSystemTips;
import com.lorrodex.whysoul.view.start;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCustomReceiver extends BroadcastReceiver {

	private static final String TAG = "MyCustomReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtil.log.d(TAG, "Get Broadcat");

        try {
			// This global switch is read on every broadcast, so changing it takes effect for the
			// next push.
			if(Contants.openTongzhi){
	            if (intent != null
	                    && intent.getExtras() != null
	                    && intent.getExtras().getString("com.avos.avoscloud.Data") != null) {
	                // The payload is still a string inside the extras and is parsed here;
	                // malformed text jumps straight to the catch below.
	                JSONObject json = new JSONObject(intent.getExtras().getString(
	                        "com.avos.avoscloud.Data"));
	                
	                String type = Tools.getJsonString("type",json);
	    			String data = Tools.getJsonString("more",json);
	                String alert = Tools.getJsonString("alert",json);

					// The start activity is the default target; it stays in effect for an empty
					// type or any unmatched value such as "other".
					Intent resultIntent = new Intent(AVOSCloud.applicationContext, start.class);
					if (!type.equals("")) {
						if (type.equals("comment")) {
							//评论
							Tools.eventTongji(context, "推送_评论消息");
							
							resultIntent = new Intent(AVOSCloud.applicationContext, WSViewPinLunAll.class);
	        				// The static photo of WSViewPinLunAll is reset to null when the push
	        				// arrives, not when the notification is tapped.
	        				WSViewPinLunAll.setPhoto(null);
							resultIntent.putExtra("objectid", data);
						}else if(type.equals("follower")){
							//系统消息
							Tools.eventTongji(context, "推送_系统消息");
							resultIntent = new Intent(AVOSCloud.applicationContext, WSViewSystemTips.class);
						}else if(type.equals("system")){
							Tools.eventTongji(context, "推送_消息页");
							resultIntent = new Intent(AVOSCloud.applicationContext, WSViewMessage1.class);
	        			}else if(type.equals("followeeNewPhoto")){
	        				resultIntent = new Intent(AVOSCloud.applicationContext, WSViewPinLunAll.class);
	        				WSViewPinLunAll.setPhoto(null);
	        				resultIntent.putExtra("objectid", data);
	        			}
					}
					// Request code 0 with FLAG_UPDATE_CURRENT makes pushes for the same target
					// activity share one PendingIntent, whose extras, such as objectid, are
					// overwritten by the latest push.
					PendingIntent pendingIntent =PendingIntent.getActivity(AVOSCloud.applicationContext, 0,resultIntent,PendingIntent.FLAG_UPDATE_CURRENT);
					
					NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(AVOSCloud.applicationContext)
							.setSmallIcon(R.drawable.ic_launcher)
							.setContentTitle(AVOSCloud.applicationContext.getResources().getString(R.string.app_name))
							.setContentText(alert)
							.setTicker(alert);	
					mBuilder.setContentIntent(pendingIntent);
					mBuilder.setAutoCancel(true);
					// With a fixed id, each push replaces the previous notification instead of
					// adding another.
					int mNotificationId = 10086;
					// Gets an instance of the NotificationManager service
					NotificationManager mNotifyMgr =(NotificationManager) AVOSCloud.applicationContext.getSystemService(Context.NOTIFICATION_SERVICE);
					// Builds the notification and issues it.
					mNotifyMgr.notify(mNotificationId, mBuilder.getNotification());
					
					// This broadcast is sent for every parsed payload, whatever its type.
					Intent intent1 = new Intent(Contants.MESSAGE_GUANGBO);
					context.sendBroadcast(intent1);
	            }
			}
        } catch (JSONException e) {
            // A parse failure posts no notification and sends no broadcast.
            Log.d(TAG, "JSONException: " + e.getMessage());
        }
    }

}
