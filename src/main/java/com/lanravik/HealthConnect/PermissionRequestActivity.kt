package com.lanravik.HealthConnect

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.health.connect.client.PermissionController

class PermissionRequestActivity : AppCompatActivity() {
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Retrieve the required permissions from the intent.
    val requiredPermissions =
      intent.getStringArrayExtra("permissions")?.toSet() ?: emptySet()

    // Create the permission request contract.
    val requestPermissionActivityContract =
      PermissionController.createRequestPermissionResultContract()

    // Registration happens in onCreate, before the activity is started, as the Activity Result API
    // requires.
    registerForActivityResult(requestPermissionActivityContract) { granted ->
      // Pass the granted permissions back to the caller.
      val resultIntent = Intent().apply {
        putExtra("grantedPermissions", granted.toTypedArray())
      }
      // The result is always RESULT_OK, even if the user denies everything. The caller judges the
      // outcome from the returned set.
      setResult(Activity.RESULT_OK, resultIntent)
      finish()
    }.launch(requiredPermissions)
  }
}
