/*
 * Runnable that reapplies the stored params to the owner's menu view through updateViewLayout,
 * reading their fields when it runs; the menu must be attached.
 */
package com.bugtags.library.fab;

import android.view.WindowManager;

/** Moves the menu's window beside the button. */
class UpdateMenuLayoutRunnable implements Runnable {

    final FloatingActionMenu owner;
    final WindowManager.LayoutParams params;

    UpdateMenuLayoutRunnable(FloatingActionMenu owner, WindowManager.LayoutParams params) {
        this.owner = owner;
        this.params = params;
    }

    @Override
    public void run() {
        owner.windowManager.updateViewLayout(owner.menu, params);
    }
}
