package com.bugtags.library.base;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

/** A screen's link to its host: closing it, handing its result on, hiding the keyboard. */
public class FragmentHelper {

    private final BaseFragment fragment;

    public FragmentHelper(BaseFragment fragment) {
        this.fragment = fragment;
    }

    /** Closes the screen, which is the top one. */
    public void pop() {
        fragment.getHostActivity().finishFragment();
    }

    public void submit(Request request) {
        BaseFragment target = request.target != null ? request.target : (BaseFragment) fragment.getTargetFragment();
        target.onFragmentResult(new ActivityResult(request.sender, request.code, request.requestCode, request.extras));
        if (!request.stay) {
            pop();
        }
    }

    /** Hides the soft keyboard, so that the pickers under it show. */
    public void collapse() {
        InputMethodManager imm = (InputMethodManager) fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(fragment.getView().getWindowToken(), 0);
    }
}
