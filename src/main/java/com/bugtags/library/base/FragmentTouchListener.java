package com.bugtags.library.base;

import android.view.MotionEvent;
import android.view.View;

/** A screen's root view keeps the touches it gets while enabled, so they do not reach the screen under it. */
public class FragmentTouchListener implements View.OnTouchListener {

    private final BaseFragment fragment;

    public FragmentTouchListener(BaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return fragment.isEnabled();
    }
}
