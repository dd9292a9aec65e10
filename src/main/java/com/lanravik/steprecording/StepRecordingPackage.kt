/*
 * Registers one StepRecordingModule with React Native, created on the React application context
 * passed to each call.
 */
package com.lanravik.steprecording

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext

class StepRecordingPackage : ReactPackage {
  override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> =
    listOf(StepRecordingModule(reactContext))
}
