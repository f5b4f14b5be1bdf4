/*
 * Registers a new account by phone number. The user asks for an SMS code, then submits phone, code
 * and password; these are checked locally, the code is verified with the server, and only then is
 * the user signed up and WSViewUserInfo opened. onClick sends both buttons through a network check
 * first. get_code validates the number, starts a 60-second TimeCount on the button and sends the
 * code through sendCode's AsyncTask, and next_step nests verifySMSCodeInBackground and
 * signUpInBackground. Touches outside the focused EditText hide the soft keyboard.
 */
package com.lorrodex.whysoul.view;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVMobilePhoneVerifyCallback;
import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.SignUpCallback;
import com.lorrodex.whysoul.R;
import com.lorrodex.whysoul.util.Contants;
import com.lorrodex.whysoul.util.Tools;
import com.umeng.analytics.MobclickAgent;

public class WSViewResgister extends BaseActivity implements View.OnClickListener{
	private Context context;
	private EditText tel;
	private EditText smsCode;
	private EditText password;
	private Button getCode = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wsview_register);
		tel=(EditText)findViewById(R.id.telPhone);
		smsCode=(EditText)findViewById(R.id.sms_code);
		password=(EditText)findViewById(R.id.password);
		// Cursors stay hidden until a field first gains focus; the listener from initEditText
		// turns the cursor on then and never turns it off again.
		tel.setCursorVisible(false);
		smsCode.setCursorVisible(false);
		password.setCursorVisible(false);
		initEditText(tel,1);
		initEditText(smsCode,2);
		initEditText(password,3);
		
		Button back=(Button)findViewById(R.id.head_back);
		back.setVisibility(View.VISIBLE);
		TextView title=(TextView)findViewById(R.id.head_title);
		title.setText("注册页");
		Button nextStep = (Button) findViewById(R.id.next_step);
		getCode = (Button) findViewById(R.id.get_code);
		back.setOnClickListener(this);
		nextStep.setOnClickListener(this);
		getCode.setOnClickListener(this);
		
		// Assigned after the listeners are attached, which works because it is only read inside
		// click handlers, and those cannot run before onCreate returns.
		context=this;
	}
	
	/**
	 * Clears the hint on focus and restores it on blur by num: 1 phone, 2 code, 3 password.
	 */
	private void initEditText(final EditText et,final int num){
		et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				Log.d("wsdebug", "hasFocus:"+hasFocus);
				if(hasFocus){
					et.setHint("");
					et.setCursorVisible(true);
				}else{
					switch (num) {
					case 1:
						et.setHint("输入手机号码");
						break;
					case 2:
						et.setHint("验证码");
						break;
					case 3:
						et.setHint("输入密码");
						break;
					}
				}
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		// Back is handled before the network check, so it works offline.
		if (v.getId() == R.id.head_back) {
			finish();
		} else {
			if (Tools.isOutNetWork(context)) {
				Tools.showToast(context, "网络连接断开，请检查网络。");
				return;
			}
			if (v.getId() == R.id.next_step) {
				// Checks run in order: phone not empty, phone format, code not empty, code
				// numeric, password not empty, password at least 5 characters; the first failure
				// shows a message and stops. For example, a valid phone with code "12a4" gets the
				// code-format message and the password is never examined.
				String telStr = tel.getText().toString();
				String smsCodeStr = smsCode.getText().toString();
				String passwordStr = password.getText().toString();
				if(telStr!=null && telStr.length() > 0){
					if (telStr != null && !Tools.isMobileNO(telStr)){
						Tools.showLongMsg(context, "手机号码格式错误");
					}else{
						if(smsCodeStr!=null && smsCodeStr.length()>0){
							if(smsCodeStr!=null && (!Tools.isNumeric(smsCodeStr))){
								Tools.showLongMsg(context, "验证码格式错误");
							}else{
								if(passwordStr!=null && passwordStr.length() > 0){
									if(passwordStr != null && passwordStr.length() < 5){
										Tools.showLongMsg(context, "密码格式错误，密码不能少于5位。");
									}else{
										// The user is built before verification and captured by
										// both callbacks; the username is the typed phone number
										// and "channel" records Contants.Channel.
										final AVUser user = new AVUser();// 新建AVUser对象实例
										if(tel.getText()!=null){
											user.setUsername(tel.getText().toString());
										}
										if(password.getText()!=null){
											user.setPassword(password.getText().toString());// 设置密码
										}
										user.put("channel", Contants.Channel);
										// Arguments go code first, then phone number.
										AVOSCloud.verifySMSCodeInBackground(smsCodeStr, telStr, new AVMobilePhoneVerifyCallback() {
											@Override
											public void done(AVException verifyError) {
												// Returning here means no account is created when
												// the code fails verification.
												if (verifyError != null) {
													Tools.showLongMsg(context, "验证码错误");
													return;
												}
												user.signUpInBackground(new SignUpCallback() {
													@Override
													public void done(AVException e) {
														if (e == null) {
															// On success the new objectId goes to analytics,
															// Tools.getLocation and the event calls run, and
															// WSViewUserInfo opens; this activity is not
															// finished.
															MobclickAgent.onProfileSignIn("注册.qq", user.getObjectId());
															Tools.getLocation(user);
															Tools.eventTongji(context, "登录_手机注册页面_注册");
															Tools.sendUserActive("", "register", Contants.Channel);
															Intent intent = new Intent(
																	context,
																	WSViewUserInfo.class);
															startActivity(intent);
														} else {
															// Error code 202 gets the already-registered
															// message; any other error gets the generic failure.
															if (e.getCode() == 202) {
																Tools.showLongMsg(context,"该手机已经注册过了，请直接登录。");
															} else {
																Tools.showLongMsg(context,"注册失败!");
															}
														}
													}
												});
											}
										});
									}
								}else{
									Toast.makeText(context, "请填写密码", Toast.LENGTH_LONG).show();
								}
							}
						}else{
							Toast.makeText(context, "请填写验证码", Toast.LENGTH_LONG).show();
						}
					}
				}else{
					Toast.makeText(context, "电话号码不能为空", Toast.LENGTH_LONG).show();
				}
			} else if (v.getId() == R.id.get_code) {
				// The analytics event is logged on every tap, before the number is checked.
				Tools.eventTongji(context, "登录_手机注册页面_验证码");
				EditText tel=(EditText) findViewById(R.id.telPhone);
				String telStr = tel.getText().toString();
				if(telStr!=null && telStr.length() > 0){
					if (telStr != null && !Tools.isMobileNO(telStr)){
						Tools.showLongMsg(context, context.getResources().getString(R.string.password_error));
					}else{
						// The countdown starts only once the number passes both checks,
						// immediately before sendCode.
						TimeCount time = new TimeCount(60000, 1000);
						time.start();
						sendCode(telStr);
					}
				}else{
					Toast.makeText(context, "请填写电话号码!",Toast.LENGTH_LONG).show();
				}
			}
		}
	}
	
	/**
	 * Runs the blocking AVOSCloud.requestSMSCode off the main thread and shows the outcome in
	 * onPostExecute, which AsyncTask runs on the main thread.
	 */
	public void sendCode(final String phone){
		new AsyncTask<Void, Void, Void>() {
			// Written in doInBackground and read in onPostExecute; any AVException leaves it
			// false. AsyncTask orders the two steps, so no extra synchronisation is used.
			boolean res;

			@Override
			protected Void doInBackground(Void... params) {
				try {
					AVOSCloud.requestSMSCode(phone, "什么鬼？", "注册", 10);
					res = true;
				} catch (AVException e) {
					e.printStackTrace();
					res = false;
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void aVoid) {
				super.onPostExecute(aVoid);
				if (res) {
					Toast.makeText(context, "已发送成功！", Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(context, "发送失败！", Toast.LENGTH_LONG).show();
				}
			}
		}.execute();
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only ACTION_DOWN is checked, and the event always continues to super.
		if(ev.getAction() == MotionEvent.ACTION_DOWN){
         	View v = getCurrentFocus();  
         	if (isShouldHideInput(v, ev)) {
         		hideSoftInput(v.getWindowToken());
             	}
     	}
        return super.dispatchTouchEvent(ev);
	}
	
	/**
	 * Returns true only when the focused view is an EditText and the touch lies strictly outside
	 * its window bounds; any other focus gives false.
	 */
	private boolean isShouldHideInput(View v, MotionEvent event) {
         if (v != null && (v instanceof EditText)) {  
             int[] l = { 0, 0 };  
             v.getLocationInWindow(l);  
             int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left  + v.getWidth();  
             if (event.getX() > left && event.getX() < right  
                     && event.getY() > top && event.getY() < bottom) {  
                 // 点击EditText的事件，忽略它。  
                 return false;  
             } else {  
                 return true;  
             }  
         }  
         return false;  
     }
	 /**
	  * A null token means no window is attached, so the call is skipped.
	  */
	 private void hideSoftInput(IBinder token) {   
 		if (token != null) {
 			InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
 			im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
 		}
 	}
	 @Override  
	    public void onResume() {  
	        super.onResume();  
	        // The same page name is passed to Resume and Pause so the two calls pair up.
	        Tools.Resume(this, "登录页.手机注册页");
	    } 
	    
	    @Override  
	    public void onPause() {  
	        super.onPause();  
	        Tools.Pause(this, "登录页.手机注册页");
	    }
	    
	    class TimeCount extends CountDownTimer {
			public TimeCount(long millisInFuture, long countDownInterval) {
				super(millisInFuture, countDownInterval);
			}

			@Override
			public void onFinish() {
				getCode.setText("重新验证");
				getCode.setClickable(true);
				getCode.setTextSize(10);
			}

			@Override
			public void onTick(long millisUntilFinished) {
				// Each tick keeps the button unclickable and shows whole seconds left, e.g. 42500
				// ms shows 42.
				getCode.setClickable(false);
				getCode.setText(millisUntilFinished / 1000 + "秒");
				getCode.setTextSize(20);
			}
		}
}
