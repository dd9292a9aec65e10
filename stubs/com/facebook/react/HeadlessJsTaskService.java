// Stand-in for React Native's HeadlessJsTaskService: runs the task that getTaskConfig gives on the
// JavaScript side of the app's React context.
package com.facebook.react;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.facebook.react.jstasks.HeadlessJsTaskConfig;

public abstract class HeadlessJsTaskService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        HeadlessJsTaskConfig taskConfig = getTaskConfig(intent);
        if (taskConfig == null) {
            return START_NOT_STICKY;
        }
        ReactNativeHost host = ((ReactApplication) getApplication()).getReactNativeHost();
        // Unlike React Native, this stub takes no wake lock and never creates a missing React
        // context.
        host.getReactInstanceManager().getCurrentReactContext().getJavaScriptSide().startHeadlessTask(taskConfig);
        return START_REDELIVER_INTENT;
    }

    protected HeadlessJsTaskConfig getTaskConfig(Intent intent) {
        return null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
