/*
 * Cancels the dialog first, then stops if LocationHelper has no member info. Otherwise it opens
 * the member info's "my" URL with ACTION_VIEW, but only while the owner's activity reference still
 * holds an activity.
 */
package com.bugtags.library.fab;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.bugtags.library.biz.LocationHelper;

class MyIssueClickListener implements DialogInterface.OnClickListener {

final SessionController owner;

MyIssueClickListener(SessionController owner) {
this.owner = owner;
}

@Override
public void onClick(DialogInterface dialog, int which) {
dialog.cancel();
if(LocationHelper.getInstance().getMemberInfo()==null)return;
String url = LocationHelper.getInstance().getMemberInfo().getUrl("my");
if(owner.activityRef!=null && owner.activityRef.get()!=null){
Activity activity = owner.activityRef.get();
Intent intentUrl = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
activity.startActivity(intentUrl);
}
}
}
