/*
 * Callback receiving a scroll view's new and previous scroll offsets.
 */
package com.lorrodex.whysoul.com;

public interface WSViewScrollViewListener {
    void onScrollChanged(WSViewScrollView scrollView,
        int x, int y, int oldx, int oldy);
}
