/*
 * Forwards a click on the tag editor's OK button to submit on the TagEditFragment it was made for.
 */
package com.bugtags.library.fragment;

import android.view.View;

/** The tag editor's OK button. */
class FinishClickListener implements View.OnClickListener {

    final TagEditFragment owner;

    FinishClickListener(TagEditFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.submit();
    }
}
