package com.bugtags.library.fragment;

import android.content.DialogInterface;

/** The discard dialog was cancelled. */
class DiscardCancelListener implements DialogInterface.OnCancelListener {

    final ReportFragment owner;

    DiscardCancelListener(ReportFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Nothing to undo: the report stays open as it was.
    }
}
