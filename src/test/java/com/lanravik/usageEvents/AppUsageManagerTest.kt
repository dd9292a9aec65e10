/*
 * Tests AppUsageManager and PackageStats against events placed in Robolectric's UsageStatsManager
 * shadow. updateAllUsageData should emit one weekly newAppUsageData event, then seven daily ones,
 * today first, each dated by its local midnight. Only the week and today contain the seeded
 * events. PackageStats takes events in order through processNewEvent and pairs each closing event
 * with the latest open one of its kind to sum foreground and service time. A custom
 * ZoneRulesProvider supplies a zone whose clocks jumped an hour three days ago, to check that the
 * daily windows follow local midnights rather than fixed 24-hour steps.
 */
package com.lanravik.usageEvents

import android.app.usage.UsageEvents.Event
import android.app.usage.UsageStatsManager
import com.facebook.react.bridge.WritableNativeMap
import com.lanravik.eventsNamed
import com.lanravik.module
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowUsageStatsManager.EventBuilder
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.ZoneOffset
import java.time.zone.ZoneOffsetTransition
import java.time.zone.ZoneRules
import java.time.zone.ZoneRulesProvider
import java.util.TimeZone
import java.util.TreeMap

@RunWith(RobolectricTestRunner::class)
class AppUsageManagerTest {
  private fun event(packageName: String, time: Long, type: Int) =
    EventBuilder.buildEvent().setPackage(packageName).setTimeStamp(time).setEventType(type).build()

  /**
   * Feeds the events in the given order, since pairing depends on order.
   */
  private fun stats(vararg events: Event) = PackageStats().apply { events.forEach { processNewEvent(it) } }

  /** The starts of today and the six days before it, in the default zone. */
  private fun localMidnights() = (0L..6L).map { LocalDate.now().minusDays(it).atStartOfDay(ZoneId.systemDefault()).toInstant().toString() }

  /** A zone that moved its clocks an hour forward three days ago. */
  private object ZoneWithRecentChange : ZoneRulesProvider() {
    val ID = "Test/RecentDaylightSaving"
    /**
     * A transition from +1 to +2 at the current +1 local time three days back, truncated to whole
     * seconds.
     */
    private val change = ZoneOffsetTransition.of(LocalDateTime.now(ZoneOffset.ofHours(1)).minusDays(3).withNano(0), ZoneOffset.ofHours(1), ZoneOffset.ofHours(2))

    init {
      // A zone id can be registered only once per JVM, and registerProvider throws on a duplicate,
      // so later instances skip it.
      if (ID !in ZoneId.getAvailableZoneIds()) registerProvider(this)
    }

    override fun provideZoneIds() = setOf(ID)
    /**
     * The standard offset stays at +1, and this single transition is the only change, with no
     * yearly rule.
     */
    override fun provideRules(zoneId: String, forCaching: Boolean): ZoneRules =
      ZoneRules.of(change.offsetBefore, change.offsetBefore, emptyList(), listOf(change), emptyList())
    override fun provideVersions(zoneId: String) = TreeMap(mapOf("1" to provideRules(zoneId, false)))
  }

