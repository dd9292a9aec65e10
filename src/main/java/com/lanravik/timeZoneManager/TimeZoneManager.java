/*
 * React Native module that reports the device's time zone ID and pushes a "newTimeZone" event to
 * JavaScript when the system broadcasts a time zone change. The constructor stores the context in
 * a static field that the nested receiver reads, then registers that receiver. getTimeZone
 * resolves the default TimeZone ID, e.g. "America/New_York".
 */
package com.lanravik.timeZoneManager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.modules.core.RCTNativeAppEventEmitter;

import java.util.TimeZone;

public class TimeZoneManager extends ReactContextBaseJavaModule {



    /**
     * Shared with TimeZoneReceiver, which has no other path to the JavaScript side; each new
     * module overwrites it, so events go through the most recently constructed context.
     */
    public static ReactApplicationContext reactContext;
    private static final String supportedEventName = "newTimeZone";

    /**
     * Each constructed module registers a receiver in place of the one before it.
     */
    public TimeZoneManager(ReactApplicationContext context){
        // Must be assigned before registering, because onReceive dereferences this static field.
        reactContext = context;
        TimeZoneReceiver.register(reactContext);

    }
    @ReactMethod
    void getTimeZone(Promise promise){
        promise.resolve(TimeZone.getDefault().getID());
    }

    @ReactMethod
    public void addListener(String eventName) {
        // Keep: Required for RN built in Event Emitter Calls.
    }

    @ReactMethod
    public void removeListeners(Integer count) {
        // Keep: Required for RN built in Event Emitter Calls.
    }
    @Override
    public String getName() {
        return "TimeZoneManager";
    }


    static public class TimeZoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Sends the current default zone ID as the event payload, so JavaScript listeners
            // receive the ID directly.
            reactContext
                    .getJSModule(RCTNativeAppEventEmitter.class)
                    .emit(supportedEventName, TimeZone.getDefault().getID());
        }
        static IntentFilter getIntentFilter() {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
            return intentFilter;
        }
        /**
         * Holds the one receiver currently registered, so the next register call can remove it.
         */
        private static TimeZoneReceiver registered;

        public static void register(ReactApplicationContext reactContext) {
            // Removing the earlier receiver first keeps a single listener registered, so each zone
            // change emits one event, not one per constructed module.
            if (registered != null) {
                reactContext.unregisterReceiver(registered);
            }
            registered = new TimeZoneReceiver();
            reactContext.registerReceiver(registered, TimeZoneReceiver.getIntentFilter());
        }

    }

}
