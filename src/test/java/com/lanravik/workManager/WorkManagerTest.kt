/*
 * Tests WorkManagerModule against WorkManager under Robolectric. Periodic jobs are enqueued as
 * unique work named task_<name> and updated in place; one-time jobs carry the tag
 * oneTime_task_<name>. JavaScript input becomes WorkManager Data with taskId added: whole-number
 * doubles become longs, and arrays and maps become JSON strings under <key>_json. A job succeeds
 * only when a handler is registered for its taskId, in which case it emits
 * WorkManagerTask_<taskId> and starts TaskExecutorService. spec reads the stored WorkSpec off the
 * main thread, and awaitFinished idles until the work reaches a finished state.
 */
package com.lanravik.workManager

import android.content.Intent
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.model.WorkSpec
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableMap
import com.facebook.react.bridge.WritableNativeArray
import com.facebook.react.bridge.WritableNativeMap
import com.lanravik.call
import com.lanravik.eventsNamed
import com.lanravik.idleUntil
import com.lanravik.js
import com.lanravik.module
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.UUID
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class WorkManagerTest {
  private val app = RuntimeEnvironment.getApplication()
  private val workManager = WorkManager.getInstance(app)
  private val module = module(WorkManagerModule::class.java)

  /** The stored work (Room refuses the main thread). */
  private fun spec(id: String): WorkSpec {
    workManager.getWorkInfoById(UUID.fromString(id)).get() // after the enqueue on the serial executor
    var spec: WorkSpec? = null
    // join makes the thread's write to spec visible before it is read.
    thread { spec = WorkManagerImpl.getInstance(app).workDatabase.workSpecDao().getWorkSpec(id) }.join()
    return spec!!
  }

  private fun jsInput(vararg entries: Pair<String, Any>): WritableMap = WritableNativeMap().apply { putAll(entries) }

  /**
   * The interval is in minutes, as the interval checks in the tests show.
   */
  private fun schedulePeriodic(name: String, interval: Int, input: WritableMap = jsInput(), network: String = "", deviceIdle: Boolean = false) =
    call { module.schedulePeriodicJob("JSBridgeWorker", name, interval, input, network, false, deviceIdle, it) }.value as String

  /**
   * The delay is in seconds, as the initial-delay check shows.
   */
  private fun scheduleOneTime(name: String, input: WritableMap = jsInput(), network: String = "", delay: Int = 0) =
    call { module.scheduleOneTimeJob(name, input, network, false, false, delay, it) }.value as String

  private fun awaitFinished(id: String): WorkInfo {
    var info: WorkInfo? = null
    // Each pass re-reads the state, so cancellation or a run done on the looper is seen.
    idleUntil { info = workManager.getWorkInfoById(UUID.fromString(id)).get(); info!!.state.isFinished }
    return info!!
  }

  @Test
  fun schedulePeriodicJobEnqueuesUniqueWorkAndUpdatesItInPlace() {
    // The network name is matched without regard to case, so "connected" gives CONNECTED.
    val id = schedulePeriodic("sync", 30, jsInput("count" to 3.0, "ratio" to 0.5, "label" to "a", "wifi" to true), "connected")
    val infos = workManager.getWorkInfosForUniqueWork("task_sync").get()
    assertEquals(listOf(UUID.fromString(id)), infos.map { it.id })
    // The unique work name is also added as a tag.
    assertTrue("task_sync" in infos[0].tags)
    val spec = spec(id)
    assertEquals(NetworkType.CONNECTED, spec.constraints.requiredNetworkType)
    assertEquals(TimeUnit.MINUTES.toMillis(30), spec.intervalDuration)
    // count 3.0 is stored as 3L, while 0.5 stays a double and taskId is added to the input.
    assertEquals(mapOf("taskId" to "sync", "count" to 3L, "ratio" to 0.5, "label" to "a", "wifi" to true), spec.input.keyValueMap)

    // Scheduling the same name again keeps the id but changes the interval to 60 minutes, so the
    // work is updated rather than replaced.
    schedulePeriodic("sync", 60)
    val after = workManager.getWorkInfosForUniqueWork("task_sync").get().single()
    assertEquals(UUID.fromString(id), after.id)
    assertEquals(TimeUnit.MINUTES.toMillis(60), spec(id).intervalDuration)
  }

  @Test
  fun scheduleOneTimeJobEnqueuesWorkWithConstraintsDataAndDelay() {
    val items = WritableNativeArray().apply { add(1.0); add("two") }
    val options = WritableNativeMap().apply { putString("mode", "full") }
    val id = scheduleOneTime("upload", jsInput("count" to 2.0, "items" to items, "options" to options), "UNMETERED", 120)
    val spec = spec(id)
    assertEquals(NetworkType.UNMETERED, spec.constraints.requiredNetworkType)
    // A delay of 120 s is stored as 120_000 ms.
    assertEquals(TimeUnit.SECONDS.toMillis(120), spec.initialDelay)
    // The array and the map are stored as their toString output under keys with a _json suffix.
    assertEquals(
      mapOf("taskId" to "upload", "count" to 2L, "items_json" to items.toString(), "options_json" to options.toString()),
      spec.input.keyValueMap)
    assertTrue("oneTime_task_upload" in workManager.getWorkInfoById(UUID.fromString(id)).get()!!.tags)
  }

  @Test
  fun statusScheduledTasksAndCancelling() {
    // Only JobScheduler, which runs nothing here, starts work that needs an idle device: it stays ENQUEUED.
    val periodic = schedulePeriodic("sync", 15, deviceIdle = true)
    // The one-hour delay keeps this job enqueued throughout the test.
    val oneTime = scheduleOneTime("upload", delay = 3600)

    // A known id gives ENQUEUED, an unknown but valid UUID gives UNKNOWN, and an unparsable id
    // rejects with ERROR.
    assertEquals(mapOf("status" to "ENQUEUED"), call { module.getJobStatus(oneTime, it) }.value)
    assertEquals(mapOf("status" to "UNKNOWN"), call { module.getJobStatus(UUID.randomUUID().toString(), it) }.value)
    assertEquals("ERROR", call { module.getJobStatus("not-an-id", it) }.rejectCode)

    // Lookup goes by plain name: "sync" is found as periodic unique work and "upload" by its
    // one-time tag.
    assertEquals(mapOf("periodic" to true, "oneTime" to false, "isScheduled" to true), call { module.isTaskScheduled("sync", it) }.value)
    assertEquals(mapOf("periodic" to false, "oneTime" to true, "isScheduled" to true), call { module.isTaskScheduled("upload", it) }.value)
    assertEquals(mapOf("periodic" to false, "oneTime" to false, "isScheduled" to false), call { module.isTaskScheduled("other", it) }.value)
    // Ids are the plain names without prefixes, and the order is not fixed, hence the comparison
    // as sets.
    assertEquals(
      setOf(mapOf("id" to "sync", "state" to "ENQUEUED", "isPeriodic" to true),
        mapOf("id" to "upload", "state" to "ENQUEUED", "isPeriodic" to false)),
      (call { module.getAllScheduledTasks(it) }.value as List<*>).toSet())

    // cancelJob takes the full unique work name task_sync, not the plain task name.
    assertEquals(true, call { module.cancelJob("task_sync", it) }.value)
    assertEquals(WorkInfo.State.CANCELLED, awaitFinished(periodic).state)
    assertEquals(true, call { module.cancelAllJobs(it) }.value)
    assertEquals(WorkInfo.State.CANCELLED, awaitFinished(oneTime).state)
    // Cancelled work is no longer listed.
    assertEquals(emptyList<Any>(), call { module.getAllScheduledTasks(it) }.value)
  }

  @Test
  fun jobWithRegisteredHandlerReachesJavaScript() {
    assertEquals(true, call { module.registerTask("upload", Arguments.createMap(), it) }.value)
    val id = scheduleOneTime("upload", jsInput("count" to 2.0, "note" to "hi"))
    assertEquals(WorkInfo.State.SUCCEEDED, awaitFinished(id).state)
    // The event carries the input plus taskId, with numbers as doubles again (2.0, though stored
    // as 2L).
    assertEquals(listOf(mapOf("taskId" to "upload", "count" to 2.0, "note" to "hi")), eventsNamed("WorkManagerTask_upload"))

    val started = shadowOf(app).nextStartedService
    // A successful run also starts TaskExecutorService with an intent the test then replays.
    assertEquals(TaskExecutorService::class.java.name, started.component!!.className)
    // Started while the app may be in the background, the service runs in the foreground.
    val service = Robolectric.buildService(TaskExecutorService::class.java, started).create().startCommand(0, 1).get()
    // The service posts a foreground notification once started.
    assertNotNull(shadowOf(service).lastForegroundNotification)
    val task = js().headlessTasks.single()
    // The headless task uses the key WorkManagerTask and carries only the taskId, not the rest of
    // the input.
    assertEquals("WorkManagerTask", task.taskKey)
    assertEquals(mapOf("taskId" to "upload"), task.data)
  }

  @Test
  fun jobFailsWithoutHandlerOrTaskId() {
    call { module.registerTask("sync", Arguments.createMap(), it) }
    assertEquals(true, call { module.unregisterTask("sync", it) }.value)
    // Once unregistered, the handler is gone and the job fails.
    assertEquals(WorkInfo.State.FAILED, awaitFinished(scheduleOneTime("sync")).state)

    call { module.registerTask("sync", Arguments.createMap(), it) }
    // A request built directly has no taskId in its input, so it fails even though "sync" is
    // registered.
    val noTaskId = OneTimeWorkRequestBuilder<JSBridgeWorker>().build()
    workManager.enqueue(noTaskId)
    assertEquals(WorkInfo.State.FAILED, awaitFinished(noTaskId.id.toString()).state)

    assertTrue(js().events.isEmpty())
    // Neither failure emits an event or starts the service.
    assertNull(shadowOf(app).nextStartedService)
    Robolectric.buildService(TaskExecutorService::class.java, Intent()).create().startCommand(0, 1)
    // Started with an empty intent, the service starts no headless task.
    assertTrue(js().headlessTasks.isEmpty())
  }

  @Test
  fun networkTypeNames() {
    // Mixed case and snake case are accepted, and both an empty name and the unknown "wifi" give
    // NOT_REQUIRED. The one-hour delay keeps the jobs from running.
    val types = listOf("connected", "Unmetered", "METERED", "not_roaming", "", "wifi").map {
      spec(scheduleOneTime("net", network = it, delay = 3600)).constraints.requiredNetworkType
    }
    assertEquals(listOf(NetworkType.CONNECTED, NetworkType.UNMETERED, NetworkType.METERED, NetworkType.NOT_ROAMING,
      NetworkType.NOT_REQUIRED, NetworkType.NOT_REQUIRED), types)
  }
}
