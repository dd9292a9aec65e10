/*
 * Tests the sleep module under Robolectric. requestSleepUpdates should register a broadcast
 * PendingIntent for SleepDataReceiver only once ACTIVITY_RECOGNITION is granted. Events sent back
 * through that same intent should be stored as documents under the signed-in user's segment and
 * classification paths. deliver imitates Play services: it packs the events into the extras the
 * receiver reads, sends the PendingIntent, and idles the main looper so the broadcast is handled
 * before any assertion. Each write test signs in first, and the last one then signs out to check
 * that nothing more is written.
 */
package com.lanravik.sleeptracking

import android.Manifest
import android.app.PendingIntent
import android.content.Intent
import android.os.Looper
import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer
import com.google.android.gms.location.SleepClassifyEvent
import com.google.android.gms.location.SleepSegmentEvent
import com.google.firebase.auth.FirebaseAuth
import com.lanravik.call
import com.lanravik.module
import com.lanravik.signIn
import com.lanravik.userDocs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SleepTrackingTest {
  private val app = RuntimeEnvironment.getApplication()
  private val segments = "intake/fit_worker/sleep_segments"
  private val classifications = "intake/fit_worker/sleep_classifications"

  /**
   * PendingIntents match on request code, component and action, so this finds the intent the
   * module registered; with FLAG_NO_CREATE it gives null when that intent does not exist yet.
   */
  private fun sleepIntent(flags: Int = PendingIntent.FLAG_MUTABLE) = PendingIntent.getBroadcast(app, 0,
    Intent(app, SleepDataReceiver::class.java).setAction("com.lanravik.ACTION_PROCESS_SLEEP_SEGMENT"), flags)

  /** Delivers sleep events as Play services does, through the registered PendingIntent. */
  @Suppress("DEPRECATION")
  private fun deliver(segments: List<SleepSegmentEvent>, classify: List<SleepClassifyEvent>) {
    val fillIn = Intent()
    SafeParcelableSerializer.serializeIterableToIntentExtra(segments, fillIn, "com.google.android.location.internal.EXTRA_SLEEP_SEGMENT_RESULT")
    SafeParcelableSerializer.serializeIterableToIntentExtra(classify, fillIn, "com.google.android.location.internal.EXTRA_SLEEP_CLASSIFY_RESULT")
    sleepIntent().send(app, 0, fillIn)
    // The broadcast is queued on the main looper, so idling runs the receiver before userDocs
    // reads the results.
    shadowOf(Looper.getMainLooper()).idle()
  }

  @Test
  fun requestSleepUpdatesRegistersWithThePermission() {
    val module = module(SleepTrackingModule::class.java)
    // Without the permission the promise still resolves true, but the next line shows that nothing
    // was registered.
    assertEquals(true, call { module.requestSleepUpdates(it) }.value)
    assertNull(sleepIntent(PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_MUTABLE))
    shadowOf(app).grantPermissions(Manifest.permission.ACTIVITY_RECOGNITION)
    assertEquals(true, call { module.requestSleepUpdates(it) }.value)
    assertNotNull(sleepIntent(PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_MUTABLE))
  }

  @Test
  fun segmentsAndClassificationsAreWritten() {
    val uid = signIn()
    deliver(listOf(SleepSegmentEvent(1_000L, 3_601_000L, SleepSegmentEvent.STATUS_SUCCESSFUL, 0, 0)),
      listOf(SleepClassifyEvent(1_700_000_000, 80, 1, 2, 0, 0, 0, false, 0)))
    val segment = userDocs(uid, segments).single()
    // Duration is end minus start: 3_601_000 − 1_000 = 3_600_000, and status 0 (STATUS_SUCCESSFUL)
    // is stored as "ASLEEP".
    assertEquals(mapOf("startTime" to 1_000L, "endTime" to 3_601_000L, "duration" to 3_600_000L, "status" to "ASLEEP"),
      segment.filterKeys { !it.startsWith("writeTime") })
    // The write-time values change from run to run, so they are left out above and only their two
    // key names are checked here.
    assertEquals(setOf("writeTimeIso", "writeTimeUnix"), segment.keys.filter { it.startsWith("writeTime") }.toSet())
    val classify = userDocs(uid, classifications).single()
    // The event's time of 1_700_000_000 seconds is stored in milliseconds, ×1000 =
    // 1_700_000_000_000.
    assertEquals(mapOf<String, Any>("startTime" to 1_700_000_000_000L, "confidence" to 80, "lightLevel" to 2, "motionLevel" to 1),
      classify.filterKeys { !it.startsWith("writeTime") })
  }

  @Test
  fun statusNamesAndNoUser() {
    val uid = signIn()
    deliver((0..3).map { SleepSegmentEvent(1_000L, 2_000L, it, 0, 0) }, emptyList())
    // Status codes 0, 1, 2 and 3 are stored under these names, in this order.
    assertEquals(listOf("ASLEEP", "MISSING_DATA", "NO_SLEEP_DETECTED", "UNKNOWN"), userDocs(uid, segments).map { it["status"] })

    FirebaseAuth.getInstance().signOut()
    deliver(listOf(SleepSegmentEvent(1_000L, 2_000L, 0, 0, 0)), listOf(SleepClassifyEvent(1_700_000_000, 80, 1, 2, 0, 0, 0, false, 0)))
    // After sign-out, a delivery with one segment and one classification adds nothing, so the
    // counts stay at 4 and 0.
    assertEquals(4, userDocs(uid, segments).size)
    assertEquals(0, userDocs(uid, classifications).size)
  }
}
