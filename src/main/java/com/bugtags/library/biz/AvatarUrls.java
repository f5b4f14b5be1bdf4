package com.bugtags.library.biz;

/** A member's avatar URL asking for the size it is shown at, in pixels. */
public class AvatarUrls {
    public static String buildUrl(String avatarUrl, int sizePx) {
        return String.format("%s?w=%d&h=%d", avatarUrl, sizePx, sizePx);
    }

    public static String getAvatarUrl(String avatar, int sizePx) {
        return buildUrl(avatar, sizePx);
    }
}
