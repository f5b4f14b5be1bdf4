/*
 * Stand-in for the unserved Umeng social SDK's share call: no platform SDK or network is here, so a share of a page
 * and its image to a platform is written to the log and counts as done.
 */
package com.umeng.socialize;

import android.util.Log;

public class SocialShare {

	public static void share(String platform, String pageUrl, String imageUrl) {
		Log.i("SocialShare", "share to " + platform + ": " + pageUrl + " (image " + imageUrl + ")");
	}
}
