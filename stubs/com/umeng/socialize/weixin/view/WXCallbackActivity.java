/*
 * Stand-in for the unserved Umeng social SDK's WeChat callback activity: WeChat opens it to hand back the result
 * of a share or sign-in. No WeChat SDK is here, so it only closes.
 */
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
