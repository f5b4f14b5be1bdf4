/*
 * Runs the report screen that the button's report item opens over a screenshot of the app. The
 * class uses ShadowFileImageDecoder so the screenshot file decodes into the report's image view.
 * Tags are placed by tapping the tag cloud, described, and saved with finishButton. While the
 * report is open, menu items 0 and 1 are send and discard. The tests check what the test server
 * receives, editing and deleting a tag, the one-to-three tag limit, and the confirm step before
 * the screenshot is thrown away.
 */
package com.bugtags.library.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.bugtags.library.BugtagsActivity;
import com.bugtags.library.ScreenTestBase;
import com.bugtags.library.ShadowFileImageDecoder;
import com.bugtags.library.biz.SdkConfig;
import com.bugtags.library.ui.rounded.CircleImageView;
import com.bugtags.library.ui.tag.TagCloudView;
import com.bugtags.library.ui.tag.TagView;
import com.bugtags.library.utils.JsonData;
import com.bugtags.library.utils.StorageUtils;
import com.lorrodex.whysoul.R;
import com.lorrodex.whysoul.view.start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFileImageDecoder.class)
public class ReportFragmentTest extends ScreenTestBase {
    private ActivityController<start> app;

    /** From the app: the button's report item, then the report of the screenshot with the first-use guide closed. */
    private BugtagsActivity openReport() throws Exception {
        app = startApp();
        waitFor(SdkConfig::isAnonymous); // the init data allows reports without logging in
        tapMenuItem(0);
        // Runs up to 300 ms of delayed work posted by the report item before its start is looked
        // for.
        idleFor(300);
        app.pause(); // the report comes in front
        BugtagsActivity report = launched(BugtagsActivity.class).get();
        // The report opens showing the screenshot.
        assertNotNull(((ImageView) report.findViewById(R.id.capturedImage)).getDrawable());
        // Closes the first-use guide, as the javadoc above says.
        report.findViewById(R.id.okButton).performClick();
        idle();
        return report;
    }

    private void addTag(BugtagsActivity report, int x, int y, String description) {
        // A tap on the tag cloud places a tag at that point and opens its description editor.
        tap(report.findViewById(R.id.tagCloudView), x, y);
        idle();
        ((EditText) report.findViewById(R.id.desText)).setText(description);
        report.findViewById(R.id.finishButton).performClick();
        idle();
    }

    private static List<TagView> tags(BugtagsActivity report) {
        return ((TagCloudView) report.findViewById(R.id.tagCloudView)).getTagViews();
    }

