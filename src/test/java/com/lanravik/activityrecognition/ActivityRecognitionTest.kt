/*
 * Tests the activity recognition chain. The module registers a transition PendingIntent with Play
 * services; ActivityTransitionReceiver writes each delivered transition to Firestore and starts
 * ActivityUpdatesService; that foreground service requests detection updates and stops itself
 * after five minutes; DetectedActivitiesIntentService writes confident detections. Play services
 * is not running here, so results are serialised into intents under the extra names its client
 * library reads and delivered as it would. All writes go under the signed-in user, and
 * DetectedActivitiesIntentService.isIntentServiceRunning is the shared flag that, once set, keeps
 * the receiver from starting the polling service.
 */
package com.lanravik.activityrecognition

import android.Manifest
import android.app.PendingIntent
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer
import com.google.android.gms.location.ActivityRecognitionResult
import com.google.android.gms.location.ActivityTransition
import com.google.android.gms.location.ActivityTransitionEvent
import com.google.android.gms.location.ActivityTransitionResult
import com.google.android.gms.location.DetectedActivity
import com.google.firebase.auth.FirebaseAuth
import com.lanravik.call
import com.lanravik.idleUntil
import com.lanravik.module
import com.lanravik.signIn
import com.lanravik.userDocs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ActivityRecognitionTest {
  private val app = RuntimeEnvironment.getApplication()
  private val module = module(ActivityRecognitionModule::class.java)
  /**
   * Collection paths below users/{uid} for transition and detection records.
   */
  private val transitions = "intake/fit_worker/activity_transitions"
  private val detected = "intake/fit_worker/detected_activities"

  /**
   * Rebuilds the module's transition PendingIntent; with FLAG_NO_CREATE it returns null unless one
   * with the same request code, target and action already exists, which shows whether the module
   * registered it.
   */
  private fun transitionsIntent(flags: Int = PendingIntent.FLAG_MUTABLE) = PendingIntent.getBroadcast(app, 0,
    Intent(app, ActivityTransitionReceiver::class.java).setAction("com.lanravik.ACTION_PROCESS_ACTIVITY_TRANSITIONS"), flags)

  /**
   * Null unless the polling service has already created its detection PendingIntent.
   */
  private fun detectionIntent() = PendingIntent.getService(app, 0,
    Intent(app, DetectedActivitiesIntentService::class.java), PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_MUTABLE)

  /** Delivers a transition result as Play services does, through the registered PendingIntent. */
  private fun deliverTransitions(vararg events: Pair<Int, Int>) {
    // Each pair is an activity type and a transition type, stamped with the current elapsed time.
    val result = ActivityTransitionResult(events.map { ActivityTransitionEvent(it.first, it.second, SystemClock.elapsedRealtimeNanos()) })
    val fillIn = Intent()
    // Extras are read under this name, so the receiver treats the intent as a real delivery.
    SafeParcelableSerializer.serializeToIntentExtra(result, fillIn, "com.google.android.location.internal.EXTRA_ACTIVITY_TRANSITION_RESULT")
    // Sending through the registered PendingIntent merges fillIn's extras into its intent; idling
    // the looper then runs the receiver.
    transitionsIntent().send(app, 0, fillIn)
    shadowOf(Looper.getMainLooper()).idle()
  }

  /** Runs DetectedActivitiesIntentService on a recognition result, as its PendingIntent starts it. */
  private fun deliverDetected(vararg activities: Pair<Int, Int>) {
    val intent = Intent(app, DetectedActivitiesIntentService::class.java)
    // Each pair is an activity type and a confidence from 0 to 100.
    val result = ActivityRecognitionResult(activities.map { DetectedActivity(it.first, it.second) }, System.currentTimeMillis(), SystemClock.elapsedRealtime())
    SafeParcelableSerializer.serializeToIntentExtra(result, intent, "com.google.android.location.internal.EXTRA_ACTIVITY_RESULT")
    // Created and started directly with start id 1, as its PendingIntent would start it.
    val service = Robolectric.buildService(DetectedActivitiesIntentService::class.java, intent).create().startCommand(0, 1).get()
    // The service stops itself after handling the intent, so waiting for that lets its writes
    // finish before the test reads them.
    idleUntil { shadowOf(service).isStoppedBySelf }
  }

  @Test
  fun startActivityTransitionUpdatesRequestsWithThePermission() {
    // Without the permission the call still resolves true, yet registers nothing.
    assertEquals(true, call { module.startActivityTransitionUpdates(it) }.value)
    assertNull(transitionsIntent(PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_MUTABLE))

    shadowOf(app).grantPermissions(Manifest.permission.ACTIVITY_RECOGNITION)
    // Once the permission is granted, the same call creates the PendingIntent.
    assertEquals(true, call { module.startActivityTransitionUpdates(it) }.value)
    assertNotNull(transitionsIntent(PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_MUTABLE))
    // Play services is absent here, so the request that reached it fails.
    idleUntil { ShadowLog.getLogsForTag("ActivityTransitionReceiver").any { it.msg == "Failed to request activity transition updates" } }
    // idleUntil returns quietly on timeout, so the log line is asserted again here.
    assertTrue(ShadowLog.getLogsForTag("ActivityTransitionReceiver").any { it.msg == "Failed to request activity transition updates" })
  }

  @Test
  fun transitionsAreWrittenAndStartThePollingService() {
    val uid = signIn()
    shadowOf(app).grantPermissions(Manifest.permission.ACTIVITY_RECOGNITION)
    // One delivery with two events must write two documents in event order, naming types instead
    // of numeric codes.
    deliverTransitions(DetectedActivity.WALKING to ActivityTransition.ACTIVITY_TRANSITION_ENTER,
      DetectedActivity.STILL to ActivityTransition.ACTIVITY_TRANSITION_EXIT)
    val docs = userDocs(uid, transitions)
    assertEquals(listOf("WALKING" to "ENTER", "STILL" to "EXIT"), docs.map { it["activityType"] to it["transitionType"] })
    assertEquals(setOf("activityType", "transitionType", "unixTime", "isoTime"), docs[0].keys)
    // The first delivery starts the polling service.
    val started = shadowOf(app).nextStartedService
    assertEquals(ActivityUpdatesService::class.java.name, started.component!!.className)
    // Started while the app may be in the background, the service runs in the foreground.
    val service = Robolectric.buildService(ActivityUpdatesService::class.java, started).create().startCommand(0, 1).get()
    // It must have posted a foreground notification once started.
    assertNotNull(shadowOf(service).lastForegroundNotification)

    // No result, nothing; with the intent service running, no new start.
    app.sendBroadcast(Intent(app, ActivityTransitionReceiver::class.java))
    // Set by hand so the next delivery sees the polling already running.
    DetectedActivitiesIntentService.isIntentServiceRunning = true
    deliverTransitions(DetectedActivity.IN_VEHICLE to ActivityTransition.ACTIVITY_TRANSITION_ENTER)
    // Three documents: the two earlier ones plus IN_VEHICLE; the broadcast without a result added
    // none.
    assertEquals(3, userDocs(uid, transitions).size)
    // Null shows that the set flag kept the receiver from starting the service again.
    assertNull(shadowOf(app).nextStartedService)
  }

  @Test
  fun pollingServiceRequestsUpdatesAndStopsAfterFiveMinutes() {
    shadowOf(app).grantPermissions(Manifest.permission.ACTIVITY_RECOGNITION)
    // Resolves true and starts ActivityUpdatesService; the test then runs its onCreate and
    // onStartCommand itself.
    assertEquals(true, call { module.startActivityUpdatesService(it) }.value)
    val started = shadowOf(app).nextStartedService
    assertEquals(ActivityUpdatesService::class.java.name, started.component!!.className)
    val controller = Robolectric.buildService(ActivityUpdatesService::class.java, started).create().startCommand(0, 1)
    // Once started, the service has created its detection PendingIntent.
    assertNotNull(detectionIntent())
    // After 4 minutes of looper time the service still runs; one more minute reaches 5 and it has
    // stopped itself, so its timeout lies after 4 and at most 5 minutes.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4))
    assertFalse(shadowOf(controller.get()).isStoppedBySelf)
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1))
    assertTrue(shadowOf(controller.get()).isStoppedBySelf)

    // Stopping goes through stopService, seen as the next stopped service.
    assertEquals(true, call { module.stopActivityUpdatesService(it) }.value)
    assertEquals(ActivityUpdatesService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
  }

  @Test
  fun detectedActivitiesAtOrAboveFiftyAreWritten() {
    val uid = signIn()
    // False before any detection arrives, since TestMainApplication resets the flag.
    assertEquals(false, call { module.isActivityServiceRunning(it) }.value)
    // Confidences 90, 50 and 49 show the cut: 50 and above are written, 49 is dropped.
    deliverDetected(DetectedActivity.RUNNING to 90, DetectedActivity.ON_FOOT to 50, DetectedActivity.STILL to 49)
    assertEquals(listOf("RUNNING" to 90, "ON_FOOT" to 50), userDocs(uid, detected).map { it["activityType"] to it["confidence"] })
    assertEquals(setOf("activityType", "confidence", "unixTime", "isoTime"), userDocs(uid, detected)[0].keys)
    // Handling a detection sets the flag that isActivityServiceRunning reports.
    assertEquals(true, call { module.isActivityServiceRunning(it) }.value)
  }

  @Test
  fun nothingIsWrittenWithoutUser() {
    val uid = signIn()
    FirebaseAuth.getInstance().signOut()
    // Signed out, both writers skip their writes; a total of zero covers both collections.
    deliverTransitions(DetectedActivity.WALKING to ActivityTransition.ACTIVITY_TRANSITION_ENTER)
    deliverDetected(DetectedActivity.RUNNING to 90)
    assertEquals(0, userDocs(uid, transitions).size + userDocs(uid, detected).size)
  }

  @Test
  fun activityTypeNames() {
    val types = listOf(DetectedActivity.IN_VEHICLE, DetectedActivity.ON_BICYCLE, DetectedActivity.ON_FOOT, DetectedActivity.STILL,
      DetectedActivity.TILTING, DetectedActivity.WALKING, DetectedActivity.RUNNING, DetectedActivity.UNKNOWN, 42)
    assertEquals(listOf("IN_VEHICLE", "ON_BICYCLE", "ON_FOOT", "STILL", "TILTING", "WALKING", "RUNNING", "UNKNOWN", "UNKNOWN"),
      types.map { ActivityTransitionReceiver.getActivityTypeString(it) })
  }
}
