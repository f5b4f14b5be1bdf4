/*
 * Gives each thread its own US-locale, millisecond-precision SimpleDateFormat, since
 * SimpleDateFormat is not thread-safe.
 */
package com.bugtags.library.issue;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class ThreadLocalDateFormat extends ThreadLocal<DateFormat> {
    @Override
    protected DateFormat initialValue() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
    }
}
