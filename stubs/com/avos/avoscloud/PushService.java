// Replaces the cloud SDK com.avos.avoscloud and its server (local stand-in): hands the pushes sent to the logged-in user to the app's receiver, as a broadcast of the push's action.
package com.avos.avoscloud;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class PushService {
	static Class<? extends Activity> defaultCallback;

	/** Starts delivery on this device; pushes waiting for the logged-in user arrive now. */
	public static void setDefaultPushCallback(Context context, Class<? extends Activity> activity) {
		defaultCallback = activity;
		Server.deliverPushes();
	}

	/** The receiver reads the push's JSON from the extra com.avos.avoscloud.Data. */
	static void deliver(String action, String data) {
		Context c = AVOSCloud.applicationContext;
		Intent intent = new Intent(action).setPackage(c.getPackageName());
		c.sendBroadcast(intent.putExtra("com.avos.avoscloud.Data", data));
	}
}
