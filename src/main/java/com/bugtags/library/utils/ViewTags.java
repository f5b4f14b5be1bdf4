package com.bugtags.library.utils;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/** Tags that mark the library's own views, whose taps are not the user's steps. */
public class ViewTags {
    private static final Set<Object> tags = new CopyOnWriteArraySet<Object>();

    public static void register(String tag) {
        tags.add(tag);
    }

    public static boolean isRegistered(Object tag) {
        return tag != null && tags.contains(tag);
    }
}