    private void answer(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    @Test
    public void reportWithTwoTagsIsSentWithItsScreenshot() throws Exception {
        BugtagsActivity report = openReport();
        addTag(report, 40, 60, "title cut off");
        addTag(report, 120, 200, "wrong colour");
        // Counted before sending, so the waits below count only this report.
        int received = server.issues().size();

        tapMenuItem(0); // the report's send
        waitFor(() -> server.issues().size() == received + 1);
        waitFor(() -> StorageUtils.getStorageDir().list().length == 0); // the upload is done, the relay free

        assertTrue(report.isFinishing());
        JsonData sent = JsonData.parse(server.issues().get(received));
        // Type 1 is a report sent from the button; the crash test expects 3.
        assertEquals(1, sent.getInt("type"));
        JsonData tags = sent.getJson("image").getJson("tags");
        assertEquals(2, tags.length());
        assertEquals("title cut off", tags.get(0).getString("des"));
        // The tag keeps the tap's point: px is 40 here, and py is 200 for the second tag.
        assertEquals(40, tags.get(0).getLong("px"));
        assertEquals("wrong colour", tags.get(1).getString("des"));
        assertEquals(200, tags.get(1).getLong("py"));
        // The screenshot was uploaded to the test server, and the issue refers to it by URL.
        assertTrue(sent.getJson("image").getString("url").startsWith(server.url()));
        idle();
        assertTrue(menu().getChildAt(1) instanceof CircleImageView); // the normal menu is back

        app.resume(); // Back: the app's screen is in front again, and the next report shoots it
        // An array, so the anonymous view below can set the flag.
        boolean[] shot = new boolean[1];
        app.get().addContentView(new View(app.get()) {
            @Override
            protected void onDraw(Canvas canvas) {
                shot[0] = true;
            }
        }, new ViewGroup.LayoutParams(10, 10));
        // Lets the added view draw once, then clears the flag, so only a draw caused by the next
        // report counts.
        idleFor(50);
        shot[0] = false;
        tapMenuItem(0);
        // The new report drew the resumed app's views to take its screenshot.
        assertTrue(shot[0]);
    }

    @Test
    public void tagIsEditedAndDeleted() throws Exception {
        BugtagsActivity report = openReport();
        addTag(report, 40, 60, "title cut off");
        TagView tag = tags(report).get(0);

        // A tap on a tag opens a dialog: positive edits the tag, neutral deletes it.
        tag.performClick();
        idle();
        answer(DialogInterface.BUTTON_POSITIVE); // edit
        EditText description = (EditText) report.findViewById(R.id.desText);
        // The editor opens filled with the tag's current description.
        assertEquals("title cut off", description.getText().toString());
        description.setText("title overlaps");
        report.findViewById(R.id.typeView).performClick(); // a bug becomes an improvement
        report.findViewById(R.id.priorityView).performClick();
        ((ViewGroup) report.findViewById(R.id.priorityPickView)).getChildAt(3).performClick();
        report.findViewById(R.id.assigneeView).performClick();
        ((ViewGroup) ((ViewGroup) report.findViewById(R.id.assigneeListView)).getChildAt(0)).getChildAt(0).performClick();
        report.findViewById(R.id.finishButton).performClick();
        idle();

        // Editing replaces the tag in place rather than adding a second one.
        assertEquals(1, tags(report).size());
        assertEquals("title overlaps", tag.getText().toString());
        assertEquals(2, tag.getData().getType());
        assertEquals(3, tag.getData().getPriority());
        assertEquals("tester", tag.getData().getAssignee());

        tag.performClick();
        idle();
        answer(DialogInterface.BUTTON_NEUTRAL); // delete
        assertEquals(0, tags(report).size());
    }

    @Test
    public void reportTakesOneToThreeTagsAndDiscardAsksFirst() throws Exception {
        BugtagsActivity report = openReport();
        // Sending with no tags is refused with the btg_tag_num_min toast, and the report stays
        // open.
        tapMenuItem(0);
        assertEquals(report.getString(R.string.btg_tag_num_min), ShadowToast.getTextOfLatestToast());
        assertFalse(report.isFinishing());

        addTag(report, 40, 60, "one");
        addTag(report, 40, 120, "two");
        addTag(report, 40, 180, "three");
        // A fourth tag is refused: the btg_tag_num_max toast shows, no editor opens and three tags
        // remain.
        tap(report.findViewById(R.id.tagCloudView), 40, 240);
        idle();
        assertEquals(report.getString(R.string.btg_tag_num_max), ShadowToast.getTextOfLatestToast());
        assertNull(report.findViewById(R.id.desText));
        assertEquals(3, tags(report).size());

        tapMenuItem(1); // the report's discard
        // Discard asks first; the negative answer keeps the report open.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(report.isFinishing());

        // The screenshot's path comes in the intent's "file_path" extra.
        File screenshot = new File(report.getIntent().getStringExtra("file_path"));
        assertTrue(screenshot.exists());
        // Back asks the same question; only the positive answer finishes the report and deletes
        // the screenshot.
        report.onBackPressed();
        idle();
        assertFalse(report.isFinishing());
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(report.isFinishing());
        assertFalse(screenshot.exists());
    }
}
