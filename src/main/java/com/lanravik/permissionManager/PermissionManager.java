package com.lanravik.permissionManager;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.PowerManager;
import android.os.Process;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.util.Objects;

/**
 * React Native module. Permission methods resolve "requested", "granted" or "denied"; the
 * open*Settings methods resolve true instead.
 */
public class PermissionManager extends ReactContextBaseJavaModule {

  private static final int MY_PERMISSIONS_REQUEST_ACTIVITY_RECOGNITION = 8787;
  private final String REQUESTED = "requested";
  private final String GRANTED = "granted";
  private final String DENIED = "denied";

  public PermissionManager(ReactApplicationContext context) {
    super(context);
  }

  @Override
  public String getName() {
    // Name JS uses to look the module up in NativeModules; renaming it breaks callers.
    return "PermissionManager";
  }

  // BATTERY OPTIMIZATION PERMISSIONS ------------------------------------------------------------------------

  // check if the app is ignoring battery optimizations
  @ReactMethod
  void checkBatteryOptimizationPermission(final Promise promise) {
    PowerManager powerManager = (PowerManager) getReactApplicationContext().getSystemService(Context.POWER_SERVICE);
    boolean permission = powerManager.isIgnoringBatteryOptimizations(getReactApplicationContext().getPackageName());

    promise.resolve(permission ? GRANTED : DENIED);
  }

  // request app be ignored while on battery optimization
  @ReactMethod
  void requestBatteryOptimizationPermission(final Promise promise) {
    PowerManager powerManager = (PowerManager) getReactApplicationContext().getSystemService(Context.POWER_SERVICE);
    Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
    // The prompt only opens when the app is not already exempt, yet the promise resolves
    // "requested" either way, so callers must check again to learn the outcome.
    if (!powerManager.isIgnoringBatteryOptimizations(getReactApplicationContext().getPackageName())) {
      // NEW_TASK is required because the activity is started from the application context, not
      // from an Activity.
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      intent.setData(Uri.parse("package:" + getReactApplicationContext().getPackageName()));
      getReactApplicationContext().startActivity(intent);
    }

    promise.resolve(REQUESTED);
  }

  // open battery optimization settings
  @ReactMethod
  void openBatteryOptimizationSettings(final Promise promise) {
    Intent intent = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    // NO_HISTORY drops the settings screen from the back stack once the user leaves it.
    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

    getReactApplicationContext().startActivity(intent);

    // unsure if there is a callback that fires upon return
    promise.resolve(true);
  }


  // ACTIVITY RECOGNITION PERMISSIONS ------------------------------------------------------------------------

  // request new dynamic physical activity permission
  @ReactMethod
  public void requestActivityRecognition() {
    // No promise here: the result goes to the current activity's permission-result callback,
    // tagged with MY_PERMISSIONS_REQUEST_ACTIVITY_RECOGNITION. requireNonNull throws if no
    // activity is attached.
    if (ContextCompat.checkSelfPermission(getReactApplicationContext(),
            android.Manifest.permission.ACTIVITY_RECOGNITION)
            != PackageManager.PERMISSION_GRANTED) {

      // Permission is not granted
      ActivityCompat.requestPermissions(
              Objects.requireNonNull(getCurrentActivity()),
              new String[]{Manifest.permission.ACTIVITY_RECOGNITION},
              MY_PERMISSIONS_REQUEST_ACTIVITY_RECOGNITION);
    }
  }

  // PACKAGE USAGE STATS PERMISSIONS -------------------------------------------------------------------------

  // check and return app ops permission for PACKAGE_USAGE_STATS
  int getPackageUsageStatsStatus() {
    AppOpsManager appOps = (AppOpsManager) getReactApplicationContext().getSystemService(Context.APP_OPS_SERVICE);
    // The NoThrow variant returns a mode instead of throwing; callers compare it against
    // MODE_ALLOWED only.
    return appOps.unsafeCheckOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
            Process.myUid(), getReactApplicationContext().getPackageName());
  }

  // check if there is package usage permission
  @ReactMethod
  void checkPackageUsageStatsPermission(final Promise promise) {
      int appOpStatus = getPackageUsageStatsStatus();

      // Only MODE_ALLOWED counts as granted; MODE_DEFAULT, MODE_IGNORED and error modes all report
      // denied.
      promise.resolve(appOpStatus == AppOpsManager.MODE_ALLOWED ? GRANTED : DENIED);
  }

  // request new PACKAGE_USAGE_STATS if permission is ungranted
  @ReactMethod
  void requestPackageUsageStatsPermission(final Promise promise) {
    int appOpStatus = getPackageUsageStatsStatus();

    if (appOpStatus != AppOpsManager.MODE_ALLOWED) {
      Intent i = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
      i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
      getReactApplicationContext().startActivity(i);

      // requires call within on resume to ensure state has updated to new permission status
      // instead of directly checking here
      promise.resolve(REQUESTED);
    } else {
      promise.resolve(GRANTED);
    }
  }

  // open package usage stats settings
  @ReactMethod
  void openPackageUsageStatsSettings(final Promise promise) {
    Intent i = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
    getReactApplicationContext().startActivity(i);

    // unsure if there is a callback that fires upon return
    promise.resolve(true);
  }

  // BACKGROUND APP REFRESH PERMISSIONS ----------------------------------------------------------------------

  @ReactMethod
  void openBackgroundAppRefreshSettings(final Promise promise) {
      // The package URI points the screen at this app rather than at the general list.
      Intent intent = new Intent(Settings.ACTION_IGNORE_BACKGROUND_DATA_RESTRICTIONS_SETTINGS,
              Uri.parse("package:" + getReactApplicationContext().getPackageName()));
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
      getReactApplicationContext().startActivity(intent);

      // unsure if there is a callback that fires upon return
      promise.resolve(true);
  }
}
