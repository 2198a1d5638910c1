/*
 * Process-wide store for ad and rating bookkeeping: when the rate-app dialog and a launch
 * interstitial were last seen, and an interstitial count. Each value is read and written through
 * SharedPrefsHelper under a fixed key.
 */
package com.ralsano.android.settings;

import android.content.Context;

public class AppSettings {

    private static AppSettings instance;
    private SharedPrefsHelper prefsHelper;

    private final String rateAppDialogLastSeenTimeKey = "rate_app_dialog_last_seen_time";
    private final String interstitialLastSeenTimeKey = "launching_interstitial_ads_last_seen_time";
    private final String interstitialNumberPerDayKey = "launching_interstitial_ads_number_per_day";


    /**
     * Initializes the shared helper before fetching it, so getInstance never reaches the helper's
     * not-initialized exception.
     */
    private AppSettings(Context context) {
        SharedPrefsHelper.initialize(context);
        prefsHelper = SharedPrefsHelper.getInstance();
    }

    /**
     * Synchronized so that concurrent first calls build only one instance. The context matters
     * only on the first call, and later calls return that same object.
     */
    public static synchronized AppSettings getInstance(Context context) {

        if (instance == null) {
            instance = new AppSettings(context);
        }

        return instance;
    }

    public  void setRateAppDialogLastSeenTime(String time) {
        prefsHelper.putString(rateAppDialogLastSeenTimeKey, time);
    }



    /**
     * Returns null if no time has ever been stored, because getString defaults to null. Times are
     * opaque strings here, and callers choose their format.
     */
    public  String getRateAppDialogLastSeenTime() {
        return prefsHelper.getString(rateAppDialogLastSeenTimeKey);
    }



    public  String getInterstitialLastSeenTime() {
        return prefsHelper.getString(interstitialLastSeenTimeKey);
    }

    public  void setInterstitialLastSeenTime(String time) {
        prefsHelper.putString(interstitialLastSeenTimeKey, time);
    }



    /**
     * Returns 0 until a value has been stored.
     */
    public  int getInterstitialNumberPerDay() {
        return prefsHelper.getInt(interstitialNumberPerDayKey);
    }

    public  void setInterstitialNumberPerDay(int value) {
        prefsHelper.putInt(interstitialNumberPerDayKey, value);
    }



}
