/*
 * Walks the account screens as a user would, under Robolectric. setUp makes AsyncTasks run inline.
 * Helpers type into fields, click and idle the looper, then build whichever activity the last
 * click started after checking its class. The tests cover sign-up with an SMS code read from the
 * SDK's log, first profile entry, log-in and its rejections, password reset, settings with
 * log-out, feedback, and profile editing. Results are checked on screen (toasts, started intents)
 * and in stored objects fetched with AVQuery.
 */
package com.lorrodex.whysoul.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.avos.avoscloud.AVInstallation;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.lorrodex.whysoul.R;
import com.lorrodex.whysoul.util.Contants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	private static final String PHONE = "13800000001";

	@Before
	public void setUp() {
		// Runs each AsyncTask's work on the calling thread, so a click followed by idle() sees its
		// whole result.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	private static void idle() {
		// This drains only what is due now, so timed posts such as the code button's countdown
		// need idleFor instead.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	private static void click(Activity a, int id) {
		// Idling right after the click lets handlers posted by the click run before the caller
		// asserts.
		a.findViewById(id).performClick();
		idle();
	}

	/** Builds the screen that the last click started, checking which one it is. */
	private static <T extends Activity> T next(Activity from, Class<T> screen) {
		// Takes the started intent off the shadow's queue, so a second call sees the next one;
		// with nothing started it returns null and getComponent throws.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static <T extends Activity> T fromLanding(int button, Class<T> screen) {
		// A fresh landing screen each time keeps intents from earlier clicks out of the way.
		WSViewLogo logo = Robolectric.buildActivity(WSViewLogo.class).setup().get();
		click(logo, button);
		return next(logo, screen);
	}

	/** Logs out, then logs in as PHONE from the landing's log-in screen. */
	private static WSViewLogin logInFromLanding(String password) {
		// Starts from no current user, so a later getCurrentUser reflects only this log-in.
		AVUser.logOut();
		WSViewLogin login = fromLanding(R.id.login, WSViewLogin.class);
		type(login, R.id.telphone, PHONE);
		type(login, R.id.password, password);
		click(login, R.id.login);
		return login;
	}

	private static String lastSms() {
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("AVOSCloud");
		// The newest message logged under the AVOSCloud tag is taken to end in the six-character
		// code; a message ending in 123456 gives 123456.
		String msg = logs.get(logs.size() - 1).msg;
		return msg.substring(msg.length() - 6);
	}

	private static void signUp(String phone, String password) {
		AVUser user = new AVUser();
		user.setUsername(phone);
		user.setPassword(password);
		user.signUpInBackground(e -> assertNull(e));
		idle();
	}

	private static AVObject stored(String className, String key, Object value) {
		List<AVObject> found = new ArrayList<>();
		// The query callback collects the matches, and idling lets it run before they are counted.
		new AVQuery<AVObject>(className).whereEqualTo(key, value).findInBackground((list, e) -> found.addAll(list));
		idle();
		// Exactly one match is required, so a duplicate record fails the test too.
		assertEquals(1, found.size());
		return found.get(0);
	}

	/** An image file as a gallery or the crop screen leaves it. */
	private static File writeImage(File file) throws Exception {
		// A 200x200 solid red JPEG gives the image code a real, decodable file.
		Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		// Creates the parent directory, since a crop output path may not exist yet.
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	private static void pickDate(int year, int month, int day) {
		// The date dialog must be the newest dialog, and its month is zero-based, so
		// pickDate(1999, 4, 20) is stored as 1999-5-20.
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateDate(year, month, day);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void signUpWithSmsCodeThenFirstProfileOpensHome() throws Exception {
		WSViewResgister reg = fromLanding(R.id.register, WSViewResgister.class);
		type(reg, R.id.telPhone, PHONE);
		click(reg, R.id.get_code);
		Button getCode = (Button) reg.findViewById(R.id.get_code);
		// Right after the request the button shows a 60-second countdown and ignores clicks; after
		// 60 s of looper time it shows its retry label and is clickable again.
		assertEquals("60秒", getCode.getText().toString());
		assertFalse(getCode.isClickable());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertEquals("重新验证", getCode.getText().toString());
		assertTrue(getCode.isClickable());

		// Types the code that the SMS request just logged.
		type(reg, R.id.sms_code, lastSms());
		type(reg, R.id.password, "secret1");
		click(reg, R.id.next_step);
		// Completing sign-up must leave the new user logged in.
		assertEquals(PHONE, AVUser.getCurrentUser().getString("username"));

		WSViewUserInfo info = next(reg, WSViewUserInfo.class);
		type(info, R.id.nikname, "Momo");
		click(info, R.id.woman);
		click(info, R.id.age);
		pickDate(1999, 4, 20);
		click(info, R.id.user_img);
		// The avatar button asks for content with GET_CONTENT, and the result is delivered by hand
		// with a file URI.
		ShadowActivity.IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		File image = writeImage(new File(info.getCacheDir(), "gallery.jpg"));
		shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
		click(info, R.id.ok);

		Intent home = shadowOf(info).getNextStartedActivity();
		assertEquals(FirstPage.class.getName(), home.getComponent().getClassName());
		// The stored user must hold what the form set: the gender from the woman button, the
		// birthday with a one-based month, an empty introduction, and an avatar URL that resolves
		// to a non-empty local file.
		AVObject user = stored("_User", "username", PHONE);
		assertEquals("Momo", user.getString("nickname"));
		assertEquals("女", user.getString("gender"));
		assertEquals("1999-5-20", user.getString("birthday"));
		assertEquals("", user.getString("introduction"));
		assertTrue(new File(Uri.parse(user.getAVFile("avatar").getUrl()).getPath()).length() > 0);
	}

	@Test
	public void signUpRejectsEmptyPhoneAndWrongCode() {
		WSViewResgister reg = fromLanding(R.id.register, WSViewResgister.class);
		// With no phone typed, the empty-phone check fires first.
		click(reg, R.id.next_step);
		assertEquals("电话号码不能为空", ShadowToast.getTextOfLatestToast());

		type(reg, R.id.telPhone, PHONE);
		click(reg, R.id.get_code);
		// Picks a code sure to differ from the one sent: if the sent code is 000000, the typed one
		// is 000001.
		String wrong = lastSms().equals("000000") ? "000001" : "000000";
		type(reg, R.id.sms_code, wrong);
		type(reg, R.id.password, "secret1");
		click(reg, R.id.next_step);
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		// After a wrong code no screen may open and no user may be signed in.
		assertNull(shadowOf(reg).getNextStartedActivity());
		assertNull(AVUser.getCurrentUser());
	}

	@Test
	public void logInOpensHome() {
		signUp(PHONE, "secret1");
		WSViewLogin login = logInFromLanding("secret1");
		Intent home = shadowOf(login).getNextStartedActivity();
		assertEquals(FirstPage.class.getName(), home.getComponent().getClassName());
		// The home intent names its source screen in the from extra.
		assertEquals("WSViewLogin", home.getStringExtra("from"));
		assertEquals(PHONE, AVUser.getCurrentUser().getString("username"));
	}

	@Test
	public void logInRejectsEmptyPhoneAndWrongPassword() {
		signUp(PHONE, "secret1");
		AVUser.logOut();
		WSViewLogin login = fromLanding(R.id.login, WSViewLogin.class);
		type(login, R.id.password, "secret1");
		click(login, R.id.login);
		assertEquals("用户名不能为空!", ShadowToast.getTextOfLatestToast());

		type(login, R.id.telphone, PHONE);
		type(login, R.id.password, "wrong-1");
		click(login, R.id.login);
		// showedToast looks through every toast shown, not only the latest.
		assertTrue(ShadowToast.showedToast("账户或者密码错误。"));
		assertNull(shadowOf(login).getNextStartedActivity());
		assertNull(AVUser.getCurrentUser());
	}

	@Test
	public void resetPasswordBySmsThenOnlyTheNewOneLogsIn() {
		signUp(PHONE, "secret1");
		AVUser.logOut();
		WSViewLogin login = fromLanding(R.id.login, WSViewLogin.class);
		// Forgot-password leads first to a screen that takes the phone, then to the reset screen.
		click(login, R.id.forget_pw);
		WSViewGetPassWord get = next(login, WSViewGetPassWord.class);
		type(get, R.id.telphone, PHONE);
		click(get, R.id.next_step);
		WSViewResetPassWord reset = next(get, WSViewResetPassWord.class);
		click(reset, R.id.get_code);
		type(reset, R.id.sms_code, lastSms());
		type(reset, R.id.password, "newpass");
		click(reset, R.id.login);
		Intent home = shadowOf(reset).getNextStartedActivity();
		assertEquals(FirstPage.class.getName(), home.getComponent().getClassName());
		assertEquals("WSViewResetPassWord", home.getStringExtra("from"));

		// From the same login screen, the old password must fail and then the new one must
		// succeed.
		login = logInFromLanding("secret1");
		assertTrue(ShadowToast.showedToast("账户或者密码错误。"));
		type(login, R.id.password, "newpass");
		click(login, R.id.login);
		assertEquals(FirstPage.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void resetPasswordWithAWrongCodeSaysItFailed() {
		signUp(PHONE, "secret1");
		AVUser.logOut();
		// Opened directly with the phone in the tel extra, skipping the earlier screens.
		WSViewResetPassWord reset = Robolectric.buildActivity(WSViewResetPassWord.class,
				new Intent().putExtra("tel", PHONE)).setup().get();
		// This code was never requested, so the reset must fail.
		type(reset, R.id.sms_code, "123456");
		type(reset, R.id.password, "newpass");
		click(reset, R.id.login);
		assertEquals("重置密码失败!", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(reset).getNextStartedActivity());
	}

	private static WSViewSetting settings() {
		// Settings are reached from the user page's header button.
		WSViewUser_new page = Robolectric.buildActivity(WSViewUser_new.class).setup().get();
		click(page, R.id.head_gongneng);
		return next(page, WSViewSetting.class);
	}

	@Test
	public void settingsSwitchAboutAndLogOut() {
		signUp(PHONE, "secret1");
		WSViewLogin login = logInFromLanding("secret1");
		WSViewSetting setting = settings();
		click(setting, R.id.checkBox1);
		// Unchecking clears the shared Contants.openTongzhi flag, and a newly built settings
		// screen shows the box unchecked, so the setting outlives the screen.
		assertFalse(Contants.openTongzhi);
		assertFalse(((CheckBox) settings().findViewById(R.id.checkBox1)).isChecked());
		click(setting, R.id.checkBox1);
		assertTrue(Contants.openTongzhi);
		click(setting, R.id.about_re);
		WSViewAbout about = next(setting, WSViewAbout.class);
		assertEquals("VERSION: 1.4.6", ((TextView) about.findViewById(R.id.ver_text)).getText().toString());

		// Log-out must sign the user out, mark this installation's stored record invalid, open the
		// landing screen and finish every open screen, including the login and about screens still
		// alive.
		click(setting, R.id.exitBtn);
		assertNull(AVUser.getCurrentUser());
		assertTrue(stored("_Installation", "installationId", AVInstallation.getCurrentInstallation().getInstallationId())
				.getBoolean("invalid"));
		assertEquals(WSViewLogo.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
		assertTrue(setting.isFinishing());
		assertTrue(login.isFinishing());
		assertTrue(about.isFinishing());
	}

	@Test
	public void aClosedScreenLeavesTheOpenScreens() {
		ActivityController<WSViewAbout> about = Robolectric.buildActivity(WSViewAbout.class).setup();
		// Creating a screen adds it to BaseActivity's map of live screens, and destroying it must
		// take it out again.
		assertTrue(BaseActivity.allAppActivities.containsValue(about.get()));
		about.pause().stop().destroy();
		assertFalse(BaseActivity.allAppActivities.containsValue(about.get()));
	}

	@Test
	public void feedbackFromSettingsIsSaved() {
		signUp(PHONE, "secret1");
		WSViewSetting setting = settings();
		click(setting, R.id.yijian_re);
		WSFankui fankui = next(setting, WSFankui.class);
		click(fankui, R.id.head_gongneng);
		// Sending with empty content only shows a warning toast.
		assertEquals("请填写反馈内容", ShadowToast.getTextOfLatestToast());
		type(fankui, R.id.neirong, "图片加载太慢");
		type(fankui, R.id.qqs, "12345");
		click(fankui, R.id.head_gongneng);
		// The feedback is stored with its content and contact, and the screen then finishes.
		assertEquals("12345", stored("Feedback", "content", "图片加载太慢").getString("contact"));
		assertTrue(fankui.isFinishing());
	}

	private static WSVeiwEditUserInfo openEditor() {
		return Robolectric.buildActivity(WSVeiwEditUserInfo.class).setup().get();
	}

	@Test
	public void editedProfileIsSavedAndShownOnTheUserPage() throws Exception {
		signUp(PHONE, "secret1");
		WSViewUser_new page = Robolectric.buildActivity(WSViewUser_new.class).setup().get();
		click(page, R.id.EditBtn);
		ShadowActivity.IntentForResult opened = shadowOf(page).getNextStartedActivityForResult();
		// The editor is built from the intent the user page started for a result, so that result
		// can be fed back to the page later.
		WSVeiwEditUserInfo edit = Robolectric.buildActivity(WSVeiwEditUserInfo.class, opened.intent).setup().get();
		type(edit, R.id.nick_name, "NewNick");
		click(edit, R.id.age);
		// Month 0 is January, so this is stored as 2001-1-9.
		pickDate(2001, 0, 9);
		type(edit, R.id.des, "hello there");
		click(edit, R.id.headImg);
		// Item 1 of the avatar dialog opens the album, and the picked file then leads to a crop
		// request on the same URI.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowActivity.IntentForResult album = shadowOf(edit).getNextStartedActivityForResult();
		File image = writeImage(new File(edit.getCacheDir(), "gallery.jpg"));
		shadowOf(edit).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
		ShadowActivity.IntentForResult crop = shadowOf(edit).getNextStartedActivityForResult();
		assertEquals(Uri.fromFile(image), crop.intent.getData());
		// The cropped file is written where the crop intent's EXTRA_OUTPUT points, since the crop
		// result arrives with no data.
		writeImage(new File(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(edit).receiveResult(crop.intent, Activity.RESULT_OK, null);
		click(edit, R.id.ok);

		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertTrue(edit.isFinishing());
		AVObject user = stored("_User", "username", PHONE);
		assertEquals("NewNick", user.getString("nickname"));
		assertEquals("2001-1-9", user.getString("birthday"));
		assertEquals("hello there", user.getString("introduction"));
		// The saved avatar is the cropped file, whose URL ends in small.jpg.
		assertTrue(user.getAVFile("avatar").getUrl().endsWith("small.jpg"));

		// Hands the editor's result back to the user page, which must then show the new nickname
		// and introduction.
		shadowOf(page).receiveResult(opened.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		idle();
		assertEquals("NewNick", ((TextView) page.findViewById(R.id.usernameTV)).getText().toString());
		assertEquals("hello there", ((TextView) page.findViewById(R.id.userdetailTV)).getText().toString());
	}

	@Test
	public void editorBackButtonLeavesUnchangedOrAsksToSave() {
		signUp(PHONE, "secret1");
		AVUser me = AVUser.getCurrentUser();
		// Fills the profile first, so an editor left unchanged closes at once on back.
		me.put("nickname", "Momo");
		me.put("birthday", "1999-5-20");
		me.put("introduction", "hi");
		me.saveInBackground();
		idle();
		WSVeiwEditUserInfo edit = openEditor();
		click(edit, R.id.head_back);
		assertTrue(edit.isFinishing());

		edit = openEditor();
		type(edit, R.id.nick_name, "Changed");
		click(edit, R.id.head_back);
		// After a change, back asks first, and confirming saves the nickname and then closes the
		// editor.
		assertFalse(edit.isFinishing());
		ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
		idle();
		assertEquals("Changed", stored("_User", "username", PHONE).getString("nickname"));
		assertTrue(edit.isFinishing());
	}
}
