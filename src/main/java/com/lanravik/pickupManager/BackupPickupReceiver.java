/*
 * Listens for screen-unlock (ACTION_USER_PRESENT) and screen-off broadcasts through one shared
 * receiver instance, and records each one as an "unlock" or "lock" event in Firebase Realtime
 * Database. onReceive filters the action, then writes a per-user pickups entry and a
 * pickups_stream entry that carries the uid and an "unprocessed" status. Unlocks are also counted
 * in the BackupPickupReceiver SharedPreferences file, and every third unlock adds an
 * android_trigger_event entry and wipes that file. Callers get the instance from getInstance, call
 * registerBackupPickups before events can arrive, and call unregisterBackupPickups to stop.
 * Nothing is written while no user is signed in.
 */
package com.lanravik.pickupManager;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.util.Log;

import com.lanravik.timePackage.NativeTime;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/*
 * Backup mechanism to receive pickups through a dynamically registered receiver. It only receives events
 * while the context it was registered with is alive.
 */
public class BackupPickupReceiver extends BroadcastReceiver {

    private static final String TAG = "PickupsBackup";

    private static final String pickupEventName = "unlock";
    private static final String lockEventName = "lock";
    /**
     * Shared instance handed out by getInstance. It is cleared on unregister, so the next
     * getInstance builds a fresh receiver with no pending intent.
     */
    private static BackupPickupReceiver backupPickupReceiver;

    /**
     * Set by registerBackupPickups and cleared by unregisterBackupPickups, so it also serves as
     * this instance's registered flag.
     */
    private PendingIntent pickupPendingIntent;

    /**
     * Membership in these arrays decides the event type, and onReceive ignores any action that is
     * in neither array.
     */
    private static final String[] pickupActions = {
        Intent.ACTION_USER_PRESENT
    };
    private static final String[] lockActions = {
        Intent.ACTION_SCREEN_OFF
    };

    /**
     * Synchronized so that two threads asking at the same time cannot each create their own
     * instance.
     */
    public static synchronized BackupPickupReceiver getInstance() {
        if (BackupPickupReceiver.backupPickupReceiver == null) {
            BackupPickupReceiver.backupPickupReceiver = new BackupPickupReceiver();
        }
        return BackupPickupReceiver.backupPickupReceiver;
    }

    public PendingIntent registerBackupPickups(Context context) {
        // A second call on a registered instance returns the cached intent and does not register
        // the receiver again.
        if (pickupPendingIntent != null) {
            return pickupPendingIntent;
        }

        // Set up the filter for which intents the listening broadcast receiver will forward
        IntentFilter filter = new IntentFilter();
        if (filter.hasAction(Intent.ACTION_SCREEN_OFF) && filter.hasAction(Intent.ACTION_USER_PRESENT)) {
            Log.d(TAG, "PickupBackup: filter already created");
        } else {
            filter.addAction(Intent.ACTION_USER_PRESENT);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
        }

        // Register the intent broadcast receiver
        Log.d(TAG, "registerPickupListener: RESTART BACKUP PICKUP RECEIVER");
        // Must be paired with unregisterBackupPickups using this same context, because
        // unregisterReceiver is called on whatever context is passed there.
        context.registerReceiver(this, filter);
        //defining the callback when unlock occurs over the intent filter
        Intent intent = new Intent(context, BackupPickupReceiver.class);
        // Explicit broadcast to this class with request code 0. FLAG_UPDATE_CURRENT reuses a
        // matching existing PendingIntent, and FLAG_IMMUTABLE stops its holder from altering the
        // intent. Storing the intent also marks this instance as registered.
        pickupPendingIntent = PendingIntent.getBroadcast(
            context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
        );

        return pickupPendingIntent;
    }

