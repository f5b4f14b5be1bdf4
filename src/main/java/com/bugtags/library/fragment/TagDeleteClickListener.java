/*
 * Handles the tag dialog's delete button by cancelling the dialog and then removing the owner's
 * selectedTag from its tagCloudView.
 */
package com.bugtags.library.fragment;

import android.content.DialogInterface;

/** Takes the chosen tag off the screenshot. */
class TagDeleteClickListener implements DialogInterface.OnClickListener {

    final ReportFragment owner;

    TagDeleteClickListener(ReportFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        owner.tagCloudView.removeTag(owner.selectedTag);
    }
}
