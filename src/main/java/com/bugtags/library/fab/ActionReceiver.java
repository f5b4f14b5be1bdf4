/*
 * Routes broadcasts whose action matches one of the three SdkConfig actions to the matching
 * SessionController method; a null intent or any other action does nothing.
 */
package com.bugtags.library.fab;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bugtags.library.biz.SdkConfig;
import com.bugtags.library.utils.DebugLogger;

class ActionReceiver extends BroadcastReceiver {

    /**
     * The controller whose report and dialog methods each recognised action triggers.
     */
    final SessionController owner;

    ActionReceiver(SessionController owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        DebugLogger.debug(this, "receive");
        if (intent != null) {
            String action = intent.getAction();
            if (SdkConfig.getReportAction().equals(action)) {
                owner.openIssueReport();
            } else if (SdkConfig.getPortalAction().equals(action)) {
                owner.showLoginOrLogoutDialog();
            } else if (SdkConfig.getRestartLogAction().equals(action)) {
                owner.showRestartLogDialog();
            }
        }
    }
}
