// Stand-in for react-native-health-connect's permission delegate: registers Health Connect's
// permission contract on the activity.
package dev.matinzd.healthconnect.permissions

import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.health.connect.client.PermissionController

object HealthConnectPermissionDelegate {
  var requestPermission: ActivityResultLauncher<Set<String>>? = null
    private set

  fun setPermissionDelegate(activity: ComponentActivity) {
    // Empty callback; the library's delegate resolves the pending permission promise.
    requestPermission = activity.registerForActivityResult(PermissionController.createRequestPermissionResultContract()) {}
  }
}
