package com.bugtags.library.issue.pipeline;

/** An issue in the pipeline: it hears its jobs and names the next one (null when it has none). */
public interface JobListener extends PipelineJob.Listener {
    PipelineJob nextJob();
}
