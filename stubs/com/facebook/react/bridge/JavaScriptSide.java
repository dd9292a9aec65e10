// Stand-in for the app's JavaScript, which is absent here: keeps, in order, each event that native
// code emits and each headless task that it starts, for the start and the tests to read.
package com.facebook.react.bridge;

import com.facebook.react.jstasks.HeadlessJsTaskConfig;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.modules.core.RCTNativeAppEventEmitter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class JavaScriptSide implements RCTNativeAppEventEmitter, DeviceEventManagerModule.RCTDeviceEventEmitter {
    public record Event(String name, Object data) {
    }

    public final List<Event> events = new CopyOnWriteArrayList<>();
    public final List<HeadlessJsTaskConfig> headlessTasks = new CopyOnWriteArrayList<>();

    @Override
    public void emit(String eventName, Object data) {
        events.add(new Event(eventName, data));
    }

    public void startHeadlessTask(HeadlessJsTaskConfig taskConfig) {
        headlessTasks.add(taskConfig);
    }
}
