/*
 * Accumulates one package's usage from a time-ordered stream of usage events and keeps a copy of
 * each event as a bridge map for JavaScript. processNewEvent turns each RESUMED then PAUSED pair
 * into foreground time and each service START then STOP pair into service time. The previous event
 * and timestamp of each kind are the only state kept between calls. Callers must feed events in
 * time order and read totals and history once the stream is done.
 */
package com.lanravik.usageEvents;

import android.app.usage.UsageEvents;

import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds state for one package within one query window; AppUsageManager creates a new instance per
 * package per window.
 */
class PackageStats {
    private long foregroundDuration = 0;        // Track total foreground duration
    private long serviceDuration = 0;           // Track total service duration
    /**
     * Starts at 0, which matches neither RESUMED nor START, so a PAUSED or STOP seen before any
     * opening event adds no time.
     */
    private int previousForegroundEvent;        // Track the previous foreground event
    private int previousServiceEvent;           // Track the previous service event
    private long previousForegroundTimeStamp;   // Track the previous foreground event timestamp
    private long previousServiceTimeStamp;      // Track the previous service event timestamp
    /**
     * Gets an entry for every event passed in, including types that affect no duration.
     */
    private final WritableArray eventHistory = new WritableNativeArray(); // Track the event history

    private void addEventToHistory(UsageEvents.Event event) {
        WritableMap eventMap = new WritableNativeMap();
        int eventType = event.getEventType();
        // Widened for putDouble; millisecond epoch times fit exactly in a double.
        double timeStamp = event.getTimeStamp();
        eventMap.putString("packageName", event.getPackageName());
        eventMap.putInt("eventType", eventType);
        eventMap.putString("eventName", getEventName(eventType));
        eventMap.putDouble("timeStamp", timeStamp);

        eventHistory.pushMap(eventMap);
    }

    public void processNewEvent(UsageEvents.Event event) {
        int eventType = event.getEventType();
        long timeStamp = event.getTimeStamp();

        addEventToHistory(event);

        switch (eventType) {
            case UsageEvents.Event.ACTIVITY_RESUMED:
                updatePreviousForegroundDetails(eventType, timeStamp);
                break;
            case UsageEvents.Event.ACTIVITY_PAUSED:
                // Example: RESUMED at 1000 ms then PAUSED at 4000 ms adds 3000. Two RESUMED events
                // in a row keep only the later timestamp, and a PAUSED after another PAUSED adds
                // nothing.
                if (previousForegroundEvent == UsageEvents.Event.ACTIVITY_RESUMED) {
                    long foregroundTimeElapsed = timeStamp - previousForegroundTimeStamp;
                    foregroundDuration += foregroundTimeElapsed;
                }
                // Recorded even when nothing was added, so a later PAUSED cannot pair again with
                // an old RESUMED.
                updatePreviousForegroundDetails(eventType, timeStamp);
                break;
            case UsageEvents.Event.FOREGROUND_SERVICE_START:
                updatePreviousServiceDetails(eventType, timeStamp);
                break;
            case UsageEvents.Event.FOREGROUND_SERVICE_STOP:
                // Same pairing rule as foreground time, tracked in separate fields so an activity
                // pause never closes a running service interval.
                if (previousServiceEvent == UsageEvents.Event.FOREGROUND_SERVICE_START) {
                    long serviceTimeElapsed = timeStamp - previousServiceTimeStamp;
                    serviceDuration += serviceTimeElapsed;
                }
                updatePreviousServiceDetails(eventType, timeStamp);
                break;
            default:
                break;
        }
    }

    private String getEventName(int id) {
        // Ids absent from the map are named "UNKNOWN".
        return eventNameMap.getOrDefault(id, "UNKNOWN");
    }

    private void updatePreviousForegroundDetails(int eventType, long newTimeStamp) {
        previousForegroundEvent = eventType;
        previousForegroundTimeStamp = newTimeStamp;
    }

    private void updatePreviousServiceDetails(int eventType, long newTimeStamp) {
        previousServiceEvent = eventType;
        previousServiceTimeStamp = newTimeStamp;
    }

    /**
     * Returns the array itself, which keeps growing if more events arrive after this call.
     */
    public WritableArray getEventHistory() {
        return eventHistory;
    }

    /**
     * Sum of both kinds in milliseconds; a span covered by both an activity and a foreground
     * service adds to each total.
     */
    public long getTotalDuration() {
        return foregroundDuration + serviceDuration;
    }

    public long getTotalForegroundDuration() {
        return foregroundDuration;
    }

    public long getTotalServiceDuration() {
        return serviceDuration;
    }

    // Event type ids as used by UsageEvents.Event (several of them are hidden in the SDK)
    private final Map<Integer, String> eventNameMap = new HashMap<Integer, String>() {{
        // Each instance builds its own copy of this map through an anonymous HashMap subclass.
        put(0, "NONE");
        put(1, "ACTIVITY_RESUMED");
        put(2, "ACTIVITY_PAUSED");
        put(3, "END_OF_DAY");
        put(4, "CONTINUE_PREVIOUS_DAY");
        put(5, "CONFIGURATION_CHANGE");
        put(6, "SYSTEM_INTERACTION");
        put(7, "USER_INTERACTION");
        put(8, "SHORTCUT_INVOCATION");
        put(9, "CHOOSER_ACTION");
        put(10, "NOTIFICATION_SEEN");
        put(11, "STANDBY_BUCKET_CHANGED");
        put(12, "NOTIFICATION_INTERRUPTION");
        put(13, "SLICE_PINNED_PRIV");
        put(14, "SLICE_PINNED");
        put(15, "SCREEN_INTERACTIVE");
        put(16, "SCREEN_NON_INTERACTIVE");
        put(17, "KEYGUARD_SHOWN");
        put(18, "KEYGUARD_HIDDEN");
        put(19, "FOREGROUND_SERVICE_START");
        put(20, "FOREGROUND_SERVICE_STOP");
        put(21, "CONTINUING_FOREGROUND_SERVICE");
        put(22, "ROLLOVER_FOREGROUND_SERVICE");
        put(23, "ACTIVITY_STOPPED");
        put(24, "ACTIVITY_DESTROYED");
        put(25, "FLUSH_TO_DISK");
        put(26, "DEVICE_SHUTDOWN");
        put(27, "DEVICE_STARTUP");
        put(28, "USER_UNLOCKED");
        put(29, "USER_STOPPED");
        put(30, "LOCUS_ID_SET");
        put(31, "APP_COMPONENT_USED");
    }};
}
