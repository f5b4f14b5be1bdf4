// Replaces the cloud SDK com.avos.avoscloud and its server (local stand-in): debug log.
package com.avos.avoscloud;

import android.util.Log;

public class LogUtil {
	public static final Logger log = new Logger();

	public static class Logger {
		public void d(String tag, String message) {
			Log.d(tag, message);
		}
	}
}
