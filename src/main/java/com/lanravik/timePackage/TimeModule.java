/*
 * React Native module TimeModule whose getTime resolves a promise with the current local time,
 * using the same day, month, year, weekday, time and offset pattern as NativeTime.getTimeStamp.
 */
package com.lanravik.timePackage;

import android.util.Log;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class TimeModule extends ReactContextBaseJavaModule {
    public static final String TAG=TimeModule.class.getSimpleName();
    public TimeModule(ReactApplicationContext context) {
        super(context);
    }

    @Override
    public String getName() {
        return "TimeModule";
    }

    @ReactMethod
    public void getTime(Promise promise){
        // Formatting runs before the try block, so an error here is thrown out of the method
        // instead of rejecting the promise.
        SimpleDateFormat timeStampFormat=new SimpleDateFormat("dd MMM yyyy, EEE, HH:mm:ss Z");
        Calendar calendar=Calendar.getInstance();
        String  date=timeStampFormat.format(calendar.getTime());
        try {
            promise.resolve(date);
            Log.d(TAG, "getTime: "+date);
        } catch (Exception e) {
            promise.reject(e);
        }

    }
}
