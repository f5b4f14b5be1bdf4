/*
 * Runnable that adds the owner's button view to the owner's window manager with the stored params;
 * this fails if the view is already attached.
 */
package com.bugtags.library.fab;

import android.view.WindowManager;

/** Adds the button's window. */
class AttachActionViewRunnable implements Runnable {

    final FloatingActionMenu owner;
    final WindowManager.LayoutParams params;

    AttachActionViewRunnable(FloatingActionMenu owner, WindowManager.LayoutParams params) {
        this.owner = owner;
        this.params = params;
    }

    @Override
    public void run() {
        owner.windowManager.addView(owner.actionView, params);
    }
}
