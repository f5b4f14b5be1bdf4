package com.bugtags.library.fab;

import android.content.DialogInterface;

/** The dialog's cancel button: cancelling fires the dialog's cancel listener, which shows the button again. */
class LogoutCancelClickListener implements DialogInterface.OnClickListener {

    final SessionController owner;

    LogoutCancelClickListener(SessionController owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
