// Stand-in for the ad SDK's interstitial ad: it keeps its unit id and request but loads nothing, so
// it is never loaded, fires no callback and shows nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class g {
    private String adUnitId;
    private c_2 request;

    public g(Context context) {
    }

    public void a(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void a(c_2 request) {
        this.request = request;
    }

    public void a(a_2 listener) {
    }

    public boolean a() {
        return false;
    }

    public void b() {
    }
}
