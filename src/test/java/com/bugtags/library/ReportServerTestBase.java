package com.bugtags.library;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.function.BooleanSupplier;

import reportserver.ReportServer;

/**
 * Starts the report server stand-in on a free port and points the library at it. The tests start
 * the library themselves, as the app's Application does, on a plain Application.
 */
@Config(application = Application.class)
public abstract class ReportServerTestBase {
    protected ReportServer server;

    @Before
    public void startServer() throws Exception {
        server = new ReportServer(0, Collections.singletonMap("tester", "secret"));
        server.start();
        System.setProperty("bugtags.host", server.url());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static void startBugtags() {
        Bugtags.start("test-app-key", app(), Bugtags.BTGInvocationEventBubble, new BugtagsOptions());
    }

    /** Runs the main looper until the condition holds (the library's network and worker threads post to it). */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
