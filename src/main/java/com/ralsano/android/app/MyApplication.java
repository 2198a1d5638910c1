/*
 * Application subclass that starts the mobile ads SDK once per process in onCreate, using the app
 * id from string resources.
 */
package com.ralsano.android.app;

import android.app.Application;

import com.google.android.gms.ads.MobileAds;
import com.ralsano.android.R;

public class MyApplication extends Application {

    private void initializeAds() {
        MobileAds.initialize(this, getString(R.string.ad_app_id));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initializeAds();
    }
}
