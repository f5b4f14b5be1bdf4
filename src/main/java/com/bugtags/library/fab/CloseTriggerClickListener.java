package com.bugtags.library.fab;

import android.view.View;

/** A tap beside the open menu closes it. */
class CloseTriggerClickListener implements View.OnClickListener {

    final FloatingActionMenu owner;

    CloseTriggerClickListener(FloatingActionMenu owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.onCancelClicked();
    }
}
