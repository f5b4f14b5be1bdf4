package com.bugtags.library.ui.report;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.bugtags.library.R;

/** The tag's priority, 0 to 3, shown by its icon; its slave view, the priority picker, sets it. */
public class TagPriorityView extends BaseTagView {

    private int priority;

    public TagPriorityView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPriority(1);
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
        TypedArray icons = getResources().obtainTypedArray(R.array.btg_tag_priority_res);
        leftImage.setImageResource(icons.getResourceId(priority, 0));
        icons.recycle();
    }
}
