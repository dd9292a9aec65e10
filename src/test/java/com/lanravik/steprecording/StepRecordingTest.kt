/*
 * Tests the step module against a Robolectric step-counter sensor. recordSteps grants the
 * permission, subscribes and feeds cumulative counter totals stamped at chosen wall-clock times.
 * The module is expected to turn successive totals into differences: 50 steps three days back and
 * 100 + 25 = 125 today. Because JUnit builds a new instance for each test, module, now and today
 * are fresh each time, and today's three points depend on when the test starts.
 */
package com.lanravik.steprecording

import android.Manifest
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.SystemClock
import com.lanravik.JsPromise
import com.lanravik.MainActivity
import com.lanravik.call
import com.lanravik.module
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor
import java.time.LocalDate
import java.time.ZoneId

@RunWith(RobolectricTestRunner::class)
class StepRecordingTest {
  private val app = RuntimeEnvironment.getApplication()
  private val sensors = app.getSystemService(SensorManager::class.java)
  private val stepCounter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER)
  private val module = module(StepRecordingModule::class.java)
  private val midnight = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()
  /**
   * now is read once at construction; today holds the points a quarter, a half and three quarters
   * of the way from midnight to now, so at noon they fall at 03:00, 06:00 and 09:00.
   */
  private val now = System.currentTimeMillis()
  private val day = 86_400_000L
  // Three times today, before now.
  private val today = (1..3).map { midnight + (now - midnight) * it / 4 }

  @Before
  fun addStepCounter() = shadowOf(sensors).addSensor(stepCounter)

  /** The step counter reports its total since boot, stamped with the time since boot. */
  private fun counter(steps: Int, atMillis: Long) = shadowOf(sensors).sendSensorEventToListeners(
    SensorEventBuilder.newBuilder().setSensor(stepCounter).setValues(floatArrayOf(steps.toFloat()))
      .setTimestamp(SystemClock.elapsedRealtimeNanos() - (System.currentTimeMillis() - atMillis) * 1_000_000).build())

  private fun recordSteps() {
    shadowOf(app).grantPermissions(Manifest.permission.ACTIVITY_RECOGNITION)
    assertEquals(true, call { module.subscribeToStepCount(it) }.value)
    // This total comes an hour before the day three days back begins, so it only sets the baseline
    // for the 50 steps counted inside that day.
    counter(1_000, midnight - 3 * day - 3_600_000)
    counter(1_050, midnight - 3 * day + 3_600_000)
    // The total repeats 1_050, so the long gap from three days back until today adds no steps.
    counter(1_050, today[0])
    counter(1_150, today[1])
    counter(1_175, today[2])
  }

  /**
   * Casts the resolved value to a list of maps so tests can read fields by key.
   */
  private fun entries(block: (JsPromise) -> Unit) = (call(block).value as List<*>).map { it as Map<*, *> }

  @Test
  fun checkAvailabilityIsFalseWithoutPlayServices() {
    assertEquals(false, call { module.checkAvailability(it) }.value)
  }

  @Test
  fun subscribingRecordsStepsUntilUnsubscribed() {
    // Before the permission is granted, subscribing rejects with ERROR_PERMISSION.
    assertEquals("ERROR_PERMISSION", call { module.subscribeToStepCount(it) }.rejectCode)
    recordSteps()
    // Today's count is 1_175 − 1_050 = 125, since the first reading today adds nothing.
    assertEquals(125, call { module.getTodayStepCount(it) }.value)
    assertEquals(true, call { module.unsubscribeFromStepCount(it) }.value)
    // Had this reading been recorded, today would show 1_500 − 1_050 = 450, so an unchanged 125
    // proves recording stopped.
    counter(1_500, now - 1_000)
    assertEquals(125, call { module.getTodayStepCount(it) }.value)
  }

  @Test
  fun readsSinceATimeInIntervalsAndPerDay() {
    recordSteps()
    // Raw points since a time in seconds, answered in seconds.
    val since = entries { module.getStepsSinceTimestamp(today[0] / 1000.0, it) }
    // Points start at today[0]: 1_150 − 1_050 = 100, then 1_175 − 1_150 = 25.
    assertEquals(listOf(100, 25), since.map { it["steps"] })
    // The 0.05 s tolerance covers milliseconds rounded into fractional seconds.
    assertEquals(today[0] / 1000.0, since[0]["startTime"] as Double, 0.05)
    assertEquals(today[2] / 1000.0, since[1]["endTime"] as Double, 0.05)

    // One bucket an interval, answered in seconds.
    val intervals = entries { module.getStepCountInIntervals(60, 24, it) }
    // Twenty-four 60-minute buckets cover the day before now, which holds all of today's 125 steps
    // and none from three days back.
    assertEquals(24, intervals.size)
    assertEquals(125, intervals.sumOf { it["steps"] as Int })
    assertEquals((now - day) / 1000.0, intervals[0]["startTime"] as Double, 5.0)
    // Each bucket spans 60 × 60 = 3_600 seconds.
    assertEquals(3_600.0, intervals[0]["endTime"] as Double - intervals[0]["startTime"] as Double, 0.001)

    // One entry a day, in whole seconds, at most ten days.
    val days = entries { module.getStepCountForDays(4, it) }
    // Dates run oldest first as yyyy-MM-dd strings, from three days ago to today.
    assertEquals((3L downTo 0L).map { LocalDate.now().minusDays(it).toString() }, days.map { it["date"] })
    // The two days in between had no readings and report 0.
    assertEquals(listOf(50, 0, 0, 125), days.map { it["steps"] })
    // Day starts are exact local midnights in whole seconds, with no tolerance needed.
    assertEquals((midnight - 3 * day) / 1000.0, days[0]["startTime"])
    // Asking for 15 days gives only 10 entries.
    assertEquals(10, entries { module.getStepCountForDays(15, it) }.size)
    val all = entries { module.getAllAvailableStepCount(it) }
    assertEquals(10, all.size)
    // The ten days together hold 50 + 125 = 175, the same as 1_175 − 1_000.
    assertEquals(175, all.sumOf { it["steps"] as Int })
  }

  @Test
  fun activityRecognitionPermission() {
    // With no current activity, the request rejects with ERROR_NO_ACTIVITY.
    assertEquals("ERROR_NO_ACTIVITY", call { module.requestActivityRecognitionPermission(it) }.rejectCode)
    assertEquals(false, call { module.checkActivityRecognitionPermission(it) }.value)
    Robolectric.buildActivity(MainActivity::class.java).setup().use { controller ->
      assertEquals(false, call { module.requestActivityRecognitionPermission(it) }.value)
      val asked = shadowOf(controller.get()).lastRequestedPermission
      assertArrayEquals(arrayOf(Manifest.permission.ACTIVITY_RECOGNITION), asked.requestedPermissions)
      assertEquals(1001, asked.requestCode)
      shadowOf(app).grantPermissions(Manifest.permission.ACTIVITY_RECOGNITION)
      // Once granted, both the request and the check resolve true.
      assertEquals(true, call { module.requestActivityRecognitionPermission(it) }.value)
      assertEquals(true, call { module.checkActivityRecognitionPermission(it) }.value)
    }
  }
}
