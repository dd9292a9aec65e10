// Stand-in for Intercom's React Native module (Intercom's service is not rebuilt): keeps the keys
// that it was started with.
package com.intercom.reactnative;

import android.app.Application;

public class IntercomModule {
    private static String apiKey;
    private static String appId;

    /**
     * Ignores application and only stores the keys; Intercom starts its SDK here.
     */
    public static void initialize(Application application, String apiKey, String appId) {
        IntercomModule.apiKey = apiKey;
        IntercomModule.appId = appId;
    }

    public static String getApiKey() {
        return apiKey;
    }

    public static String getAppId() {
        return appId;
    }
}
