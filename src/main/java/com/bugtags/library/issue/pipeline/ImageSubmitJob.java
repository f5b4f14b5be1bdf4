package com.bugtags.library.issue.pipeline;

import com.android.volley.Request;
import com.bugtags.library.issue.Issue;
import com.bugtags.library.issue.IssueDraft;
import com.bugtags.library.network.JsonRequest;
import com.bugtags.library.utils.DebugLogger;
import com.bugtags.library.utils.FileUtils;
import com.bugtags.library.utils.JsonData;

import java.io.IOException;

/** Uploads the screenshot of an issue; the server answers with its record of the image, {url}. */
public class ImageSubmitJob extends PipelineJob {
    private final IssueDraft image;
    private JsonData record = JsonData.parse("{}");

    /** issue is the one the image belongs to; only the image is sent. */
    public ImageSubmitJob(Issue issue, IssueDraft image) {
        this.image = image;
    }

    public IssueDraft getImage() {
        return image;
    }

    public String getUrl() {
        return record.getString("url");
    }

    public JsonData getRecord() {
        return record;
    }

    @Override
    protected JsonRequest createRequest() {
        String path = image.getFilePath();
        try {
            if (path != null) {
                return new JsonRequest(Request.Method.POST, "/images", FileUtils.readBytes(path), "image/jpeg", null, this, this);
            }
        } catch (IOException e) {
            DebugLogger.log(this, "can't read " + path);
        }
        errorCode = 100201; // the image file does not exist
        return null;
    }

    @Override
    protected void onSucceeded(JsonData data) {
        record = data;
    }
}
