// Replaces the cloud SDK com.avos.avoscloud and its server (local stand-in): start-up, SMS codes, and the main-looper hand-off of every callback.
package com.avos.avoscloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.function.BiConsumer;

public class AVOSCloud {
	public static Context applicationContext;

	/** The store lives on this device, so the application id and key select nothing. */
	public static void initialize(Context context, String applicationId, String clientKey) {
		applicationContext = context.getApplicationContext();
		Server.open(applicationContext);
		AVUser.current = null;
		AVInstallation.current = null;
		PushService.defaultCallback = null;
	}

	public static void requestSMSCode(String phone, String appName, String operation, int ttlMinutes) throws AVException {
		Server.sendCode(phone, appName, operation, ttlMinutes);
	}

	public static void verifySMSCodeInBackground(String code, String phone, AVMobilePhoneVerifyCallback callback) {
		call(() -> Server.verifyCode(code, phone), (r, e) -> callback.done(e));
	}

	interface Work<T> {
		T run() throws AVException;
	}

	/** Does the work now and hands its result or error to the callback on the main looper. */
	static <T> void call(Work<T> work, BiConsumer<T, AVException> callback) {
		T result = null;
		AVException error = null;
		try {
			result = work.run();
		} catch (AVException e) {
			error = e;
		}
		T r = result;
		AVException e = error;
		new Handler(Looper.getMainLooper()).post(() -> callback.accept(r, e));
	}
}
