/*
 * Bridges the Google Play services local step recording client to React Native JavaScript as a
 * native module whose every method settles a Promise. Callers first check Play services
 * availability and the ACTIVITY_RECOGNITION permission, then subscribe to step-count deltas, and
 * only then read them back. There are four read shapes: a summed total for today, raw points since
 * a timestamp, fixed-minute buckets and per-day buckets. The last three pass each LocalDataSet
 * through createStepResult and convert the resulting generic maps into JavaScript maps whose times
 * are in seconds. Errors thrown while building a call and failures reported by the returned task
 * both reject with the method's error code.
 */
package com.lanravik.steprecording

import android.content.pm.PackageManager
import android.util.Log
import androidx.core.app.ActivityCompat
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.fitness.FitnessLocal
import com.google.android.gms.fitness.LocalRecordingClient
import com.google.android.gms.fitness.data.LocalDataSet
import com.google.android.gms.fitness.data.LocalDataType
import com.google.android.gms.fitness.data.LocalField
import com.google.android.gms.fitness.request.LocalDataReadRequest
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId
import java.util.concurrent.TimeUnit

class StepRecordingModule(private val reactContext: ReactApplicationContext) :
  ReactContextBaseJavaModule(reactContext) {

  private val TAG = "StepRecordingModule"
  /**
   * Created once per module instance from the React context and shared by the subscribe,
   * unsubscribe and read methods.
   */
  private val localRecordingClient: LocalRecordingClient = FitnessLocal.getLocalRecordingClient(reactContext)

  /**
   * JavaScript looks the module up by this string, so it must stay in step with the JavaScript
   * side.
   */
  override fun getName(): String = "StepRecordingModule"

  /**
   * Check if Google Play Services is available and up to date
   */
  @ReactMethod
  fun checkAvailability(promise: Promise) {
    try {
      val apiAvailability = GoogleApiAvailability.getInstance()
      // The second argument is the minimum Play services version code accepted; any result other
      // than SUCCESS, including an installed but older version, resolves false instead of
      // rejecting.
      val resultCode = apiAvailability.isGooglePlayServicesAvailable(reactContext, 241500000)

      if (resultCode == ConnectionResult.SUCCESS) {
        promise.resolve(true)
      } else {
        Log.w(TAG, "Google Play Services not available or version too low")
        promise.resolve(false)
      }
    } catch (e: Exception) {
      Log.e(TAG, "Error checking availability", e)
      // Only an exception thrown by the availability query itself reaches this rejection.
      promise.reject("ERROR_CHECK_AVAILABILITY", "Error checking Play Services availability: ${e.message}", e)
    }
  }

  /**
   * Subscribe to step count data
   */
  @ReactMethod
  fun subscribeToStepCount(promise: Promise) {
    try {
      // Check if activity recognition permission is granted
      if (ActivityCompat.checkSelfPermission(reactContext, android.Manifest.permission.ACTIVITY_RECOGNITION) != PackageManager.PERMISSION_GRANTED) {
        // Rejects before subscribe is called, so no subscription is attempted without the
        // permission.
        promise.reject("ERROR_PERMISSION", "Activity recognition permission not granted")
        return
      }

      // subscribe returns a Task, so this method returns at once and the promise is settled later
      // by exactly one of the two listeners.
      val stepsSubscription = localRecordingClient.subscribe(LocalDataType.TYPE_STEP_COUNT_DELTA)
      stepsSubscription
        .addOnSuccessListener {
          Log.i(TAG, "Successfully subscribed to step count data")
          promise.resolve(true)
        }
        .addOnFailureListener { e ->
          Log.e(TAG, "Failed to subscribe to step count data", e)
          promise.reject("ERROR_SUBSCRIBE", "Failed to subscribe to step count data: ${e.message}", e)
        }
    } catch (e: Exception) {
      // This catch sees only exceptions thrown while starting the call; asynchronous failures
      // arrive in the failure listener instead.
      Log.e(TAG, "Error subscribing to step count data", e)
      promise.reject("ERROR_SUBSCRIBE", "Error subscribing to step count data: ${e.message}", e)
    }
  }

  /**
   * Unsubscribe from step count data
   */
  @ReactMethod
  fun unsubscribeFromStepCount(promise: Promise) {
    try {
      // Unlike subscribing, this path performs no permission check before calling the client.
      val stepsSubscription = localRecordingClient.unsubscribe(LocalDataType.TYPE_STEP_COUNT_DELTA)
      stepsSubscription
        .addOnSuccessListener {
          Log.i(TAG, "Successfully unsubscribed from step count data")
          promise.resolve(true)
        }
        .addOnFailureListener { e ->
          Log.e(TAG, "Failed to unsubscribe from step count data", e)
          promise.reject("ERROR_UNSUBSCRIBE", "Failed to unsubscribe from step count data: ${e.message}", e)
        }
    } catch (e: Exception) {
      Log.e(TAG, "Error unsubscribing from step count data", e)
      promise.reject("ERROR_UNSUBSCRIBE", "Error unsubscribing from step count data: ${e.message}", e)
    }
  }

  /**
   * Get step count for today
   */
  @ReactMethod
  fun getTodayStepCount(promise: Promise) {
    try {
      val endTime = LocalDateTime.now()
      // The range runs from local midnight of the current date up to now in the system zone, for
      // example 00:00 to 14:30 when called at 14:30.
      val startTime = endTime.toLocalDate().atStartOfDay()

      // The request is aggregated but not bucketed, and the success listener adds the steps of
      // every point in every returned data set into one Int; with no points the sum is 0.
      val readRequest = LocalDataReadRequest.Builder()
        .aggregate(LocalDataType.TYPE_STEP_COUNT_DELTA)
        .setTimeRange(startTime.atZone(ZoneId.systemDefault()).toEpochSecond(), endTime.atZone(ZoneId.systemDefault()).toEpochSecond(), TimeUnit.SECONDS)
        .build()

      val readDataTask = localRecordingClient.readData(readRequest)
      readDataTask
        .addOnSuccessListener { dataResponse ->
          val totalSteps = dataResponse.dataSets
            .flatMap { it.dataPoints }
            .sumOf { it.getValue(LocalField.FIELD_STEPS).asInt() }

          promise.resolve(totalSteps)
        }
        .addOnFailureListener { e ->
          Log.e(TAG, "Failed to read today's step count data", e)
          promise.reject("ERROR_READ_TODAY", "Failed to read today's step count data: ${e.message}", e)
        }
    } catch (e: Exception) {
      Log.e(TAG, "Error reading today's step count data", e)
      promise.reject("ERROR_READ_TODAY", "Error reading today's step count data: ${e.message}", e)
    }
  }

  /**
   * Get step count since a timestamp
   */
  @ReactMethod
  fun getStepsSinceTimestamp(timestampSeconds: Double, promise: Promise) {
    // The fraction is truncated toward zero, so an input of 100.9 seconds starts the range at 100.
    val timestamp = timestampSeconds.toLong() // Seconds, not milliseconds
    val endTime = LocalDateTime.now()
    try {
      // The instant is turned into a local time here and back into epoch seconds by setTimeRange
      // below, both in the system zone.
      val startTime = Instant.ofEpochSecond(timestamp).atZone(ZoneId.systemDefault()).toLocalDateTime()
      Log.i(TAG, "Getting steps since: $startTime until: $endTime")

      // read rather than aggregate, so the response holds the recorded points themselves and each
      // point becomes one array entry.
      val readRequest = LocalDataReadRequest.Builder()
        .read(LocalDataType.TYPE_STEP_COUNT_DELTA)
        .setTimeRange(startTime.atZone(ZoneId.systemDefault()).toEpochSecond(), endTime.atZone(ZoneId.systemDefault()).toEpochSecond(), TimeUnit.SECONDS)
        .build()

      val readDataTask = localRecordingClient.readData(readRequest)
      readDataTask
        .addOnSuccessListener { dataResponse ->
          val results = Arguments.createArray()

          // Every point of every data set is emitted in the order the response lists them, without
          // merging.
          dataResponse.dataSets.forEach { dataSet ->
            for (bucket in createStepResult(dataSet)) {
              val resultMap = Arguments.createMap()

              // Seconds, as the input and the other reads use; 1500 ms becomes 1.5.
              resultMap.putDouble("startTime", (bucket["start"] as Long) / 1000.0)
              resultMap.putDouble("endTime", (bucket["end"] as Long) / 1000.0)
              // Extract steps from fields array
              val fields = bucket["fields"] as List<Map<String, Any>>
              // The field list comes from createStepResult, where each value is already an Int;
              // when no field is named "steps" the entry is still pushed, just without a steps
              // key.
              val stepsField = fields.find { it["name"] == "steps" }
              if (stepsField != null) {
                resultMap.putInt("steps", stepsField["value"] as Int)
              }

              results.pushMap(resultMap)
            }
          }

          promise.resolve(results)
        }
        .addOnFailureListener { e ->
          Log.e(TAG, "Failed to read step count data since timestamp", e)
          promise.reject("ERROR_READ_SINCE", "Failed to read step count data since timestamp: ${e.message}", e)
        }
    } catch (e: Exception) {
      Log.e(TAG, "Error reading step count data since timestamp", e)
      promise.reject("ERROR_READ_SINCE", "Error reading step count data since timestamp: ${e.message}", e)
    }
  }

  /**
   * Reads the last hoursBack hours in buckets of intervalMinutes minutes and resolves one entry
   * per point inside each bucket's data sets. For example, 30 and 2 cover now minus two hours up
   * to now in four 30-minute buckets.
   */
  @ReactMethod
  fun getStepCountInIntervals(intervalMinutes: Int, hoursBack: Int, promise: Promise) {
    try {
      val endTime = LocalDateTime.now()
      // Milliseconds here, unlike the second-based reads above, which is why the time range below
      // is given in TimeUnit.MILLISECONDS.
      val startTimeMillis = endTime.minusHours(hoursBack.toLong()).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
      val endTimeMillis = endTime.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()

      Log.i(TAG, "Getting steps in $intervalMinutes minute intervals for the past $hoursBack hours")

      val readRequest = LocalDataReadRequest.Builder()
        .aggregate(LocalDataType.TYPE_STEP_COUNT_DELTA)
        .bucketByTime(intervalMinutes, TimeUnit.MINUTES)
        .setTimeRange(startTimeMillis, endTimeMillis, TimeUnit.MILLISECONDS)
        .build()

      val readDataTask = localRecordingClient.readData(readRequest)
      readDataTask
        .addOnSuccessListener { dataResponse ->
          val results = Arguments.createArray()

          // Bucketed responses carry their data in buckets, so each bucket's data sets are
          // flattened before conversion.
          dataResponse.buckets.flatMap { it.dataSets }.forEach { dataSet ->
            for (bucket in createStepResult(dataSet)) {
              val resultMap = Arguments.createMap()

              // Seconds with the fraction kept, matching getStepsSinceTimestamp.
              resultMap.putDouble("startTime", (bucket["start"] as Long) / 1000.0)
              resultMap.putDouble("endTime", (bucket["end"] as Long) / 1000.0)
              // Extract steps from fields array
              val fields = bucket["fields"] as List<Map<String, Any>>
              val stepsField = fields.find { it["name"] == "steps" }
              if (stepsField != null) {
                resultMap.putInt("steps", stepsField["value"] as Int)
              }

              results.pushMap(resultMap)
            }
          }

          // Logs the whole result array at debug level before resolving.
          Log.d(TAG, "getStepCountInIntervals: $results")

          promise.resolve(results)
        }
        .addOnFailureListener { e ->
          Log.e(TAG, "Failed to read step count data in intervals", e)
          promise.reject("ERROR_READ_INTERVALS", "Failed to read step count data in intervals: ${e.message}", e)
        }
    } catch (e: Exception) {
      Log.e(TAG, "Error reading step count data in intervals", e)
      promise.reject("ERROR_READ_INTERVALS", "Error reading step count data in intervals: ${e.message}", e)
    }
  }

  /**
   * Reads whole local days ending with today in one-day buckets, resolving one entry per point
   * with its local date.
   */
  @ReactMethod
  fun getStepCountForDays(days: Int, promise: Promise) {
    try {
      // Limit to max 10 days
      val daysToFetch = days.coerceAtMost(10)
      val endDate = LocalDateTime.now()
      val startDate = endDate.minusDays((daysToFetch - 1).toLong()).toLocalDate().atStartOfDay()
      val startTimeMillis = startDate.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
      val endTimeMillis = endDate.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()

      val readRequest = LocalDataReadRequest.Builder()
        .aggregate(LocalDataType.TYPE_STEP_COUNT_DELTA)
        .bucketByTime(1, TimeUnit.DAYS)
        .setTimeRange(startTimeMillis, endTimeMillis, TimeUnit.MILLISECONDS)
        .build()

      val readDataTask = localRecordingClient.readData(readRequest)
      readDataTask
        .addOnSuccessListener { dataResponse ->
          val results = Arguments.createArray()

          dataResponse.buckets.flatMap { it.dataSets }.forEach { dataSet ->
            for (bucket in createStepResult(dataSet)) {
              val resultMap = Arguments.createMap()
              // Integer division drops the milliseconds here, so 1500 ms becomes 1, unlike the
              // fractional seconds in the other reads.
              val start = (bucket["start"] as Long) / 1000
              // The bucket start is turned into a LocalDate in the system zone, whose toString
              // gives the ISO form year-month-day.
              resultMap.putString("date", Instant.ofEpochSecond(start).atZone(ZoneId.systemDefault()).toLocalDate().toString())
              resultMap.putDouble("startTime", start.toDouble())
              resultMap.putDouble("endTime", ((bucket["end"] as Long) / 1000).toDouble())
              // Extract steps from fields array
              val fields = bucket["fields"] as List<Map<String, Any>>
              val stepsField = fields.find { it["name"] == "steps" }
              if (stepsField != null) {
                resultMap.putInt("steps", stepsField["value"] as Int)
              }

              results.pushMap(resultMap)
            }
          }

          promise.resolve(results)
        }
        .addOnFailureListener { e ->
          Log.e(TAG, "Failed to read step count data for days", e)
          promise.reject("ERROR_READ_DAYS", "Failed to read step count data for days: ${e.message}", e)
        }
    } catch (e: Exception) {
      Log.e(TAG, "Error reading step count data for days", e)
      promise.reject("ERROR_READ_DAYS", "Error reading step count data for days: ${e.message}", e)
    }
  }

  /**
   * Uses 10 days, which equals the cap in getStepCountForDays.
   */
  @ReactMethod
  fun getAllAvailableStepCount(promise: Promise) {
    // Get 10 days worth of step data
    getStepCountForDays(10, promise)
  }

  /**
   * Request ACTIVITY_RECOGNITION permission
   */
  @ReactMethod
  fun requestActivityRecognitionPermission(promise: Promise) {
    try {
      // May be null when no activity is attached to the React context, for example while the app
      // is in the background.
      val activity = currentActivity
      if (activity == null) {
        promise.reject("ERROR_NO_ACTIVITY", "No activity available to request permissions")
        return
      }

      // Check if permission is already granted
      if (ActivityCompat.checkSelfPermission(reactContext, android.Manifest.permission.ACTIVITY_RECOGNITION) == PackageManager.PERMISSION_GRANTED) {
        promise.resolve(true)
        return
      }

      // Request permission
      ActivityCompat.requestPermissions(
        activity,
        arrayOf(android.Manifest.permission.ACTIVITY_RECOGNITION),
        1001 // Request code
      )

      // The user's answer is not awaited, so report that the permission is not granted yet
      promise.resolve(false)
    } catch (e: Exception) {
      Log.e(TAG, "Error requesting permission", e)
      promise.reject("ERROR_REQUEST_PERMISSION", "Error requesting permission: ${e.message}", e)
    }
  }

  /**
   * Check if ACTIVITY_RECOGNITION permission is granted
   */
  @ReactMethod
  fun checkActivityRecognitionPermission(promise: Promise) {
    try {
      // The check is made against the application context and works whether or not an activity is
      // attached.
      val isGranted = ActivityCompat.checkSelfPermission(reactContext, android.Manifest.permission.ACTIVITY_RECOGNITION) == PackageManager.PERMISSION_GRANTED
      promise.resolve(isGranted)
    } catch (e: Exception) {
      Log.e(TAG, "Error checking permission", e)
      promise.reject("ERROR_CHECK_PERMISSION", "Error checking permission: ${e.message}", e)
    }
  }

  /**
   * Helper method to create step result data structure
   */
  private fun createStepResult(dataSet: LocalDataSet): List<Map<String, Any>> {
    // Produces one map per data point, with the data type name, start and end in milliseconds as
    // Long, and every field of the type as a name and Int value pair. The read methods cast start
    // and end to Long and "value" to Int, so those types must stay as written here.
    return dataSet.dataPoints.map { dp ->
      mapOf(
        "type" to dp.dataType.name,
        "start" to dp.getStartTime(TimeUnit.MILLISECONDS),
        "end" to dp.getEndTime(TimeUnit.MILLISECONDS),
        "fields" to dp.dataType.fields.map { field ->
          mapOf(
            "name" to field.name,
            "value" to dp.getValue(field).asInt()
          )
        }
      )
    }
  }
}
