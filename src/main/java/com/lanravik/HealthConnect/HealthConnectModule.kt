package com.lanravik.HealthConnect

import android.app.Activity
import android.content.Intent
import android.util.Log
import androidx.health.connect.client.HealthConnectClient
import androidx.health.connect.client.HealthConnectFeatures
import androidx.health.connect.client.permission.HealthPermission
import androidx.health.connect.client.records.SleepSessionRecord
import androidx.health.connect.client.records.StepsRecord
import com.facebook.react.bridge.ActivityEventListener
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

class HealthConnectModule(reactContext: ReactApplicationContext)
  : ReactContextBaseJavaModule(reactContext), ActivityEventListener {

  /**
   * Every activity result in the app reaches onActivityResult. Only this code marks a Health
   * Connect permission result.
   */
  private val requestCode = 1001
  /**
   * At most one JS request is pending at a time. A newer request resolves the older one with
   * false.
   */
  private var promise: Promise? = null

  init {
    reactContext.addActivityEventListener(this)
  }

  override fun getName(): String {
    return "HealthConnectModule"
  }

  private fun getRequiredPermissions(healthConnectClient: HealthConnectClient): Set<String> {
    // Check if the health connect history available to see if we want to request "read_history" permission
    val isHistoryPermissionAvailable =
      healthConnectClient.features.getFeatureStatus(HealthConnectFeatures.FEATURE_READ_HEALTH_DATA_HISTORY) ==
        HealthConnectFeatures.FEATURE_STATUS_AVAILABLE

    Log.d("healthConnect", "Health data history available: $isHistoryPermissionAvailable")

    val baseSet = setOf(
      HealthPermission.getReadPermission(StepsRecord::class),
      HealthPermission.getReadPermission(SleepSessionRecord::class)
    )

    val permissions: Set<String> = if (isHistoryPermissionAvailable) {
      // This permission is requested only when the platform reports history reading as available,
      // so providers without that feature are not asked for it.
      baseSet.plus("android.permission.health.READ_HEALTH_DATA_HISTORY")
    } else {
      baseSet
    }

    return permissions
  }

  @ReactMethod
  fun requestPermission(promise: Promise) {
    val activity = currentActivity ?: run {
      promise.reject("NO_ACTIVITY", "Current activity is null")
      return
    }

    // If a previous promise exists and has not yet been resolved, resolve it with false.
    this.promise?.resolve(false)
    this.promise = promise

    val healthConnectClient = HealthConnectClient.getOrCreate(activity)

    // Retrieve the required permissions set based on the health data history permission.
    val requiredPermissions: Set<String> = getRequiredPermissions(healthConnectClient)

    Log.d("healthConnect", "requestPermission: requesting permissions")

    // Start the permission request activity with the required permissions.
    val intent = Intent(activity, PermissionRequestActivity::class.java).apply {
      // The "permissions" key must match the one PermissionRequestActivity reads.
      putExtra("permissions", requiredPermissions.toTypedArray())
    }
    activity.startActivityForResult(intent, requestCode)
  }

  override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
    if (requestCode == this.requestCode) {
      if (resultCode == Activity.RESULT_OK) {
        // Retrieve granted permissions returned by our PermissionRequestActivity.
        val granted: Set<String> = data
          ?.getStringArrayExtra("grantedPermissions")
          ?.toSet() ?: emptySet()

        val healthConnectClient = HealthConnectClient.getOrCreate(activity)

        // Reconstruct required permissions based on the health data history permission.
        val requiredPermissions: Set<String> = getRequiredPermissions(healthConnectClient)

        // This is true only if every required permission came back. Granting a subset, such as
        // steps without sleep, resolves false.
        val allGranted = requiredPermissions.all { it in granted }
        Log.d("healthConnect", "onActivityResult: granted permissions: ${granted.size}, required: ${requiredPermissions.size}, all granted: $allGranted")

        promise?.resolve(allGranted)
      } else {
        // If the user cancels the permission request, pass false to JS
        promise?.resolve(false)
      }
      // Clearing it stops a later result with this code from resolving an already settled promise.
      promise = null
    }
  }

  override fun onNewIntent(intent: Intent?) {
    Log.d("HealthConnect", "onNewIntent: not used")
  }
}
