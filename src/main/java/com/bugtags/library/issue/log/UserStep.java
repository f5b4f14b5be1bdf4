/*
 * Holds one recorded user step and renders it as a single text line. The first three setters
 * return this so they can be chained, while the view setters return nothing.
 */
package com.bugtags.library.issue.log;

import com.bugtags.library.issue.ThreadLocalDateFormat;

import java.text.DateFormat;
import java.util.Date;

/** One line of the user-step log, e.g. "2016-01-02 10:00:00.000 tap com.x.Main click button1 (android.widget.Button)". */
public class UserStep {
    /**
     * The formatter is per thread, so appendTo can run on several threads at once.
     */
    private static final ThreadLocal<DateFormat> dateFormat = new ThreadLocalDateFormat();
    private String event;
    private String page;
    private long time;
    private String action;
    private String viewId;
    private String viewClass;

    public UserStep setEvent(String event) {
        this.event = event;
        return this;
    }

    public UserStep setPage(String page) {
        this.page = page;
        return this;
    }

    public UserStep setTime(long time) {
        this.time = time;
        return this;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setViewId(String viewId) {
        this.viewId = viewId;
    }

    public void setViewClass(String viewClass) {
        this.viewClass = viewClass;
    }

    public void appendTo(StringBuilder text) {
        // Time, event and page are always written, so a null event or page shows up as "null" in
        // the line.
        text.append(dateFormat.get().format(new Date(time))).append(' ').append(event).append(' ').append(page);
        if (action != null) {
            text.append(' ').append(action);
        }
        // Only viewClass gates the view part, so a step with a class but no id writes "null
        // (android.widget.Button)".
        if (viewClass != null) {
            text.append(' ').append(viewId).append(" (").append(viewClass).append(')');
        }
    }
}
