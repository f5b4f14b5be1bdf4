/*
 * Volley error callback for ApiClient.login; it passes a null message so LoginFragment shows its
 * generic login-failed toast.
 */
package com.bugtags.library.fragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class LoginErrorListener implements Response.ErrorListener {

    final LoginFragment owner;

    LoginErrorListener(LoginFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        owner.showLoginError(null);
    }
}
