/*
 * Checks TimeModule.getTime and the NativeTime helpers against the device clock and the default
 * time zone. assertNow accepts any time within 5 s of the current clock. midnight(n) gives the
 * local start of the day n days from today and serves as the exact reference for the day-boundary
 * helpers.
 */
package com.lanravik.timePackage

import com.lanravik.call
import com.lanravik.module
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.text.SimpleDateFormat
import java.time.LocalDate
import java.time.OffsetDateTime
import java.time.ZoneId
import java.util.Calendar
import kotlin.math.abs

@RunWith(RobolectricTestRunner::class)
class TimeTest {
  private val day = 24 * 60 * 60 * 1000L
  private fun midnight(daysFromToday: Long) =
    LocalDate.now().plusDays(daysFromToday).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()

  /**
   * The failure message is the tested value, so a drift shows the number itself.
   */
  private fun assertNow(millis: Long) = assertTrue("$millis", abs(System.currentTimeMillis() - millis) < 5_000)

  @Test
  fun getTimeResolvesTheCurrentTime() {
    val time = call { module(TimeModule::class.java).getTime(it) }.value as String
    assertNow(SimpleDateFormat("dd MMM yyyy, EEE, HH:mm:ss Z").parse(time)!!.time)
  }

  @Test
  fun nativeTimeHelpers() {
    assertNow(SimpleDateFormat("dd MMM yyyy, EEE, HH:mm:ss Z").parse(NativeTime.getTimeStamp())!!.time)
    assertNow(NativeTime.getUnixTimeStamp())
    assertNow(NativeTime.getTimeStampUnformatted())
    assertNow(NativeTime.currentTime())
    val iso = NativeTime.getIsoTimeStamp()
    assertTrue(iso, Regex("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d(Z|[+-]\\d\\d:\\d\\d)").matches(iso))
    assertNow(OffsetDateTime.parse(iso).toInstant().toEpochMilli())

    // 1_000_000_000_000 minus exactly seven 86_400_000 ms days.
    assertEquals(1_000_000_000_000L - 7 * day, NativeTime.getLastWeek(1_000_000_000_000L))
    assertEquals(1_000_000_000_000L, NativeTime.setSunday(1_000_000_000_000L))
    assertEquals(midnight(0), NativeTime.getStartOfDay())
    // The end of the day is one millisecond before the next local midnight.
    assertEquals(midnight(1) - 1, NativeTime.getEndOfDay())
    assertEquals(midnight(-10), NativeTime.getTenDaysBack())
    // getWeekOfYear gives local midnight seven days back.
    assertEquals(midnight(-7), NativeTime.getWeekOfYear())
    val weekBack = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, -7) }.timeInMillis
    // getStartOfWeek keeps the current time of day and only moves back seven days, hence the 5 s
    // tolerance instead of a midnight.
    assertTrue(abs(weekBack - NativeTime.getStartOfWeek()) < 5_000)
    // Two days back at 08:30:15.250: 8×3_600_000 + 30×60_000 + 15_000 + 250 ms after that
    // midnight.
    assertEquals(midnight(-2) + 8 * 3_600_000 + 30 * 60_000 + 15_000 + 250, NativeTime.addDaySetTime(-2, 8, 30, 15, 250))
    // Hour 25 rolls over into 01:00 of the next day.
    assertEquals(midnight(1) + 3_600_000, NativeTime.addDaySetTime(0, 25, 0, 0, 0))

    val now = System.currentTimeMillis()
    assertEquals(LocalDate.now().toString(), NativeTime.formatDate(now))
    // formatIso keeps whole seconds only: now/1000*1000 turns 1_234_567 into 1_234_000.
    assertEquals(now / 1000 * 1000, SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss XXX").parse(NativeTime.formatIso(now))!!.time)
    assertTrue(NativeTime.isSameDay("2026-03-01T23:59:59+02:00", "2026-03-01T00:00:00Z"))
    assertFalse(NativeTime.isSameDay("2026-03-01T23:59:59Z", "2026-03-02"))
    assertTrue(NativeTime.isSameDayMilliseconds(midnight(0), midnight(1) - 1))
    // The last millisecond of yesterday and today's midnight count as different days.
    assertFalse(NativeTime.isSameDayMilliseconds(midnight(0) - 1, midnight(0)))
  }
}
