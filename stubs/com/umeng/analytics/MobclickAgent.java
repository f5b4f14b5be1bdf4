// Stand-in for the Umeng analytics agent (an outside statistics service): calls are written to the log and sent nowhere.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class MobclickAgent {
	private static final String TAG = "MobclickAgent";

	public static void onResume(Context context) {
		Log.d(TAG, "resume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		Log.d(TAG, "pause " + context.getClass().getSimpleName());
	}

	public static void onEvent(Context context, String event) {
		Log.d(TAG, "event " + event);
	}

	public static void onEvent(Context context, String event, Map<String, String> attributes) {
		Log.d(TAG, "event " + event + " " + attributes);
	}

	public static void onProfileSignIn(String provider, String puid) {
		Log.d(TAG, "sign in " + provider + " " + puid);
	}

	public static void onProfileSignOff() {
		Log.d(TAG, "sign off");
	}
}
