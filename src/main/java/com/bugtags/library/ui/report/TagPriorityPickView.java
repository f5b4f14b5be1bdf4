/*
 * Builds one clickable icon for each entry of the priority icon array and marks the picked one
 * with a grey background. The index of a tapped icon is its priority: it is highlighted first and
 * then reported to the listener.
 */
package com.bugtags.library.ui.report;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bugtags.library.R;

/** The priority picker: one icon a priority (0 to 3), the picked one highlighted. */
public class TagPriorityPickView extends LinearLayout implements View.OnClickListener {

    public interface PriorityListener {
        void onPriorityChanged(TagPriorityPickView tag, int value);
    }

    private PriorityListener priorityListener;

    public TagPriorityPickView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray icons = getResources().obtainTypedArray(R.array.btg_tag_priority_res);
        // Child order follows the array order, which onClick relies on: the icon at index i stands
        // for priority i.
        for (int i = 0; i < icons.length(); i++) {
            ImageView icon = new ImageView(context);
            icon.setImageResource(icons.getResourceId(i, 0));
            icon.setPadding(8, 8, 8, 8);
            icon.setOnClickListener(this);
            addView(icon);
        }
        icons.recycle();
        // Starts at 1, the same default as TagPriorityView.
        setPriority(1);
    }

    public void setPriorityListener(PriorityListener listener) {
        priorityListener = listener;
    }

    public void setPriority(int priority) {
        for (int i = 0; i < getChildCount(); i++) {
            // A value outside the child range clears every highlight.
            getChildAt(i).setBackgroundResource(i == priority ? R.color.btg_global_gray : 0);
        }
    }

    @Override
    public void onClick(View icon) {
        int priority = indexOfChild(icon);
        setPriority(priority);
        // Needs a listener set before the first tap. It runs after the highlight has moved.
        priorityListener.onPriorityChanged(this, priority);
    }
}
