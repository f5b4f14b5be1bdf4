/*
 * Reads the login API reply. A ret of 0 with a non-empty data object goes to handleLoginResponse;
 * any other ret updates the captcha row and then shows the server message or the default error.
 */
package com.bugtags.library.fragment;

import android.view.View;

import com.bugtags.library.utils.DebugLogger;
import com.bugtags.library.utils.JsonData;
import com.android.volley.Response;

class LoginResponseListener implements Response.Listener<JsonData> {

    final LoginFragment owner;

    LoginResponseListener(LoginFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onResponse(JsonData data) {
        DebugLogger.debug(this, "response: " + data.getInt("ret"));
        int ret = data.getInt("ret");
        if (ret == 0) {
            // A ret of 0 with an empty data object calls nothing, so the progress dialog stays
            // open.
            if (data.getJsonObject("data").length() > 0) {
                JsonData dataObj = data.getJsonObject("data");
                owner.handleLoginResponse(dataObj);
            }
        } else {
            // these error codes ask for a captcha
            if (ret == 100007 || ret == 100006) {
                this.owner.captchaLayout.setVisibility(View.VISIBLE);
                this.owner.captchaUrl = data.getJsonObject("data").getString("url");
                this.owner.refreshCaptcha();
            } else {
                // Any other failure code hides the captcha row, so the next submit sends no
                // captcha.
                this.owner.captchaLayout.setVisibility(View.GONE);
            }
            if (data.getString("msg").length() > 0) {
                this.owner.showLoginError(data.getString("msg"));
            } else {
                this.owner.showLoginError(null);
            }
        }
    }

}
