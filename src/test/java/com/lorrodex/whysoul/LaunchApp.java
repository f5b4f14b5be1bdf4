/*
 * Resolves the app's launcher activity, builds it under Robolectric and prints its content view
 * tree. It then advances the main looper three seconds and follows whatever activity was started
 * next, for at most five screens. main runs this class through JUnitCore and exits with 0 on
 * success, 1 otherwise.
 */
package com.lorrodex.whysoul;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** Starts the app from its launcher under Robolectric and prints each screen it reaches (not a test). */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {
	public static void main(String[] args) {
		System.exit(JUnitCore.runClasses(LaunchApp.class).wasSuccessful() ? 0 : 1);
	}

	@Test
	public void launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app.getPackageName());
		// get(0) takes the first resolved launcher activity, and an empty result throws.
		ResolveInfo launcher = app.getPackageManager().queryIntentActivities(main, 0).get(0);
		Intent next = new Intent().setClassName(app, launcher.activityInfo.name);
		// The loop stops when a screen starts nothing or after five screens, so a chain of
		// redirects cannot run forever.
		for (int screens = 0; next != null && screens < 5; screens++) {
			Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName())
					.asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(cls, next).setup().get();
			System.out.println("Launched " + cls.getName());
			print(activity.getWindow().getDecorView().findViewById(android.R.id.content), "  ");
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			// Takes the intent the screen started during those three seconds of simulated time, or
			// null if there was none, which ends the loop.
			next = shadowOf(activity).getNextStartedActivity();
		}
	}

	private static void print(View v, String indent) {
		// A view without an id prints no #name; otherwise its resource entry name is looked up.
		String id = v.getId() != View.NO_ID ? " #" + v.getResources().getResourceEntryName(v.getId()) : "";
		String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
		System.out.println(indent + v.getClass().getSimpleName() + id + text);
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				// Each level of nesting adds two spaces of indent.
				print(((ViewGroup) v).getChildAt(i), indent + "  ");
			}
		}
	}
}
