// Stand-in for the ad SDK's native ad view: it keeps its request and follows pause and resume;
// nothing loads, so its listener is never called.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Subclasses AdView here; the SDK's class does not.
 */
public class NativeExpressAdView extends AdView {
    private AdRequest request;

    public NativeExpressAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        this.request = request;
    }

    public void setAdListener(AdListener listener) {
    }
}
