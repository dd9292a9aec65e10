// Stand-in for React Native's ReactInstanceManager: holds the context with every native module
// that the packages create.
package com.facebook.react;

import android.content.Context;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;

import java.util.List;

public class ReactInstanceManager {
    private final ReactApplicationContext reactContext;

    ReactInstanceManager(Context context, List<ReactPackage> packages) {
        reactContext = new ReactApplicationContext(context);
        for (ReactPackage reactPackage : packages) {
            reactContext.addNativeModules(reactPackage.createNativeModules(reactContext));
        }
    }

    /**
     * Never null in this stub, unlike React Native, which gives null until it has built the
     * context.
     */
    public ReactContext getCurrentReactContext() {
        return reactContext;
    }
}
