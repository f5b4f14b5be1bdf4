package com.bugtags.library.fab;

import android.content.DialogInterface;

import com.bugtags.library.issue.log.UserStepRecorder;

/** Restarts the step log: the recorded user steps are dropped. */
class RestartConfirmClickListener implements DialogInterface.OnClickListener {

    final SessionController owner;

    RestartConfirmClickListener(SessionController owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        UserStepRecorder.reset();
    }
}
