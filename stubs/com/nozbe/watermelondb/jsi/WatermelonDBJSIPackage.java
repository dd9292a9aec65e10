// Stand-in for WatermelonDB's JSI package (its database runs in JavaScript, which is absent here).
package com.nozbe.watermelondb.jsi;

import com.facebook.react.bridge.JSIModulePackage;

/**
 * Empty: installs no WatermelonDB JSI bindings.
 */
public class WatermelonDBJSIPackage implements JSIModulePackage {
}
