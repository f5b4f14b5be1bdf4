/*
 * Runnable that applies the stored params to the owner's attached button view through
 * updateViewLayout; the params fields are read when run executes.
 */
package com.bugtags.library.fab;

import android.view.WindowManager;

/** Moves the button's window while it is dragged. */
class MoveActionViewRunnable implements Runnable {

    final FloatingActionMenu owner;
    final WindowManager.LayoutParams params;

    MoveActionViewRunnable(FloatingActionMenu owner, WindowManager.LayoutParams params) {
        this.owner = owner;
        this.params = params;
    }

    @Override
    public void run() {
        owner.windowManager.updateViewLayout(owner.actionView, params);
    }
}
