/*
 * Fetches the init data with a GET to /init. Through JsonRequest's cache key, every answer with
 * ret 0 is saved, so getCached can hand out the last one on a later start without waiting for a
 * new load.
 */
package com.bugtags.library.rest;

import com.android.volley.Request;
import com.android.volley.Response;
import com.bugtags.library.biz.SdkConfig;
import com.bugtags.library.network.JsonRequest;
import com.bugtags.library.utils.JsonData;
import com.bugtags.library.utils.PreferenceUtils;

public class InitDataApi {
    private static final String INIT_KEY = "x-com.bugtags.library-init_data";

    /** The last init data the server sent ({data: {members, settings}}), or null before the first. */
    public static JsonData getCached() {
        String init = PreferenceUtils.getPreferences(SdkConfig.getApplication()).getString(INIT_KEY, null);
        // Stored text that cannot be parsed becomes an empty JsonData rather than null.
        return init == null ? null : JsonData.parse(init);
    }

    public static void load(Response.Listener<JsonData> listener, Response.ErrorListener errorListener) {
        // No body and no content type, since the GET carries none.
        new JsonRequest(Request.Method.GET, "/init", null, null, INIT_KEY, listener, errorListener).send();
    }
}
