/*
 * Singleton that brings the SDK up when start is called with the session's report. The steps run
 * in a fixed order. First, storage, device info and location are set up. Next, the issue relay is
 * initialised on the storage directory, crash capture is installed if enabled, the image loader is
 * configured, the background service is started, and the session controller is wired to the
 * dispatcher and the pipeline. Then cached init and login data are applied and fresh init data is
 * requested. Finally the relay is stopped. Each step reads the application from SdkConfig.
 */
package com.bugtags.library.biz;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.bugtags.library.BugtagsService;
import com.bugtags.library.fab.SessionController;
import com.bugtags.library.issue.IssueReport;
import com.bugtags.library.issue.log.CrashHandler;
import com.bugtags.library.issue.relay.IssueDispatcher;
import com.bugtags.library.issue.relay.IssueRelay;
import com.bugtags.library.issue.relay.PipelineRelay;
import com.bugtags.library.network.ImageLoader;
import com.bugtags.library.network.RequestConfig;
import com.bugtags.library.rest.ApiClient;
import com.bugtags.library.rest.InitDataApi;
import com.bugtags.library.utils.DeviceUtils;
import com.bugtags.library.utils.JsonData;
import com.bugtags.library.utils.StorageUtils;

public class SdkInitializer {
    private static SdkInitializer instance;

    public static synchronized SdkInitializer getInstance() {
        if (instance == null) {
            instance = new SdkInitializer();
        }
        return instance;
    }

    /**
     * Stores members on LocationHelper. An anon value of 1 turns anonymous mode on, any other
     * value turns it off, and a missing key leaves it unchanged. A non-empty version message is
     * logged as a warning.
     */
    void applyInitData(JsonData initData) {
        JsonData members = initData.getJson("members");
        LocationHelper.getInstance().setMembers(members);
        JsonData settings = initData.getJson("settings");
        if (settings.length() > 0) {
            if (settings.has("anon")) {
                SdkConfig.setAnonymous(settings.getInt("anon") == 1);
            }
            String message = settings.getJson("version").getString("m");
            if (!TextUtils.isEmpty(message)) {
                Log.w("Bugtags", message);
            }
        }
    }

    private void setupSession(IssueReport report) {
        // Storage must be initialised here because setupServices passes its directory to
        // IssueRelay.
        StorageUtils.init(SdkConfig.getApplication());
        DeviceUtils.init(SdkConfig.getApplication());
        LocationHelper.getInstance().setReport(report);
        LocationHelper.getInstance().requestLocation();
    }

    private void setupServices() {
        IssueRelay.init(StorageUtils.getStorageDir());
        if (SdkConfig.isCrashLogEnabled()) {
            CrashHandler.install(IssueDispatcher.getInstance());
        }
        
        // ImageLoader must be initialised before loadUserSession runs, because setAccessToken
        // there calls ImageLoader.getInstance().setConfig.
        RequestConfig requestConfig = new RequestConfig.Builder().baseUrl(SdkConfig.getApiUrl()).headers(SdkConfig.buildHeaders()).build();
        ImageLoader.init(SdkConfig.getApplication(), requestConfig);
        
        Intent start = new Intent(SdkConfig.getApplication(), BugtagsService.class);
        SdkConfig.getApplication().startService(start);
        IssueDispatcher.getInstance().register(SessionController.getInstance());
        PipelineRelay.getInstance().setJobListener(SessionController.getInstance());
        PipelineRelay.getInstance().setJobObserver(SessionController.getInstance());
    }
    
    private void loadUserSession() {
        JsonData info = InitDataApi.getCached();
        // Cached settings take effect at once, and the network response applies fresh data again
        // through InitDataListener; both branches fetch.
        if (info != null && info.getJson("data").length() > 0) {
            applyInitData(info.getJson("data"));
            fetchInitData();
        } else {
            fetchInitData();
        }
        
        info = ApiClient.getCachedLogin();
        if (info != null) {
            JsonData data = info.getJson("data");
            JsonData member = data.getJson("user");
            String access_token = data.getString("access_token");
            LocationHelper.getInstance().setMemberInfo(member);
            // Persists the token and refreshes the image loader's headers.
            SdkConfig.setAccessToken(access_token);
            
            // Asks the service to handle the avatar URL, and only when the user has a non-empty
            // avatar.
            if (member != null && member.getString("avatar").length() > 0) {
                Intent intent = new Intent(SdkConfig.getApplication(), BugtagsService.class);
                intent.putExtra("start_type", 100);
                intent.putExtra("url", member.getString("avatar"));
                SdkConfig.getApplication().startService(intent);
            }
        }
    }

    public void start(IssueReport report) {
        setupSession(report);
        setupServices();
        loadUserSession();
        stopRelay();
    }
    
    public void fetchInitData() {
        InitDataApi.load(new InitDataListener(this), new InitDataErrorListener(this));
    }
    
    private void stopRelay() {
        IssueRelay.stop();
    }

}
