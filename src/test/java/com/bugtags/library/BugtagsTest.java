/*
 * Checks that the library, started with the app, aims its API at the test server's /api path and
 * loads the init data from it. It also checks that the data holds the anonymous flag, a member
 * named tester and a cached copy.
 */
package com.bugtags.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bugtags.library.biz.LocationHelper;
import com.bugtags.library.biz.SdkConfig;
import com.bugtags.library.rest.InitDataApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BugtagsTest extends ReportServerTestBase {
    @Test
    public void appStartLoadsInitDataFromTheServer() throws Exception {
        assertEquals(server.url() + "/api", SdkConfig.getApiUrl());
        // The init data loads in the background, so the looper runs until the anonymous flag is
        // set.
        waitFor(SdkConfig::isAnonymous);
        assertEquals("tester", LocationHelper.getInstance().getMembers().get(0).getString("nickname"));
        assertTrue(InitDataApi.getCached() != null);
    }
}
