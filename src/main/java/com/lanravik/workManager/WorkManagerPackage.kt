/*
 * Registers a single WorkManagerModule with React Native, built on the React application context
 * handed in.
 */
package com.lanravik.workManager

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext

class WorkManagerPackage : ReactPackage {
    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> =
      listOf(WorkManagerModule(reactContext))
}
