package com.bugtags.library.ui.tag;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.widget.TextView;

import com.bugtags.library.issue.TagData;

/**
 * One tag on a report's screenshot: its type icon, its description and its priority icon, at the
 * point of the screenshot it was added at (its anchor).
 */
public class TagView extends TextView {

    private final Point anchor;
    private final TagData data = new TagData();

    TagView(Context context, Point anchor) {
        super(context);
        this.anchor = anchor;
        setBackgroundColor(0xCC000000);
        setTextColor(Color.WHITE);
        setCompoundDrawablePadding(4);
        setPadding(4, 4, 4, 4);
    }

    public Point getAnchorPos() {
        return anchor;
    }

    public TagData getData() {
        return data;
    }

    public void setIcon(int typeIconRes, int priorityIconRes) {
        setCompoundDrawablesWithIntrinsicBounds(typeIconRes, 0, priorityIconRes, 0);
    }
}
