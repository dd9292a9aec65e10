/*
 * Exposes Android WorkManager to React Native so JS can schedule, inspect and cancel background
 * jobs that all run through JSBridgeWorker. Each scheduling call turns a JS map into WorkManager
 * Data, always adding a "taskId" entry, then enqueues the request with a "task_" or
 * "oneTime_task_" tag that the status and listing methods later match on. Periodic jobs are unique
 * work named "task_" plus the caller's name, while one-time jobs are plain enqueues found only by
 * tag. Options passed to registerTask live in a static map shared across module instances, which
 * getTaskHandler reads from outside the bridge.
 */
package com.lanravik.workManager

import android.content.Context
import android.util.Log
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkQuery
import com.facebook.react.ReactApplication
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.ReadableType
import com.facebook.react.bridge.WritableMap
import com.facebook.react.modules.core.DeviceEventManagerModule
import java.util.UUID
import java.util.concurrent.TimeUnit

class WorkManagerModule(private val reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext) {

    /**
     * JS looks the module up under this exact string, so renaming it breaks every JS caller.
     */
    override fun getName(): String {
        return "WorkManagerModule"
    }

    /**
     * Does nothing and keeps no listener count; emitTaskEvent sends events whether or not any JS
     * listener is attached.
     */
    @ReactMethod
    fun addListener(eventName: String) {}

    @ReactMethod
    fun removeListeners(count: Int) {}

    @ReactMethod
    fun schedulePeriodicJob(
        workerClassName: String,
        uniqueWorkName: String,
        intervalMinutes: Int,
        inputData: ReadableMap,
        networkType: String,
        requiresCharging: Boolean,
        requiresDeviceIdle: Boolean,
        promise: Promise
    ) {
        try {
            // The worker always runs as JSBridgeWorker, and uniqueWorkName becomes the "taskId"
            // the worker receives.
            Log.d("WorkManagerModule", "schedulePeriodicJob called with uniqueWorkName: $uniqueWorkName")

            val constraints = Constraints.Builder()
                .setRequiredNetworkType(getNetworkType(networkType))
                .setRequiresCharging(requiresCharging)
                .setRequiresDeviceIdle(requiresDeviceIdle)
                .build()

            val dataBuilder = Data.Builder()
            dataBuilder.putString("taskId", uniqueWorkName)
            Log.d("WorkManagerModule", "Input data from JS: ${inputData}")

            // Only Boolean, Number and String entries are copied here; arrays, maps and nulls are
            // logged and dropped, unlike convertMapToData, which keeps arrays and maps as strings.
            val iterator = inputData.keySetIterator()
            while (iterator.hasNextKey()) {
                val key = iterator.nextKey()
                when (inputData.getType(key)) {
                    ReadableType.Boolean -> {
                        val boolValue = inputData.getBoolean(key)
                        dataBuilder.putBoolean(key, boolValue)
                        Log.d("WorkManagerModule", "Added Boolean: $key = $boolValue")
                    }
                    ReadableType.Number -> {
                        val numValue = inputData.getDouble(key)
                        // Whole numbers are stored as Long and others as Double: 3.0 becomes Long
                        // 3 and 2.5 stays Double. A value beyond the Long range, such as 1e20,
                        // clamps in toLong, fails the comparison and is kept as a Double.
                        if (numValue == numValue.toLong().toDouble()) {
                            val longValue = numValue.toLong()
                            dataBuilder.putLong(key, longValue)
                            Log.d("WorkManagerModule", "Added Long: $key = $longValue")
                        } else {
                            dataBuilder.putDouble(key, numValue)
                            Log.d("WorkManagerModule", "Added Double: $key = $numValue")
                        }
                    }
                    ReadableType.String -> {
                        val stringValue = inputData.getString(key)
                        dataBuilder.putString(key, stringValue)
                        Log.d("WorkManagerModule", "Added String: $key = $stringValue")
                    }
                    else -> {
                        Log.d("WorkManagerModule", "Skipping unsupported type for key: $key")
                    }
                }
            }

            val workData = dataBuilder.build()
            Log.d("WorkManagerModule", "Final work data: ${workData.keyValueMap}")

            // WorkManager enforces a minimum periodic interval of 15 minutes, so smaller
            // intervalMinutes values do not make the job run more often.
            val periodicWorkRequest = PeriodicWorkRequest.Builder(
                JSBridgeWorker::class.java,
                intervalMinutes.toLong(),
                TimeUnit.MINUTES
            )
                .setConstraints(constraints)
                .setInputData(workData)
                .addTag("task_$uniqueWorkName")
                .build()

            // UPDATE keeps an already enqueued job with this name and swaps in the new spec
            // instead of cancelling it, so calling again with new data or constraints reschedules
            // in place.
            WorkManager.getInstance(reactContext)
                .enqueueUniquePeriodicWork(
                    "task_$uniqueWorkName", // ensures only one copy gets scheduled
                    ExistingPeriodicWorkPolicy.UPDATE,
                    periodicWorkRequest
                )

            Log.d("WorkManagerModule", "Work scheduled with ID: ${periodicWorkRequest.id}")
            // The resolved id is the UUID string that getJobStatus expects.
            promise.resolve(periodicWorkRequest.id.toString())
        } catch (e: Exception) {
            Log.e("WorkManagerModule", "Error scheduling work", e)
            promise.reject("ERROR", e.message, e)
        }
    }


