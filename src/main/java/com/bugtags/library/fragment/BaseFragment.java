package com.bugtags.library.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import com.bugtags.library.base.FragmentHelper;
import com.bugtags.library.base.FragmentTouchListener;
import com.bugtags.library.base.HostActivity;
import com.bugtags.library.issue.relay.IssueRelay;

/**
 * The library's screens. Each reaches its host (BugtagsActivity) and the extras the host was
 * started with (args), closes itself or hands on its result through its dispatcher, and can hear
 * the issue relay.
 */
public abstract class BaseFragment extends com.bugtags.library.base.BaseFragment implements IssueRelay.Listener {

    protected HostActivity host;
    protected Bundle args;
    protected FragmentHelper dispatcher;
    /** The request code the screen was opened with; its result goes back with it. */
    protected int requestId;
    private ProgressDialog progress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        host = getHostActivity();
        args = host.getIntent().getExtras();
        dispatcher = helper;
        requestId = getTargetRequestCode();
    }

    @Override
    protected void initView(ViewGroup container, Bundle savedInstanceState) {
        initViews(container, savedInstanceState);
    }

    protected abstract void initViews(ViewGroup container, Bundle savedInstanceState);

    protected Context getHostContext() {
        return host;
    }

    /** While registered, the screen's root view keeps the touches it gets. */
    void registerEvents() {
        contentView.setOnTouchListener(new FragmentTouchListener(this));
    }

    void unregisterEvents() {
        contentView.setOnTouchListener(null);
    }

    void registerListeners() {
        registerEvents();
    }

    void unregisterListeners() {
        unregisterEvents();
    }

    /** A progress dialog over the screen, with the message (0 for none), until hideProgress. */
    void showProgress(int messageId) {
        progress = ProgressDialog.show(host, null, messageId == 0 ? null : getString(messageId), true);
    }

    void hideProgress() {
        if (progress != null) {
            progress.dismiss();
            progress = null;
        }
    }

    @Override
    public void onRelayEvent(Object sender, Object... args) {
    }
}
