// Replaces the cloud SDK com.avos.avoscloud and its server (local stand-in): callback, run on the main looper.
package com.avos.avoscloud;

public interface LogInCallback<T extends AVUser> {
	void done(T user, AVException e);
}