    @ReactMethod
    fun scheduleOneTimeJob(
        workerClassName: String,
        inputData: ReadableMap,
        networkType: String,
        requiresCharging: Boolean,
        requiresDeviceIdle: Boolean,
        initialDelaySeconds: Int,
        promise: Promise
    ) {
        try {
            val constraints =
                Constraints.Builder()
                    .setRequiredNetworkType(getNetworkType(networkType))
                    .setRequiresCharging(requiresCharging)
                    .setRequiresDeviceIdle(requiresDeviceIdle)
                    .build()

            // Here the task id is workerClassName rather than a separate unique name, and it also
            // forms the "oneTime_task_" tag that isTaskScheduled and getAllScheduledTasks match.
            val dataBuilder =
                Data.Builder().apply {
                    // JSBridgeWorker reads the task id under "taskId". Keys from inputData are
                    // added after this, so a JS key "taskId" overwrites it.
                    putString("taskId", workerClassName)
                    // Convert ReadableMap to Android Data
                    convertMapToData(inputData, this)
                }

            val workRequestBuilder = OneTimeWorkRequest.Builder(JSBridgeWorker::class.java)
                .setConstraints(constraints)
                .setInputData(dataBuilder.build())

            // Zero or negative delays leave the request eligible to run as soon as its constraints
            // are met.
            if (initialDelaySeconds > 0) {
                workRequestBuilder.setInitialDelay(initialDelaySeconds.toLong(), TimeUnit.SECONDS)
            }

            val workRequest = workRequestBuilder
                .addTag("oneTime_task_$workerClassName")
                .build()

            // Each call enqueues a new, independent request, so calling twice with the same
            // workerClassName gives two jobs sharing one tag.
            WorkManager.getInstance(reactApplicationContext).enqueue(workRequest)

            promise.resolve(workRequest.id.toString())
        } catch (e: Exception) {
            promise.reject("ERROR", e.message, e)
        }
    }

    @ReactMethod
    fun cancelJob(uniqueWorkName: String, promise: Promise) {
        try {
            // Cancels unique work matching exactly this name. Periodic jobs are enqueued under
            // "task_" plus their name, and one-time jobs have no unique name, so they are not
            // reached through this call.
            WorkManager.getInstance(reactApplicationContext).cancelUniqueWork(uniqueWorkName)
            promise.resolve(true)
        } catch (e: Exception) {
            promise.reject("ERROR", e.message, e)
        }
    }

    @ReactMethod
    fun cancelAllJobs(promise: Promise) {
        try {
            // Cancels every WorkManager job in the app, including work this module did not
            // enqueue.
            WorkManager.getInstance(reactApplicationContext).cancelAllWork()
            promise.resolve(true)
        } catch (e: Exception) {
            promise.reject("ERROR", e.message, e)
        }
    }

