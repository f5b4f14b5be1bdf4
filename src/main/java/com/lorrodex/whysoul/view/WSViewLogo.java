/*
 * Entry screen with two buttons: login opens WSViewLogin, and any other click opens
 * WSViewResgister. This screen stays on the back stack beneath either one.
 */
package com.lorrodex.whysoul.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lorrodex.whysoul.R;
import com.lorrodex.whysoul.util.Tools;

/**
 * 登录注册入口页
 */
public class WSViewLogo extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wsview_logo);
		findViewById(R.id.login).setOnClickListener(this);
		findViewById(R.id.register).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.login) {
			startActivity(new Intent(this, WSViewLogin.class));
		} else {
			startActivity(new Intent(this, WSViewResgister.class));
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Tools.Resume(this, "登录注册页");
	}

	@Override
	public void onPause() {
		super.onPause();
		Tools.Pause(this, "登录注册页");
	}
}
