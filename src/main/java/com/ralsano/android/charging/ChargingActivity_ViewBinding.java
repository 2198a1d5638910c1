/*
 * Binds the charging screen's views to fields of the target activity and routes clicks on ten
 * views to the activity's handler methods. The constructor looks up each view by id in the source
 * view, casts it to the field's type and stores it on the target. Clickable views are also kept in
 * this object's own fields so that unbind can later detach their listeners. unbind must be called
 * once after construction: it clears every target field, removes each listener and drops the
 * target, and a second call throws.
 */
package com.ralsano.android.charging;

import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.NativeExpressAdView;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.ralsano.android.R;

public class ChargingActivity_ViewBinding<T extends ChargingActivity> implements Unbinder {
    /**
     * Becomes null after unbind, which is how unbind detects a second call.
     */
    protected T target;
    /**
     * Click-wired views are held here apart from the target's fields because moreApps and
     * shareLayout have no field on the target, yet unbind still needs every one of them to clear
     * its listener.
     */
    private View percentageView;
    private View adsFreeVersionView;
    private View wifiView;
    private View mobileDataView;
    private View bluetoothView;
    private View autoSyncView;
    private View screenTimeOutView;
    private View gpsView;
    private View moreAppsView;
    private View shareLayoutView;

    /**
     * source is the view tree to search. If a required id is missing, or a view has the wrong
     * class, Utils throws with the quoted description, so the layout must contain every one of
     * these ids.
     */
    public ChargingActivity_ViewBinding(final T target, View source) {
        this.target = target;

        target.titleTv = Utils.findRequiredViewAsType(source, R.id.title_tv, "field 'titleTv'", TextView.class);
        target.chargingAnimationIv = Utils.findRequiredViewAsType(source, R.id.charging_animation_iv, "field 'chargingAnimationIv'", AppCompatImageView.class);
        target.chargingTv = Utils.findRequiredViewAsType(source, R.id.charging_tv, "field 'chargingTv'", TextView.class);
        target.chargingDotTv = Utils.findRequiredViewAsType(source, R.id.charging_dot_tv, "field 'chargingDotTv'", TextView.class);
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.circular_progress_bar, "field 'progressBar'", CircularProgressBar.class);
        // Views that are both a field and a click target are looked up untyped first. The same
        // instance can then be kept for the listener and cast for the field, and the description
        // names both the field and the method for the error message.
        View percentageTvView = Utils.findRequiredView(source, R.id.charging_percentage_tv, "field 'chargingPercentageTv' and method 'onClickOptimizeIv'");
        target.chargingPercentageTv = Utils.castView(percentageTvView, R.id.charging_percentage_tv, "field 'chargingPercentageTv'", TextView.class);
        percentageView = percentageTvView;
        // DebouncingOnClickListener drops clicks on any debounced view until the main thread has
        // run the re-enable post from the previous click, so a fast double tap calls the handler
        // only once.
        percentageView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // The listener captures the final constructor parameter rather than the field, so
                // it keeps calling this activity even after unbind clears this.target. Removing
                // the listener in unbind is what stops that.
                target.onClickOptimizeIv();
            }
        });
        target.adView = Utils.findRequiredViewAsType(source, R.id.ad_view, "field 'adView'", AdView.class);
        View adsFreeVersionTvView = Utils.findRequiredView(source, R.id.ads_free_version_tv, "field 'adsFreeVersionTv' and method 'onClickAdsFreeVersionTv'");
        target.adsFreeVersionTv = Utils.castView(adsFreeVersionTvView, R.id.ads_free_version_tv, "field 'adsFreeVersionTv'", TextView.class);
        adsFreeVersionView = adsFreeVersionTvView;
        adsFreeVersionView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickAdsFreeVersionTv();
            }
        });
        target.brightnessLevelSeekBar = Utils.findRequiredViewAsType(source, R.id.brightness_level_seek_bar, "field 'brightnessLevelSeekBar'", SeekBar.class);
        target.outdoorCb = Utils.findRequiredViewAsType(source, R.id.outdoor_cb, "field 'outdoorCb'", AppCompatCheckBox.class);
        View wifiIvView = Utils.findRequiredView(source, R.id.wifi_iv, "field 'wifiIv' and method 'onClickWifiIv'");
        target.wifiIv = Utils.castView(wifiIvView, R.id.wifi_iv, "field 'wifiIv'", AppCompatImageView.class);
        wifiView = wifiIvView;
        wifiView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickWifiIv();
            }
        });
        View mobileDataIvView = Utils.findRequiredView(source, R.id.mobile_data_iv, "field 'mobileDataIv' and method 'onClickMobileDataIv'");
        target.mobileDataIv = Utils.castView(mobileDataIvView, R.id.mobile_data_iv, "field 'mobileDataIv'", AppCompatImageView.class);
        mobileDataView = mobileDataIvView;
        mobileDataView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickMobileDataIv();
            }
        });
        View bluetoothIvView = Utils.findRequiredView(source, R.id.bluetooth_iv, "field 'bluetoothIv' and method 'onClickBluetoothIv'");
        target.bluetoothIv = Utils.castView(bluetoothIvView, R.id.bluetooth_iv, "field 'bluetoothIv'", AppCompatImageView.class);
        bluetoothView = bluetoothIvView;
        bluetoothView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickBluetoothIv();
            }
        });
        View autoSyncIvView = Utils.findRequiredView(source, R.id.auto_sync_iv, "field 'autoSyncIv' and method 'onClickAutoSyncIv'");
        target.autoSyncIv = Utils.castView(autoSyncIvView, R.id.auto_sync_iv, "field 'autoSyncIv'", AppCompatImageView.class);
        autoSyncView = autoSyncIvView;
        autoSyncView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickAutoSyncIv();
            }
        });
        View screenTimeOutIvView = Utils.findRequiredView(source, R.id.screen_time_out_iv, "field 'screenTimeOutIv' and method 'onClickScreenTimeOutIv'");
        target.screenTimeOutIv = Utils.castView(screenTimeOutIvView, R.id.screen_time_out_iv, "field 'screenTimeOutIv'", AppCompatImageView.class);
        screenTimeOutView = screenTimeOutIvView;
        screenTimeOutView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickScreenTimeOutIv();
            }
        });
        View gpsIvView = Utils.findRequiredView(source, R.id.gps_iv, "field 'gpsIv' and method 'onClickGPSIv'");
        target.gpsIv = Utils.castView(gpsIvView, R.id.gps_iv, "field 'gpsIv'", AppCompatImageView.class);
        gpsView = gpsIvView;
        gpsView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickGPSIv();
            }
        });
        // The ad views are bound as plain fields and get no click handling.
        target.nativeAdsRv = Utils.findRequiredViewAsType(source, R.id.native_ads_rv, "field 'nativeAdsRv'", RecyclerView.class);
        target.nativeExpressAdView1 = Utils.findRequiredViewAsType(source, R.id.native_ads1, "field 'nativeExpressAdView1'", NativeExpressAdView.class);
        target.nativeExpressAdView2 = Utils.findRequiredViewAsType(source, R.id.native_ads2, "field 'nativeExpressAdView2'", NativeExpressAdView.class);
        // These two views are only click targets, so they are found with findRequiredView and are
        // never cast or stored on the target.
        moreAppsView = Utils.findRequiredView(source, R.id.more_apps, "method 'onClickMoreApps'");
        moreAppsView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickMoreApps();
            }
        });
        shareLayoutView = Utils.findRequiredView(source, R.id.share_layout, "method 'onClickShareIcon'");
        shareLayoutView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickShareIcon();
            }
        });
    }

    @Override
    public void unbind() {
        // Copies the field into a local so the null check and all of the clears act on the same
        // instance.
        T target = this.target;
        // A second call finds target already null and throws before it reaches the listener
        // fields, which are also null by then.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        // Nulling the target's fields means the activity no longer holds references to these views
        // after unbinding.
        target.titleTv = null;
        target.chargingAnimationIv = null;
        target.chargingTv = null;
        target.chargingDotTv = null;
        target.progressBar = null;
        target.chargingPercentageTv = null;
        target.adView = null;
        target.adsFreeVersionTv = null;
        target.brightnessLevelSeekBar = null;
        target.outdoorCb = null;
        target.wifiIv = null;
        target.mobileDataIv = null;
        target.bluetoothIv = null;
        target.autoSyncIv = null;
        target.screenTimeOutIv = null;
        target.gpsIv = null;
        target.nativeAdsRv = null;
        target.nativeExpressAdView1 = null;
        target.nativeExpressAdView2 = null;

        // Each listener is removed before its view reference is dropped. The listener holds the
        // activity, so leaving it set would keep the activity reachable from the view.
        percentageView.setOnClickListener(null);
        percentageView = null;
        adsFreeVersionView.setOnClickListener(null);
        adsFreeVersionView = null;
        wifiView.setOnClickListener(null);
        wifiView = null;
        mobileDataView.setOnClickListener(null);
        mobileDataView = null;
        bluetoothView.setOnClickListener(null);
        bluetoothView = null;
        autoSyncView.setOnClickListener(null);
        autoSyncView = null;
        screenTimeOutView.setOnClickListener(null);
        screenTimeOutView = null;
        gpsView.setOnClickListener(null);
        gpsView = null;
        moreAppsView.setOnClickListener(null);
        moreAppsView = null;
        shareLayoutView.setOnClickListener(null);
        shareLayoutView = null;

        // Cleared last, so the null check at the top marks this binding as spent.
        this.target = null;
    }
}
