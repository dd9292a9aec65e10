/*
 * Checks that TimeZoneManager reports the default zone id. After the default changes and
 * ACTION_TIMEZONE_CHANGED is broadcast, it should emit exactly one newTimeZone event with the new
 * id and report that id from then on.
 */
package com.lanravik.timeZoneManager

import android.content.Intent
import com.lanravik.call
import com.lanravik.eventsNamed
import com.lanravik.idleUntil
import com.lanravik.module
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class TimeZoneManagerTest {
  @Test
  fun resolvesTheZoneAndEmitsEachChange() {
    val module = module(TimeZoneManager::class.java)
    assertEquals(TimeZone.getDefault().id, call { module.getTimeZone(it) }.value)
    val before = TimeZone.getDefault()
    // The default zone is shared by the whole JVM, so it is restored in finally to keep it from
    // leaking into later tests.
    try {
      TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"))
      RuntimeEnvironment.getApplication().sendBroadcast(Intent(Intent.ACTION_TIMEZONE_CHANGED))
      // The broadcast is handled asynchronously, so the test waits for the event before checking
      // it.
      idleUntil { eventsNamed("newTimeZone").isNotEmpty() }
      assertEquals(listOf("Asia/Kolkata"), eventsNamed("newTimeZone"))
      assertEquals("Asia/Kolkata", call { module.getTimeZone(it) }.value)
    } finally {
      TimeZone.setDefault(before)
    }
  }
}
