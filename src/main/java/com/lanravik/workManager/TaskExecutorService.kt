/*
 * Runs the JavaScript headless task named WorkManagerTask as a foreground service, once
 * JSBridgeWorker starts it with a taskId extra. onStartCommand posts a low-importance notification
 * before handing the intent to the base class. getTaskConfig then turns that taskId into the
 * task's only argument.
 */
package com.lanravik.workManager

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Intent
import android.util.Log

import androidx.core.app.NotificationCompat

import com.facebook.react.HeadlessJsTaskService
import com.facebook.react.bridge.Arguments
import com.facebook.react.jstasks.HeadlessJsTaskConfig
import com.lanravik.R

class TaskExecutorService : HeadlessJsTaskService() {
    /**
     * JSBridgeWorker starts this service with startForegroundService, so it enters the foreground
     * before its task starts.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
      // Creating a channel whose id already exists leaves that channel in place, so this can run
      // on every start.
      val channel = NotificationChannel("work_manager_task_channel", "Background tasks", NotificationManager.IMPORTANCE_LOW)
      getSystemService(NotificationManager::class.java).createNotificationChannel(channel)
      // A service started with startForegroundService must call startForeground within a short
      // time limit, or the system treats it as an error.
      startForeground(2, NotificationCompat.Builder(this, channel.id)
        .setSmallIcon(R.mipmap.ic_launcher)
        .setContentTitle("Running a background task")
        .build())
      return super.onStartCommand(intent, flags, startId)
    }

    override fun getTaskConfig(intent: Intent): HeadlessJsTaskConfig? {
      val taskId = intent.getStringExtra("taskId")
      Log.d("TaskExecutorService", "getTaskConfig called with taskId: $taskId")
      
      // A null config makes the base class start no JavaScript task for this intent.
      if (taskId == null) {
        Log.e("TaskExecutorService", "taskId is null")
        return null
      }
      
      val data = Arguments.createMap().apply {
        putString("taskId", taskId)
      }
  
      // The task is limited to 30000 ms and may also run while the app is in the foreground.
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
