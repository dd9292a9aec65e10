package com.lanravik.workManager

import android.content.Context
import android.content.Intent
import android.util.Log

import androidx.core.content.ContextCompat
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters

import com.facebook.react.bridge.Arguments

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class JSBridgeWorker(
    private val context: Context,
    params: WorkerParameters
  ) : CoroutineWorker(context, params) {
  
    /**
     * Every path that cannot run the task returns failure, never retry, so WorkManager does not
     * run it again.
     */
    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
      try {
        Log.d("JSBridgeWorker", "doWork started")
        val inputMap = inputData.keyValueMap
        Log.d("JSBridgeWorker", "Input data: ${inputData.keyValueMap}")
        Log.d("JSBridgeWorker", "Input data keys: ${inputMap.keys}")
        
        // Get the task ID from both input data and work tag
        val workTags = tags
        Log.d("JSBridgeWorker", "Work tags: $workTags")
        
        // Try to get taskId from input data first, then from tag
        val taskId = inputData.getString("taskId") ?: workTags.firstOrNull { it.startsWith("task_") }?.substring(5)
          ?.also { Log.d("JSBridgeWorker", "Extracted taskId from tag: $it") }
        // Input data wins over tags. A tag such as "task_sync" yields "sync", since substring(5)
        // drops the "task_" prefix.
        Log.d("JSBridgeWorker", "Final taskId: $taskId")
        
        if (taskId == null) {
          Log.e("JSBridgeWorker", "taskId is null")
          return@withContext Result.failure()
        }

        // The handler is only checked for presence here; the work itself reaches JS through the
        // event emitted below.
        val taskHandler = WorkManagerModule.getTaskHandler(taskId)
        Log.d("JSBridgeWorker", "taskHandler: $taskHandler")
  
        if (taskHandler == null) {
          Log.e("JSBridgeWorker", "taskHandler is null for taskId: $taskId")
          return@withContext Result.failure()
        }
  
        // Create parameters map with the task ID
        val params = Arguments.createMap().apply {
          // The loop below skips the "taskId" key, so input data cannot replace the resolved id.
          putString("taskId", taskId)
          // Add any other input data that was passed
          inputData.keyValueMap.forEach { (key, value) ->
            if (key != "taskId") { // Don't duplicate taskId
              // JS numbers are doubles, so a Long loses precision beyond 2^53. Other types, such
              // as arrays, are dropped.
              Log.d("JSBridgeWorker", "Adding param: $key = $value")
              // Safe type handling for different input types
              when (value) {
                is Boolean -> putBoolean(key, value)
                is Int -> putInt(key, value)
                is Long -> putDouble(key, value.toDouble()) // Handle Long as double
                is Float -> putDouble(key, value.toDouble())
                is Double -> putDouble(key, value)
                is String -> putString(key, value)
                else -> Log.w("JSBridgeWorker", "Skipping unsupported type for key: $key")
              }
            }
          }
        }
  
        try {
          Log.d("JSBridgeWorker", "Starting TaskExecutorService")
          // Start the task service first, in the foreground, as the app may be in the background
          val serviceIntent = Intent(context, TaskExecutorService::class.java)
          serviceIntent.putExtra("taskId", taskId)
          ContextCompat.startForegroundService(context, serviceIntent)
          
          Log.d("JSBridgeWorker", "Emitting task event")
          // Then emit the event
          WorkManagerModule.emitTaskEvent(context, taskId, "execute", params)
          
          Log.d("JSBridgeWorker", "doWork completed successfully")
          // Success means the service start and the emit returned without throwing, not that the
          // JS task finished.
          Result.success()
        } catch (e: Exception) {
          Log.e("JSBridgeWorker", "Error executing task", e)
          Result.failure()
        }
      } catch (e: Exception) {
        Log.e("JSBridgeWorker", "doWork failed with exception", e)
        return@withContext Result.failure()
      }
    }
  }
