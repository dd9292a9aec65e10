/*
 * Reads Android usage events and pushes per-app usage totals and raw event histories to JavaScript
 * as bridge events. A call to updateAllUsageData queries UsageStatsManager once for the week since
 * the most recent local Sunday, then once for each of the last seven local days. Each query's
 * event stream is fed into per-package PackageStats accumulators. Packages with a positive total
 * duration are packed into a payload tagged daily or weekly and emitted under one event name, so
 * each call emits eight events. shouldUpdate lets callers throttle these runs to one per fifteen
 * minutes after the last completed updateAllUsageData.
 */
package com.lanravik.usageEvents;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.RCTNativeAppEventEmitter;

import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;
import java.util.HashMap;
import java.util.Objects;
import java.util.TimeZone;

/**
 * React Native module; JavaScript reaches it by the name returned from getName.
 */
public class AppUsageManager extends ReactContextBaseJavaModule {
    /**
     * Static copy of the context from the most recently constructed module, overwritten by each
     * constructor call.
     */
    public static ReactApplicationContext reactContext = null;
    private final UsageStatsManager usageStatsManager;
    /**
     * Minutes that must pass after the last update before shouldUpdate reports true.
     */
    private static final Integer updateInterval = 15;
    private static final Integer[] intervalTypes = {0, 1};
    private static final String supportedEventName = "newAppUsageData";
    /**
     * Starts one interval in the past, so shouldUpdate reports true as soon as any time passes
     * after construction, before any update has run.
     */
    private Instant lastUpdatedDate = Instant.now().minus(updateInterval, ChronoUnit.MINUTES);

    public AppUsageManager(ReactApplicationContext reactContext) {
        super(reactContext);
        usageStatsManager = (UsageStatsManager) reactContext.getSystemService(Context.USAGE_STATS_SERVICE);
        AppUsageManager.reactContext = reactContext;
    }

    @Override
    public String getName() {
        return "AppUsageManager";
    }

    @ReactMethod
    public void addListener(String eventName) {
        // No-op: required by the JS event emitter
    }

    @ReactMethod
    public void removeListeners(Integer count) {
        // No-op: required by the JS event emitter
    }

    /**
     * Weekly data is sent before the daily windows. The timestamp is set only after all eight
     * queries and emits return, so an exception midway leaves shouldUpdate true.
     */
    @ReactMethod
    public void updateAllUsageData() {
        updateWeeklyUsageData();
        updateDailyUsageData();
        updateLastUpdatedDate();
    }

    private void updateWeeklyUsageData() {
        int intervalType = 1;
        // On a Sunday this is today's midnight; on a Wednesday it is three days earlier, so the
        // weekly window covers one to seven partial days.
        Instant startDate = getStartOfLastSunday();
        Instant endDate = Instant.now();
        updateUsageData(intervalType, startDate, endDate);
    }

    private void updateDailyUsageData() {
        int intervalType = 0;
        Instant startOfToday = getStartOfToday();
        // i = 0 is today, so today's window ends at the next midnight and may extend into the
        // future. i = 6 is six days ago.
        // Days are counted in the local zone, so each window runs from local midnight to the next
        // one, also across a daylight saving change.
        for (int i = 0; i < 7; i++) {
            ZonedDateTime currentDate = startOfToday.atZone(TimeZone.getDefault().toZoneId()).minusDays(i);
            Instant dayStart = currentDate.toInstant();
            Instant dayEnd = currentDate.plusDays(1).toInstant();
            updateUsageData(intervalType, dayStart, dayEnd);
        }
    }

    /**
     * Each call makes its own query and a fresh PackageStats map, so no pairing state carries from
     * one window to the next.
     */
    private void updateUsageData(int intervalType, Instant startDate, Instant endDate) {
        UsageEvents usageEvents = usageStatsManager.queryEvents(startDate.toEpochMilli(), endDate.toEpochMilli());
        HashMap<String, PackageStats> packageStatsMap = getPackageStats(usageEvents);
        WritableMap totalUsageDurations = getTotalUsageDurations(packageStatsMap);
        WritableMap usageEventHistory = getUsageEventHistory(packageStatsMap);
        // startDate only shapes the payload's date string; endDate is not sent.
        sendUsageResults(intervalType, startDate, totalUsageDurations, usageEventHistory);
    }

    private void sendUsageResults(int intervalType, Instant startDate, WritableMap totalUsageDurations, WritableMap usageEventHistory) {
        WritableMap data = getFormattedUsageData(intervalType, startDate, totalUsageDurations, usageEventHistory);
        getReactApplicationContext().getJSModule(RCTNativeAppEventEmitter.class).emit(supportedEventName, data);
    }

