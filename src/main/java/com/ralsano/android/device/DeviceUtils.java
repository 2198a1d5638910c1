package com.ralsano.android.device;

import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.provider.Settings;
import android.util.Log;

import java.lang.reflect.Method;

/**
 * Static helpers that read or change device state through system services.
 */
public class DeviceUtils {
    /**
     * Enable/Disable Bluetooth
     */
    public static void setBluetoothEnabled(boolean enabled) {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (enabled) {
            // enable() and disable() only start the change; the adapter state updates
            // asynchronously.
            mBluetoothAdapter.enable();
        } else {
            mBluetoothAdapter.disable();
        }
    }

    /**
     * Check if bluetooth is turned ON
     *
     * @return true -> Bluetooth is ON
     */
    public static boolean isBluetoothEnabled() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        return mBluetoothAdapter.isEnabled();
    }

    /**
     * Check if Battery is Charging,
     * We check if the battery status is charging or battery is full
     *
     * @return true -> Battery is Charging or Battery is Full
     */
    public static boolean isCharging(Context context) {
        // A null receiver returns the sticky battery intent without registering anything.
        Intent batteryIntent = context.registerReceiver(null, new IntentFilter(
                Intent.ACTION_BATTERY_CHANGED));

        try {
            // A missing status gives -1, which counts as not charging.
            int status = batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);

            return status == BatteryManager.BATTERY_STATUS_CHARGING
                    || status == BatteryManager.BATTERY_STATUS_FULL;
        } catch (Exception e) {
            Log.d("Error Battery State:", e.getMessage());
        }

        return false;
    }

    /**
     * @param turnOn -> Turn on wifi? if not is false;
     */
    public static boolean setWifiEnabled(Context context, boolean turnOn) {
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // The result tells whether the request was accepted; the radio state changes afterwards.
        return wm.setWifiEnabled(turnOn);
    }

    /**
     * Get the battery level as a percent
     *
     * @return battery level as a percent
     */
    public static int getBatteryLevel(Context context) {
        Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = batteryIntent != null ? batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) : -1;
        int scale = batteryIntent != null ? batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1) : -1;

        // Scales the level to a percentage. For example, level 150 on scale 200 gives 75.
        return (int) (((float) level / scale) * 100.0f);
    }


    @SuppressWarnings("deprecation")
    public static void setAutoSync(boolean value) {
        // This is the device-wide switch and affects every account.
        ContentResolver.setMasterSyncAutomatically(value);
    }

    @SuppressWarnings("deprecation")
    public static boolean isAutoSync() {
        return ContentResolver.getMasterSyncAutomatically();
    }

    /**
     * Get Brightness Mode
     *
     * @return 0 -> Brightness Mode Manual
     */
    public static int getBrightnessMode(Context context) {
        try {
            // 0 is manual and 1 is automatic. If the setting is absent, getInt throws and 0 is
            // returned.
            return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
        } catch (Exception e) {
            Log.d("tag", e.toString());
        }
        return Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL;
    }

    /**
     * Returns true if Wifi is turned ON
     *
     * @return true -> Wifi is ON
     */
    public static boolean isWifiEnabled(Context context) {
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        return wm.isWifiEnabled();
    }

    /**
     * Check if data connection is enabled
     *
     * @return true -> Data connection is on
     */
    public static boolean isMobileDataEnabled(Context context) {
        boolean mobileDataEnabled = false; // Assume disabled
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            // Reads a hidden method through reflection. Any failure leaves the result false.
            Class cmClass = Class.forName(cm.getClass().getName());
            Method method = cmClass.getDeclaredMethod("getMobileDataEnabled");
            method.setAccessible(true); // Make the method callable
            // get the setting for "mobile data"
            mobileDataEnabled = (Boolean) method.invoke(cm);
        } catch (Exception e) {
            // Some problem accessible private API
        }
        return mobileDataEnabled;
    }

    // Method to check is gps enabled
    public static boolean isGpsEnabled(Context context) {
        LocationManager service = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return service.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        // getActiveNetworkInfo returns null when no network is active.
        return (networkInfo != null && networkInfo.isConnectedOrConnecting());
    }

}
