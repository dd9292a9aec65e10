/*
 * Hosts the React Native "BetterYou" component. On creation it turns on Firebase Analytics
 * collection, registers this activity as the Health Connect permission delegate, and writes an
 * app-open event to Firestore. Branch link sessions are started in onStart and re-initialized
 * whenever a new intent arrives.
 */
package com.lanravik

import android.content.Intent
import android.os.Bundle
import android.util.Log
import com.lanravik.timePackage.NativeTime
import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint.fabricEnabled
import com.facebook.react.defaults.DefaultReactActivityDelegate
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import dev.matinzd.healthconnect.permissions.HealthConnectPermissionDelegate
import io.branch.rnbranch.RNBranchModule

class MainActivity : ReactActivity() {
    private val db = FirebaseFirestore.getInstance()

    override fun getMainComponentName(): String = "BetterYou"

    private fun setAppOpen() {
        val currentUser = FirebaseAuth.getInstance().currentUser
        val event = mutableMapOf<String, Any?>()

        // Each event holds two forms of the same moment from NativeTime: an ISO string under
        // "iso_time" and a Unix value under "unix_time".
        val isoTimeStamp = NativeTime.getIsoTimeStamp()
        event["iso_time"] = isoTimeStamp

        val unixTimeStamp = NativeTime.getUnixTimeStamp()
        event["unix_time"] = unixTimeStamp

        // The write happens only when a user is signed in; with no user the event is built and
        // dropped. add() creates a new document each time, so every onCreate appends another
        // history entry.
        currentUser?.let {
            db.collection("users")
                .document(it.uid)
                .collection("event/app_open/history")
                .add(event)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The saved bundle is not passed on, so the superclass restores no saved state when the
        // activity is recreated.
        super.onCreate(null)

        // Enable Firebase Analytics collection
        val firebaseAnalytics = FirebaseAnalytics.getInstance(this)
        firebaseAnalytics.setAnalyticsCollectionEnabled(true)

        HealthConnectPermissionDelegate.setPermissionDelegate(this)
        setAppOpen()
    }

    override fun onStart() {
      super.onStart()
      RNBranchModule.initSession(intent.data, this)
    }


    override fun onNewIntent(intent: Intent) {
      super.onNewIntent(intent)
        // setIntent replaces the stored intent, so later reads of intent, including Branch's
        // re-initialization and the next onStart, see the new link and not the launch intent.
        setIntent(intent)
      RNBranchModule.reInitSession(this)
        if (intent.data != null) {
          Log.d("mainActivity", intent.data.toString())
        }
    }


    /**
     * Returns the instance of the [ReactActivityDelegate]. We use [DefaultReactActivityDelegate]
     * which allows you to enable New Architecture with a single boolean flags [fabricEnabled]
     */
    override fun createReactActivityDelegate(): ReactActivityDelegate =
        DefaultReactActivityDelegate(this, mainComponentName, fabricEnabled)
}
