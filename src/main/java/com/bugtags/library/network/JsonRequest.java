/*
 * A call to the report server: the path under the configured base URL, an optional body, and an
 * answer in the envelope {ret, msg, data}. With a cache key, a successful answer is also kept in
 * the preferences for the next start.
 */
package com.bugtags.library.network;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.bugtags.library.biz.SdkConfig;
import com.bugtags.library.utils.JsonData;
import com.bugtags.library.utils.PreferenceUtils;

import java.nio.charset.Charset;
import java.util.Map;

public class JsonRequest extends Request<JsonData> {
    private final byte[] body;
    private final String contentType;
    private final String cacheKey;
    private final Response.Listener<JsonData> listener;

    public JsonRequest(int method, String path, byte[] body, String contentType, String cacheKey,
                       Response.Listener<JsonData> listener, Response.ErrorListener errorListener) {
        super(method, ImageLoader.getInstance().config.baseUrl + path, errorListener);
        this.body = body;
        this.contentType = contentType;
        this.cacheKey = cacheKey;
        this.listener = listener;
        setShouldCache(false);
    }

    public void send() {
        ImageLoader.getInstance().queue.add(this);
    }

    @Override
    public Map<String, String> getHeaders() {
        return ImageLoader.getInstance().config.headers;
    }

    @Override
    public byte[] getBody() {
        return body;
    }

    @Override
    public String getBodyContentType() {
        return contentType;
    }

    @Override
    protected Response<JsonData> parseNetworkResponse(NetworkResponse response) {
        String text = new String(response.data, Charset.forName("UTF-8"));
        JsonData data = JsonData.parse(text);
        if (cacheKey != null && data.getInt("ret") == 0) {
            PreferenceUtils.getEditor(SdkConfig.getApplication()).putString(cacheKey, text).commit();
        }
        return Response.success(data, null);
    }

    @Override
    protected void deliverResponse(JsonData data) {
        listener.onResponse(data);
    }
}
