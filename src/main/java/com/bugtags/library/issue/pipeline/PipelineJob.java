/*
 * One upload step of an issue. A job starts itself on the main thread right after it is made, so
 * the listeners added in the same turn hear its start, and its end: done when the server answers
 * ret 0, failed otherwise.
 */
package com.bugtags.library.issue.pipeline;

import android.os.Handler;
import android.os.Looper;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bugtags.library.network.JsonRequest;
import com.bugtags.library.utils.DebugLogger;
import com.bugtags.library.utils.JsonData;

import java.util.ArrayList;
import java.util.List;

public abstract class PipelineJob implements Response.Listener<JsonData>, Response.ErrorListener {
    public interface Listener {
        default void onJobStart(PipelineJob job) {
        }

        void onJobDone(PipelineJob job);

        void onJobFailed(PipelineJob job);
    }

    public interface PipelineJobListener extends Listener {
    }

    public interface Observer {
        String getScreenshotPath();
    }

    public interface PipelineJobObserver extends Observer {
    }

    private final List<Listener> listeners = new ArrayList<Listener>();
    private JsonRequest request;
    private boolean canceled;
    protected int errorCode;

    protected PipelineJob() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                start();
            }
        });
    }

    /** The request to send, or null (with errorCode set) when there is nothing that can be sent. */
    protected abstract JsonRequest createRequest();

    protected void onSucceeded(JsonData data) {
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void cancel(boolean mayInterruptIfRunning) {
        canceled = true;
        if (request != null) {
            request.cancel();
        }
    }

    public int getErrorCode() {
        return errorCode;
    }

    private void start() {
        if (canceled) {
            return;
        }
        for (Listener listener : listeners) {
            listener.onJobStart(this);
        }
        request = createRequest();
        if (request != null) {
            request.send();
        } else {
            fail();
        }
    }

    @Override
    public void onResponse(JsonData response) {
        errorCode = response.getInt("ret");
        if (errorCode != 0) {
            DebugLogger.log(this, "server refused: " + response.getString("msg"));
            fail();
            return;
        }
        onSucceeded(response.getJson("data"));
        for (Listener listener : listeners) {
            listener.onJobDone(this);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        DebugLogger.log(this, "failed: " + error);
        fail();
    }

    private void fail() {
        for (Listener listener : listeners) {
            listener.onJobFailed(this);
        }
    }
}
