/*
 * Wraps the log-in call and its cache. login posts a URL-encoded form to /login through
 * JsonRequest, which stores the raw answer under LOGIN_KEY when its ret is 0. getCachedLogin
 * parses that stored text and logout removes it, so a later start can reuse the last log-in.
 */
package com.bugtags.library.rest;

import com.android.volley.Request;
import com.android.volley.Response;
import com.bugtags.library.biz.SdkConfig;
import com.bugtags.library.network.JsonRequest;
import com.bugtags.library.utils.JsonData;
import com.bugtags.library.utils.PreferenceUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ApiClient {
    /**
     * Also passed to JsonRequest as the cache key, so the text saved there is exactly what
     * getCachedLogin reads.
     */
    private static final String LOGIN_KEY = "x-com.bugtags.library-login";

    /** The last successful log-in answer, {data: {user, access_token}}, or null after log-out. */
    public static JsonData getCachedLogin() {
        String login = PreferenceUtils.getPreferences(SdkConfig.getApplication()).getString(LOGIN_KEY, null);
        // Gives null only when nothing is stored; stored text that fails to parse still becomes an
        // empty JsonData.
        return login == null ? null : JsonData.parse(login);
    }

    public static void logout() {
        PreferenceUtils.getEditor(SdkConfig.getApplication()).remove(LOGIN_KEY).commit();
    }

    /** captcha and captchaNonce are null until the server has asked for a captcha. */
    public static void login(String username, String password, String captcha, String captchaNonce,
                             Response.Listener<JsonData> listener, Response.ErrorListener errorListener) {
        // Names and values alternate, so the loop steps by two. A null value drops its pair: with
        // no captcha the body is just the username and password pairs.
        String[] fields = {"username", username, "password", password, "captcha", captcha, "captcha_nonce", captchaNonce};
        StringBuilder form = new StringBuilder();
        try {
            for (int i = 0; i < fields.length; i += 2) {
                if (fields[i + 1] != null) {
                    // The ampersand goes before every kept pair except the first.
                    form.append(form.length() > 0 ? "&" : "").append(fields[i]).append('=')
                            .append(URLEncoder.encode(fields[i + 1], "UTF-8"));
                }
            }
            new JsonRequest(Request.Method.POST, "/login", form.toString().getBytes("UTF-8"),
                    "application/x-www-form-urlencoded; charset=UTF-8", LOGIN_KEY, listener, errorListener).send();
        } catch (UnsupportedEncodingException e) {
            // Java requires every platform to support UTF-8, so this branch is not expected to
            // run.
            throw new IllegalStateException(e);
        }
    }
}
