/*
 * Starts MainActivity once under Robolectric and prints, rather than asserts, the names of the
 * registered native modules and the notification channel. It is a quick look at app start that
 * fails only when startup or these reads throw.
 */
package com.lanravik

import android.app.NotificationManager
import com.facebook.react.ReactApplication
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The app's start under Robolectric (README: `mvn -q test -Dtest=Start`). */
@RunWith(RobolectricTestRunner::class)
class Start {
  @Test
  fun start() {
    Robolectric.buildActivity(MainActivity::class.java).setup().use { controller ->
      val app = controller.get().application as ReactApplication
      val reactContext = app.reactNativeHost.reactInstanceManager.currentReactContext
      println("Native modules: " + reactContext.nativeModules.joinToString { it.name })
      val channel = controller.get().getSystemService(NotificationManager::class.java).getNotificationChannel("betteryou")
      println("Notification channel: $channel")
    }
  }
}
