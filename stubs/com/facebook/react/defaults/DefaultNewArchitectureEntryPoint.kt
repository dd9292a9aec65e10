// Stand-in for React Native's DefaultNewArchitectureEntryPoint: the new architecture is not loaded.
package com.facebook.react.defaults

object DefaultNewArchitectureEntryPoint {
  /**
   * Fixed false here; in React Native, load() sets it.
   */
  val fabricEnabled: Boolean = false
}
