package com.lanravik.activityrecognition;

import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

/**
 * React Native bridge module that starts and stops activity recognition from JavaScript. Each
 * method settles its promise exactly once, resolving true or rejecting with code "ERROR".
 */
public class ActivityRecognitionModule extends ReactContextBaseJavaModule {
    private static final String TAG = "ActivityRecognitionModule";
    private final ReactApplicationContext reactContext;

    public ActivityRecognitionModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    @ReactMethod
    public void startActivityTransitionUpdates(Promise promise) {
        try {
            // Resolves true once the request has been handed off. Missing permission and Play
            // services failures are only logged by the receiver, so they never reach this promise.
            ActivityTransitionReceiver.getActivityTransitionUpdates(this.reactContext);
            promise.resolve(true);
        } catch (Exception e) {
            Log.e(TAG, "Error starting activity transition updates", e);
            promise.reject("ERROR", "Failed to start activity transition updates: " + e.getMessage());
        }
    }

    @ReactMethod
    public void startActivityUpdatesService(Promise promise) {
        try {
            Intent serviceIntent = new Intent(this.reactContext, ActivityUpdatesService.class);
            this.reactContext.startService(serviceIntent);
            promise.resolve(true);
        } catch (Exception e) {
            Log.e(TAG, "Error starting activity updates service", e);
            promise.reject("ERROR", "Failed to start activity updates service: " + e.getMessage());
        }
    }

    @ReactMethod
    public void stopActivityUpdatesService(Promise promise) {
        try {
            Intent serviceIntent = new Intent(this.reactContext, ActivityUpdatesService.class);
            this.reactContext.stopService(serviceIntent);
            promise.resolve(true);
        } catch (Exception e) {
            Log.e(TAG, "Error stopping activity updates service", e);
            promise.reject("ERROR", "Failed to stop activity updates service: " + e.getMessage());
        }
    }

    @ReactMethod
    public void isActivityServiceRunning(Promise promise) {
        try {
            // The static flag is true only from the first intent a DetectedActivitiesIntentService
            // handles until its onDestroy, so false also covers the time between results.
            promise.resolve(DetectedActivitiesIntentService.isIntentServiceRunning);
        } catch (Exception e) {
            Log.e(TAG, "Error checking if activity service is running", e);
            promise.reject("ERROR", "Failed to check if activity service is running: " + e.getMessage());
        }
    }

    @NonNull
    @Override
    public String getName() {
        // JavaScript looks this module up by this name, so changing TAG renames the module.
        return TAG;
    }
}
