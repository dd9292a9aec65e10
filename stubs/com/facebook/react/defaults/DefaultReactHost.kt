// Stand-in for React Native's DefaultReactHost (the new architecture's host, which this app leaves off).
package com.facebook.react.defaults

import android.content.Context
import com.facebook.react.ReactHost
import com.facebook.react.ReactNativeHost

object DefaultReactHost {
  /**
   * Ignores both arguments, where React Native builds the host from them.
   */
  fun getDefaultReactHost(context: Context, reactNativeHost: ReactNativeHost): ReactHost = object : ReactHost {}
}
