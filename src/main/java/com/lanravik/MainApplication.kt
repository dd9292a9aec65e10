/*
 * Sets up the process-wide React Native host and runs one-time setup when the process starts. The
 * host's package list joins the autolinked packages with the app's own native packages, such as
 * the Health Connect module. onCreate then initializes the native library loader, Intercom and
 * Branch, creates a high-importance notification channel, registers the backup pickup receiver,
 * and configures WorkManager with INFO-level logging.
 */
package com.lanravik

import android.app.Application
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.util.Log
import androidx.work.Configuration
import androidx.work.WorkManager
import com.lanravik.HealthConnect.HealthConnectPackage
import com.lanravik.activityrecognition.ActivityRecognitionPackage
import com.lanravik.permissionManager.PermissionPackage
import com.lanravik.pickupManager.BackupPickupReceiver
import com.lanravik.pickupManager.PickupPackage
import com.lanravik.sleeptracking.SleepTrackingPackage
import com.lanravik.steprecording.StepRecordingPackage
import com.lanravik.timePackage.TimePackage
import com.lanravik.timeZoneManager.TimeZonePackage
import com.lanravik.usageEvents.AppUsagePackage
import com.lanravik.workManager.WorkManagerPackage
import com.facebook.react.PackageList
import com.facebook.react.ReactApplication
import com.facebook.react.ReactHost
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.JSIModulePackage
import com.facebook.react.defaults.DefaultReactHost
import com.facebook.react.defaults.DefaultReactNativeHost
import com.facebook.soloader.SoLoader
import com.intercom.reactnative.IntercomModule
import com.nozbe.watermelondb.jsi.WatermelonDBJSIPackage
import io.branch.rnbranch.RNBranchModule

open class MainApplication : Application(), ReactApplication {

    override val reactNativeHost: ReactNativeHost =
        object : DefaultReactNativeHost(this) {
            // PackageList supplies the autolinked packages, and apply appends the hand-registered
            // ones to that list. Any package that is also autolinked would have its modules
            // registered twice.
            override fun getPackages(): List<ReactPackage> =
                PackageList(this).packages.apply {
                    // Packages that are not autolinked are added manually
                    add(TimePackage())
                    add(AppUsagePackage())
                    add(TimeZonePackage())
                    add(PickupPackage())
                    add(PermissionPackage())
                    add(HealthConnectPackage())
                    add(WorkManagerPackage())
                    add(ActivityRecognitionPackage())
                    add(SleepTrackingPackage())
                    add(StepRecordingPackage())
                }

            protected fun getJSIModulePackage(): JSIModulePackage {
                return WatermelonDBJSIPackage()
            }

            override fun getJSMainModuleName(): String = "index"

            // With developer support off, the JS bundle comes from the packaged app and not from a
            // development server.
            override fun getUseDeveloperSupport(): Boolean = false

            // The app runs on the old React Native architecture, with Hermes as its JavaScript
            // engine.
            override val isNewArchEnabled: Boolean = false
            override val isHermesEnabled: Boolean = true
        }

    override val reactHost: ReactHost
        get() = DefaultReactHost.getDefaultReactHost(applicationContext, reactNativeHost)

    private fun createNotificationChannel(){
        val name = "Nudges"
        val descriptionText = "Channel for BetterYou's Nudges"
        val importance = NotificationManager.IMPORTANCE_HIGH
        // Notifications must be posted with the id "betteryou" to use this channel. Creating a
        // channel whose id already exists does not raise its importance, so changing the
        // importance here has no effect on existing installs.
        val channel = NotificationChannel("betteryou", name, importance).apply {
            description = descriptionText
            lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            enableLights(true)
            enableVibration(true)
            lightColor = getColor(R.color.colorPrimary)
            setShowBadge(true)
        }
        val notificationManager: NotificationManager =  getSystemService(NotificationManager::class.java)

        notificationManager.createNotificationChannel(channel)
    }

    override fun onCreate() {
        super.onCreate()
        // SoLoader must be initialized before React Native loads its native libraries, which is
        // why this call comes first.
        SoLoader.init(this, false)


        // Initialize Intercom with the configured keys
        IntercomModule.initialize(this,
                      getString(R.string.intercom__key),
                      getString(R.string.intercom_id_key))

        RNBranchModule.getAutoInstance(this)

        createNotificationChannel()

        // This registration runs again on every process start, not only on first install.
        BackupPickupReceiver.getInstance().registerBackupPickups(this)

        // The isInitialized check matters because calling WorkManager.initialize a second time
        // throws an IllegalStateException.
        if (!WorkManager.isInitialized()) {
            val configuration = Configuration.Builder()
                .setMinimumLoggingLevel(Log.INFO)
                .build()
            WorkManager.initialize(this, configuration)
        }
    }
}
