/*
 * Forwards a click on the log-in screen's cancel button to closeLogin on the LoginFragment that
 * created it.
 */
package com.bugtags.library.fragment;

import android.view.View;

/** Leaves the log-in screen. */
class LoginCancelClickListener implements View.OnClickListener {

    final LoginFragment owner;

    LoginCancelClickListener(LoginFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.closeLogin();
    }
}
