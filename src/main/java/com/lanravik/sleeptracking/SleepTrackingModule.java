/*
 * Exposes to React Native JavaScript, under the name SleepTrackingModule, one promise method that
 * starts sleep segment updates through SleepDataReceiver.
 */
package com.lanravik.sleeptracking;

import android.util.Log;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class SleepTrackingModule extends ReactContextBaseJavaModule {

    private static final String TAG = "SleepTrackingModule";
    private final ReactApplicationContext reactContext;

    public SleepTrackingModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    @Override
    public String getName() {
        return "SleepTrackingModule";
    }

    @ReactMethod
    public void requestSleepUpdates(Promise promise) {
        try {
            SleepDataReceiver.requestSleepUpdates(reactContext);
            // Resolves true as soon as the request is issued. A missing permission or an async
            // failure is only logged, so true does not prove that updates started.
            promise.resolve(true);
        } catch (Exception e) {
            Log.e(TAG, "Error requesting sleep updates", e);
            promise.reject("ERROR", "Failed to request sleep updates: " + e.getMessage());
        }
    }
}
