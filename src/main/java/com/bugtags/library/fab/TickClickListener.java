/*
 * Forwards every click on its view to the owner's onTickClicked, whichever view was clicked.
 */
package com.bugtags.library.fab;

import android.view.View;

/** The report menu's send item. */
class TickClickListener implements View.OnClickListener {

    final FloatingActionMenu owner;

    TickClickListener(FloatingActionMenu owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.onTickClicked();
    }
}
