package com.bugtags.library.fab;

import android.view.View;

/** The report item: takes a screenshot for a new report (or asks to log in first). */
class ReportClickListener implements View.OnClickListener {

    final FloatingActionMenu owner;

    ReportClickListener(FloatingActionMenu owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.onReportClicked();
    }
}
