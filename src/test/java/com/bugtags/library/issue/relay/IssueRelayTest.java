/*
 * Drives issue reports end to end against a local report server. report() gets an Issue through
 * the relay's register callback, can attach a screenshot draft with one tag, and dispatches it.
 * Each test then polls the issue's upload status with waitFor. It checks what the server received
 * (server.issues(), parsed as JsonData) and which files remain in the storage directory. The cases
 * are a send with image, location in the device env, an unreachable host that leaves the issue on
 * disk until a restart with a working host, and a missing image file.
 */
package com.bugtags.library.issue.relay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.bugtags.library.ReportServerTestBase;
import com.bugtags.library.issue.Issue;
import com.bugtags.library.issue.IssueDraft;
import com.bugtags.library.issue.TagData;
import com.bugtags.library.utils.FileUtils;
import com.bugtags.library.utils.JsonData;
import com.bugtags.library.utils.StorageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;

import reportserver.ReportServer;

@RunWith(RobolectricTestRunner.class)
public class IssueRelayTest extends ReportServerTestBase {
    /** As the report screen does: an issue from the relay, the screenshot with its tags, then dispatch. */
    private Issue report(String imagePath) throws Exception {
        // A one-slot array lets the lambda hand the built issue out, since a lambda may only
        // capture effectively final locals.
        Issue[] built = new Issue[1];
        // The callback gets the new Issue as its first argument, and waitFor below polls until it
        // has run, so the rest of report never sees a null issue.
        IssueRelay.getInstance().register(1, (sender, args) -> built[0] = (Issue) args[0]);
        waitFor(() -> built[0] != null);
        // A null path sends the issue without any draft, as the location and unreachable-server
        // tests do.
        if (imagePath != null) {
            IssueDraft draft = new IssueDraft();
            draft.setFilePath(imagePath);
            // The singleton is copied into a mutable ArrayList holding one tag at (10, 20), whose
            // description the send test later finds under image.tags[0].des.
            draft.setTags(new ArrayList<>(Collections.singletonList(new TagData().setDescription("button overlaps").setX(10).setY(20))));
            built[0].attachDraft(draft);
        }
        // Dispatch starts the store-then-upload path, and callers learn its outcome only by
        // polling getUploadStatus.
        IssueRelay.getInstance().dispatch(built[0]);
        return built[0];
    }

    private static String[] stored() {
        // The number of names listed here is what the tests read as the count of issue files still
        // kept in storage.
        return StorageUtils.getStorageDir().list();
    }

    @Test
    public void reportIsStoredThenSentWithItsImageAndRemoved() throws Exception {
        // A three-byte file in the cache dir serves as the screenshot, and its length is checked
        // again once the server serves the uploaded image back.
        File screenshot = new File(StorageUtils.getCacheDir(), "shot.jpg");
        try (FileOutputStream out = new FileOutputStream(screenshot)) {
            out.write(new byte[]{1, 2, 3});
        }

        Issue issue = report(screenshot.getPath());
        // The test waits for status 3 before reading the server, then checks the send and the
        // cleanup below.
        waitFor(() -> issue.getUploadStatus() == 3);

        // Takes the most recently received issue body from the server.
        JsonData sent = JsonData.parse(server.issues().get(server.issues().size() - 1));
        assertEquals(app().getPackageName(), sent.getJson("env").getJson("app").getString("id"));
        assertEquals("button overlaps", sent.getJson("image").getJson("tags").get(0).getString("des"));
        String imageUrl = sent.getJson("image").getString("url");
        // The image URL must point at the report server, and fetching it must return the 3 bytes
        // written above, which shows the upload carried the file content.
        assertTrue(imageUrl.startsWith(server.url()));
        assertEquals(3, new java.net.URL(imageUrl).openStream().readAllBytes().length);
        // After the send, both the stored issue and the source screenshot must be gone.
        assertEquals(0, stored().length);
        assertFalse(screenshot.exists());
    }

    @Test
    public void reportCarriesTheDevicesLocation() throws Exception {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(31.23);
        here.setLongitude(121.47);
        // Feeds a GPS fix to Robolectric's LocationManager shadow, and idling the main looper runs
        // any posted listener callbacks before the report is built.
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        shadowOf(Looper.getMainLooper()).idle();

        Issue issue = report(null);
        waitFor(() -> issue.getUploadStatus() == 3);
        JsonData device = JsonData.parse(server.issues().get(server.issues().size() - 1)).getJson("env").getJson("device");
        // The 1e-9 tolerance requires the coordinates to arrive unrounded.
        assertEquals(31.23, device.getDouble("latitude"), 1e-9);
        assertEquals(121.47, device.getDouble("longitude"), 1e-9);
    }

    @Test
    public void unreachableServerKeepsTheIssueForTheNextStart() throws Exception {
        // Counts what the server already holds, so that the later wait looks for exactly one more.
        int received = server.issues().size();
        // Starting and then stopping a server yields a URL that no longer answers.
        ReportServer down = new ReportServer(0, Collections.emptyMap());
        down.start();
        down.stop();
        // restartBugtags follows each host change, so the SDK is set up again with the new value.
        System.setProperty("bugtags.host", down.url());
        restartBugtags();

        Issue issue = report(null);
        // The test waits for status 2 and then expects exactly one stored file, the issue kept for
        // later.
        waitFor(() -> issue.getUploadStatus() == 2);
        assertEquals(1, stored().length);

        System.setProperty("bugtags.host", server.url());
        restartBugtags();
        // After the restart with the live server, the kept issue is sent without a new report and
        // then removed from storage.
        waitFor(() -> server.issues().size() == received + 1);
        waitFor(() -> stored().length == 0);
    }

    @Test
    public void missingImageFileDropsTheImage() throws Exception {
        // The path names a file that was never written.
        Issue issue = report(new File(StorageUtils.getCacheDir(), "gone.jpg").getPath());
        waitFor(() -> issue.getUploadStatus() == 2);

        // The image is dropped from the issue object and from the stored JSON, while the issue
        // itself is kept with status 2 under x-client-issue-upload-status.
        assertNull(issue.getImage());
        JsonData kept = JsonData.parse(FileUtils.readFile(new File(StorageUtils.getStorageDir(), stored()[0]).getPath()));
        assertFalse(kept.has("image"));
        assertEquals(2, kept.getInt("x-client-issue-upload-status"));
    }
}
