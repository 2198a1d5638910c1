// Stand-in for the ad SDK's MobileAds: no ad service here, it only keeps the app id it was given.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    private static String appId;

    public static void initialize(Context context, String applicationId) {
        appId = applicationId;
    }
}
