package com.bugtags.library.fragment;

import android.view.View;

/** Leaves the tag editor without a change. */
class CancelClickListener implements View.OnClickListener {

    final TagEditFragment owner;

    CancelClickListener(TagEditFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.closeEditor();
    }
}
