package com.bugtags.library.fragment;

import android.view.View;

/** A tap on the member list beside the members closes it, as a tap on the assignee does. */
class AssigneeClickListener implements View.OnClickListener {

    final TagEditFragment owner;

    AssigneeClickListener(TagEditFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.onTagSelected(owner.assigneeView);
    }
}
