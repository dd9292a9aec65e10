/*
 * Registers one HealthConnectModule with React Native, built on the React application context that
 * the host passes in.
 */
package com.lanravik.HealthConnect

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext

class HealthConnectPackage : ReactPackage {
  override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> =
    listOf(HealthConnectModule(reactContext))
}
