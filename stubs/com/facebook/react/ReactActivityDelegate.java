// Stand-in for React Native's ReactActivityDelegate: makes the app's host create the React context
// and hands it the current activity, results and new intents.
package com.facebook.react;

import android.app.Activity;
import android.content.Intent;

import com.facebook.react.bridge.ReactContext;

public class ReactActivityDelegate {
    private final Activity activity;

    public ReactActivityDelegate(Activity activity, String mainComponentName) {
        this.activity = activity;
    }

    private ReactContext getReactContext() {
        ReactNativeHost host = ((ReactApplication) activity.getApplication()).getReactNativeHost();
        return host.getReactInstanceManager().getCurrentReactContext();
    }

    void onCreate() {
        // This only looks up the context; React Native's delegate also loads the main component
        // into a root view here.
        getReactContext();
    }

    void onResume() {
        getReactContext().onHostResume(activity);
    }

    void onDestroy() {
        getReactContext().onHostDestroy(activity);
    }

    void onActivityResult(int requestCode, int resultCode, Intent data) {
        getReactContext().onActivityResult(activity, requestCode, resultCode, data);
    }

    void onNewIntent(Intent intent) {
        getReactContext().onNewIntent(intent);
    }
}
