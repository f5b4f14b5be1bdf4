/*
 * Checks that a successful login is cached and its access token survives an SDK restart. It then
 * checks that clearing the token and calling logout removes both, so the next restart finds an
 * empty token.
 */
package com.bugtags.library.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.bugtags.library.ReportServerTestBase;
import com.bugtags.library.biz.SdkConfig;
import com.bugtags.library.utils.JsonData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest extends ReportServerTestBase {
    @Test
    public void logInIsKeptForTheNextStartUntilLogOut() throws Exception {
        JsonData[] answer = new JsonData[1];
        // The error callback fails the test, and the one-slot array carries the response out of
        // the lambda.
        ApiClient.login("tester", "secret", null, null, response -> answer[0] = response, error -> fail(error.toString()));
        waitFor(() -> answer[0] != null);
        assertEquals(0, answer[0].getInt("ret"));
        String token = answer[0].getJson("data").getString("access_token");
        assertEquals("tester", ApiClient.getCachedLogin().getJson("data").getJson("user").getString("id"));

        restartBugtags();
        assertEquals(token, SdkConfig.getAccessToken());

        // as the log-out dialog does
        SdkConfig.setAccessToken("");
        // logout clears the cached login, and the token was cleared separately just above.
        ApiClient.logout();
        assertNull(ApiClient.getCachedLogin());
        restartBugtags();
        assertEquals("", SdkConfig.getAccessToken());
    }
}