  @Test
  fun updateAllUsageDataEmitsWeeklyThenSevenDays() {
    val today = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant()
    // Starts a minute ago, or at midnight if that is later, so every seeded event falls within
    // today.
    val base = maxOf(today.toEpochMilli(), System.currentTimeMillis() - 60_000)
    val usageStats = RuntimeEnvironment.getApplication().getSystemService(UsageStatsManager::class.java)
    listOf(
      event("com.a", base, Event.ACTIVITY_RESUMED), event("com.a", base + 3_000, Event.ACTIVITY_PAUSED),
      event("com.b", base + 1_000, Event.FOREGROUND_SERVICE_START), event("com.b", base + 6_000, Event.FOREGROUND_SERVICE_STOP),
      event("com.c", base + 2_000, Event.USER_INTERACTION),
    ).forEach { shadowOf(usageStats).addEvent(it) }

    module(AppUsageManager::class.java).updateAllUsageData()

    val sent = eventsNamed("newAppUsageData").map { it as WritableNativeMap }
    // The weekly event comes first, then exactly seven daily ones.
    assertEquals(listOf("weekly") + List(7) { "daily" }, sent.map { it["type"] })
    assertEquals(listOf("usageStatsManagerWeekly") + List(7) { "usageStatsManagerDaily" }, sent.map { it["source"] })
    // Daily dates are the seven local midnights, newest first.
    assertEquals(localMidnights(), sent.drop(1).map { it["date"] })
    // The weekly event carries today's midnight as its date.
    assertEquals(today.toString(), sent[0]["date"])
    sent.forEach { assertEquals("android", it["platform"]) }
    for (withUsage in sent.take(2)) {
      // com.a runs from resume to pause, base to base+3_000, so 3_000 ms; com.b's service runs
      // 1_000→6_000, so 5_000 ms. com.c has only a USER_INTERACTION, so it appears in neither
      // usage nor history. Values arrive as doubles.
      assertEquals(mapOf("com.a" to 3_000.0, "com.b" to 5_000.0), withUsage["appUsage"])
      val history = withUsage["usageEventHistory"] as Map<*, *>
      assertEquals(setOf("com.a", "com.b"), history.keys)
      // History entries keep the raw type code, its name and the timestamp as a double, in event
      // order.
      assertEquals(
        listOf(mapOf("packageName" to "com.a", "eventType" to 1, "eventName" to "ACTIVITY_RESUMED", "timeStamp" to base.toDouble()),
          mapOf("packageName" to "com.a", "eventType" to 2, "eventName" to "ACTIVITY_PAUSED", "timeStamp" to (base + 3_000).toDouble())),
        history["com.a"])
    }
    // The six earlier days have no events, so their usage maps are empty.
    sent.drop(2).forEach { assertEquals(emptyMap<String, Any>(), it["appUsage"]) }
  }

  @Test
  fun dailyWindowsStartAtLocalMidnightAcrossADaylightSavingChange() {
    val default = TimeZone.getDefault()
    // The GMT zone is renamed to the custom id, so ZoneId.systemDefault, which resolves by that
    // id, picks up the custom rules.
    TimeZone.setDefault(TimeZone.getTimeZone("GMT").apply { id = ZoneWithRecentChange.ID })
    try {
      module(AppUsageManager::class.java).updateAllUsageData()
      assertEquals(localMidnights(), eventsNamed("newAppUsageData").drop(1).map { (it as WritableNativeMap)["date"] })
    } finally {
      TimeZone.setDefault(default)
    }
  }

  @Test
  fun packageStatsPairsOpeningAndClosingEvents() {
    // A close with no open before it adds nothing; only the latest open counts.
    assertEquals(0L, stats(event("p", 1_000, Event.ACTIVITY_PAUSED)).totalDuration)
    val resumedTwice = stats(event("p", 1_000, Event.ACTIVITY_RESUMED), event("p", 2_000, Event.ACTIVITY_RESUMED),
      event("p", 4_000, Event.ACTIVITY_PAUSED), event("p", 9_000, Event.ACTIVITY_PAUSED))
    // The resume at 2_000 replaces the one at 1_000, so 4_000 − 2_000 = 2_000, and the second
    // pause has nothing left to close.
    assertEquals(2_000L, resumedTwice.totalForegroundDuration)
    // A session still open at the end adds nothing; service time adds to activity time.
    val both = stats(event("p", 0, Event.FOREGROUND_SERVICE_START), event("p", 1_000, Event.ACTIVITY_RESUMED),
      event("p", 2_000, Event.ACTIVITY_PAUSED), event("p", 10_000, Event.FOREGROUND_SERVICE_STOP),
      event("p", 11_000, Event.ACTIVITY_RESUMED), event("p", 12_000, Event.FOREGROUND_SERVICE_STOP))
    // Only 1_000→2_000 counts; the resume at 11_000 is never closed.
    assertEquals(1_000L, both.totalForegroundDuration)
    // The service runs 0→10_000; the stop at 12_000 has no start left to pair with.
    assertEquals(10_000L, both.totalServiceDuration)
    // The total is 1_000 + 10_000 = 11_000.
    assertEquals(11_000L, both.totalDuration)
  }

  @Test
  fun eventNamesInTheHistory() {
    val history = stats(event("p", 0, Event.SCREEN_INTERACTIVE), event("p", 1, 99), event("p", 2, 0)).eventHistory
    // Type 99 has no name and gives "UNKNOWN", while type 0 gives "NONE".
    assertEquals(listOf("SCREEN_INTERACTIVE", "UNKNOWN", "NONE"), (history as List<*>).map { (it as Map<*, *>)["eventName"] })
  }
}
