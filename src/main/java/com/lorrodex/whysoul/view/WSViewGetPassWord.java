/*
 * First step of password recovery: collects a phone number and, when it is not empty, opens
 * WSViewResetPassWord with it in the "tel" extra. initEditText clears a field's hint while it has
 * focus and puts back a hint chosen by num when focus leaves.
 */
package com.lorrodex.whysoul.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lorrodex.whysoul.R;
import com.lorrodex.whysoul.util.Tools;

public class WSViewGetPassWord extends BaseActivity implements View.OnClickListener{
	private Context context;
	private EditText mTelPhone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wsview_get_password);
		
		Button back = (Button) findViewById(R.id.head_back);
		back.setVisibility(View.VISIBLE);
		Button nextStep = (Button) findViewById(R.id.next_step);
		mTelPhone = (EditText) findViewById(R.id.telphone);
		initEditText(mTelPhone,1);
		
		back.setOnClickListener(this);
		nextStep.setOnClickListener(this);
		context = this;
		
		
		TextView title = (TextView) findViewById(R.id.head_title);
		title.setText("找回密码");
	}

	/**
	 * num picks the hint restored on blur: 1 phone number, 2 verification code, 3 password; any
	 * other value leaves the hint empty. Only 1 is used here.
	 */
	private void initEditText(final EditText et,final int num){
		et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				Log.d("devlog", "hasFocus:"+hasFocus);
				if(hasFocus){
					et.setHint("");
					et.setCursorVisible(true);
				}else{
					switch(num){
						case 1:
							et.setHint("输入手机号码");
							break;
						case 2:
							et.setHint("验证码");
							break;
						case 3:
							et.setHint("输入密码");
							break;
						default:
							break;
					}
				}
			}
		});
	}
	@Override
	public void onClick(View v) {

		if(v.getId()== R.id.head_back){
			finish();
		}else if(v.getId() == R.id.next_step){
			String telStr = mTelPhone.getText().toString();
			// Only emptiness is checked here; any non-empty text is passed on as is.
			if(telStr !=null && telStr.length()>0){
				Intent intent = new Intent(context, WSViewResetPassWord.class);
				intent.putExtra("tel", telStr);			
				startActivity(intent);
			}else{
				Toast.makeText(context, "电话号码不能为空。", Toast.LENGTH_LONG).show();
			}
		}
	
	}
	
	/**
	 * onResume and onPause report this page to Tools under the same name.
	 */
	@Override
	public  void onResume() {
		super.onResume();
		Tools.Resume(this, "忘记密码页");
	}
	
	@Override
	public  void onPause() {
		super.onPause();
		Tools.Pause(this, "忘记密码页");
	}
	
}
