/*
 * React Native module that forwards screen-unlock and screen-off broadcasts to JavaScript as
 * "newPickup" events whose payload is "unlock" or "lock". The constructor stores the React context
 * in a static field and registers the inner receiver right away, and startPickupReceiver lets JS
 * register it again. At most one receiver registered through this class stays active, because each
 * registration first unregisters the one recorded in the static registeredListener.
 */
package com.lanravik.pickupManager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.modules.core.RCTNativeAppEventEmitter;

import java.util.Arrays;

public class PickupManager extends ReactContextBaseJavaModule implements LifecycleEventListener {

    private static final String TAG = "PickupsManager";

    private static final String supportedEventName = "newPickup";
    private static final String pickupEventName = "unlock";
    private static final String lockEventName = "lock";

    /**
     * Static, so sendPickupEvent and registerPickupListener use whichever context the most recent
     * instance stored.
     */
    public static ReactApplicationContext reactContext;

    private static final String[] pickupActions = {
            Intent.ACTION_USER_PRESENT
    };
    private static final String[] lockActions = {
            Intent.ACTION_SCREEN_OFF
    };

    /**
     * Kept per instance, so the hasAction check only skips re-adding the actions when the same
     * instance registers again.
     */
    private final IntentFilter filter = new IntentFilter();

    /**
     * The listener registered last, by this or an earlier instance; a new registration replaces it.
     */
    private static BroadcastReceiver registeredListener;

    /**
     * Actions that are in neither array are ignored.
     */
    private final BroadcastReceiver pickupsListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isPickupAction(intent)) {
                Log.d(TAG, "sendPickupEventToRN: unlock");
                sendPickupEvent(pickupEventName);
            } else if (isLockAction(intent)) {
                Log.d(TAG, "sendPickupEventToRN: lock");
                sendPickupEvent(lockEventName);
            }
        }
    };

    /**
     * These do nothing. Events are emitted whether or not JS has subscribed, and subscription
     * counts are not tracked.
     */
    @ReactMethod
    public void addListener(String eventName) { }

    @ReactMethod
    public void removeListeners(Integer count) { }

    @ReactMethod
    public void startPickupReceiver() {
        registerPickupListener();
    }

    public PickupManager(ReactApplicationContext reactContext) {
        super(reactContext);
        PickupManager.reactContext = reactContext;
        registerPickupListener();
    }

    @Override
    public String getName() {
        return "PickupManager";
    }

    @Override
    public void onHostResume() { }

    @Override
    public void onHostPause() { }

    @Override
    public void onHostDestroy() { }

    public void sendPickupEvent(String pickupType) {
        if (PickupManager.reactContext == null) {
            // Falls back to this module's own context when the static field is null.
            PickupManager.reactContext = getReactApplicationContext();
        }
        PickupManager.reactContext
                .getJSModule(RCTNativeAppEventEmitter.class)
                .emit(supportedEventName, pickupType);
    }

    public void registerPickupListener() {
        // Set up the filter for which intents the listening broadcast receiver will forward
        if (filter.hasAction(Intent.ACTION_SCREEN_OFF) && filter.hasAction(Intent.ACTION_USER_PRESENT)) {
            Log.d(TAG, "getPickupsPendingIntent: filter already created");
        } else {
            filter.addAction(Intent.ACTION_USER_PRESENT);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
        }

        // Register the intent broadcast receiver in place of the one registered before
        Log.d(TAG, "registerPickupListener: RESTART PICKUP RECEIVER");
        // Unregistering first stops repeated calls, from startPickupReceiver or from a new module
        // instance, from leaving several receivers active and sending duplicate events to JS.
        if (registeredListener != null) {
            PickupManager.reactContext.unregisterReceiver(registeredListener);
        }
        PickupManager.reactContext.registerReceiver(pickupsListener, filter);
        registeredListener = pickupsListener;
    }

    private Boolean isPickupAction(Intent intent){
        return containsAction(pickupActions, intent);
    }

    private Boolean isLockAction(Intent intent) {
        return containsAction(lockActions, intent);
    }

    private Boolean containsAction(String[] actions, Intent intent) {
        String action = intent.getAction();
        return Arrays.asList(actions).contains(action);
    }

}
