/*
 * A dialog button listener that ignores which button was pressed and asks the owner
 * SessionController to show its logout confirmation dialog.
 */
package com.bugtags.library.fab;

import android.content.DialogInterface;

class LogoutClickListener implements DialogInterface.OnClickListener {

final SessionController owner;

LogoutClickListener(SessionController owner) {
this.owner = owner;
}

@Override
public void onClick(DialogInterface dialog, int which) {
owner.showLogoutConfirmDialog();
}
}
