/*
 * Volley error callback that only logs a failed init-data request, tagged with the initializer it
 * holds; nothing is retried or changed here.
 */
package com.bugtags.library.biz;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bugtags.library.utils.DebugLogger;

class InitDataErrorListener implements Response.ErrorListener {
    final SdkInitializer initializer;

    InitDataErrorListener(SdkInitializer initializer) {
        this.initializer = initializer;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        DebugLogger.log(initializer, "can't load init data: " + error);
    }
}
