/*
 * Runnable holding the owner and layout params; run adds the owner's background view through the
 * owner's window manager, which fails if it is already attached.
 */
package com.bugtags.library.fab;

import android.view.WindowManager;

/** Adds the full-screen background window behind the menu. */
class AttachBackgroundViewRunnable implements Runnable {

    final FloatingActionMenu owner;
    final WindowManager.LayoutParams params;

    AttachBackgroundViewRunnable(FloatingActionMenu owner, WindowManager.LayoutParams params) {
        this.owner = owner;
        this.params = params;
    }

    @Override
    public void run() {
        owner.windowManager.addView(owner.background, params);
    }
}
