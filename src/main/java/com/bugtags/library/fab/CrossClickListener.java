/*
 * Click listener that forwards every click, whatever the view, to the owner's onCrossClicked.
 */
package com.bugtags.library.fab;

import android.view.View;

/** The report menu's discard item. */
class CrossClickListener implements View.OnClickListener {

    final FloatingActionMenu owner;

    CrossClickListener(FloatingActionMenu owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.onCrossClicked();
    }
}
