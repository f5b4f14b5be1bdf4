/*
 * Singleton that follows the app's most recent activity through lifecycle callbacks. It turns
 * broadcast actions into screenshot reports and into login, logout and restart-log dialogs, and it
 * forwards lifecycle and pipeline job events to BugtagsService as intents tagged with a start_type
 * extra. onActivityCreated and onActivityResumed replace activityRef, which the action path and
 * the dialog listeners read back; every reader checks both the reference and its referent first.
 * registerActionReceiver needs SdkConfig to already hold an application.
 */
package com.bugtags.library.fab;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;

import com.bugtags.library.BugtagsActivity;
import com.bugtags.library.BugtagsService;
import com.bugtags.library.R;
import com.bugtags.library.biz.ScreenshotHelper;
import com.bugtags.library.biz.SdkConfig;
import com.bugtags.library.hock.ActivityLifecycleListener;
import com.bugtags.library.issue.pipeline.PipelineJob;
import com.bugtags.library.issue.pipeline.PipelineJob.PipelineJobListener;
import com.bugtags.library.issue.pipeline.PipelineJob.PipelineJobObserver;
import com.bugtags.library.issue.log.LogCapturer.LogListener;
import com.bugtags.library.utils.DebugLogger;
import com.bugtags.library.utils.StorageUtils;

import java.lang.ref.WeakReference;

public class SessionController implements ActivityLifecycleListener, LogListener, PipelineJobListener, PipelineJobObserver {

    /**
     * Keeps the ActionReceiver referenced after it is registered on the application context.
     */
    private BroadcastReceiver receiver;
    /**
     * Weak, so a finished activity can still be collected, and package-private so the dialog
     * listeners can read it. Only create and resume write it and nothing clears it, so it can
     * point at an activity that is no longer in front until that activity is collected.
     */
    WeakReference<Activity> activityRef;

    /**
     * Holder idiom: the instance is built on the first getInstance call, and JVM class
     * initialization runs that only once, even across threads.
     */
    private static class InstanceHolder {
        private static final SessionController instance = new SessionController();
    }

    public static SessionController getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Saves a screenshot of the current activity to a fresh cache file, then opens BugtagsActivity
     * with type 100 plus file_path and ori, the keys ReportFragment reads from its arguments.
     */
    final void openIssueReport() {
        if (activityRef != null && activityRef.get() != null) {
            Activity activity = activityRef.get();
            String filePath = ScreenshotHelper.createFilePath(StorageUtils.getCacheDir());
            ScreenshotHelper.saveScreenshot(activity, filePath);
            // Configuration orientation constant; ReportFragment locks its screen to the matching
            // sensor orientation.
            int ori = activity.getResources().getConfiguration().orientation;
            Intent intent = new Intent(activityRef.get(), BugtagsActivity.class);
            intent.putExtra("type", 100);
            intent.putExtra("file_path", filePath);
            intent.putExtra("ori", ori);
            activity.startActivity(intent);
        }
    }

    /**
     * Shows a themed dialog with confirm, cancel and cancel-listener handlers, then sends
     * start_type 4, as the other two dialog methods do after showing.
     */
    final void showRestartLogDialog() {
        if (activityRef != null && activityRef.get() != null) {
            Activity activity = activityRef.get();
            ContextThemeWrapper theme = new ContextThemeWrapper(activity, R.style.BtgAlertDialog);
            AlertDialog.Builder builder = new AlertDialog.Builder(theme);
            builder.setMessage(R.string.btg_restart_log_title);
            // show() returns the AlertDialog, so setCanceledOnTouchOutside applies to the dialog
            // on screen, and an outside tap reaches RestartCancelListener.
            builder.setPositiveButton(R.string.btg_global_confirm, new RestartConfirmClickListener(this)).setOnCancelListener(new RestartCancelListener(this)).setNegativeButton(R.string.btg_global_cancel, new RestartCancelClickListener(this)).show().setCanceledOnTouchOutside(true);
            Intent intent = new Intent(activity, BugtagsService.class);
            intent.putExtra("start_type", 4);
            activity.startService(intent);
        }
    }

    /**
     * With a non-empty access token this shows a three-button dialog followed by start_type 4;
     * without one it opens BugtagsActivity with type 300 and shows no dialog.
     */
    final void showLoginOrLogoutDialog() {
        if (activityRef != null && activityRef.get() != null) {
            Activity activity = activityRef.get();
            // LoginFragment writes the token after a login and LogoutConfirmClickListener empties
            // it.
            if (!TextUtils.isEmpty(SdkConfig.getAccessToken())) {
                ContextThemeWrapper theme = new ContextThemeWrapper(activity, R.style.BtgAlertDialog);
                AlertDialog.Builder builder = new AlertDialog.Builder(theme);
                builder.setMessage(R.string.btg_logout_title);
                builder.setPositiveButton(R.string.btg_logout_my_issue, new MyIssueClickListener(this)).setNeutralButton(R.string.btg_logout_do, new LogoutClickListener(this)).setOnCancelListener(new PortalCancelListener(this)).setNegativeButton(R.string.btg_global_cancel, new PortalCancelClickListener(this)).show().setCanceledOnTouchOutside(true);
                Intent intent = new Intent(activity, BugtagsService.class);
                intent.putExtra("start_type", 4);
                activity.startService(intent);
            } else {
                Intent intent = new Intent(activity, BugtagsActivity.class);
                intent.putExtra("type", 300);
                activity.startActivity(intent);
            }
        }
    }

