/*
 * Forwards the log-in button's click to submitLogin on the LoginFragment it was made for.
 */
package com.bugtags.library.fragment;

import android.view.View;

/** The log-in button. */
class LoginFinishClickListener implements View.OnClickListener {

    final LoginFragment owner;

    LoginFinishClickListener(LoginFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.submitLogin();
    }
}
