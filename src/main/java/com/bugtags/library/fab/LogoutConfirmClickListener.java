/*
 * Handles the logout confirm dialog's positive button by clearing the stored token, calling the
 * logout API, refetching init data and then notifying BugtagsService.
 */
package com.bugtags.library.fab;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.bugtags.library.BugtagsService;
import com.bugtags.library.biz.SdkConfig;
import com.bugtags.library.biz.SdkInitializer;
import com.bugtags.library.rest.ApiClient;

class LogoutConfirmClickListener implements DialogInterface.OnClickListener {

    final SessionController owner;

    LogoutConfirmClickListener(SessionController owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Cancelling instead of dismissing also fires LogoutCancelListener, so start_type 5 goes
        // out before start_type 100 below.
        dialog.cancel();
        SdkConfig.setAccessToken("");
        ApiClient.logout();
        SdkInitializer.getInstance().fetchInitData();
        if (owner.activityRef != null && owner.activityRef.get() != null) {
            Activity activity = owner.activityRef.get();
            Intent intent = new Intent(activity, BugtagsService.class);
            // This is the start_type LoginFragment sends with the avatar URL after a login, here
            // sent with an empty url.
            intent.putExtra("start_type", 100);
            intent.putExtra("url", "");
            activity.startService(intent);
        }
    }
}
