package com.bugtags.library.fab;

/** Turns the menu into the report's menu (send, discard) once the report screen is on its way. */
class PublishDelayRunnable implements Runnable {

    final FloatingActionMenu owner;

    PublishDelayRunnable(FloatingActionMenu owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.setupPublishMenu();
    }
}
