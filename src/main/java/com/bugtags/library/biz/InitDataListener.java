/*
 * Volley success listener for the init-data request: a non-empty data object is passed to
 * SdkInitializer.applyInitData; otherwise only a debug message is logged.
 */
package com.bugtags.library.biz;

import com.bugtags.library.utils.DebugLogger;
import com.bugtags.library.utils.JsonData;
import com.android.volley.Response;

class InitDataListener implements Response.Listener<JsonData> {
    final SdkInitializer initializer;

    InitDataListener(SdkInitializer initializer) {
        this.initializer = initializer;
    }

    public void onInitDataLoaded(JsonData init) {
        if (init.getJson("data").length() > 0) {
            initializer.applyInitData(init.getJson("data"));
        } else {
            DebugLogger.log(this, "error in load init data");
        }
    }

    @Override
    public void onResponse(JsonData init) {
        onInitDataLoaded(init);
    }
}
