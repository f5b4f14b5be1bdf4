/*
 * Opens the system content picker for an image. When a picture comes back, it starts WSViewCammer2
 * with the picture's Uri and closes itself. The four-tab bottom bar either finishes this screen
 * (first tab) or opens another section and then finishes. Leaving through the bar therefore never
 * leaves this screen on the back stack.
 */
package com.lorrodex.whysoul.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrodex.whysoul.R;
import com.lorrodex.whysoul.util.Tools;

/**
 * 拍照入口页：从相册选一张照片，交给发布页
 */
public class DemoEntryActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Request code sent with the picker intent; onActivityResult checks it to know the result is
	 * the chosen image.
	 */
	private static final int CHOOSE_PICTURE = 1;

	private Context context;
	private RelativeLayout firstpageBtn, topicBtn, messageBtn, UserBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.demo_entry_activity);
		context = this;

		((TextView) findViewById(R.id.head_title)).setText("拍照");
		findViewById(R.id.fabuBtn).setOnClickListener(this);
		firstpageBtn = (RelativeLayout) findViewById(R.id.tear1);
		topicBtn = (RelativeLayout) findViewById(R.id.tear2);
		messageBtn = (RelativeLayout) findViewById(R.id.tear3);
		UserBtn = (RelativeLayout) findViewById(R.id.tear4);
		firstpageBtn.setOnClickListener(this);
		topicBtn.setOnClickListener(this);
		messageBtn.setOnClickListener(this);
		UserBtn.setOnClickListener(this);
		Tools.changeTear(3, firstpageBtn, topicBtn, messageBtn, UserBtn, false);
	}

	@Override
	public void onClick(View v) {
		// One Intent is built up front and filled in only by the branch that needs it; the first
		// tab and the default case never use it.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.fabuBtn:
			intent.setAction(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			startActivityForResult(intent, CHOOSE_PICTURE);
			break;
		case R.id.tear1:
			// Finishing, instead of starting a new screen, returns to the activity that launched
			// this one.
			finish();
			break;
		case R.id.tear2:
			intent.setClass(context, WSViewTips.class);
			startActivity(intent);
			finish();
			break;
		case R.id.tear3:
			intent.setClass(context, WSViewMessage1.class);
			startActivity(intent);
			finish();
			break;
		case R.id.tear4:
			intent.setClass(context, WSViewUser_new.class);
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// If the pick is cancelled or returns no data, this screen stays open so the user can pick
		// again.
		if (requestCode == CHOOSE_PICTURE && resultCode == RESULT_OK && data != null) {
			Intent intent = new Intent(context, WSViewCammer2.class);
			// Only the Uri is passed on; WSViewCammer2 reads the image bytes from it itself.
			intent.setData(data.getData());
			startActivity(intent);
			finish();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Tools.Resume(this, "拍照页");
	}

	@Override
	public void onPause() {
		super.onPause();
		Tools.Pause(this, "拍照页");
	}
}
