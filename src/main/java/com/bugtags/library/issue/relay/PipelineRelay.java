/*
 * Runs the upload pipeline on the main thread: issue after issue, each asked for its next job until
 * it has none. The library's job listener hears every job; its observer takes the screenshot of a
 * crash.
 */
package com.bugtags.library.issue.relay;

import android.os.Handler;
import android.os.Looper;

import com.bugtags.library.issue.pipeline.JobListener;
import com.bugtags.library.issue.pipeline.PipelineJob;

import java.util.LinkedList;

public class PipelineRelay implements PipelineJob.Listener {
    private static final PipelineRelay instance = new PipelineRelay();
    /**
     * Issues waiting to upload, with the head first; the head stays in the queue until it returns
     * no next job.
     */
    private final LinkedList<JobListener> issues = new LinkedList<JobListener>();
    /**
     * True while a job of the head issue is in flight; add starts the pipeline only when this is
     * false.
     */
    private boolean running;
    private PipelineJob.Listener jobListener;
    private PipelineJob.Observer jobObserver;

    public static PipelineRelay getInstance() {
        return instance;
    }

    public void setJobListener(PipelineJob.Listener listener) {
        jobListener = listener;
    }

    public void setJobObserver(PipelineJob.Observer observer) {
        jobObserver = observer;
    }

    public PipelineJob.Observer getJobObserver() {
        return jobObserver;
    }

    /**
     * add posts to the main thread, so the queue and the running flag change there whichever
     * thread calls it, such as IssueRelay's worker.
     */
    public void add(final JobListener issue) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                issues.add(issue);
                if (!running) {
                    runNext();
                }
            }
        });
    }

    private void runNext() {
        // Reset first, so when the queue empties running stays false and the next add starts the
        // pipeline again.
        running = false;
        while (!issues.isEmpty()) {
            JobListener issue = issues.getFirst();
            // The job starts itself on a later main-thread turn, so the listeners added below in
            // this same turn still hear its start.
            PipelineJob job = issue.nextJob();
            // An issue with no next job is finished and is dropped, and the loop moves on to the
            // next issue.
            if (job == null) {
                issues.removeFirst();
                continue;
            }
            // The order matters: the issue hears the job's end first, so it can advance before
            // this relay asks it for the next job.
            job.addListener(issue);
            if (jobListener != null) {
                job.addListener(jobListener);
            }
            job.addListener(this);
            running = true;
            return;
        }
    }

    @Override
    public void onJobDone(PipelineJob job) {
        runNext();
    }

    @Override
    public void onJobFailed(PipelineJob job) {
        // A failed job does not stop the queue; the same issue is asked again, and what it returns
        // is up to it.
        runNext();
    }
}
