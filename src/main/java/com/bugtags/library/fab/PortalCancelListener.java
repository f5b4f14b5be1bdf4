/*
 * When the dialog is cancelled and the owner's activity reference still holds an activity, starts
 * BugtagsService from that activity with the "start_type" extra set to 5.
 */
package com.bugtags.library.fab;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.bugtags.library.BugtagsService;

class PortalCancelListener implements DialogInterface.OnCancelListener {

final SessionController owner;

PortalCancelListener(SessionController owner) {
this.owner = owner;
}

@Override
public void onCancel(DialogInterface dialog) {
if(owner.activityRef!=null && owner.activityRef.get()!=null){
Activity activity = owner.activityRef.get();

Intent serviceStart = new Intent(activity,BugtagsService.class);
serviceStart.putExtra("start_type",5);
activity.startService(serviceStart);
}
}
}