    /**
     * The comparison is strict: with a last update at 12:00 this becomes true only after 12:15,
     * not at exactly 12:15.
     */
    public Boolean shouldUpdate() {
        return this.lastUpdatedDate.isBefore(Instant.now().minus(updateInterval, ChronoUnit.MINUTES));
    }

    private void updateLastUpdatedDate() {
        this.lastUpdatedDate = Instant.now();
    }

    /**
     * Groups the stream by package and feeds each event to its package's PackageStats in stream
     * order. That order matters because durations are built from consecutive event pairs.
     */
    private HashMap<String, PackageStats> getPackageStats(UsageEvents usageEvents) {
        HashMap<String, PackageStats> packageStatsMap = new HashMap<>();

        while (usageEvents.hasNextEvent()) {
            // A new Event each pass, because getNextEvent fills the object it is given.
            UsageEvents.Event event = new UsageEvents.Event();
            usageEvents.getNextEvent(event);

            String packageName = event.getPackageName();
            if (!packageStatsMap.containsKey(packageName)) {
                packageStatsMap.put(packageName, new PackageStats());
            }

            Objects.requireNonNull(packageStatsMap.get(packageName)).processNewEvent(event);
        }
        return packageStatsMap;
    }

    /**
     * Uses the same filter as getTotalUsageDurations, so both maps have the same keys. A package
     * whose events never closed a measured interval is dropped together with its history.
     */
    private WritableMap getUsageEventHistory(HashMap<String, PackageStats> packageStatsMap) {
        WritableMap map = new WritableNativeMap();
        packageStatsMap.forEach((packageName, packageStats) -> {
            long packageDuration = packageStats.getTotalDuration();
            if (packageDuration > 0) {
                map.putArray(packageName, packageStats.getEventHistory());
            }
        });
        return map;
    }

    private WritableMap getTotalUsageDurations(HashMap<String, PackageStats> packageStatsMap) {
        WritableMap map = new WritableNativeMap();
        packageStatsMap.forEach((packageName, packageStats) -> {
            long packageDuration = packageStats.getTotalDuration();
            // Milliseconds sent as a double, since the bridge map has no long setter; durations of
            // this size are exact as doubles.
            if (packageDuration > 0) {
                map.putDouble(packageName, packageDuration);
            }
        });
        return map;
    }

    /**
     * Daily payloads are dated by their window start. Weekly payloads carry the start of today
     * rather than the week's start, so the weekly date changes every day.
     */
    private String getDateString(int intervalType, Instant startDate) {
        String dateString;
        switch (intervalType) {
            case 0:
                dateString = startDate.toString();
                break;
            case 1:
                dateString = getStartOfToday().toString();
                break;
            default:
                throw new IllegalStateException("Unexpected value: " + intervalType);
        }
        return dateString;
    }

    /**
     * An intervalType other than 0 or 1 makes the helpers throw IllegalStateException before any
     * map is built.
     */
    private WritableMap getFormattedUsageData(int intervalType, Instant startDate, WritableMap totalUsageDurations,
                                              WritableMap usageEventHistory) {
        String type = getIntervalTypeString(intervalType);
        String source = getDataSource(intervalType);
        String date = getDateString(intervalType, startDate);
        // Time of emission, not the end of the query window.
        String updated = Instant.now().toString();

        WritableMap data = new WritableNativeMap();
        data.putString("type", type);
        data.putString("date", date);
        data.putString("updated", updated);
        data.putString("platform", "android");
        data.putString("source", source);
        data.putMap("appUsage", totalUsageDurations);
        data.putMap("usageEventHistory", usageEventHistory);
        return data;
    }

    private String getDataSource(int intervalType) {
        String source;
        switch (intervalType) {
            case 0:
                source = "usageStatsManagerDaily";
                break;
            case 1:
                source = "usageStatsManagerWeekly";
                break;
            default:
                throw new IllegalStateException("Unexpected value: " + intervalType);
        }
        return source;
    }

    private String getIntervalTypeString(int intervalType) {
        String type;
        switch (intervalType) {
            case 0:
                type = "daily";
                break;
            case 1:
                type = "weekly";
                break;
            default:
                throw new IllegalStateException("Unexpected value: " + intervalType);
        }
        return type;
    }

    /**
     * LocalDate.now uses the default zone, the same zone used to turn that midnight back into an
     * Instant.
     */
    private Instant getStartOfLastSunday() {
        // Get the start of the week (SUNDAY)
        return LocalDate.now().with(TemporalAdjusters.previousOrSame(DayOfWeek.SUNDAY)).atStartOfDay().atZone(TimeZone.getDefault().toZoneId()).toInstant();
    }

    private Instant getStartOfToday() {
        // Get the start of today
        return LocalDate.now().atStartOfDay().atZone(TimeZone.getDefault().toZoneId()).toInstant();
    }
}
