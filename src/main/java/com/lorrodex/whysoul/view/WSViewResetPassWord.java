/*
 * Lets a user whose phone number arrives in the "tel" intent extra set a new password with an SMS
 * code, then signs in with that number and the new password and opens FirstPage. onCreate wires
 * the header, code and submit buttons to onClick. The get-code button starts a 60-second TimeCount
 * that locks the button and then requests a reset code. The submit button chains two background
 * calls, reset first and login only after it succeeds, while dispatchTouchEvent hides the soft
 * keyboard when a touch lands outside the focused EditText.
 */
package com.lorrodex.whysoul.view;

import android.content.Context;
import android.content.Intent;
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
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.LogInCallback;
import com.avos.avoscloud.RequestMobileCodeCallback;
import com.avos.avoscloud.UpdatePasswordCallback;
import com.lorrodex.whysoul.R;
import com.lorrodex.whysoul.util.Tools;

public class WSViewResetPassWord extends BaseActivity implements View.OnClickListener{
	
	private Context context;
	/**
	 * Filled from the "tel" extra in onCreate and reused both for the code request and as the
	 * username for the login after the reset.
	 */
	private String tellPhoneNum = "";
	private EditText sms_code=null;
	private EditText password=null;
	private TextView tip=null;
	/**
	 * Kept as a field so TimeCount can relabel and lock it while the countdown runs.
	 */
	private Button getCode = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wsview_reset_password);
		context = this;
		
		Button back=(Button)findViewById(R.id.head_back);
		back.setVisibility(View.VISIBLE);
		Button login = (Button) findViewById(R.id.login);
		
		getCode = (Button) findViewById(R.id.get_code);
		
		sms_code=(EditText)findViewById(R.id.sms_code);
		password=(EditText)findViewById(R.id.password);
		
		tip=(TextView)findViewById(R.id.tip);
		TextView title=(TextView)findViewById(R.id.head_title);
		title.setText("重置密码页");
		
		back.setOnClickListener(this);
		login.setOnClickListener(this);
		getCode.setOnClickListener(this);
		
		tellPhoneNum=getIntent().getStringExtra("tel");
		tip.setText("验证号码已发送至手机号码\""+tellPhoneNum+"\"");
		
		initEditText(sms_code,2);
		initEditText(password,3);
	}
	
	
	/**
	 * Clears the hint while the field has focus and restores a fixed hint on blur chosen by num: 1
	 * phone, 2 code, 3 password; any other num leaves the hint empty.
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
		// Back is handled before the network check, so leaving the page still works offline.
		if (v.getId() == R.id.head_back) {
			finish();
		} else {
			if (Tools.isOutNetWork(context)) {
				Tools.showToast(context, "网络连接断开，请检查网络。");
				return;
			}
			if (v.getId() == R.id.login) {
				final String smsCode = sms_code.getText().toString();
				final String newPassword=password.getText().toString();
				// Only the new password's length is checked; the SMS code is sent as typed. For
				// example "1234" has 4 characters and shows the warning, while "12345" goes on to
				// the reset.
				if(newPassword!=null && newPassword.length()>=5){
					AVUser.resetPasswordBySmsCodeInBackground(smsCode,newPassword, new UpdatePasswordCallback(){
					    public void done(AVException e){
					    		if(e==null){
					    			// Runs only after a successful reset, logging in with the
					    			// stored phone number and the password just set.
					    			AVUser.logInInBackground(tellPhoneNum, newPassword, new LogInCallback<AVUser>(){
					    				public void done(AVUser user, AVException e) {
					    			        if (user != null) {
					    			        	Intent intent = new Intent(context, FirstPage.class);
												intent.putExtra("from", "WSViewResetPassWord");
					    			        	startActivity(intent);
					    			        } else {
					    			            com.umeng.socialize.utils.Log.e("登录失败",e.getMessage());
					    			            Toast.makeText(context, "登录失败!",Toast.LENGTH_LONG).show();
					    			        }
					    			    }});
					    		}else{
					    			Toast.makeText(context, "重置密码失败!",Toast.LENGTH_LONG).show();
					    		}
					    }});
				}else{
					Toast.makeText(context, "密码不能少于5位", Toast.LENGTH_LONG).show();
				}
			} else if (v.getId() == R.id.get_code) {
				// The countdown starts before the request and whatever its outcome; 60000 ms in
				// 1000 ms steps means a tick with 59800 ms left shows 59, by integer division.
				TimeCount time = new TimeCount(60000, 1000);
				time.start();
				AVUser.requestPasswordResetBySmsCodeInBackground(tellPhoneNum, new RequestMobileCodeCallback() {
				    @Override
				    public void done(AVException e) {
				    	if(e==null){
				    		Toast.makeText(context, "发送成功。",Toast.LENGTH_LONG).show();
				    	}else{
				    		Toast.makeText(context, "发送失败。",Toast.LENGTH_LONG).show();
				    	}	
				    }
				    });
			}
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only ACTION_DOWN is checked, so the keyboard hides once at the start of a tap, and the
		// event is still passed on to super.
		if(ev.getAction() == MotionEvent.ACTION_DOWN){
         	View v = getCurrentFocus();  
         	if (isShouldHideInput(v, ev)) {
         		hideSoftInput(v.getWindowToken());
             	}
     	}
        return super.dispatchTouchEvent(ev);
	}
	
	/**
	 * Returns true only when the focused view is an EditText and the touch falls strictly outside
	 * its bounds in window coordinates. For example, a field at left 100 with width 200 and a
	 * touch at x 50 gives true.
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
	 private void hideSoftInput(IBinder token) {   
 		// A null token means the view has no window, so there is nothing to hide.
 		if (token != null) {
 			InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
 			im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
 		}
 	}
	 @Override  
	    public void onResume() {  
	        super.onResume();  
	        Tools.Resume(this, "重置密码页");
	    } 
	    
	    @Override  
	    public void onPause() {  
	        super.onPause();  
	        Tools.Pause(this, "重置密码页");
	    }
	    
	    /**
	     * Started from onClick on the main thread, so its callbacks can change getCode directly.
	     */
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
				// Each tick disables the button again, so no second request starts during the
				// countdown.
				getCode.setClickable(false);
				getCode.setText(millisUntilFinished / 1000 + "秒");
				getCode.setTextSize(20);
			}
		}
	
}
