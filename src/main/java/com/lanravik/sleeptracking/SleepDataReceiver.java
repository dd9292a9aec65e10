/*
 * Registers for Google Play Services sleep updates and, when they arrive, saves each sleep segment
 * and sleep classification event as a new Firestore document under the signed-in user.
 * requestSleepUpdates builds a PendingIntent that points back at this receiver with a custom
 * action. The platform later delivers broadcasts to onReceive, which pulls both event kinds out of
 * the intent and passes them to writeEventsToFirestore. Nothing is written while no Firebase user
 * is signed in. getInstance keeps one lazily created shared instance in a static field.
 */
package com.lanravik.sleeptracking;

import android.Manifest;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.ActivityRecognitionClient;
import com.google.android.gms.location.SleepClassifyEvent;
import com.google.android.gms.location.SleepSegmentEvent;
import com.google.android.gms.location.SleepSegmentRequest;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SleepDataReceiver extends BroadcastReceiver {

    private static final String TAG = "SleepDataReceiver";
    private static final String ACTION_PROCESS_SLEEP_SEGMENT = "com.lanravik.ACTION_PROCESS_SLEEP_SEGMENT";
    private static SleepDataReceiver sleepDataReceiver = null;

    public static void requestSleepUpdates(Context context) {
        // Without the runtime permission the request is skipped and only an error is logged; no
        // exception reaches the caller, so SleepTrackingModule still resolves its promise with
        // true.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACTIVITY_RECOGNITION) == PackageManager.PERMISSION_GRANTED) {
            ActivityRecognitionClient activityRecognitionClient = ActivityRecognition.getClient(context);
            Intent intent = new Intent(context, SleepDataReceiver.class);
            intent.setAction(ACTION_PROCESS_SLEEP_SEGMENT);
            // Request code 0 with FLAG_UPDATE_CURRENT means repeated calls reuse and update one
            // PendingIntent rather than stacking new ones; FLAG_MUTABLE lets the service attach
            // event extras to the delivered intent.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            SleepSegmentRequest request = SleepSegmentRequest.getDefaultSleepSegmentRequest();
            // The request completes asynchronously and its outcome is only logged, so callers of
            // this method never learn whether it succeeded.
            activityRecognitionClient.requestSleepSegmentUpdates(pendingIntent, request)
                    .addOnSuccessListener(aVoid -> {
                        Log.i(TAG, "Successfully requested sleep updates");
                    })
                    .addOnFailureListener(e -> {
                        Log.e(TAG, "Failed to request sleep updates", e);
                    });
        } else {
            Log.e(TAG, "ACTIVITY_RECOGNITION permission not granted");
        }
    }

    /**
     * Synchronized so that concurrent first calls cannot each create an instance.
     */
    public static synchronized SleepDataReceiver getInstance() {
        if (sleepDataReceiver == null) {
            sleepDataReceiver = new SleepDataReceiver();
        }
        return sleepDataReceiver;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Both extractions run on the same intent because a delivered intent may carry segment
        // events, classify events or both.
        List<SleepSegmentEvent> sleepSegmentEvents = SleepSegmentEvent.extractEvents(intent);
        List<SleepClassifyEvent> sleepClassifyEvents = SleepClassifyEvent.extractEvents(intent);
        writeEventsToFirestore(context, sleepSegmentEvents, sleepClassifyEvents);
    }

    private void writeEventsToFirestore(Context context, List<SleepSegmentEvent> sleepSegmentEvents, List<SleepClassifyEvent> sleepClassifyEvents) {
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        FirebaseAuth auth = FirebaseAuth.getInstance();
        FirebaseUser user = auth.getCurrentUser();

        // Events received while signed out are dropped here and are not kept for a later write.
        if (user == null) {
            Log.e(TAG, "User is not authenticated");
            return;
        }
        // Save segments
        for (SleepSegmentEvent sleepSegmentEvent : sleepSegmentEvents) {
            Log.d(TAG, "SleepSegment event: " + sleepSegmentEvent.toString());
            // The write time is taken per event, so each document records when it was stored,
            // separate from the sleep times the event itself reports.
            long writeTimeUnix = System.currentTimeMillis();
            // The pattern uses the default zone and an RFC 822 offset, giving a value like
            // ...T22:15:03.120+0100 with milliseconds and no colon in the offset.
            String writeTimeIso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").format(new Date(writeTimeUnix));

            Map<String, Object> sleepSegmentData = new HashMap<>();
            sleepSegmentData.put("startTime", sleepSegmentEvent.getStartTimeMillis());
            sleepSegmentData.put("endTime", sleepSegmentEvent.getEndTimeMillis());
            sleepSegmentData.put("duration", sleepSegmentEvent.getSegmentDurationMillis());
            sleepSegmentData.put("status", getSleepStatusString(sleepSegmentEvent.getStatus()));
            sleepSegmentData.put("writeTimeIso", writeTimeIso);
            sleepSegmentData.put("writeTimeUnix", writeTimeUnix);
            // The path has three segments (collection, document, collection), so documents land in
            // users/{uid}/intake/fit_worker/sleep_segments. add() gives each one an auto ID, so a
            // redelivered event is stored again; the returned task is not checked.
            db.collection("users")
                    .document(user.getUid())
                    .collection("intake/fit_worker/sleep_segments")
                    .add(sleepSegmentData);
        }
        // Save classifications
        for(SleepClassifyEvent sleepClassifyEvent : sleepClassifyEvents) {
            Log.d(TAG, "SleepClassify event: " + sleepClassifyEvent.toString());
            long writeTimeUnix = System.currentTimeMillis();
            String writeTimeIso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").format(new Date(writeTimeUnix));

            Map<String, Object> sleepClassifyData = new HashMap<>();
            // The classify timestamp is stored under startTime, so both collections share one time
            // field name.
            sleepClassifyData.put("startTime", sleepClassifyEvent.getTimestampMillis());
            sleepClassifyData.put("confidence", sleepClassifyEvent.getConfidence());
            sleepClassifyData.put("lightLevel", sleepClassifyEvent.getLight());
            sleepClassifyData.put("motionLevel", sleepClassifyEvent.getMotion());
            sleepClassifyData.put("writeTimeIso", writeTimeIso);
            sleepClassifyData.put("writeTimeUnix", writeTimeUnix);
            db.collection("users")
                    .document(user.getUid())
                    .collection("intake/fit_worker/sleep_classifications")
                    .add(sleepClassifyData);
        }
    }

    /**
     * Maps the segment status code to the string stored in Firestore. A successful segment becomes
     * "ASLEEP", and any code not listed becomes "UNKNOWN".
     */
    private static String getSleepStatusString(int status) {
        switch (status) {
            case SleepSegmentEvent.STATUS_SUCCESSFUL:
                return "ASLEEP";
            case SleepSegmentEvent.STATUS_MISSING_DATA:
                return "MISSING_DATA";
            case SleepSegmentEvent.STATUS_NOT_DETECTED:
                return "NO_SLEEP_DETECTED";
            default:
                return "UNKNOWN";
        }
    }
    }
