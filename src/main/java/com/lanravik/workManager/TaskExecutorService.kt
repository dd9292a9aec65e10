package com.lanravik.workManager

import android.content.Intent
import android.util.Log

import com.facebook.react.HeadlessJsTaskService
import com.facebook.react.bridge.Arguments
import com.facebook.react.jstasks.HeadlessJsTaskConfig

class TaskExecutorService : HeadlessJsTaskService() {
    /**
     * Returning null starts no headless task for this intent.
     */
    override fun getTaskConfig(intent: Intent): HeadlessJsTaskConfig? {
      val taskId = intent.getStringExtra("taskId")
      Log.d("TaskExecutorService", "getTaskConfig called with taskId: $taskId")
      
      if (taskId == null) {
        Log.e("TaskExecutorService", "taskId is null")
        return null
      }
      
      val data = Arguments.createMap().apply {
        putString("taskId", taskId)
      }
  
      // The name must match the headless task registered in JS. 30000 ms is a 30 s timeout, and
      // true allows running in the foreground.
      val config = HeadlessJsTaskConfig(
        "WorkManagerTask",
        data,
        30000, // timeout
        true // allowedInForeground
      )
      
      Log.d("TaskExecutorService", "Creating HeadlessJsTaskConfig for taskId: $taskId")
      return config
    }
  }
