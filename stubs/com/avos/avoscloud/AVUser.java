// Replaces the cloud SDK com.avos.avoscloud and its server (local stand-in): a user; the logged-in one is kept across restarts.
package com.avos.avoscloud;

import android.content.SharedPreferences;

import org.json.JSONObject;

public class AVUser extends AVObject {
	static AVUser current;

	public AVUser() {
		super("_User");
	}

	private static SharedPreferences session() {
		return AVOSCloud.applicationContext.getSharedPreferences("avoscloud", 0);
	}

	/** The logged-in user with all its data, or null. */
	public static AVUser getCurrentUser() {
		if (current == null) {
			JSONObject row = Server.row("_User", session().getString("currentUser", null));
			if (row != null) {
				current = (AVUser) decode(Server.out("_User", row, java.util.Collections.emptyList()), true);
			}
		}
		return current;
	}

	private static AVUser become(AVUser user) {
		current = user;
		session().edit().putString("currentUser", user.objectId).commit();
		Server.deliverPushes();
		return user;
	}

	public void setUsername(String username) {
		put("username", username);
	}

	public void setPassword(String password) {
		put("password", password);
	}

	/** The new user becomes the current one; a taken user name is error 202. */
	public void signUpInBackground(SignUpCallback callback) {
		AVOSCloud.call(() -> {
			JSONObject changes = new JSONObject();
			for (String key : data.keySet()) {
				Server.set(changes, key, encode(data.get(key), false));
			}
			fill(Server.signUp(changes), true);
			return become(this);
		}, (r, e) -> callback.done(e));
	}

	/** Errors: 211 no such user, 210 wrong password. */
	public static void logInInBackground(String username, String password, LogInCallback<AVUser> callback) {
		AVOSCloud.call(() -> become((AVUser) decode(Server.logIn(username, password), true)), callback::done);
	}

	public static void logOut() {
		current = null;
		session().edit().remove("currentUser").commit();
	}

	/** Sends a reset code to the user whose user name is the phone number. */
	public static void requestPasswordResetBySmsCodeInBackground(String phone, RequestMobileCodeCallback callback) {
		AVOSCloud.call(() -> Server.requestPasswordReset(phone), (r, e) -> callback.done(e));
	}

	/** The code alone names the user whose password it resets. */
	public static void resetPasswordBySmsCodeInBackground(String smsCode, String newPassword, UpdatePasswordCallback callback) {
		AVOSCloud.call(() -> Server.resetPassword(smsCode, newPassword), (r, e) -> callback.done(e));
	}

	public static AVQuery<AVUser> getQuery() {
		return new AVQuery<>("_User");
	}

	/** Adds a _Followee row (user, followee) and a _Follower row (user, follower); the callback gets the first. */
	public void followInBackground(String userObjectId, FollowCallback<AVObject> callback) {
		AVOSCloud.call(() -> decode(Server.follow(objectId, userObjectId), true), (r, e) -> callback.done((AVObject) r, e));
	}

	public void unfollowInBackground(String userObjectId, FollowCallback<AVObject> callback) {
		AVOSCloud.call(() -> Server.unfollow(objectId, userObjectId), (r, e) -> callback.done(null, e));
	}
}
