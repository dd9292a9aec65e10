/*
 * Checks the permission module's check, request and open-settings methods against Robolectric's
 * power, app-ops and activity shadows. Check methods resolve granted or denied from current state;
 * request methods open the matching system screen only while the permission is missing, and their
 * resolved string depends on the method. Each test reads launched screens through nextScreen,
 * which removes the one it returns, so a null afterwards means that nothing more was started.
 */
package com.lanravik.permissionManager

import android.Manifest
import android.app.AppOpsManager
import android.content.Intent
import android.net.Uri
import android.os.PowerManager
import android.os.Process
import android.provider.Settings
import com.lanravik.MainActivity
import com.lanravik.call
import com.lanravik.module
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PermissionManagerTest {
  private val app = RuntimeEnvironment.getApplication()
  private val module = module(PermissionManager::class.java)

  /**
   * Takes the next activity start the application recorded; null once none is left.
   */
  private fun nextScreen(): Intent? = shadowOf(app).nextStartedActivity

  @Test
  fun batteryOptimisation() {
    // Battery optimisation is not ignored by default, so the check reads denied.
    assertEquals("denied", call { module.checkBatteryOptimizationPermission(it) }.value)
    assertEquals("requested", call { module.requestBatteryOptimizationPermission(it) }.value)
    val request = nextScreen()!!
    assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, request.action)
    // The request names this app's own package as a package URI.
    assertEquals(Uri.parse("package:com.lanravik"), request.data)

    shadowOf(app.getSystemService(PowerManager::class.java)).setIgnoringBatteryOptimizations(app.packageName, true)
    assertEquals("granted", call { module.checkBatteryOptimizationPermission(it) }.value)
    // Once ignored, the request still resolves requested but opens no screen.
    assertEquals("requested", call { module.requestBatteryOptimizationPermission(it) }.value)
    assertNull(nextScreen())
  }

  @Test
  fun usageAccess() {
    val appOps = shadowOf(app.getSystemService(AppOpsManager::class.java))
    // MODE_DEFAULT counts as not allowed here, so the check reads denied.
    appOps.setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.packageName, AppOpsManager.MODE_DEFAULT)
    assertEquals("denied", call { module.checkPackageUsageStatsPermission(it) }.value)
    assertEquals("requested", call { module.requestPackageUsageStatsPermission(it) }.value)
    assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, nextScreen()!!.action)

    appOps.setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.packageName, AppOpsManager.MODE_ALLOWED)
    assertEquals("granted", call { module.checkPackageUsageStatsPermission(it) }.value)
    // Once allowed, the request resolves granted and opens nothing, unlike the battery request.
    assertEquals("granted", call { module.requestPackageUsageStatsPermission(it) }.value)
    assertNull(nextScreen())
  }

  @Test
  fun activityRecognitionIsAskedOfTheCurrentActivity() {
    Robolectric.buildActivity(MainActivity::class.java).setup().use { controller ->
      shadowOf(app).grantPermissions(Manifest.permission.ACTIVITY_RECOGNITION)
      // Already granted, so no permission request reaches the activity.
      module.requestActivityRecognition()
      assertNull(shadowOf(controller.get()).lastRequestedPermission)

      shadowOf(app).denyPermissions(Manifest.permission.ACTIVITY_RECOGNITION)
      // Denied, so the module asks through the current activity.
      module.requestActivityRecognition()
      val asked = shadowOf(controller.get()).lastRequestedPermission
      assertArrayEquals(arrayOf(Manifest.permission.ACTIVITY_RECOGNITION), asked.requestedPermissions)
      // The module must use this request code for its request.
      assertEquals(8787, asked.requestCode)
    }
  }

  @Test
  fun settingsScreensOpen() {
    // Each opener resolves true and starts its own settings screen.
    assertEquals(true, call { module.openBatteryOptimizationSettings(it) }.value)
    assertEquals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS, nextScreen()!!.action)
    assertEquals(true, call { module.openPackageUsageStatsSettings(it) }.value)
    assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, nextScreen()!!.action)
    assertEquals(true, call { module.openBackgroundAppRefreshSettings(it) }.value)
    val refresh = nextScreen()!!
    assertEquals(Settings.ACTION_IGNORE_BACKGROUND_DATA_RESTRICTIONS_SETTINGS, refresh.action)
    // The background data screen is opened for this app's package, like the battery request.
    assertEquals(Uri.parse("package:com.lanravik"), refresh.data)
  }
}
