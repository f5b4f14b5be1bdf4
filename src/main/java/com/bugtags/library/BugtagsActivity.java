package com.bugtags.library;

/** The name the manifest and the floating button's session start; see activity.BugtagsActivity. */
public class BugtagsActivity extends com.bugtags.library.activity.BugtagsActivity {
}
