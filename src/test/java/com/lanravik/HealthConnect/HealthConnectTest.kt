/*
 * Drives HealthConnectModule.requestPermission end to end under Robolectric and checks how its
 * promise settles. Setup registers a proxy Health Connect service before MainActivity starts. Each
 * request asks through the module, catches the PermissionRequestActivity that MainActivity starts
 * for a result, and then either cancels it or runs that screen, answers its platform permission
 * request with chosen grants and hands the screen's result back to MainActivity. Teardown closes
 * the activity and resets the SDK extension level and the service, because both live in static
 * state that would otherwise carry into later tests.
 */
package com.lanravik.HealthConnect

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.health.connect.aidl.IHealthConnectService
import android.os.IInterface
import android.os.ext.SdkExtensions
import com.lanravik.JsPromise
import com.lanravik.MainActivity
import com.lanravik.call
import com.lanravik.idleUntil
import com.lanravik.module
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowServiceManager
import org.robolectric.util.ReflectionHelpers
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
class HealthConnectTest {
  /**
   * Permission names that the module is expected to request; steps and sleep form the default set,
   * and history is added only when the extension level is raised.
   */
  private val steps = "android.permission.health.READ_STEPS"
  private val sleep = "android.permission.health.READ_SLEEP"
  private val history = "android.permission.health.READ_HEALTH_DATA_HISTORY"
  /**
   * Read from the React context that MainApplication's host built, so this is the same module
   * instance that MainActivity's result flow reaches.
   */
  private val module = module(HealthConnectModule::class.java)
  private lateinit var main: ActivityController<MainActivity>

  /** The platform's Health Connect service, answering every call with defaults. */
  @Before
  fun startHealthConnectAndTheApp() {
    // Each interface call returns the zero value of its primitive return type; any other return
    // type finds no key in the map and gets null, which a primitive return could not take from the
    // proxy.
    val service = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IHealthConnectService::class.java)) { _, method, _ ->
      mapOf(java.lang.Boolean.TYPE to false, Integer.TYPE to 0, java.lang.Long.TYPE to 0L)[method.returnType]
    } as IInterface
    // Registered before MainActivity is built, so code that looks this service up during startup
    // already finds it.
    ShadowServiceManager.addBinderService("healthconnect", IHealthConnectService::class.java, service)
    main = Robolectric.buildActivity(MainActivity::class.java).setup()
  }

  @After
  fun stop() {
    main.close()
    // Undoes the level set by historyIsRequestedWhenHealthConnectOffersIt, so later tests ask only
    // for steps and sleep again.
    ReflectionHelpers.setStaticField(SdkExtensions::class.java, "U_EXTENSION_INT", 0)
    ShadowServiceManager.setServiceAvailability("healthconnect", false)
  }

  /** Asks through the module; the user grants [granted] on Health Connect's screen, or leaves it (null). */
  private fun request(granted: Set<String>?, requested: Set<String> = setOf(steps, sleep)): JsPromise {
    val promise = JsPromise()
    module.requestPermission(promise)
    // MainActivity must have started the request screen for a result; without that start this
    // property is null and the next line throws.
    val sent = shadowOf(main.get()).nextStartedActivityForResult
    assertEquals(PermissionRequestActivity::class.java.name, sent.intent.component!!.className)
    // The module must pass exactly the requested names under the permissions extra, whatever their
    // order.
    assertEquals(requested, sent.intent.getStringArrayExtra("permissions")!!.toSet())
    if (granted == null) {
      // A cancelled result with no data is how leaving the screen arrives; the module must read it
      // as not granted.
      shadowOf(main.get()).receiveResult(sent.intent, Activity.RESULT_CANCELED, null)
    } else {
      // Runs the request screen for real; `use` closes it again once its result has been passed
      // on.
      Robolectric.buildActivity(PermissionRequestActivity::class.java, sent.intent).setup().use { screen ->
        val ask = shadowOf(screen.get()).nextStartedActivityForResult
        // The screen must forward exactly the names it was given to the platform's permission
        // request.
        assertEquals(requested, ask.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)!!.toSet())
        val names = requested.toTypedArray()
        // Grant codes are built in the same order as the names array, since the platform pairs the
        // two arrays by position.
        val results = names.map { if (it in granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED }
        shadowOf(screen.get()).receiveResult(ask.intent, Activity.RESULT_OK, Intent()
          .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
          .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results.toIntArray()))
        // Receiving the platform's answer must finish the screen; its own result code and intent
        // are what MainActivity then receives.
        assertEquals(true, screen.get().isFinishing)
        shadowOf(main.get()).receiveResult(sent.intent, shadowOf(screen.get()).resultCode, shadowOf(screen.get()).resultIntent)
      }
    }
    // Delivering the result can post work on the main looper, so the looper is pumped until the
    // promise settles or ten seconds pass.
    idleUntil { promise.settled }
    return promise
  }

  @Test
  fun requestPermissionResolvesTrueWhenAllAreGranted() {
    assertEquals(true, request(setOf(steps, sleep)).value)
  }

  @Test
  fun partialOrCancelledAnswersResolveFalse() {
    // One of two granted, none granted and a cancelled screen all resolve false, never reject.
    assertEquals(false, request(setOf(steps)).value)
    assertEquals(false, request(emptySet()).value)
    assertEquals(false, request(null).value)
  }

  @Test
  fun historyIsRequestedWhenHealthConnectOffersIt() {
    // At level 13 the module adds history to the request, so steps and sleep alone now resolve
    // false, and only all three resolve true.
    ReflectionHelpers.setStaticField(SdkExtensions::class.java, "U_EXTENSION_INT", 13)
    assertEquals(false, request(setOf(steps, sleep), setOf(steps, sleep, history)).value)
    assertEquals(true, request(setOf(steps, sleep, history), setOf(steps, sleep, history)).value)
  }

  @Test
  fun newerRequestResolvesTheOlderFalse() {
    val older = JsPromise()
    module.requestPermission(older)
    // Still pending: no answer has come back for the older request.
    assertNull(older.value)
    assertEquals(true, request(setOf(steps, sleep)).value)
    // The newer request, once answered with full grants, leaves the older promise resolved false
    // rather than pending.
    assertEquals(false, older.value)
  }

  @Test
  fun noActivityRejects() {
    // With MainActivity destroyed the module has no current activity to start the screen from, so
    // the call rejects with NO_ACTIVITY.
    main.pause().stop().destroy()
    assertEquals("NO_ACTIVITY", call { module.requestPermission(it) }.rejectCode)
  }
}
