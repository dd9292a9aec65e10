// Stand-in for Play services Fitness's LocalRecordingClient: while subscribed to step counts, it
// records what the device's step counter sensor reports as timed data points, and answers reads
// from them.
package com.google.android.gms.fitness;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

import com.google.android.gms.fitness.data.LocalBucket;
import com.google.android.gms.fitness.data.LocalDataPoint;
import com.google.android.gms.fitness.data.LocalDataSet;
import com.google.android.gms.fitness.data.LocalDataType;
import com.google.android.gms.fitness.data.LocalField;
import com.google.android.gms.fitness.request.LocalDataReadRequest;
import com.google.android.gms.fitness.result.LocalDataReadResponse;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class LocalRecordingClient {
    private final SensorManager sensorManager;
    private final List<LocalDataPoint> recorded = Collections.synchronizedList(new ArrayList<>());
    /**
     * Records only while this listener is registered in this process, and keeps the points only in
     * memory, so a new client starts empty; Play services records on the device itself and keeps
     * the data across app restarts.
     */
    private final SensorEventListener stepCounterListener = new SensorEventListener() {
        private long lastCount = -1;
        private long lastTime;

        @Override
        public void onSensorChanged(SensorEvent event) {
            // The counter gives the steps since boot; its timestamp is nanoseconds since boot.
            long count = (long) event.values[0];
            long time = System.currentTimeMillis() - (SystemClock.elapsedRealtimeNanos() - event.timestamp) / 1_000_000;
            if (lastCount >= 0 && count > lastCount) {
                recorded.add(new LocalDataPoint(LocalDataType.TYPE_STEP_COUNT_DELTA, lastTime, time, (int) (count - lastCount)));
            }
            lastCount = count;
            lastTime = time;
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    LocalRecordingClient(Context context) {
        sensorManager = context.getSystemService(SensorManager.class);
    }

    /**
     * dataType only names the failure; any type subscribes to the step counter, where Play
     * services subscribes to the type asked for.
     */
    public Task<Void> subscribe(LocalDataType dataType) {
        Sensor stepCounter = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        if (stepCounter == null) {
            return Tasks.forException(new IllegalStateException("No step counter to record " + dataType.getName()));
        }
        sensorManager.registerListener(stepCounterListener, stepCounter, SensorManager.SENSOR_DELAY_NORMAL);
        return Tasks.forResult(null);
    }

    public Task<Void> unsubscribe(LocalDataType dataType) {
        sensorManager.unregisterListener(stepCounterListener);
        return Tasks.forResult(null);
    }

    public Task<LocalDataReadResponse> readData(LocalDataReadRequest request) {
        long start = request.getStartTime(TimeUnit.MILLISECONDS);
        long end = request.getEndTime(TimeUnit.MILLISECONDS);
        long bucket = request.getBucketDuration(TimeUnit.MILLISECONDS);
        if (!request.isAggregate()) {
            return Tasks.forResult(new LocalDataReadResponse(List.of(new LocalDataSet(pointsIn(start, end))), List.of()));
        }
        if (bucket <= 0) {
            return Tasks.forResult(new LocalDataReadResponse(List.of(sum(start, end)), List.of()));
        }
        List<LocalBucket> buckets = new ArrayList<>();
        for (long bucketStart = start; bucketStart < end; bucketStart += bucket) {
            buckets.add(new LocalBucket(List.of(sum(bucketStart, Math.min(bucketStart + bucket, end)))));
        }
        return Tasks.forResult(new LocalDataReadResponse(List.of(), buckets));
    }

    /** The recorded points that end in [start, end). */
    private List<LocalDataPoint> pointsIn(long start, long end) {
        List<LocalDataPoint> points = new ArrayList<>();
        synchronized (recorded) {
            for (LocalDataPoint point : recorded) {
                long pointEnd = point.getEndTime(TimeUnit.MILLISECONDS);
                if (pointEnd >= start && pointEnd < end) {
                    points.add(point);
                }
            }
        }
        return points;
    }

    private LocalDataSet sum(long start, long end) {
        int steps = 0;
        for (LocalDataPoint point : pointsIn(start, end)) {
            steps += point.getValue(LocalField.FIELD_STEPS).asInt();
        }
        return new LocalDataSet(List.of(new LocalDataPoint(LocalDataType.TYPE_STEP_COUNT_DELTA, start, end, steps)));
    }
}
