/*
 * Callback contract for third-party sign-in and sign-up results, each returning a boolean.
 */
package com.lorrodex.whysoul.third;

import java.util.HashMap;

public interface OnLoginListener {
	public boolean onSignin(String platform, HashMap<String, Object> res); 
	
	public boolean onSignUp(UserInfo info);
}
