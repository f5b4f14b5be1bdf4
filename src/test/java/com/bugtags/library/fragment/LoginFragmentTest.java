/*
 * Runs the library's log-in screen from the button's account item. The first test logs in as
 * tester and checks the stored token and the member's avatar on the account item. It then logs out
 * through the dialog that the same item opens once logged in, and checks that the token and cached
 * login are cleared. The second test shows that two wrong log-ins bring up a captcha. After that,
 * a try without the captcha is refused at once and the screen stays open.
 */
package com.bugtags.library.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.bugtags.library.BugtagsActivity;
import com.bugtags.library.ScreenTestBase;
import com.bugtags.library.biz.LocationHelper;
import com.bugtags.library.biz.SdkConfig;
import com.bugtags.library.rest.ApiClient;
import com.lorrodex.whysoul.R;
import com.lorrodex.whysoul.view.start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginFragmentTest extends ScreenTestBase {
    private ActivityController<start> app;

    /** From the app, logged out: the button's account item opens the log-in screen. */
    private BugtagsActivity openLogin() {
        app = startApp();
        // Item 1 is the account item; while logged out it starts the log-in screen.
        tapMenuItem(1);
        app.pause(); // the library's screen comes in front
        // Creates the BugtagsActivity that the tap asked the system to start.
        return launched(BugtagsActivity.class).get();
    }

    private static void logIn(BugtagsActivity login, String username, String password) {
        ((EditText) login.findViewById(R.id.usernameText)).setText(username);
        ((EditText) login.findViewById(R.id.passwordText)).setText(password);
        login.findViewById(R.id.finishButton).performClick();
    }

    private void answer(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    @Test
    public void logInThroughTheButtonThenLogOut() throws Exception {
        BugtagsActivity login = openLogin();
        logIn(login, "tester", "secret");
        // The log-in request is sent in the background; the screen finishes only on success.
        waitFor(login::isFinishing);
        app.resume(); // the app's screen is in front again
        idle();
        // A successful log-in leaves a non-empty access token and the member's info.
        assertFalse(SdkConfig.getAccessToken().isEmpty());
        assertEquals("tester", LocationHelper.getInstance().getMemberInfo().getString("id"));
        ImageView account = (ImageView) menu().getChildAt(1);
        waitFor(() -> account.getDrawable() instanceof BitmapDrawable); // the member's avatar

        // Logged in, the account item opens a dialog instead of the log-in screen.
        tapMenuItem(1);
        Context shownOn = ShadowAlertDialog.getLatestAlertDialog().getContext();
        // The dialog's context may be wrapped; unwrapping down to an Activity shows which screen
        // it is shown on.
        while (!(shownOn instanceof Activity)) {
            shownOn = ((ContextWrapper) shownOn).getBaseContext();
        }
        // The dialog must sit on the app's own screen, not on the service's context.
        assertSame(app.get(), shownOn);
        answer(DialogInterface.BUTTON_NEUTRAL); // log out
        answer(DialogInterface.BUTTON_POSITIVE); // sure
        // Log-out empties the token to "" rather than null, and drops the cached login.
        assertEquals("", SdkConfig.getAccessToken());
        assertNull(ApiClient.getCachedLogin());
    }

    @Test
    public void captchaIsAskedAfterFailedLogIns() throws Exception {
        BugtagsActivity login = openLogin();
        View captcha = login.findViewById(R.id.captchaView);
        logIn(login, "nobody", "guess");
        // After the first failure the captcha stays hidden.
        waitFor(() -> "wrong user name or password".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, captcha.getVisibility());

        // Clears the old toast, so the next wait sees only the second failure's toast.
        ShadowToast.reset();
        logIn(login, "nobody", "guess");
        waitFor(() -> "wrong user name or password".equals(ShadowToast.getTextOfLatestToast()));
        // The second failure turns on the captcha.
        assertEquals(View.VISIBLE, captcha.getVisibility());
        ImageView picture = (ImageView) login.findViewById(R.id.captchaImage);
        // The captcha picture loads in the background.
        waitFor(() -> picture.getDrawable() instanceof BitmapDrawable);

        logIn(login, "nobody", "guess");
        // The third try, with the captcha unfilled, is refused before this line with the
        // captcha-needed toast; no waiting is needed.
        assertEquals(login.getString(R.string.btg_login_captcha_needed), ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
    }
}
