package com.bugtags.library.utils;

/** A screen that handles Back: false when it has (the host then does nothing more). */
public interface BackPressHandler {
    boolean onBackPressed();
}
