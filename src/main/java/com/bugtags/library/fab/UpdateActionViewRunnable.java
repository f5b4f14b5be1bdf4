package com.bugtags.library.fab;

import android.view.WindowManager;

/** Moves the button's window while it snaps to an edge. */
class UpdateActionViewRunnable implements Runnable {

    final FloatingActionMenu owner;
    final WindowManager.LayoutParams params;

    UpdateActionViewRunnable(FloatingActionMenu owner, WindowManager.LayoutParams params) {
        this.owner = owner;
        this.params = params;
    }

    @Override
    public void run() {
        owner.windowManager.updateViewLayout(owner.actionView, params);
    }
}
