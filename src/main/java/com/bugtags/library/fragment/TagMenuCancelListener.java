package com.bugtags.library.fragment;

import android.content.DialogInterface;

/** The tag dialog was closed. */
class TagMenuCancelListener implements DialogInterface.OnCancelListener {

    final ReportFragment owner;

    TagMenuCancelListener(ReportFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The chosen tag is kept: editing it (TagEditClickListener) cancels the dialog first and reads it after.
    }
}
