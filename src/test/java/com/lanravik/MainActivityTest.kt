/*
 * Checks what starting MainActivity under Robolectric sets up: the native library loader, the chat
 * and deep-link SDKs, the notification channel, WorkManager, the ten native modules, analytics,
 * the Health Connect delegate and an app-open record in Firestore. Each test builds and fully
 * starts a fresh activity inside `use`, so it is closed when the block ends, and
 * TestMainApplication resets shared state before each test's application starts. The Firestore
 * checks need a uid from signIn to read back through userDocs, because records are stored per
 * user.
 */
package com.lanravik

import android.app.NotificationManager
import android.content.Intent
import android.net.Uri
import android.util.Log
import androidx.work.WorkManager
import com.facebook.soloader.SoLoader
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.auth.FirebaseAuth
import com.intercom.reactnative.IntercomModule
import dev.matinzd.healthconnect.permissions.HealthConnectPermissionDelegate
import io.branch.rnbranch.RNBranchModule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
  private val app = RuntimeEnvironment.getApplication()

  /**
   * App-open records live at users/{uid}/event/app_open/history.
   */
  private fun appOpens(uid: String) = userDocs(uid, "event/app_open/history")

  @Test
  fun appStart() {
    Robolectric.buildActivity(MainActivity::class.java).setup().use {
      assertTrue(SoLoader.isInitialized())
      assertEquals(app.getString(R.string.intercom__key), IntercomModule.getApiKey())
      assertEquals(app.getString(R.string.intercom_id_key), IntercomModule.getAppId())
      assertSame(app, RNBranchModule.getBranchInstance())
      // The channel must already exist with these settings once setup returns.
      val channel = app.getSystemService(NotificationManager::class.java).getNotificationChannel("betteryou")
      assertEquals("Nudges", channel.name)
      assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.importance)
      assertTrue(channel.shouldShowLights())
      assertEquals(0xFF1565C0.toInt(), channel.lightColor)
      assertTrue(channel.shouldVibrate())
      assertTrue(channel.canShowBadge())
      assertTrue(WorkManager.isInitialized())
      assertEquals(Log.INFO, WorkManager.getInstance(app).configuration.minimumLoggingLevel)
      // One name per package that MainApplication registers; adding or dropping a package changes
      // this set and fails the test.
      assertEquals(
        setOf("TimeModule", "AppUsageManager", "TimeZoneManager", "PickupManager", "PermissionManager",
          "HealthConnectModule", "WorkManagerModule", "ActivityRecognitionModule", "SleepTrackingModule",
          "StepRecordingModule"),
        reactContext().nativeModules.map { it.name }.toSet())
    }
  }

  @Test
  fun appOpenWritesOneDocumentForTheSignedInUser() {
    // Collection is switched off first, so the check below shows that starting the activity turned
    // it back on.
    FirebaseAnalytics.getInstance(app).setAnalyticsCollectionEnabled(false)
    val uid = signIn()
    Robolectric.buildActivity(MainActivity::class.java).setup().use {
      assertTrue(FirebaseAnalytics.getInstance(app).isAnalyticsCollectionEnabled)
      // Starting the activity must have set the delegate's requestPermission.
      assertNotNull(HealthConnectPermissionDelegate.requestPermission)
      // single() throws on zero or on more than one document, so one start must write exactly one
      // record.
      val open = appOpens(uid).single()
      assertEquals(setOf("iso_time", "unix_time"), open.keys)
      // unix_time is in milliseconds, since it is compared with currentTimeMillis and must lie
      // within the last 60 000 ms.
      assertTrue(System.currentTimeMillis() - (open["unix_time"] as Long) < 60_000)
    }
  }

  @Test
  fun appOpenWithoutUserWritesNothing() {
    // Signing in and then out gives a real uid to query while leaving no current user when the
    // activity starts.
    val uid = signIn()
    FirebaseAuth.getInstance().signOut()
    Robolectric.buildActivity(MainActivity::class.java).setup().use {
      assertEquals(0, appOpens(uid).size)
    }
  }

  @Test
  fun deepLinksStartAndReinitTheBranchSession() {
    val launch = Intent(app, MainActivity::class.java).setData(Uri.parse("lanravik://open/first"))
    // The launch intent's data must reach the Branch session when the activity starts.
    Robolectric.buildActivity(MainActivity::class.java, launch).setup().use { controller ->
      assertEquals(Uri.parse("lanravik://open/first"), RNBranchModule.getSessionLink())
      val next = Intent(app, MainActivity::class.java).setData(Uri.parse("lanravik://open/second"))
      // A new intent must both replace the activity's intent and start a new session with the
      // second link.
      controller.newIntent(next)
      assertSame(next, controller.get().intent)
      assertEquals(Uri.parse("lanravik://open/second"), RNBranchModule.getSessionLink())
    }
  }
}
