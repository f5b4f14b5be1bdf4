/*
 * Login form. submitLogin checks the fields, shows a progress dialog and calls ApiClient.login,
 * whose LoginResponseListener and LoginErrorListener call back into handleLoginResponse or
 * showLoginError. The captcha row stays hidden until the response listener sets captchaUrl, shows
 * the row and calls refreshCaptcha. From then on submitLogin requires captcha text and sends the
 * nonce of the last image loaded. A successful login stores the token and closes the host
 * activity.
 */
package com.bugtags.library.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bugtags.library.BugtagsService;
import com.bugtags.library.R;
import com.bugtags.library.biz.LocationHelper;
import com.bugtags.library.biz.SdkConfig;
import com.bugtags.library.biz.SdkInitializer;
import com.bugtags.library.network.ImageLoader;
import com.bugtags.library.rest.ApiClient;
import com.bugtags.library.utils.DebugLogger;
import com.bugtags.library.utils.JsonData;

import java.util.UUID;

public class LoginFragment extends BaseFragment {

    private EditText usernameField;
    private EditText passwordField;
    /**
     * Package-private so LoginResponseListener can show or hide it; its visibility decides whether
     * submitLogin demands a captcha.
     */
    RelativeLayout captchaLayout;
    private EditText captchaField;
    private ImageView captchaImage;
    /**
     * Kept so whichever callback arrives can dismiss it; it is null when no login is in flight.
     */
    private AlertDialog loginProgressDialog;
    /**
     * Set by LoginResponseListener; refreshCaptcha does nothing while it is null.
     */
    String captchaUrl;
    /**
     * Null until the first refreshCaptcha, so a login sent before any captcha carries a null
     * nonce.
     */
    private String captchaNonce;

    /**
     * Takes the data object of a ret-0 reply: closes the progress dialog, stores member info and
     * the access token, refetches init data, gives a non-empty avatar URL to BugtagsService with
     * start_type 100, then finishes the activity.
     */
    void handleLoginResponse(JsonData data) {
        if (loginProgressDialog != null) {
            loginProgressDialog.dismiss();
            loginProgressDialog = null;
        }
        host.showToast(R.string.btg_login_succeed);
        JsonData user = data.getJsonObject("user");
        String token = data.getString("access_token");
        LocationHelper.getInstance().setMemberInfo(user);
        SdkConfig.setAccessToken(token);
        SdkInitializer.getInstance().fetchInitData();
        if (user != null && user.getString("avatar").length() > 0) {
            Intent intent = new Intent(getHostActivity(), BugtagsService.class);
            intent.putExtra("start_type", 100);
            intent.putExtra("url", user.getString("avatar"));
            getHostActivity().startService(intent);
        }
        getHostActivity().finish();
    }

    /**
     * A null message falls back to the generic failure string.
     */
    void showLoginError(String message) {
        if (loginProgressDialog != null) {
            loginProgressDialog.dismiss();
            loginProgressDialog = null;
        }
        if (message != null) {
            host.showToast(message);
        } else {
            host.showToast(R.string.btg_login_failed);
        }
    }

    final void refreshCaptcha() {
        if (captchaUrl != null) {
            // A fresh UUID for each load gives every captcha URL its own _t value, as in
            // url?w=160&h=72&_t=<uuid>, and that same value is the nonce submitLogin later sends.
            captchaNonce = UUID.randomUUID().toString();
            String url = String.format("%s?w=160&h=72&_t=%s", captchaUrl, captchaNonce);
            DebugLogger.debug(this, "url:" + url);
            ImageLoader.load(captchaImage, url);
        }
    }

    final void submitLogin() {
        // Both fields are trimmed, so input made only of spaces counts as empty.
        String username = usernameField.getText().toString().trim();
        String password = passwordField.getText().toString().trim();
        if (TextUtils.isEmpty(username)) {
            host.showToast(R.string.btg_login_username_empty);
            return;
        }
        if (TextUtils.isEmpty(password)) {
            host.showToast(R.string.btg_login_password_empty);
            return;
        }
        String captcha = null;
        // Captcha text is read and required only after the response listener has made the row
        // visible; otherwise null is sent.
        if (captchaLayout.getVisibility() == View.VISIBLE) {
            captcha = captchaField.getText().toString();
            if (TextUtils.isEmpty(captcha)) {
                host.showToast(R.string.btg_login_captcha_needed);
                return;
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getHostActivity(), R.style.BtgAlertDialog));
        builder.setMessage(R.string.btg_login_progress);
        // Stored before the request so the callbacks can dismiss it; an outside tap can close it
        // while nothing stops the request.
        loginProgressDialog = builder.show();
        loginProgressDialog.setCanceledOnTouchOutside(true);
        ApiClient.login(username, password, captcha, captchaNonce, new LoginResponseListener(this), new LoginErrorListener(this));
    }

    final void closeLogin() {
        getHostActivity().finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.btg_fragment_login;
    }

    @Override
    protected void initViews(ViewGroup contentViewContainer, Bundle savedInstanceState) {
        contentViewContainer.findViewById(R.id.finishButton).setOnClickListener(new LoginFinishClickListener(this));
        contentViewContainer.findViewById(R.id.cancelButton).setOnClickListener(new LoginCancelClickListener(this));
        usernameField = (EditText) contentViewContainer.findViewById(R.id.usernameText);
        passwordField = (EditText) contentViewContainer.findViewById(R.id.passwordText);
        captchaLayout = (RelativeLayout) contentViewContainer.findViewById(R.id.captchaView);
        captchaField = (EditText) contentViewContainer.findViewById(R.id.captchaText);
        captchaImage = (ImageView) contentViewContainer.findViewById(R.id.captchaImage);
        captchaImage.setOnClickListener(new CaptchaClickListener(this));
    }

    @Override
    public void onPause() {
        // registerEvents and unregisterEvents bracket the time the fragment is resumed.
        unregisterEvents();
        super.onPause();
    }

    @Override
    public void onResume() {
        registerEvents();
        super.onResume();
    }

}
