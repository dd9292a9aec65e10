/*
 * Resets, in this order, WorkManager's singletons, the static receiver and listener holders of the
 * pickup and time-zone modules, the polling flag of the activity service and the Firebase sign-in,
 * then primes Play services. All of this finishes before MainApplication.onCreate runs, so the
 * real startup always meets the same starting state in every test.
 */
package com.lanravik

import androidx.work.impl.WorkManagerImpl
import com.google.android.gms.common.GoogleApiAvailability
import com.google.firebase.auth.FirebaseAuth
import com.lanravik.activityrecognition.DetectedActivitiesIntentService
import com.lanravik.pickupManager.BackupPickupReceiver
import com.lanravik.pickupManager.PickupManager
import com.lanravik.timeZoneManager.TimeZoneManager
import org.robolectric.util.ReflectionHelpers
import java.nio.file.Files

/**
 * Robolectric starts this instead of MainApplication ("Test" + the manifest's application class).
 * It sets what Robolectric leaves unset, and clears the process-wide state that would otherwise
 * outlive one test's application, before MainApplication.onCreate.
 */
class TestMainApplication : MainApplication() {
  override fun onCreate() {
    // Else WorkManager takes this for a secondary process and runs no work.
    applicationInfo.processName = packageName
    // Else SoLoader.init fails on a null nativeLibraryDir.
    if (applicationInfo.nativeLibraryDir == null) {
      applicationInfo.nativeLibraryDir = Files.createTempDirectory("nativeLibs").toString()
    }
    // Both instances are cleared so MainApplication can initialise WorkManager again in this
    // process; WorkManager refuses a second initialisation while one is still set.
    ReflectionHelpers.setStaticField(WorkManagerImpl::class.java, "sDefaultInstance", null)
    ReflectionHelpers.setStaticField(WorkManagerImpl::class.java, "sDelegatedInstance", null)
    // These static holders would still refer to registrations made for an earlier test's
    // application; clearing them lets the modules register again for this one.
    ReflectionHelpers.setStaticField(BackupPickupReceiver::class.java, "backupPickupReceiver", null)
    ReflectionHelpers.setStaticField(PickupManager::class.java, "registeredListener", null)
    ReflectionHelpers.setStaticField(TimeZoneManager.TimeZoneReceiver::class.java, "registered", null)
    // Starts false, so a test that expects the transition receiver to start the polling service is
    // not blocked by a run from an earlier test.
    DetectedActivitiesIntentService.isIntentServiceRunning = false
    // Every test starts signed out; a test that needs a user calls signIn itself.
    FirebaseAuth.getInstance().signOut()
    // Play services reads the app's version meta-data once a process and keeps it: read it now,
    // before a late request of an earlier test reads it from that test's torn-down package manager.
    GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this)
    // Last, so the real startup runs only after every reset above.
    super.onCreate()
  }
}
