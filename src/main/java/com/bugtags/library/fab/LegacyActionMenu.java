package com.bugtags.library.fab;

import android.content.Context;

/** The menu on systems before property animations (API 11 and lower): items show and hide at once. */
class LegacyActionMenu extends ActionMenu {

    LegacyActionMenu(Context context) {
        super(context);
    }

    @Override
    void expand() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(VISIBLE);
        }
    }

    @Override
    void collapse() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(INVISIBLE);
        }
    }
}
