/*
 * Turns the floating button's broadcasts into report actions on the owning ReportFragment: the
 * confirm action calls submitReport, and the cancel action calls onCloseClicked.
 */
package com.bugtags.library.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bugtags.library.biz.SdkConfig;

/** The floating button's report menu: send (confirm) or discard (cancel) the report. */
class ReportActionReceiver extends BroadcastReceiver {

    final ReportFragment owner;

    ReportActionReceiver(ReportFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Each action string from SdkConfig is compared in turn, and an action that matches
        // neither of the two is ignored.
        if (SdkConfig.getConfirmAction().equals(action)) {
            owner.submitReport();
        } else if (SdkConfig.getCancelAction().equals(action)) {
            owner.onCloseClicked();
        }
    }
}
