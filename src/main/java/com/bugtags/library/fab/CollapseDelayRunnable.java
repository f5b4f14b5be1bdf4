package com.bugtags.library.fab;

import android.view.View;

/** Takes the menu away once its items have faded out after a collapse. */
class CollapseDelayRunnable implements Runnable {

    final FloatingActionMenu owner;

    CollapseDelayRunnable(FloatingActionMenu owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.menu.setVisibility(View.GONE);
    }
}
