package com.bugtags.library.activity;

import android.support.v4.app.FragmentActivity;

/** The library's own screen (report, log-in); the user-step recorder leaves it out of the steps. */
public class BugtagsActivity extends FragmentActivity {
}
