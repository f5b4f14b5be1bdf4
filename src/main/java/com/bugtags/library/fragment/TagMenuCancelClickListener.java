package com.bugtags.library.fragment;

import android.content.DialogInterface;

/** The tag dialog's cancel button: the tag stays as it is. */
class TagMenuCancelClickListener implements DialogInterface.OnClickListener {

    final ReportFragment owner;

    TagMenuCancelClickListener(ReportFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
