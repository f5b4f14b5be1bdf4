/*
 * Feedback form. The header action trims the content and rejects it if empty. Otherwise it saves a
 * Feedback object with content and contact in the background. Success closes the screen; failure
 * keeps it open with the text intact for another try.
 */
package com.lorrodex.whysoul.view;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.SaveCallback;
import com.lorrodex.whysoul.R;
import com.lorrodex.whysoul.util.Tools;

/**
 * 意见反馈页：反馈内容和QQ号存为一条Feedback
 */
public class WSFankui extends BaseActivity implements View.OnClickListener {
	private EditText neirong;
	private EditText qqs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fankui);
		Button back = (Button) findViewById(R.id.head_back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		((TextView) findViewById(R.id.head_title)).setText("意见反馈");
		findViewById(R.id.head_gongneng).setOnClickListener(this);
		neirong = (EditText) findViewById(R.id.neirong);
		qqs = (EditText) findViewById(R.id.qqs);
	}

	@Override
	public void onClick(View v) {
		// Every other registered view, here only head_gongneng, counts as a submit.
		if (v.getId() == R.id.head_back) {
			finish();
			return;
		}
		// Trimming makes input of only spaces count as empty.
		String content = neirong.getText().toString().trim();
		if (content.length() == 0) {
			Tools.showToast(this, "请填写反馈内容");
			return;
		}
		AVObject feedback = new AVObject("Feedback");
		feedback.put("content", content);
		// Contact is saved untrimmed and may be empty.
		feedback.put("contact", qqs.getText().toString());
		feedback.saveInBackground(new SaveCallback() {
			@Override
			public void done(AVException e) {
				if (e == null) {
					Tools.showToast(WSFankui.this, "感谢你的反馈!");
					finish();
				} else {
					Tools.showToast(WSFankui.this, "提交失败!");
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		Tools.Resume(this, "设置页_意见反馈");
	}

	@Override
	public void onPause() {
		super.onPause();
		Tools.Pause(this, "设置页_意见反馈");
	}
}
