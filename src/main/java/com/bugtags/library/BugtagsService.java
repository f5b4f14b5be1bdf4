package com.bugtags.library;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.bugtags.library.fab.FloatingActionMenu;
import com.bugtags.library.fab.SessionController;

/**
 * Runs the floating button. It is created by the first start (Bugtags.start), which also makes the
 * session hear the button's broadcasts; later starts carry a start_type: 1 an activity appeared,
 * 2 one went away (with the last one the button goes), 3 the report is done, 4 a dialog is up,
 * 5 it is gone, 6 and 7 an upload starts and ends, 9 how the button is invoked, 100 the avatar.
 */
public class BugtagsService extends Service {
    private FloatingActionMenu menu;
    private int activities;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        SessionController.getInstance().registerActionReceiver();
        menu = new FloatingActionMenu(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        switch (intent == null ? 0 : intent.getIntExtra("start_type", 0)) {
            case 1:
                activities++;
                menu.showUnlessHidden();
                break;
            case 2:
                if (--activities == 0) {
                    menu.hideUnlessHidden();
                }
                break;
            case 3:
                menu.refresh();
                break;
            case 4:
                menu.hideUnlessHidden();
                break;
            case 5:
                menu.showUnlessHidden();
                break;
            case 6:
                menu.setLoading(true);
                break;
            case 7:
                menu.setLoading(false);
                break;
            case 9:
                if (intent.getIntExtra("invocation_event_type", Bugtags.BTGInvocationEventNone) == Bugtags.BTGInvocationEventBubble) {
                    menu.show();
                } else {
                    menu.hide();
                }
                break;
            case 100:
                menu.setAvatarUrl(intent.getStringExtra("url"));
                break;
        }
        return START_STICKY;
    }
}
