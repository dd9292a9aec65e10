// Stand-in for React Native's DeviceEventManagerModule, for its RCTDeviceEventEmitter.
package com.facebook.react.modules.core;

import com.facebook.react.bridge.JavaScriptModule;

/**
 * Not a native module here, unlike React Native's DeviceEventManagerModule.
 */
public final class DeviceEventManagerModule {
    public interface RCTDeviceEventEmitter extends JavaScriptModule {
        void emit(String eventName, Object data);
    }

    private DeviceEventManagerModule() {
    }
}
