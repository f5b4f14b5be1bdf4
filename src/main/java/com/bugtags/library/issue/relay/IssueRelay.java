/*
 * Hands issues between the screens, the store and the upload pipeline. Its work runs on one worker
 * thread: building a report's issue for a registered listener, saving a dispatched issue before it
 * enters the pipeline, and at start putting the issues stored by earlier runs (failed uploads,
 * crashes) back into the pipeline. stop() lets the queued work finish and ends the worker; later
 * work starts a new one.
 */
package com.bugtags.library.issue.relay;

import android.os.Handler;
import android.os.Looper;

import com.bugtags.library.issue.Issue;
import com.bugtags.library.utils.DebugLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class IssueRelay {
    /** Receives onRelayEvent(relay, issue) on the main thread once the issue it registered for is built. */
    public interface Listener {
        void onRelayEvent(Object sender, Object... args);
    }

    private static final IssueRelay instance = new IssueRelay();
    private File dir;
    private ExecutorService worker;

    public static IssueRelay getInstance() {
        return instance;
    }

    public static void init(File storageDir) {
        instance.dir = storageDir;
        instance.post(new Runnable() {
            @Override
            public void run() {
                instance.resendStored();
            }
        });
    }

    public static synchronized void stop() {
        if (instance.worker != null) {
            instance.worker.shutdown();
            instance.worker = null;
        }
    }

    private void post(Runnable work) {
        synchronized (IssueRelay.class) {
            if (worker == null) {
                worker = Executors.newSingleThreadExecutor();
            }
            worker.execute(work);
        }
    }

    /** Builds a new issue of the type (1: a report from the report screen) for the listener. */
    public void register(final int type, final Listener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                final Issue issue = IssueDispatcher.getInstance().createIssue(type, null);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onRelayEvent(IssueRelay.this, issue);
                    }
                });
            }
        });
    }

    public void dispatch(final Issue issue) {
        post(new Runnable() {
            @Override
            public void run() {
                issue.save();
                PipelineRelay.getInstance().add(issue);
            }
        });
    }

    public static void store(String json, String filePath) {
        try {
            Writer out = new OutputStreamWriter(new FileOutputStream(filePath), "UTF-8");
            try {
                out.write(json);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            DebugLogger.error(instance, "can't store issue " + filePath + ": " + e);
        }
    }

    private void resendStored() {
        File[] files = dir.listFiles();
        for (File file : files == null ? new File[0] : files) {
            try {
                Issue issue = new Issue().loadFromFile(file);
                if (issue.getUploadStatus() == 2) {
                    // failed in an earlier run: try again
                    issue.updateUploadStatus(0);
                }
                PipelineRelay.getInstance().add(issue);
            } catch (RuntimeException e) {
                DebugLogger.error(this, "unreadable issue " + file);
            }
        }
    }
}