    @ReactMethod
    fun getJobStatus(workerId: String, promise: Promise) {
        try {
            // get() blocks the calling thread until WorkManager answers. A string that is not a
            // UUID makes fromString throw, so the promise is rejected, and an unknown id resolves
            // with "UNKNOWN".
            val state =
                WorkManager.getInstance(reactApplicationContext)
                    .getWorkInfoById(UUID.fromString(workerId))
                    .get()
                    ?.state
                    ?.name ?: "UNKNOWN"

            val response =
                Arguments.createMap().apply {
                    putString("status", state)
                }
            promise.resolve(response)
        } catch (e: Exception) {
            promise.reject("ERROR", e.message, e)
        }
    }

    @ReactMethod
    fun isTaskScheduled(taskId: String, promise: Promise) {
        try {
            // The same taskId is looked up two ways: as unique work "task_" + taskId for periodic
            // jobs and as tag "oneTime_task_" + taskId for one-time jobs.
            val periodicWorkInfos =
                WorkManager.getInstance(reactApplicationContext)
                    .getWorkInfosForUniqueWork("task_$taskId")
                    .get()
            // One-time jobs are enqueued without a unique name, so they are found by their tag.
            val oneTimeWorkInfos =
                WorkManager.getInstance(reactApplicationContext)
                    .getWorkInfosByTag("oneTime_task_$taskId")
                    .get()

            val response = Arguments.createMap()

            val isPeriodicScheduled =
                periodicWorkInfos.any {
                    // RUNNING, ENQUEUED and BLOCKED count as scheduled; SUCCEEDED, FAILED and
                    // CANCELLED jobs still returned by WorkManager do not.
                    it.state == WorkInfo.State.RUNNING ||
                        it.state == WorkInfo.State.ENQUEUED ||
                        it.state == WorkInfo.State.BLOCKED
                }

            val isOneTimeScheduled =
                oneTimeWorkInfos.any {
                    it.state == WorkInfo.State.RUNNING ||
                        it.state == WorkInfo.State.ENQUEUED ||
                        it.state == WorkInfo.State.BLOCKED
                }

            response.apply {
                putBoolean("periodic", isPeriodicScheduled)
                putBoolean("oneTime", isOneTimeScheduled)
                putBoolean("isScheduled", isPeriodicScheduled || isOneTimeScheduled)
            }

            promise.resolve(response)
        } catch (e: Exception) {
            promise.reject("ERROR", e.message, e)
        }
    }

    @ReactMethod
    fun getAllScheduledTasks(promise: Promise) {
        try {
            // The query is filtered to the same three live states isTaskScheduled treats as
            // scheduled.
            val workInfos = WorkManager.getInstance(reactApplicationContext)
                .getWorkInfos(
                    WorkQuery.fromStates(
                        WorkInfo.State.RUNNING,
                        WorkInfo.State.ENQUEUED,
                        WorkInfo.State.BLOCKED
                    )
                )
                .get()

            val result = Arguments.createArray()

            for (workInfo in workInfos) {
                // WorkManager also tags each request with its worker class name, which matches
                // neither prefix, so each request from this module yields one entry.
                for (tag in workInfo.tags) {
                    // "oneTime_task_sync" does not start with "task_", so the two prefixes never
                    // both match: it yields id "sync" with isPeriodic false, while "task_sync"
                    // yields id "sync" with isPeriodic true.
                    if (tag.startsWith("task_") || tag.startsWith("oneTime_task_")) {
                        val taskId = if (tag.startsWith("task_")) {
                            tag.substring("task_".length)
                        } else {
                            tag.substring("oneTime_task_".length)
                        }

                        val taskMap = Arguments.createMap()
                        taskMap.putString("id", taskId)
                        taskMap.putString("state", workInfo.state.name)
                        taskMap.putBoolean("isPeriodic", tag.startsWith("task_"))

                        result.pushMap(taskMap)
                    }
                }
            }

            promise.resolve(result)
        } catch (e: Exception) {
            promise.reject("ERROR", e.message, e)
        }
    }

