package com.bugtags.library.issue.pipeline;

import com.android.volley.Request;
import com.bugtags.library.issue.Issue;
import com.bugtags.library.network.JsonRequest;

import java.nio.charset.Charset;

/** Uploads the issue's JSON, which names its image by the URL the submit job got. */
public class IssueUploadJob extends PipelineJob {
    private final Issue issue;

    public IssueUploadJob(Issue issue) {
        this.issue = issue;
    }

    @Override
    protected JsonRequest createRequest() {
        byte[] json = issue.toCacheString().getBytes(Charset.forName("UTF-8"));
        return new JsonRequest(Request.Method.POST, "/issues", json, "application/json; charset=UTF-8", null, this, this);
    }
}
