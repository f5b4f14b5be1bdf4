package com.bugtags.library.fab;

import android.view.View;

/** The account item: log in, or the account's dialog when logged in. */
class UserClickListener implements View.OnClickListener {

    final FloatingActionMenu owner;

    UserClickListener(FloatingActionMenu owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.onUserClicked();
    }
}
