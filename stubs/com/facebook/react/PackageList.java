// Stand-in for the PackageList that React Native's autolinking generates: the autolinked npm
// modules are absent here, so it lists no package.
package com.facebook.react;

import java.util.ArrayList;

public class PackageList {
    public PackageList(ReactNativeHost reactNativeHost) {
    }

    public ArrayList<ReactPackage> getPackages() {
        // React Native's generated list also holds MainReactPackage.
        return new ArrayList<>();
    }
}
