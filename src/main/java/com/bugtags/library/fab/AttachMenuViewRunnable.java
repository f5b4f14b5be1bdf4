/*
 * Runnable that adds the owner's menu view to the owner's window manager with the stored params;
 * the menu must not already be attached.
 */
package com.bugtags.library.fab;

import android.view.WindowManager;

/** Adds the menu's window. */
class AttachMenuViewRunnable implements Runnable {

    final FloatingActionMenu owner;
    final WindowManager.LayoutParams params;

    AttachMenuViewRunnable(FloatingActionMenu owner, WindowManager.LayoutParams params) {
        this.owner = owner;
        this.params = params;
    }

    @Override
    public void run() {
        owner.windowManager.addView(owner.menu, params);
    }
}
