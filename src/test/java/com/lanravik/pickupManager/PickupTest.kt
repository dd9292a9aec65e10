/*
 * Tests pickup tracking from screen broadcasts. PickupManager's receiver, once started from
 * JavaScript, emits newPickup events, while the backup receiver writes every pickup to the
 * Realtime Database under the user and to a shared stream, and writes a trigger record on every
 * third unlock. Broadcasts are sent one at a time with the looper pumped between them, so
 * receivers see them in order.
 */
package com.lanravik.pickupManager

import android.content.Intent
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import com.lanravik.eventsNamed
import com.lanravik.idleUntil
import com.lanravik.module
import com.lanravik.signIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PickupTest {
  private val app = RuntimeEnvironment.getApplication()

  private fun send(action: String) {
    app.sendBroadcast(Intent(action))
    // An always-true check makes idleUntil pump the main looper exactly once, which delivers the
    // broadcast before the next one is sent.
    idleUntil { true }
  }

  /**
   * Walks the slash-separated path down from the database root; null when nothing is stored there.
   */
  private fun read(path: String): Map<*, *>? =
    path.split("/").fold(FirebaseDatabase.getInstance().reference) { ref, child -> ref.child(child) }
      .get().result.value as Map<*, *>?

  @Test
  fun pickupManagerEmitsUnlockAndLock() {
    // JS starts the receiver that the module registered when it was created.
    module(PickupManager::class.java).startPickupReceiver()
    send(Intent.ACTION_USER_PRESENT)
    send(Intent.ACTION_SCREEN_OFF)
    send(Intent.ACTION_SCREEN_ON)
    // USER_PRESENT yields unlock, SCREEN_OFF yields lock and SCREEN_ON yields no event.
    assertEquals(listOf("unlock", "lock"), eventsNamed("newPickup"))
  }

  @Test
  fun backupReceiverWritesEachPickupAndEveryThirdUnlockTriggers() {
    val uid = signIn()
    // Four pickups, three unlocks and one lock; SCREEN_ON adds nothing.
    listOf(Intent.ACTION_USER_PRESENT, Intent.ACTION_SCREEN_OFF, Intent.ACTION_USER_PRESENT, Intent.ACTION_USER_PRESENT,
      Intent.ACTION_SCREEN_ON).forEach(::send)

    val pickups = read("pickups/$uid")!!.values.map { it as Map<*, *> }
    assertEquals(listOf("unlock", "lock", "unlock", "unlock"), pickups.map { it["type"] })
    pickups.forEach { assertEquals(setOf("type", "unix_time", "iso_time"), it.keys) }
    // The shared stream holds every user's pickups, so entries are filtered by uid, and each
    // starts out unprocessed.
    val stream = read("pickups_stream")!!.values.map { it as Map<*, *> }.filter { it["uid"] == uid }
    assertEquals(listOf("unlock", "lock", "unlock", "unlock"), stream.map { it["type"] })
    stream.forEach { assertEquals("unprocessed", it["status"]) }
    // Three unlocks give exactly one trigger.
    val trigger = read("android_trigger_event/$uid")!!.values.single() as Map<*, *>
    assertEquals(setOf("unix_time", "iso_time"), trigger.keys)
  }

  @Test
  fun backupReceiverWithoutUserWritesNothingButCountsUnlocks() {
    val uid = signIn()
    FirebaseAuth.getInstance().signOut()
    // Two unlocks while signed out write nothing yet still count toward the trigger.
    send(Intent.ACTION_USER_PRESENT)
    send(Intent.ACTION_USER_PRESENT)
    assertNull(read("pickups/$uid"))
    val signedIn = signIn()
    send(Intent.ACTION_USER_PRESENT)
    // The first unlock after signing in is the third overall, so it writes one pickup and one
    // trigger.
    assertEquals(1, read("pickups/$signedIn")!!.size)
    assertEquals(1, read("android_trigger_event/$signedIn")!!.size)
  }
}
