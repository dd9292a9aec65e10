package com.lanravik.activityrecognition;

import android.Manifest;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.ActivityRecognitionClient;
import com.google.android.gms.location.ActivityTransition;
import com.google.android.gms.location.ActivityTransitionEvent;
import com.google.android.gms.location.ActivityTransitionRequest;
import com.google.android.gms.location.ActivityTransitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Receives activity transition broadcasts. For each event it writes one document under the
 * signed-in user and makes sure the periodic ActivityUpdatesService is started.
 */
public class ActivityTransitionReceiver extends BroadcastReceiver {
    private static final String TAG = "ActivityTransitionReceiver";
    private static ActivityTransitionReceiver activityTransitionReceiver;
    private PendingIntent activityTransitionPendingIntent;
    private static final String ACTION_PROCESS_ACTIVITY_TRANSITIONS =
            "com.lanravik.ACTION_PROCESS_ACTIVITY_TRANSITIONS";

    /**
     * Subscribes to ENTER and EXIT for WALKING, STILL and IN_VEHICLE, six transitions in all.
     * Results arrive as broadcasts to this receiver with ACTION_PROCESS_ACTIVITY_TRANSITIONS.
     */
    public static void getActivityTransitionUpdates(Context context) {
        List<ActivityTransition> transitions = new ArrayList<>();
        transitions.add(new ActivityTransition.Builder()
                .setActivityType(DetectedActivity.WALKING)
                .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_ENTER)
                .build()
        );

        transitions.add(new ActivityTransition.Builder()
                .setActivityType(DetectedActivity.WALKING)
                .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_EXIT)
                .build()
        );

        transitions.add(new ActivityTransition.Builder()
                .setActivityType(DetectedActivity.STILL)
                .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_ENTER)
                .build()
        );

        transitions.add(new ActivityTransition.Builder()
                .setActivityType(DetectedActivity.STILL)
                .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_EXIT)
                .build()
        );

        transitions.add(new ActivityTransition.Builder()
                .setActivityType(DetectedActivity.IN_VEHICLE)
                .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_ENTER)
                .build()
        );

        transitions.add(new ActivityTransition.Builder()
                .setActivityType(DetectedActivity.IN_VEHICLE)
                .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_EXIT)
                .build()
        );

        ActivityTransitionRequest request = new ActivityTransitionRequest(transitions);
        // Without ACTIVITY_RECOGNITION nothing is registered and the caller is not told; only an
        // error is logged.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACTIVITY_RECOGNITION)
                == PackageManager.PERMISSION_GRANTED) {
            ActivityRecognitionClient client = ActivityRecognition.getClient(context);
            Intent transitionIntent = new Intent(context, ActivityTransitionReceiver.class);
            transitionIntent.setAction(ACTION_PROCESS_ACTIVITY_TRANSITIONS);
            // The fixed request code 0 and the same action make repeated calls reuse one
            // PendingIntent, with FLAG_UPDATE_CURRENT replacing its extras. FLAG_MUTABLE lets Play
            // services add the transition result to the intent.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, transitionIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            Task<Void> task = client
                    .requestActivityTransitionUpdates(request, pendingIntent);

            task.addOnSuccessListener(
                    new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void result) {
                            Log.i(TAG, "Successfully requested activity transition updates");
                        }
                    }
            );

            task.addOnFailureListener(
                    new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            Log.e(
                                    TAG,
                                    "Failed to request activity transition updates",
                                    e
                            );
                        }
                    }
            );
        } else {
            Log.e(TAG, "requestActivityUpdates: permission not granted");
        }
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts that carry no transition result are ignored.
        if (ActivityTransitionResult.hasResult(intent)) {
            ActivityTransitionResult result = ActivityTransitionResult.extractResult(intent);
            if (result != null) {
                // A transition starts the polling service unless the intent service is flagged as
                // running. If the service is already started, this delivers another onStartCommand
                // to it. The app may be in the background, so the service runs in the foreground.
                if (!DetectedActivitiesIntentService.isIntentServiceRunning) {
                    Intent activityIntent = new Intent(context, ActivityUpdatesService.class);
                    ContextCompat.startForegroundService(context, activityIntent);
                }
                for (ActivityTransitionEvent event : result.getTransitionEvents()) {
                    Log.d(
                            TAG,
                            "transition onReceive: " + event.getActivityType() + " " + event.getTransitionType()
                    );
                    // The write is asynchronous and failures are only logged, so an event can be
                    // lost.
                    writeActivityTransitionEventToFirestore(event);
                }
            }
        }
    }

    private static void writeActivityTransitionEventToFirestore(ActivityTransitionEvent event) {
        // With no signed-in user the event is dropped, not kept for later.
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user == null) {
            Log.e(TAG, "User is not authenticated");
            return;
        }

        Map<String, Object> data = new HashMap<>();
        String activityType = getActivityTypeString(event.getActivityType());
        // Every type other than ENTER is stored as "EXIT". Only ENTER and EXIT are registered
        // above.
        String transitionType = event.getTransitionType() == ActivityTransition.ACTIVITY_TRANSITION_ENTER ? "ENTER" : "EXIT";
        // The timestamp is the time of receipt, not the time the transition happened.
        long unixTime = System.currentTimeMillis();
        // The Z pattern writes the offset without a colon, for example "+0000", and the default
        // locale can change the digits used.
        SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.getDefault());
        String isoTime = isoDateFormat.format(new Date(unixTime));

        data.put("activityType", activityType);
        data.put("transitionType", transitionType);
        data.put("unixTime", unixTime);
        data.put("isoTime", isoTime);

        FirebaseFirestore db = FirebaseFirestore.getInstance();
        // Resolves to users/{uid}/intake/fit_worker/activity_transitions, with one auto-ID
        // document per event.
        db.collection("users")
                .document(user.getUid())
                .collection("intake/fit_worker/activity_transitions")
                .add(data)
                .addOnSuccessListener(documentReference ->
                        Log.i(TAG, "Firestore write success: " + event.getActivityType() + " " + event.getTransitionType()))
                .addOnFailureListener(e ->
                        Log.e(TAG, "Firestore write failure", e));
    }


    /**
     * Created lazily. Synchronized so that concurrent first calls share one instance.
     */
    public static synchronized ActivityTransitionReceiver getInstance() {
        if (activityTransitionReceiver == null) {
            activityTransitionReceiver = new ActivityTransitionReceiver();
        }
        return activityTransitionReceiver;
    }

    /**
     * Names stored in Firestore. Any code not listed, including DetectedActivity.UNKNOWN, becomes
     * "UNKNOWN".
     */
    static String getActivityTypeString(int activityType) {
        switch (activityType) {
            case DetectedActivity.IN_VEHICLE:
                return "IN_VEHICLE";
            case DetectedActivity.ON_BICYCLE:
                return "ON_BICYCLE";
            case DetectedActivity.ON_FOOT:
                return "ON_FOOT";
            case DetectedActivity.STILL:
                return "STILL";
            case DetectedActivity.TILTING:
                return "TILTING";
            case DetectedActivity.WALKING:
                return "WALKING";
            case DetectedActivity.RUNNING:
                return "RUNNING";
            default:
                return "UNKNOWN";
        }
    }
}
