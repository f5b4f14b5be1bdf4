/*
 * Phone-number login screen that routes the back, login and forgot-password buttons to one click
 * handler. Login checks the network, requires a non-empty phone and password, then signs in
 * through AVUser in the background. On success the callback records the sign-in for analytics,
 * calls Tools.loginInstallation and opens FirstPage. On failure it shows messages chosen by error
 * code. Touches outside the focused text field hide the soft keyboard, and resume and pause report
 * this page's name to Tools.
 */
package com.lorrodex.whysoul.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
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
import com.lorrodex.whysoul.R;
import com.lorrodex.whysoul.util.Tools;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.utils.Log;

/**
 * 手机登录页面
 *
 */
public class WSViewLogin extends BaseActivity implements View.OnClickListener {

    /**
     * Set at the end of onCreate and read later by the login callback, so it is always assigned
     * before any click can arrive.
     */
    private  Context context;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wsview_login);
        Button mButtonBack =(Button)findViewById(R.id.head_back);
       //初始化显示返回按钮
        mButtonBack.setVisibility(View.VISIBLE);
        Button mButtonLogin =(Button)findViewById(R.id.login);
        Button mButtonForgetPw = (Button)findViewById(R.id.forget_pw);
        TextView telphone = (TextView) findViewById(R.id.telphone);
        TextView password = (TextView) findViewById(R.id.password);

        TextView title = (TextView) findViewById(R.id.head_title);
        title.setText("登入");
        mButtonBack.setOnClickListener(this);
        mButtonLogin.setOnClickListener(this);
        mButtonForgetPw.setOnClickListener(this);
        context = WSViewLogin.this;


    }

    @Override
    public void onClick(View v) {
        // Back closes the screen without a network check; every other button is blocked with a
        // toast while offline.
        if(v.getId() == R.id.head_back) {
            this.finish();
        } else {
            if(Tools.isOutNetWork(WSViewLogin.this)) {
                Tools.showToast(WSViewLogin.this, "网络连接断开，请检查网络。");
            } else if(v.getId() == R.id.login) {
                Tools.eventTongji(WSViewLogin.this,"登录_手机登录页面_登录");
                final Context context = this;
                // A second offline check just before the fields are read; it returns before any
                // login attempt is made.
                if(Tools.isOutNetWork(WSViewLogin.this)) {
                    Toast.makeText(context, "网络连接断开，请坚持网络。", Toast.LENGTH_LONG).show();
                    return;
                }

                EditText telphone = (EditText) findViewById(R.id.telphone);
                EditText password = (EditText) findViewById(R.id.password);
                String strTelphone = telphone.getText().toString();
                String strPassword = password.getText().toString();
                // The phone is checked first, so when both fields are empty only the username
                // message appears.
                if(strTelphone!=null&&strTelphone.length()>0) {
                    if(strPassword!=null&&strPassword.length()>0) {
                    // The request is asynchronous: onClick returns at once and done runs later
                    // with either a user or an exception.
                    AVUser.logInInBackground(strTelphone, strPassword, new LogInCallback<AVUser>() {

                        @Override
                        public void done(AVUser user, AVException e) {
                            // A non-null user means success; otherwise the exception's code
                            // selects the message.
                            if(user!=null) {
                                MobclickAgent.onProfileSignIn("登录.已有账号登录", user.getObjectId());
                                Tools.eventTongji(WSViewLogin.this.context,"登录");
                                Tools.loginInstallation();
                                // The "from" extra tells FirstPage that it was opened from this
                                // screen.
                                Intent indent = new Intent(WSViewLogin.this.context, FirstPage.class);
                                indent.putExtra("from", "WSViewLogin");
                                WSViewLogin.this.startActivity(indent);
                            } else {
                                int code = e.getCode();

                                // Codes 210 and 211 get their own long messages and other codes
                                // get none; the error is logged and the generic "login failed"
                                // toast still follows, so 210 and 211 show two messages.
                                switch (code) {
                                    case 210:
                                        Tools.showLongMsg(WSViewLogin.this.context, "账户或者密码错误。");
                                        break;
                                    case 211:
                                        Tools.showLongMsg(WSViewLogin.this.context, "该账户不存在，请查证后再登录。");
                                        break;
                                }
                                Log.e("登录失败", e.getMessage());
                                Toast.makeText(WSViewLogin.this.context, "登录失败!",Toast.LENGTH_LONG).show();
                            }
                        }

                    });
                    } else {
                        Toast.makeText(context, "密码不能为空!",Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(context, "用户名不能为空!",Toast.LENGTH_LONG).show();
                }
            } else if(v.getId() == R.id.forget_pw) {
                Tools.eventTongji(WSViewLogin.this,"登录_手机登录页面_忘记密码");
                final Context context = this;
                if(Tools.isOutNetWork(WSViewLogin.this)) {
                    Toast.makeText(context, "网络连接断开，请检查网络。", Toast.LENGTH_LONG).show();
                    return;
                }
                // Forgot-password opens WSViewGetPassWord only after its own offline check.
                Intent indent = new Intent(context,WSViewGetPassWord.class);
                this.startActivity(indent);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only a press-down is inspected, and the event always continues to super so views still
        // receive it.
        if(ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v  = this.getCurrentFocus();
            if(isShouldHideInput(v,ev)) {
                hideSoftInput(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Returns true only when the focused view is an EditText and the touch is outside its window
     * bounds. Null or non-EditText focus gives false. Example: a field at left 40, top 300, width
     * 600, height 100 spans y 300 to 400, so a touch at (50,350) keeps the keyboard and (50,450)
     * hides it. A touch exactly on an edge counts as outside.
     */
    private boolean isShouldHideInput (View v, MotionEvent event) {
        boolean bRet = false;
        if(v!=null&&(v instanceof EditText)) {
            int[] listenLocation = {0,0};
            v.getLocationInWindow(listenLocation);
            int left = listenLocation[0];
            int top = listenLocation[1];
            int bottom =top+v.getHeight();
            int right = left +v.getWidth();
            if(event.getX()>left&&event.getX()<right&&
                    event.getY()>top&&
                    event.getY()<bottom) {
                bRet = false;
            } else {
                bRet = true;
            }
        }
        return bRet;
    }

    private void hideSoftInput(IBinder token) {
        // With no window token there is nothing to hide, so the call is skipped.
        if(token !=null) {
            InputMethodManager inputMethodManager =(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the Pause call below using the same page name.
        Tools.Resume(this,"登录页_手机登录页");
    }

    @Override
    public void onPause() {
        super.onPause();
        Tools.Pause(this,"登录页_手机登录页");
    }
}
