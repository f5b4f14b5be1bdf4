package com.bugtags.library;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.lorrodex.whysoul.config.WSConfig;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.function.BooleanSupplier;

import reportserver.ReportServer;

/**
 * Starts the report server stand-in on a free port and points the library at it before the app
 * (WSApp, which starts the library) is created for each test.
 */
public abstract class ReportServerTestBase {
    protected static ReportServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new ReportServer(0, Collections.singletonMap("tester", "secret"));
        server.start();
        System.setProperty("bugtags.host", server.url());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The app's next start, as WSApp starts the library. */
    protected static void restartBugtags() {
        Bugtags.start(WSConfig.BUGTAGS_APP_KEY, app(), Bugtags.BTGInvocationEventBubble);
    }

    /** Runs the main looper until the condition holds (the library's network and worker threads post to it). */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
