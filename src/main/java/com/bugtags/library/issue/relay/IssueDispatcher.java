/*
 * Dispatches the app's events to the library: activity lifecycle events to the registered
 * listeners (the floating button's session, the user-step recorder), and crashes, which become
 * stored issues. It also builds the issues the relay hands out.
 */
package com.bugtags.library.issue.relay;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.bugtags.library.biz.LocationHelper;
import com.bugtags.library.biz.SdkConfig;
import com.bugtags.library.hock.ActivityLifecycleListener;
import com.bugtags.library.issue.Issue;
import com.bugtags.library.issue.IssueDraft;
import com.bugtags.library.issue.IssueLog;
import com.bugtags.library.issue.IssueReport;
import com.bugtags.library.issue.log.ThrowableLog;
import com.bugtags.library.issue.pipeline.PipelineJob;
import com.bugtags.library.utils.DebugLogger;
import com.bugtags.library.utils.StorageUtils;

import java.io.File;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class IssueDispatcher implements Application.ActivityLifecycleCallbacks {
    /**
     * The single dispatcher, reached through getInstance by CrashHandler and IssueRelay.
     */
    private static final IssueDispatcher instance = new IssueDispatcher();
    /**
     * A copy-on-write list lets a listener register while an event is being dispatched, because
     * each loop iterates over a snapshot.
     */
    private final List<ActivityLifecycleListener> listeners = new CopyOnWriteArrayList<ActivityLifecycleListener>();

    public static IssueDispatcher getInstance() {
        return instance;
    }

    public void register(ActivityLifecycleListener listener) {
        // Registering the same listener twice still makes it hear each event only once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** type 1: a report from the report screen, 2: a crash, 3: a crash with its screenshot. */
    Issue createIssue(int type, Throwable crash) {
        // The environment report from LocationHelper is refreshed by prepare before the issue
        // takes it.
        IssueReport env = LocationHelper.getInstance().getReport();
        env.prepare();
        IssueLog log = new IssueLog();
        // Logs are captured when the issue is built, so a report carries the logs up to that
        // moment.
        log.captureLogs();
        if (crash != null) {
            log.setCrashLog(new ThrowableLog(crash));
        }
        // One uuid names both the issue and its store file, which becomes <uuid>.json in the
        // storage directory.
        String uuid = UUID.randomUUID().toString();
        Issue issue = new Issue().setType(type).setEnv(env).setLog(log).setUuid(uuid).setSdkVersion(SdkConfig.getSdkVersion());
        issue.setStoreFile(new File(StorageUtils.getStorageDir(), uuid + ".json").getAbsolutePath());
        return issue;
    }

    /** Stores the crash as an issue at once; IssueRelay sends it on the next start. */
    public void dispatchCrash(Throwable crash) {
        // A screenshot is optional: it is skipped when the setting is off, when no observer is
        // set, or when taking it throws a RuntimeException.
        String screenshot = null;
        PipelineJob.Observer observer = PipelineRelay.getInstance().getJobObserver();
        try {
            if (SdkConfig.isScreenshotOnCrash() && observer != null) {
                screenshot = observer.getScreenshotPath();
            }
        } catch (RuntimeException e) {
            DebugLogger.log(this, "no screenshot of the crash: " + e);
        }
        // The type follows the screenshot: if the observer returned a path the issue is type 3,
        // otherwise type 2.
        Issue issue = createIssue(screenshot == null ? 2 : 3, crash);
        if (screenshot != null) {
            IssueDraft image = new IssueDraft();
            image.setFilePath(screenshot);
            issue.setImage(image);
        }
        // The issue is saved on the crashing thread itself, not through IssueRelay's worker, and
        // CrashHandler calls the previous handler only after this returns.
        issue.save();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Listeners run in the order they registered, each in turn, on the thread that delivers
        // the callback.
        for (ActivityLifecycleListener listener : listeners) {
            listener.onActivityCreated(activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        for (ActivityLifecycleListener listener : listeners) {
            listener.onActivityResumed(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        for (ActivityLifecycleListener listener : listeners) {
            listener.onActivityPaused(activity);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        for (ActivityLifecycleListener listener : listeners) {
            listener.onActivityDestroyed(activity);
        }
    }

    /**
     * Started, stopped and save-state events are not forwarded, because ActivityLifecycleListener
     * has no methods for them.
     */
    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
