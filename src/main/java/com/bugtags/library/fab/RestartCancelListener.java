/*
 * When the restart-log dialog is cancelled, by back press, an outside tap or its own cancel call,
 * sends start_type 5 to BugtagsService through SessionController's tracked activity if that
 * activity is still alive.
 */
package com.bugtags.library.fab;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.bugtags.library.BugtagsService;

class RestartCancelListener implements DialogInterface.OnCancelListener {

    final SessionController owner;

    RestartCancelListener(SessionController owner) {
        this.owner = owner;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The logout dialog's cancel listener sends this same start_type.
        if (owner.activityRef != null && owner.activityRef.get() != null) {
            Activity activity = owner.activityRef.get();
            Intent intent = new Intent(activity, BugtagsService.class);
            intent.putExtra("start_type", 5);
            activity.startService(intent);
        }
    }
}
