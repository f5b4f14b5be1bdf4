/*
 * Handles the discard dialog's cancel button by cancelling the dialog, so any OnCancelListener set
 * on that dialog also runs.
 */
package com.bugtags.library.fragment;

import android.content.DialogInterface;

/** The discard dialog's cancel button: the report stays. */
class DiscardCancelClickListener implements DialogInterface.OnClickListener {

    final ReportFragment owner;

    DiscardCancelClickListener(ReportFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