    public void unregisterBackupPickups(Context context) {
        if (this.pickupPendingIntent != null) {
            // The pending-intent guard makes a call on an unregistered instance do nothing,
            // instead of letting unregisterReceiver throw IllegalArgumentException.
            context.unregisterReceiver(this);
            this.pickupPendingIntent = null;
            BackupPickupReceiver.backupPickupReceiver = null;
            Log.d(TAG, "unregisterBackupPickups: BACKUP PICKUP RECEIVER STOPPED");
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // skip all events that aren't important to the user
        if (!isPickupOrLockAction(intent)) return;

        // log the event in the real time database
        writePickupEventToRealtimeDatabase(intent);
        // Lock events stop after the database write, and only unlocks are counted.
        if (isPickupAction(intent)) {
            saveEventToSharedPreferences(context, "unlock");
            SharedPreferences sharedPreferences = context.getSharedPreferences("BackupPickupReceiver", Context.MODE_PRIVATE);
            // A missing count reads as 0, which includes the first read right after the file has
            // been cleared.
            int eventCount = sharedPreferences.getInt("eventCount", 0);
            Log.d(TAG, "Event count: " + eventCount);
            eventCount++;
            // Worked example: starting from an empty file, the first two unlocks store 1 and 2.
            // The third reads 2 and increments it to 3, and 3 % 3 == 0, so the trigger is written.
            // The whole file is then cleared, including the eventType and eventTime saved just
            // above, which restarts the cycle.
            if (eventCount % 3 == 0) {
                // Send the event to Firestore Realtime Database
                writeAndroidTriggerEventToRealtimeDatabase(intent);
                // clear all Events from the SharedPreferences
                sharedPreferences.edit().clear().apply();
                Log.d(TAG, "SharedPreferences cleared after sending event to Firestore Realtime Database");
            } else {
                // Increment the event count
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putInt("eventCount", eventCount);
                editor.apply();
            }
        }
    }

    /*
    Real time database methods
     */

    private void writePickupEventToRealtimeDatabase(Intent intent) {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        FirebaseUser currentUser = auth.getCurrentUser();

        // On a signed-out device the event is dropped, not queued for later.
        if (currentUser == null) return;

        Map<String, Object> eventMap = getEventMap(intent);
        // Both maps are built before either write, so both nodes record the same action type.
        Map<String, Object> unprocessedEventMap = getUnprocessedEventMap(intent, currentUser.getUid());

        // push() gives each event a new unique child key, so repeated events never overwrite each
        // other. The writes are asynchronous, and their outcome is only logged.
        DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference();

        // Write the event to the user's own pickups node
        databaseReference
        .child("pickups")
        .child(currentUser.getUid())
        .push()
        .setValue(eventMap)
        .addOnSuccessListener((task) -> {
            Log.i(TAG, "Realtime Database write success: " + intent.getAction());
        })
        .addOnFailureListener((error) -> {
            Log.e(TAG, "Realtime Database write failure", error);
        });

        // Write it to the stream for processing by the system
        databaseReference
        .child("pickups_stream")
        .push()
        .setValue(unprocessedEventMap)
        .addOnSuccessListener((task) -> {
            Log.i(TAG, "Realtime Database write success: " + intent.getAction());
        })
        .addOnFailureListener((error) -> {
            Log.e(TAG, "Realtime Database write failure", error);
        });
    }

    private void writeAndroidTriggerEventToRealtimeDatabase(Intent intent) {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        FirebaseUser currentUser = auth.getCurrentUser();

        if (currentUser == null) return;

        // The trigger entry carries only the two timestamps, not the action type.
        Map<String, Object> eventMap = getAndroidTriggerMap();

        DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference();

        // Write the event to the user's own android trigger node
        databaseReference
                .child("android_trigger_event")
                .child(currentUser.getUid())
                .push()
                .setValue(eventMap)
                .addOnSuccessListener((task) -> {
                    Log.i(TAG, "Realtime Database write success: " + intent.getAction());
                })
                .addOnFailureListener((error) -> {
                    Log.e(TAG, "Realtime Database write failure", error);
                });
    }

    private Map<String, Object> getEventMap(Intent intent) {
        Map<String, Object> eventMap = new HashMap<>();

        eventMap.put("type", getEventType(intent));
        eventMap.put("unix_time", NativeTime.getUnixTimeStamp());
        eventMap.put("iso_time", NativeTime.getIsoTimeStamp());

        return eventMap;
    }

    private Map<String, Object> getAndroidTriggerMap() {
        Map<String, Object> eventMap = new HashMap<>();

        eventMap.put("unix_time", NativeTime.getUnixTimeStamp());
        eventMap.put("iso_time", NativeTime.getIsoTimeStamp());

        return eventMap;
    }

    private Map<String, Object> getUnprocessedEventMap(Intent intent, String uid) {
        Map<String, Object> eventMap = new HashMap<>();

        eventMap.put("type", getEventType(intent));
        eventMap.put("unix_time", NativeTime.getUnixTimeStamp());
        eventMap.put("iso_time", NativeTime.getIsoTimeStamp());
        eventMap.put("uid", uid);
        eventMap.put("status", "unprocessed");

        return eventMap;
    }

    /*
    Logic methods for identifying the event type
    */

    private String getEventType(Intent intent) {
        // Throws for any other action. onReceive filters with isPickupOrLockAction first, so that
        // branch is not reached from there.
        if (isPickupAction(intent)) return pickupEventName;
        else if (isLockAction(intent)) return lockEventName;
        else throw new IllegalStateException("Unexpected action type: " + intent.getAction());
    }

    private Boolean isPickupOrLockAction(Intent intent) {
        return isPickupAction(intent) || isLockAction(intent);
    }

    private Boolean isPickupAction(Intent intent){
        return containsAction(pickupActions, intent);
    }

    private Boolean isLockAction(Intent intent) {
        return containsAction(lockActions, intent);
    }

    /**
     * List.contains compares with equals and accepts null, so an intent without an action simply
     * matches nothing.
     */
    private Boolean containsAction(String[] actions, Intent intent) {
        String action = intent.getAction();
        return Arrays.asList(actions).contains(action);
    }

    /**
     * Keeps only the latest unlock, because each call overwrites eventType and eventTime
     * (wall-clock milliseconds).
     */
    private void saveEventToSharedPreferences(Context context, String eventType) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("BackupPickupReceiver", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("eventType", eventType);
        editor.putLong("eventTime", System.currentTimeMillis());
        editor.apply();
        Log.d(TAG, "Event saved to SharedPreferences: " + eventType);
    }
}