    /**
     * Confirmation dialog whose positive button runs LogoutConfirmClickListener; its cancel path,
     * including that button's own dialog.cancel(), runs LogoutCancelListener.
     */
    final void showLogoutConfirmDialog() {
        if (activityRef != null && activityRef.get() != null) {
            Activity activity = activityRef.get();
            ContextThemeWrapper theme = new ContextThemeWrapper(activity, R.style.BtgAlertDialog);
            AlertDialog.Builder builder = new AlertDialog.Builder(theme);
            builder.setMessage(R.string.btg_logout_confirm);
            builder.setPositiveButton(R.string.btg_global_confirm, new LogoutConfirmClickListener(this)).setOnCancelListener(new LogoutCancelListener(this)).setNegativeButton(R.string.btg_global_cancel, new LogoutCancelClickListener(this)).show().setCanceledOnTouchOutside(true);
            Intent intent = new Intent(activity, BugtagsService.class);
            intent.putExtra("start_type", 4);
            activity.startService(intent);
        }
    }

    /**
     * Unlike the other lifecycle callbacks, this one leaves activityRef alone and only sends
     * start_type 2, using the destroyed activity as the context.
     */
    @Override
    public void onActivityDestroyed(Activity activity) {
        Intent intent = new Intent(activity, BugtagsService.class);
        intent.putExtra("start_type", 2);
        activity.startService(intent);
    }

    /**
     * Uses the tracked activity as the context for start_type 6 and falls back to the application
     * once that activity is collected; if neither exists, the notice is dropped.
     */
    @Override
    public void onJobStart(PipelineJob job) {
        DebugLogger.debug(this, "onJobStart " + activityRef);
        if (activityRef != null && activityRef.get() != null) {
            Activity activity = activityRef.get();
            Intent intent = new Intent(activity, BugtagsService.class);
            intent.putExtra("start_type", 6);
            activity.startService(intent);
        } else {
            if (SdkConfig.getApplication() != null) {
                Intent intent = new Intent(SdkConfig.getApplication(), BugtagsService.class);
                intent.putExtra("start_type", 6);
                SdkConfig.getApplication().startService(intent);
            }
        }
    }

    /**
     * Returns the path of a newly saved screenshot of the tracked activity, or null when there is
     * no live activity to capture.
     */
    @Override
    public String getScreenshotPath() {
        Activity act = activityRef != null ? activityRef.get() : null;
        String filePath = null;
        if (act != null) {
            filePath = ScreenshotHelper.createFilePath(StorageUtils.getCacheDir());
            ScreenshotHelper.saveScreenshot(act, filePath);
        }
        return filePath;
    }

    @Override
    public void onActivityCreated(Activity activity) {
        // Records the new activity before sending start_type 1, so broadcasts from now on act on
        // it.
        activityRef = new WeakReference<Activity>(activity);
        Intent intent = new Intent(activity, BugtagsService.class);
        intent.putExtra("start_type", 1);
        activity.startService(intent);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Resume also updates the reference, so returning to an earlier activity makes it the
        // target again.
        activityRef = new WeakReference<Activity>(activity);
    }

    /**
     * Uses the same context fallback as onJobStart, with start_type 7.
     */
    @Override
    public void onJobDone(PipelineJob job) {
        DebugLogger.debug(this, "onJobDone " + activityRef);
        if (activityRef != null && activityRef.get() != null) {
            Activity activity = activityRef.get();
            Intent intent = new Intent(activity, BugtagsService.class);
            intent.putExtra("start_type", 7);
            activity.startService(intent);
        } else {
            if (SdkConfig.getApplication() != null) {
                Intent intent = new Intent(SdkConfig.getApplication(), BugtagsService.class);
                intent.putExtra("start_type", 7);
                SdkConfig.getApplication().startService(intent);
            }
        }
    }

    /**
     * Registers one ActionReceiver for the report, portal and restart-log actions on the
     * application context, so it keeps receiving as activities change; SdkConfig.getApplication()
     * must be non-null here.
     */
    public void registerActionReceiver() {
        this.receiver = new ActionReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(SdkConfig.getReportAction());
        filter.addAction(SdkConfig.getPortalAction());
        filter.addAction(SdkConfig.getRestartLogAction());
        SdkConfig.getApplication().registerReceiver(this.receiver, filter);
    }

    /**
     * Sends the same start_type 7 as onJobDone, so BugtagsService gets the same intent for success
     * and failure.
     */
    @Override
    public void onJobFailed(PipelineJob job) {
        DebugLogger.debug(this, "onJobFailed " + activityRef);
        if (activityRef != null && activityRef.get() != null) {
            Activity activity = activityRef.get();
            Intent intent = new Intent(activity, BugtagsService.class);
            intent.putExtra("start_type", 7);
            activity.startService(intent);
        } else if (SdkConfig.getApplication() != null) {
            Intent intent = new Intent(SdkConfig.getApplication(), BugtagsService.class);
            intent.putExtra("start_type", 7);
            SdkConfig.getApplication().startService(intent);
        }
    }

}
