package com.bugtags.library.activity;

import android.os.Bundle;

import com.bugtags.library.base.HostActivity;
import com.bugtags.library.fragment.LoginFragment;
import com.bugtags.library.fragment.ReportFragment;

/**
 * The library's own screen: the report of a screenshot (type 100) or the log-in (type 300). The
 * user-step recorder leaves it out of the steps.
 */
public class BugtagsActivity extends HostActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            openFragment(getIntent().getIntExtra("type", 100) == 300 ? LoginFragment.class : ReportFragment.class, null, false, 0);
        }
    }
}
