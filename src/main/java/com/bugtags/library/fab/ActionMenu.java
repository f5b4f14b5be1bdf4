/*
 * Lays out its item views in one horizontal row beside a reserved slot of actionSize. It measures
 * exactly actionSize plus one itemSize per item, and its height is the larger of the two sizes.
 * The owning menu sets the direction through setExpandDir and shows or hides the items through
 * expand and collapse, which animate only alpha.
 */
package com.bugtags.library.fab;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.bugtags.library.R;

/**
 * The floating button's menu window: its items in a row that starts under the button and runs
 * away from the edge the button is docked at (0 left, 1 right). The items fade in on expand and
 * out on collapse.
 */
class ActionMenu extends ViewGroup {

    private final int actionSize;
    private final int itemSize;
    private int expandDir;

    ActionMenu(Context context) {
        super(context);
        actionSize = getResources().getDimensionPixelSize(R.dimen.btg_fab_action_size);
        itemSize = getResources().getDimensionPixelSize(R.dimen.btg_fab_menu_item_size);
    }

    int getExpectedWidth() {
        return actionSize + getChildCount() * itemSize;
    }

    int getExpectedHeight() {
        return Math.max(actionSize, itemSize);
    }

    void setExpandDir(int dockSide) {
        expandDir = dockSide;
        requestLayout();
    }

    void expand() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setAlpha(0f);
            getChildAt(i).animate().alpha(1f).setDuration(200);
        }
    }

    void collapse() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).animate().alpha(0f).setDuration(200);
        }
    }

    void clearItems() {
        removeAllViews();
    }

    void addItem(View item, ViewGroup.LayoutParams params) {
        addView(item, params);
    }

    View getItem(int index) {
        return getChildAt(index);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        // The incoming specs are ignored: actionSize 48 with three items of 40 gives 168 by 48.
        setMeasuredDimension(getExpectedWidth(), getExpectedHeight());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Items are centred vertically in the laid-out height.
        int top = (b - t - itemSize) / 2;
        for (int i = 0; i < getChildCount(); i++) {
            // Direction 0 puts item i to the right of the slot, at actionSize + i*itemSize.
            // Otherwise items count from the right edge: with width 168 and slot 48, item 0 sits
            // at 80 and item 2 at 0.
            int left = expandDir == 0 ? actionSize + i * itemSize : r - l - actionSize - (i + 1) * itemSize;
            getChildAt(i).layout(left, top, left + itemSize, top + itemSize);
        }
    }
}
