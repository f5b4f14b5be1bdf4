package com.bugtags.library.fab;

import android.view.View;

/** A long press on the report item offers to restart the step log. */
class ReportLongClickListener implements View.OnLongClickListener {

    final FloatingActionMenu owner;

    ReportLongClickListener(FloatingActionMenu owner) {
        this.owner = owner;
    }

    @Override
    public boolean onLongClick(View v) {
        owner.onReportLongClicked();
        return true;
    }
}
