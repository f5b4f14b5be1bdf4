/*
 * Fixes a base URL and a header map when build is called. JsonRequest puts the URL in front of
 * each path, and both request kinds send the map as their headers.
 */
package com.bugtags.library.network;

import java.util.HashMap;
import java.util.Map;

/** The API's base URL and the headers every request carries. */
public class RequestConfig {
    final String baseUrl;
    final Map<String, String> headers;

    private RequestConfig(Builder builder) {
        baseUrl = builder.baseUrl;
        headers = builder.headers;
    }

    public static class Builder {
        private String baseUrl = "";
        /**
         * Starts as an empty map, so a config built without headers(...) still has a map to send.
         */
        private Map<String, String> headers = new HashMap<String, String>();

        public Builder baseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }

        public Builder headers(HashMap headers) {
            // The map is kept by reference, not copied, so later changes to the caller's map show
            // up in every config built from it.
            this.headers = headers;
            return this;
        }

        public RequestConfig build() {
            return new RequestConfig(this);
        }
    }
}
