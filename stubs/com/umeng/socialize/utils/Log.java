/*
 * Stand-in for the unserved Umeng social SDK's log helper: forwards to android.util.Log (a null message, such as
 * an exception's missing message, is logged as "null").
 */
package com.umeng.socialize.utils;

public class Log {

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, String.valueOf(msg));
	}
}