    @ReactMethod
    fun registerTask(taskId: String, options: ReadableMap, promise: Promise) {
        try {
            Log.d("WorkManagerModule", "Registering task: $taskId")
            // Registering the same taskId again replaces the earlier options. The map lives only
            // in memory, so entries are lost when the process ends.
            jsTaskHandlers[taskId] = options
            promise.resolve(true)
        } catch (e: Exception) {
            Log.e("WorkManagerModule", "Error registering task", e)
            promise.reject("ERROR", e.message, e)
        }
    }

    @ReactMethod
    fun unregisterTask(taskId: String, promise: Promise) {
        try {
            // Removing an id that was never registered still resolves true.
            jsTaskHandlers.remove(taskId)
            promise.resolve(true)
        } catch (e: Exception) {
            promise.reject("ERROR", e.message, e)
        }
    }

    /**
     * Matching ignores case, so "connected" gives CONNECTED; an empty or unrecognised string sets
     * no network constraint.
     */
    private fun getNetworkType(networkType: String): NetworkType {
        return when (networkType.uppercase()) {
            "CONNECTED" -> NetworkType.CONNECTED
            "UNMETERED" -> NetworkType.UNMETERED
            "METERED" -> NetworkType.METERED
            "NOT_ROAMING" -> NetworkType.NOT_ROAMING
            else -> NetworkType.NOT_REQUIRED
        }
    }

    /**
     * Writes into the caller's builder, so keys set on it beforehand are overwritten when
     * readableMap has the same key.
     */
    private fun convertMapToData(readableMap: ReadableMap, dataBuilder: Data.Builder) {
        val iterator = readableMap.keySetIterator()

        while (iterator.hasNextKey()) {
            val key = iterator.nextKey()
            when (readableMap.getType(key)) {
                ReadableType.Boolean -> dataBuilder.putBoolean(key, readableMap.getBoolean(key))
                ReadableType.Number -> {
                    val numValue = readableMap.getDouble(key)
                    if (numValue == numValue.toLong().toDouble()) {
                        dataBuilder.putLong(key, numValue.toLong())
                    } else {
                        dataBuilder.putDouble(key, numValue)
                    }
                }
                ReadableType.String -> dataBuilder.putString(key, readableMap.getString(key))
                // Arrays and nested maps are stored as their toString() form under the key with
                // "_json" appended, so a worker must read "items_json" rather than "items".
                ReadableType.Array ->
                    dataBuilder.putString(
                        key + "_json",
                        readableMap.getArray(key)?.toString()
                    )
                ReadableType.Map ->
                    dataBuilder.putString(
                        key + "_json",
                        readableMap.getMap(key)?.toString()
                    )
                else -> {}
            }
        }
    }

    companion object {
        /**
         * Kept in the companion object so the handler options survive across module instances and
         * can be read by getTaskHandler without a bridge call.
         */
        private val jsTaskHandlers = mutableMapOf<String, ReadableMap>()

        fun emitTaskEvent(
            context: Context,
            taskId: String,
            eventName: String,
            params: WritableMap?
        ) {
            // The event goes to the React context of the app's host. Null params are sent as an
            // empty map, under the event name "WorkManagerTask_" followed by the task id.
            val reactContext = (context.applicationContext as? ReactApplication)
                ?.reactNativeHost?.reactInstanceManager?.currentReactContext

            // If the application is not a ReactApplication or has no current React context, the
            // event is silently dropped.
            reactContext
                ?.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
                ?.emit("WorkManagerTask_$taskId", params ?: Arguments.createMap())
        }

        /**
         * Returns null for any taskId that was never registered or has been unregistered.
         */
        fun getTaskHandler(taskId: String): ReadableMap? {
            Log.d("WorkManagerModule", "Getting task handler for: $taskId")
            Log.d("WorkManagerModule", "Available handlers: ${jsTaskHandlers.keys}")
            return jsTaskHandlers[taskId]
        }
    }
}
