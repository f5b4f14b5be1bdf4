/*
 * Places each tag as a child whose margins equal its anchor point, and keeps the tags in a list
 * alongside the children. Touches become calls to the manipulator: a press and release within the
 * touch slop on empty space asks to add a tag at that point, and a click on a tag passes the tag
 * on. Tags must be added and removed through addTag and removeTag to keep the list and the
 * children in step.
 */
package com.bugtags.library.ui.tag;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Lies over a report's screenshot and holds its tags, each placed at its anchor. A tap on a free
 * spot asks the manipulator to add a tag there; a tap on a tag hands that tag to it.
 */
public class TagCloudView extends FrameLayout implements View.OnClickListener {

    public interface TagManipulator {
        void addTagAt(int pX, int pY);

        void onTagClicked(TagView tagView);
    }

    /**
     * Holds the tag children in the order they were added. getTagViews hands out this live list,
     * not a copy.
     */
    private final List<TagView> tagViews = new ArrayList<TagView>();
    private TagManipulator manipulator;
    /**
     * Where the current touch went down; compared on release to tell a tap from a drag.
     */
    private float downX;
    private float downY;

    public TagCloudView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTagManipulator(TagManipulator manipulator) {
        this.manipulator = manipulator;
    }

    public List<TagView> getTagViews() {
        return tagViews;
    }

    public TagView addTag(int pX, int pY, String description, int typeIconRes, int priorityIconRes) {
        TagView tagView = new TagView(getContext(), new Point(pX, pY));
        tagView.setIcon(typeIconRes, priorityIconRes);
        tagView.setText(description);
        tagView.setOnClickListener(this);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Margins from the top-left corner put the tag's top-left corner at the anchor.
        params.leftMargin = pX;
        params.topMargin = pY;
        addView(tagView, params);
        tagViews.add(tagView);
        return tagView;
    }

    public void removeTag(TagView tagView) {
        removeView(tagView);
        tagViews.remove(tagView);
    }

    @Override
    public void onClick(View tagView) {
        // The cast holds because this listener is set only on tag views, in addTag. Unlike
        // onTouchEvent, there is no null check, so the manipulator must be set before tags can be
        // clicked.
        manipulator.onTagClicked((TagView) tagView);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP && manipulator != null) {
            int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
            // Each axis may move at most the slop. With a slop of 16, a release 10 px right and 20
            // px down counts as a drag and adds nothing.
            if (Math.abs(event.getX() - downX) <= slop && Math.abs(event.getY() - downY) <= slop) {
                manipulator.addTagAt((int) event.getX(), (int) event.getY());
            }
        }
        // Consuming every event, ACTION_DOWN included, is what makes Android deliver the later
        // ACTION_UP to this view.
        return true;
    }
}
