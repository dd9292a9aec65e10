package com.lanravik.activityrecognition;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Handles periodic recognition results one at a time on a worker thread. It stores every probable
 * activity that meets the confidence threshold.
 */
public class DetectedActivitiesIntentService extends IntentService {
    private static final String TAG = "ActivityUpdateService";
    /**
     * Process-wide flag read by the module and the receiver. IntentService stops after its queue
     * drains, so the flag falls back to false between results.
     */
    public static boolean isIntentServiceRunning = false;
    /**
     * Confidence ranges from 0 to 100. A value of 49 is skipped and 50 is kept.
     */
    private static final int ACTIVITY_CONFIDENCE_THRESHOLD = 50;

    public DetectedActivitiesIntentService() {
        super("DetectedActivitiesIntentService");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        if (!isIntentServiceRunning) {
            isIntentServiceRunning = true;
        }
        // An intent without a result still sets the flag but writes nothing.
        if (ActivityRecognitionResult.hasResult(intent)) {
            ActivityRecognitionResult result = ActivityRecognitionResult.extractResult(intent);
            writeDetectedActivitiesToFirestore(result);
        }
    }

    private void writeDetectedActivitiesToFirestore(@NonNull ActivityRecognitionResult result) {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user == null) {
            Log.e(TAG, "User is not authenticated");
            return;
        }

        FirebaseFirestore db = FirebaseFirestore.getInstance();
        // Every activity from one result shares this handling-time timestamp.
        long unixTime = System.currentTimeMillis();
        SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.getDefault());
        String isoTime = isoDateFormat.format(new Date(unixTime));

        Map<String, Object> data;
        // Several activities can pass the threshold together; for example ON_FOOT 75 and WALKING
        // 75 produce two documents.
        for (DetectedActivity activity : result.getProbableActivities()) {
            data = new HashMap<>();
            String activityType = ActivityTransitionReceiver.getActivityTypeString(activity.getType());
            int confidence = activity.getConfidence();
            if (confidence < ACTIVITY_CONFIDENCE_THRESHOLD) {
                continue;
            }

            data.put("activityType", activityType);
            data.put("confidence", confidence);
            data.put("unixTime", unixTime);
            data.put("isoTime", isoTime);

            // Written under users/{uid}/intake/fit_worker/detected_activities, asynchronously.
            // Failures are only logged.
            db.collection("users")
                    .document(user.getUid())
                    .collection("intake/fit_worker/detected_activities")
                    .add(data)
                    .addOnSuccessListener(documentReference ->
                            Log.i(TAG, "Firestore write success: " + activity.getType()))
                    .addOnFailureListener(e ->
                            Log.e(TAG, "Firestore write failure", e));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isIntentServiceRunning = false;
    }
}
