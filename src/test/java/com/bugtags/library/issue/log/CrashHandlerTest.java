/*
 * Checks that an uncaught exception is stored on disk with a screenshot instead of being sent at
 * once. The next start of the library sends it as a type 3 issue carrying the exception's message,
 * uploads the screenshot to the test server and empties the storage directory. A second test shows
 * that no screenshot path exists before any screen is created.
 */
package com.bugtags.library.issue.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.bugtags.library.ReportServerTestBase;
import com.bugtags.library.fab.SessionController;
import com.bugtags.library.utils.JsonData;
import com.bugtags.library.utils.StorageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest extends ReportServerTestBase {
    @Test
    public void crashIsStoredWithItsScreenshotAndSentOnTheNextStart() throws Exception {
        // A created screen gives the crash handler something to shoot.
        Robolectric.buildActivity(Activity.class).setup();

        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        // The crash is stored as one file, and nothing has been sent yet.
        assertEquals(1, StorageUtils.getStorageDir().list().length);
        assertTrue(server.issues().isEmpty());

        // Only the next start sends what was stored.
        restartBugtags();
        waitFor(() -> server.issues().size() == 1);
        JsonData sent = JsonData.parse(server.issues().get(0));
        assertEquals(3, sent.getInt("type"));
        // The crash's reason is the exception's message.
        assertEquals("boom", sent.getJson("log").getJson("crash_log").getString("reason"));
        assertTrue(sent.getJson("image").getString("url").startsWith(server.url()));
        waitFor(() -> StorageUtils.getStorageDir().list().length == 0);
    }

    @Test
    public void noScreenshotBeforeAnyScreenIsCreated() {
        // A fresh SessionController, with no screen created, has no screenshot path.
        assertNull(new SessionController().getScreenshotPath());
    }
}
