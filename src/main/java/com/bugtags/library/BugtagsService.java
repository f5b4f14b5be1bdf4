package com.bugtags.library;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.bugtags.library.fab.SessionController;

/** The floating button's service; on its first start the session starts hearing the button's broadcasts. */
public class BugtagsService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        SessionController.getInstance().registerActionReceiver();
    }
}
