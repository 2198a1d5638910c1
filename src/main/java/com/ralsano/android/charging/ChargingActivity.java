/*
 * Runs the charging screen as the view half of a presenter pair: system events and user taps are
 * sent to ChargingSettingsPresenter, and the presenter calls back through the ChargingView methods
 * to recolor icons, change text, show dialogs and ads, and write system settings. Events arrive
 * from broadcast receivers for battery, Bluetooth, Wi-Fi, connectivity and location changes, and
 * from a content observer on the system brightness. Two handler loops share the screen state: one
 * cycles the percentage label using batteryLevel and optimizing, and the other animates the
 * charging dots while animating is true. Some calls must come in order: prepareChargingAnimation
 * before refreshChargingState, showTimeoutSelection before showTimeoutDialog, and loadExitAd
 * before exitWithAd. Each register method must also be matched by its unregister method.
 */
package com.ralsano.android.charging;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.database.ContentObserver;
import android.graphics.drawable.AnimationDrawable;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.ralsano.android.BackgroundAppKiller;
import com.ralsano.android.R;
import com.ralsano.android.charging.presenter.ChargingSettingsPresenter;
import com.ralsano.android.charging.view.ChargingView;
import com.ralsano.android.device.DeviceUtils;
import com.ralsano.android.mvp.LocationPermissionActivity;
import com.ralsano.android.notification.NotificationHelper;
import com.ralsano.android.settings.AppSettings;

import java.io.IOException;
import java.util.List;

/**
 * Every presenter call goes through getPresenter() cast to ChargingSettingsPresenter, and
 * createPresenter supplies that presenter.
 */
public class ChargingActivity extends LocationPermissionActivity implements ChargingView {
    /**
     * Each interstitial is created by its own load method. interstitialAd shows itself as soon as
     * it loads, while exitAd and optimizeAd wait for an explicit show.
     */
    private InterstitialAd interstitialAd, exitAd, optimizeAd;
    /**
     * Both dialogs are null until createRateDialog or showTimeoutSelection builds them, which is
     * why the show and hide methods check for null first.
     */
    private Dialog rateAppDialog, timeoutDialog;
    /**
     * The radio group is looked up inside timeoutDialog's layout by showTimeoutSelection, so it
     * stays null until that method runs.
     */
    private RadioGroup timeoutRadioGroup;

    @BindView(R.id.ads_free_version_tv)
    TextView adsFreeVersionTv;

    @BindView(R.id.wifi_iv)
    AppCompatImageView wifiIv;

    @BindView(R.id.bluetooth_iv)
    AppCompatImageView bluetoothIv;

    @BindView(R.id.outdoor_cb)
    AppCompatCheckBox outdoorCb;

    @BindView(R.id.brightness_level_seek_bar)
    SeekBar brightnessLevelSeekBar;

    @BindView(R.id.ad_view)
    AdView adView;

    @BindView(R.id.title_tv)
    TextView titleTv;

    @BindView(R.id.native_ads_rv)
    RecyclerView nativeAdsRv;

    @BindView(R.id.native_ads1)
    NativeExpressAdView nativeExpressAdView1;

    @BindView(R.id.native_ads2)
    NativeExpressAdView nativeExpressAdView2;

    @BindView(R.id.circular_progress_bar)
    CircularProgressBar progressBar;

    @BindView(R.id.charging_tv)
    TextView chargingTv;

    @BindView(R.id.charging_dot_tv)
    TextView chargingDotTv;

    @BindView(R.id.charging_animation_iv)
    AppCompatImageView chargingAnimationIv;

    @BindView(R.id.charging_percentage_tv)
    TextView chargingPercentageTv;

    @BindView(R.id.auto_sync_iv)
    AppCompatImageView autoSyncIv;

    @BindView(R.id.gps_iv)
    AppCompatImageView gpsIv;

    @BindView(R.id.mobile_data_iv)
    AppCompatImageView mobileDataIv;

    @BindView(R.id.screen_time_out_iv)
    AppCompatImageView screenTimeOutIv;

    /**
     * Taken from the image view's background in prepareChargingAnimation, then started and stopped
     * by the charging-state methods.
     */
    private AnimationDrawable chargingAnimation;
    /**
     * True only while the charging animation runs. dotRunnable checks it after each frame to
     * decide whether to schedule the next one.
     */
    private boolean animating;

    /**
     * Maps the six radio buttons to the positions 0 to 5 and hands that position to
     * setTimeoutMillis. After any change it closes the dialog 500 ms later, so the new check mark
     * stays visible for half a second.
     */
    private RadioGroup.OnCheckedChangeListener timeoutCheckedListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // An id outside rb1 to rb6 leaves the presenter untouched, but the dialog is still
            // dismissed below.
            switch (checkedId) {
                case R.id.rb1:
                    ((ChargingSettingsPresenter) getPresenter()).setTimeoutMillis(0);
                    break;
                case R.id.rb2:
                    ((ChargingSettingsPresenter) getPresenter()).setTimeoutMillis(1);
                    break;
                case R.id.rb3:
                    ((ChargingSettingsPresenter) getPresenter()).setTimeoutMillis(2);
                    break;
                case R.id.rb4:
                    ((ChargingSettingsPresenter) getPresenter()).setTimeoutMillis(3);
                    break;
                case R.id.rb5:
                    ((ChargingSettingsPresenter) getPresenter()).setTimeoutMillis(4);
                    break;
                case R.id.rb6:
                    ((ChargingSettingsPresenter) getPresenter()).setTimeoutMillis(5);
                    break;
            }
            // The showing check happens only when the listener fires; the delayed runnable
            // dismisses the dialog without checking again.
            if (timeoutDialog != null && timeoutDialog.isShowing()) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        timeoutDialog.dismiss();
                    }
                }, 500);
            }
        }
    };
    /**
     * Created during activity construction on the main thread, so percentageRunnable runs on the
     * main looper and may touch views.
     */
    private Handler handler = new Handler();
    /**
     * Position in the three-step label cycle: 0 shows the percent, 1 shows the optimize hint, 2
     * shows the tap hint.
     */
    private int percentageStep = 0;
    /**
     * The last level passed to the show or update methods. Step 0 of the label cycle reads it.
     */
    private int batteryLevel;
    /**
     * Set by setOptimizing. It decides whether step 1 shows the start hint or the stop hint.
     */
    private boolean optimizing = false;
    // Cycles the label between the battery level, the optimize hint and the tap hint.
    private Runnable percentageRunnable = new Runnable() {
        @Override
        public void run() {
            // Each step converts a dimension back to sp before calling setTextSize with
            // COMPLEX_UNIT_SP. getDimension returns pixels, so dividing by density undoes the
            // scaling; for example, a 20sp size at density 2.0 and font scale 1 comes back as 40
            // px, and 40 / 2 = 20.
            switch (percentageStep) {
                case 0:
                    float textSize = getResources().getDimension(R.dimen.text_size_20sp);
                    float scale = getResources().getDisplayMetrics().density;
                    chargingPercentageTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize / scale);
                    chargingPercentageTv.setText(batteryLevel + "%");
                    percentageStep++;
                    break;
                case 1:
                    textSize = getResources().getDimension(R.dimen.text_size_10sp);
                    scale = getResources().getDisplayMetrics().density;
                    chargingPercentageTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize / scale);
                    if (!optimizing) {
                        chargingPercentageTv.setText(R.string.start_optimize_battery_charging_text);
                    } else {
                        chargingPercentageTv.setText(R.string.stop_optimize_battery_charging_text);
                    }
                    percentageStep++;
                    break;
                case 2:
                    textSize = getResources().getDimension(R.dimen.text_size_14sp);
                    scale = getResources().getDisplayMetrics().density;
                    chargingPercentageTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize / scale);
                    chargingPercentageTv.setText(R.string.please_tap_here);
                    // Resetting to 0 here closes the cycle after three steps.
                    percentageStep = 0;
                    break;
            }

            // Clearing any pending copy before reposting keeps a single loop queued, even if
            // updateBatteryLevel has already posted one. At 1500 ms per step, a full cycle takes
            // 4.5 s.
            handler.removeCallbacks(percentageRunnable);
            handler.postDelayed(this, 1500);
        }
    };

    /**
     * Reads EXTRA_LEVEL with 0 as the default, uses it directly as a percentage for the presenter,
     * and chooses a notification only while the device charges.
     */
    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            ((ChargingSettingsPresenter) getPresenter()).setBatteryLevel(level);

            if (DeviceUtils.isCharging(context)) {

                // For example, level 7 gives the low-battery notice, level 100 gives the
                // disconnect notice plus showFullState, and level 50 gives a blank notice with 0
                // as its number.
                if (level < 10) {
                    new NotificationHelper().showNotification(context, "Battery Low!", "Please connect the charger", level);

                } else if (level == 100) {
                    new NotificationHelper().showNotification(context, "Battery is", "Please disconnect the charger", level);
                    ((ChargingSettingsPresenter) getPresenter()).showFullState();
                } else {
                    new NotificationHelper().showNotification(context, " ", " ", 0);
                }
            }
        }
    };
    /**
     * Only STATE_OFF counts as disabled. The turning-on and turning-off states, and the -1 default
     * when the extra is missing, all report Bluetooth as enabled.
     */
    private BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {

                final int state = intent.getIntExtra(
                        BluetoothAdapter.EXTRA_STATE, -1);

                if (state == BluetoothAdapter.STATE_OFF) {
                    ((ChargingSettingsPresenter) getPresenter()).setBluetoothEnabled(false);
                } else {
                    ((ChargingSettingsPresenter) getPresenter()).setBluetoothEnabled(true);
                }
            }
        }
    };

    /**
     * The presenter's Wi-Fi state follows whether the network info in the broadcast reports a
     * connection, not whether the radio is switched on.
     */
    private BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                return;
            }
            NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            if (networkInfo.isConnected()) {
                ((ChargingSettingsPresenter) getPresenter()).setWifiEnabled(true);
            } else {
                ((ChargingSettingsPresenter) getPresenter()).setWifiEnabled(false);
            }
        }
    };

    /**
     * Only an active mobile network changes the presenter's state here. A Wi-Fi network or a null
     * active network leaves the mobile data state as it was.
     */
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager cm =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            // Counts a network that is still connecting as connected.
            boolean isConnected = activeNetwork != null &&
                    activeNetwork.isConnectedOrConnecting();
            if (activeNetwork != null) {
                boolean isMobile = activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE;
                if (isMobile) {
                    if (isConnected) {
                        ((ChargingSettingsPresenter) getPresenter()).setMobileDataEnabled(true);
                    } else {
                        ((ChargingSettingsPresenter) getPresenter()).setMobileDataEnabled(false);
                    }
                }
            } else {
                if (DeviceUtils.isMobileDataEnabled(context)) {
                }
                if (DeviceUtils.isWifiEnabled(context)) {
                }
            }
        }
    };

    /**
     * Constructing it with a main-thread Handler makes onChange run on the main thread. Any change
     * to the system brightness is read back through syncBrightnessFromSettings.
     */
    ContentObserver brightnessObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            syncBrightnessFromSettings();
        }
    };
    /**
     * On a provider change it asks the device again instead of reading the intent, so the
     * presenter gets the current GPS state.
     */
    private BroadcastReceiver locationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().matches(LocationManager.PROVIDERS_CHANGED_ACTION)) {
                refreshLocationState();
            }
        }
    };

    /**
     * Kept separate from handler so that removeCallbacks on one loop never cancels the other.
     */
    private Handler dotHandler = new Handler();
    /**
     * Frame index 0 to 3, showing zero to three dots.
     */
    private int dotStep = 0;
    // Animates the trailing dots after the charging text while charging.
    private Runnable dotRunnable = new Runnable() {
        @Override
        public void run() {
            // Four frames at 150 ms each make a 600 ms cycle.
            switch (dotStep) {
                case 0:
                    chargingDotTv.setText("");
                    dotStep++;
                    break;
                case 1:
                    chargingDotTv.setText(getString(R.string.one_dot));
                    dotStep++;
                    break;
                case 2:
                    chargingDotTv.setText(getString(R.string.two_dot));
                    dotStep++;
                    break;
                case 3:
                    chargingDotTv.setText(getString(R.string.three_dot));
                    dotStep = 0;
                    break;
            }

            // When animating turns false, the loop ends by not posting another frame.
            if (animating) {
                dotHandler.postDelayed(this, 150);
            } else {
                dotHandler.removeCallbacks(dotRunnable);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before ButterKnife.bind, which looks up the views in it.
        setContentView(R.layout.activity_charging);

        ButterKnife.bind(this);

        // FLAG_SHOW_WHEN_LOCKED lets the screen appear over the lock screen. loadView comes after
        // bind because the presenter's callbacks touch the bound views.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        ((ChargingSettingsPresenter) getPresenter()).loadView();
    }

    /**
     * The presenter is torn down before super.onDestroy, while the activity can still answer its
     * calls.
     */
    @Override
    protected void onDestroy() {
        ((ChargingSettingsPresenter) getPresenter()).onDestroy();
        super.onDestroy();
    }

    /**
     * Both extras may be present. Each true flag triggers its own handler, with disconnected
     * handled before connected.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.hasExtra("power-disconnected") || intent.hasExtra("power-connected")) {
            if (intent.getBooleanExtra("power-disconnected", false)) {
                ((ChargingSettingsPresenter) getPresenter()).onPowerDisconnected();
            }
            if (intent.getBooleanExtra("power-connected", false)) {
                ((ChargingSettingsPresenter) getPresenter()).onPowerConnected();
            }
        }
    }

    /**
     * The presenter pauses before super.onPause and refreshes after super.onResume, so it always
     * works on an activity that is still running.
     */
    @Override
    protected void onPause() {
        ((ChargingSettingsPresenter) getPresenter()).onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((ChargingSettingsPresenter) getPresenter()).refreshView();
    }

    /**
     * Reads the current system brightness mode and lets the presenter decide what to show.
     */
    @Override
    public void refreshBrightnessMode() {
        ((ChargingSettingsPresenter) getPresenter()).setBrightnessMode(DeviceUtils.getBrightnessMode(this));
    }

    @Override
    public void checkOutdoorMode() {
        outdoorCb.setChecked(true);
    }

    @Override
    public void uncheckOutdoorMode() {
        outdoorCb.setChecked(false);
    }

    /**
     * The listener is attached separately, so check and uncheck calls made before binding do not
     * reach setAutoMode. After binding, a programmatic change of the check state also calls
     * setAutoMode.
     */
    @Override
    public void bindOutdoorListener() {
        outdoorCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ((ChargingSettingsPresenter) getPresenter()).setAutoMode(isChecked);
            }
        });
    }

    @Override
    public void hideAdView() {
        adView.setVisibility(View.GONE);
    }


    /**
     * Each call builds a new ad and replaces the previous exitAd. Only onAdClosed does any work.
     */
    @Override
    public void loadExitAd() {
        exitAd = new InterstitialAd(this);
        exitAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
        exitAd.loadAd(new AdRequest.Builder().build());
        exitAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // Closing through a posted runnable lets the ad callback return before finish()
                // runs.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        closeActivity();
                    }
                });
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }
        });
    }

    /**
     * The presenter turns the screen off once this ad has loaded and back on when it closes.
     * showOptimizeAd reads optimizeAd, so this method has to run first.
     */
    @Override
    public void loadOptimizeAd() {
        optimizeAd = new InterstitialAd(this);
        optimizeAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
        optimizeAd.loadAd(new AdRequest.Builder().build());
        optimizeAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                ((ChargingSettingsPresenter) getPresenter()).setScreenOff();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                ((ChargingSettingsPresenter) getPresenter()).setScreenOn();
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }
        });
    }

    @Override
    public void showOptimizeAd() {
        optimizeAd.show();
    }

    @Override
    public void hideAdsFreeVersionText() {
        adsFreeVersionTv.setVisibility(View.INVISIBLE);
    }

    /**
     * Tries the store app's market scheme first and falls back to the store web page when no app
     * can handle it.
     */
    @Override
    public void openMarketApp() {
        final String app_package_name = getPackageName();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app_package_name)));
        } catch (android.content.ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + app_package_name)));
        }
    }

    @Override
    public void openPaidVersion() {
        // String.replace swaps every "free" in the package name for "paid"; a name ending in
        // ".free" therefore becomes one ending in ".paid".
        String paidPackage = getPackageName().replace("free", "paid");
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + paidPackage)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + paidPackage)));
        }
    }

    /**
     * Uses the same store-app-first, web-page-fallback order as openMarketApp.
     */
    @Override
    public void openDeveloperPage() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://developer?id=sampledeveloper")));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=sampledeveloper")));
        }
    }

    @Override
    public void setupBrightnessSeekBar() {
        // A maximum of 255 matches the 0 to 255 range of the system brightness value, so progress
        // can be written back unscaled.
        brightnessLevelSeekBar.setMax(255);
        brightnessLevelSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // Only the release of the thumb reaches the presenter, so one drag makes one
            // setBrightness call.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                ((ChargingSettingsPresenter) getPresenter()).setBrightness(seekBar.getProgress());
            }
        });
    }

    /**
     * When the brightness setting is missing, the exception is logged and the presenter gets no
     * value.
     */
    @Override
    public void syncBrightnessFromSettings() {
        try {
            int brightness = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
            ((ChargingSettingsPresenter) getPresenter()).showBrightness(brightness);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Window brightness runs from 0 to 1, so the 0 to 255 system value is divided by 255; for
     * example, 128 gives about 0.502. On any exception the window is left unchanged.
     */
    @Override
    public void applyScreenBrightness() {
        try {
            int brightness = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.screenBrightness = brightness / 255f;
            getWindow().setAttributes(lp);
        } catch (Exception ignored) {
        }
    }

    /**
     * Picks the combined message when mobile data and GPS are both on, a single-topic message when
     * only one is on, and shows nothing when neither is on.
     */
    @Override
    public void showOptimizationToast() {
        int toastRes = 0;

        if (DeviceUtils.isMobileDataEnabled(this) && DeviceUtils.isGpsEnabled(this)) {
            toastRes = R.string.optimization_text;
        } else if (DeviceUtils.isMobileDataEnabled(this)) {
            toastRes = R.string.mobile_data_optimization_text;
        } else if (DeviceUtils.isGpsEnabled(this)) {
            toastRes = R.string.location_optimization_text;
        }

        if (toastRes != 0) {
            // The same long toast is queued twice, so it stays on screen for about two long
            // durations.
            for (int i = 0; i < 2; i++) {
                Toast toast = Toast.makeText(this, toastRes, Toast.LENGTH_LONG);
                // getView can return null, and in that case the toast is shown without centering.
                TextView v = toast.getView() == null ? null : toast.getView().findViewById(android.R.id.message);
                if (v != null) {
                    v.setGravity(Gravity.CENTER);
                }
                toast.show();
            }
        }
    }

    /**
     * Builds the presenter on the shared AppSettings instance.
     */
    public ChargingSettingsPresenter newPresenter() {
        return new ChargingSettingsPresenter(AppSettings.getInstance(this));
    }

    @Override
    public void refreshMobileDataState() {
        ((ChargingSettingsPresenter) getPresenter()).setMobileDataEnabled(DeviceUtils.isMobileDataEnabled(this));
    }

    @Override
    public void showGpsEnabled() {
        gpsIv.setColorFilter(ContextCompat.getColor(this, android.R.color.white));
    }

    @Override
    public void showGpsDisabled() {
        gpsIv.setColorFilter(ContextCompat.getColor(this, R.color.blue_grey));
    }

    /**
     * Writes the system setting. When brightnessObserver is registered, this write comes back
     * through it as a change.
     */
    @Override
    public void setScreenBrightness(int brightness) {
        Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, brightness);
    }

    /**
     * The value is written to SCREEN_OFF_TIMEOUT, which is measured in milliseconds.
     */
    @Override
    public void setScreenTimeout(int timeout) {
        Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, timeout);
    }

    @Override
    public void openLocationSettings() {
        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    @Override
    public void prepareChargingAnimation() {
        // refreshChargingState and stopChargingAnimation call start() and stop() on
        // chargingAnimation, so this must run before either of them. The cast needs the image
        // view's background to be an AnimationDrawable.
        chargingAnimation = (AnimationDrawable) chargingAnimationIv.getBackground();
    }

    @Override
    public void setChargingText(int resId) {
        chargingTv.setText(getString(resId));
    }

    /**
     * Animates only while charging below 100%. Otherwise it stops the animation and picks its text
     * by level; for example, charging at 100 gives the battery-full text with no animation.
     */
    @Override
    public void refreshChargingState() {
        if (DeviceUtils.isCharging(this) && DeviceUtils.getBatteryLevel(this) != 100) {
            chargingAnimationIv.setVisibility(View.VISIBLE);
            chargingAnimation.start();
            // Posting before animating is set still works, because the runnable runs later on this
            // same thread, after the flag is true.
            dotHandler.post(dotRunnable);
            animating = true;
            setChargingText(R.string.charging);
            showChargingDot();
        } else {
            chargingAnimationIv.setVisibility(View.GONE);
            chargingAnimation.stop();
            animating = false;
            hideChargingDot();

            if (DeviceUtils.getBatteryLevel(this) != 100) {
                setChargingText(R.string.connect_charger_msg);
            } else {
                setChargingText(R.string.battery_full);
            }
        }
    }

    /**
     * Leaves the dots and text alone. dotRunnable ends on its next frame because animating is now
     * false.
     */
    @Override
    public void stopChargingAnimation() {
        chargingAnimationIv.setVisibility(View.GONE);
        chargingAnimation.stop();
        animating = false;
    }

    @Override
    public void showAutoSyncEnabled() {
        autoSyncIv.setColorFilter(ContextCompat.getColor(this, android.R.color.white));
    }

    @Override
    public void showAutoSyncDisabled() {
        autoSyncIv.setColorFilter(ContextCompat.getColor(this, R.color.blue_grey));
    }

    @Override
    public void showMobileDataEnabled() {
        mobileDataIv.setColorFilter(ContextCompat.getColor(this, android.R.color.white));
    }

    @Override
    public void showMobileDataDisabled() {
        mobileDataIv.setColorFilter(ContextCompat.getColor(this, R.color.blue_grey));
    }

    /**
     * Names the Settings app's data-usage screen directly, and starts it in a new task.
     */
    @Override
    public void openDataUsageSettings() {
        Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
        intent.setClassName("com.android.settings", "com.android.settings.Settings$DataUsageSummaryActivity");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public void showScreenTimeoutEnabled() {
        screenTimeOutIv.setColorFilter(ContextCompat.getColor(this, android.R.color.white));
    }

    /**
     * Both brightness-mode methods write SCREEN_BRIGHTNESS_MODE, choosing automatic or manual.
     */
    @Override
    public void enableAutoBrightness() {
        Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
    }

    @Override
    public void disableAutoBrightness() {
        Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
    }

    @Override
    public void enableAutoSync() {
        DeviceUtils.setAutoSync(true);
    }

    @Override
    public void disableAutoSync() {
        DeviceUtils.setAutoSync(false);
    }

    @Override
    public void showBluetoothEnabled() {
        bluetoothIv.setColorFilter(ContextCompat.getColor(this, android.R.color.white));
    }

    @Override
    public void showBluetoothDisabled() {
        bluetoothIv.setColorFilter(ContextCompat.getColor(this, R.color.blue_grey));
    }

    @Override
    public void showWifiEnabled() {
        wifiIv.setColorFilter(ContextCompat.getColor(this, android.R.color.white));
    }

    @Override
    public void showWifiDisabled() {
        wifiIv.setColorFilter(ContextCompat.getColor(this, R.color.blue_grey));
    }

    @Override
    public void enableBluetooth() {
        DeviceUtils.setBluetoothEnabled(true);
    }

    @Override
    public void disableBluetooth() {
        DeviceUtils.setBluetoothEnabled(false);
    }

    @Override
    public void enableWifi() {
        DeviceUtils.setWifiEnabled(this, true);
    }

    @Override
    public void disableWifi() {
        DeviceUtils.setWifiEnabled(this, false);
    }

    /**
     * share_app_text has to contain a format placeholder for the store link, which String.format
     * fills in.
     */
    @Override
    public void shareApp() {
        String storeUrl = "https://play.google.com/store/apps/details?id=" + getPackageName();
        final String shareBodyText = String.format(getString(R.string.share_app_text), storeUrl);
        Intent sharingIntent = new Intent();
        sharingIntent.setAction(Intent.ACTION_SEND);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBodyText);
        sharingIntent.setType("text/plain");
        startActivity(Intent.createChooser(sharingIntent, "Share using"));
    }

    @Override
    public void closeActivity() {
        finish();
    }

    @Override
    public void exitWithAd() {
        // exitAd is only assigned in loadExitAd, so that must run before this. The activity
        // finishes right away only when no exit ad is loaded.
        if (exitAd.isLoaded()) {
            exitAd.show();
        } else {
            finish();
        }
    }

    /**
     * Each ad view is null-checked, so a call made before binding does nothing for that view.
     */
    @Override
    public void pauseAds() {
        if (adView != null) {
            adView.pause();
        }

        if (nativeExpressAdView1 != null) {
            nativeExpressAdView1.pause();
        }

        if (nativeExpressAdView2 != null) {
            nativeExpressAdView2.pause();
        }
    }

    @Override
    public void resumeAds() {
        if (adView != null) {
            adView.resume();
        }

        if (nativeExpressAdView1 != null) {
            nativeExpressAdView1.resume();
        }

        if (nativeExpressAdView2 != null) {
            nativeExpressAdView2.resume();
        }
    }

    @Override
    public void hideNativeAds() {
        nativeAdsRv.setVisibility(View.GONE);
    }

    /**
     * Builds the dialog without showing it; showRateDialog shows it later. The ads-free link is
     * made invisible in both branches, and only the free branch attaches a click listener to it.
     */
    @Override
    public void createRateDialog(boolean paidVersion) {
        rateAppDialog = new Dialog(this);
        rateAppDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        rateAppDialog.setContentView(R.layout.dialog_rate_app);
        rateAppDialog.setCancelable(true);

        if (paidVersion) {
            rateAppDialog.findViewById(R.id.dialog_ads_free_version_tv).setVisibility(View.INVISIBLE);
        } else {
            rateAppDialog.findViewById(R.id.dialog_ads_free_version_tv).setVisibility(View.INVISIBLE);
            rateAppDialog.findViewById(R.id.dialog_ads_free_version_tv).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ChargingSettingsPresenter) getPresenter()).openPaidVersion();
                }
            });
        }

        rateAppDialog.findViewById(R.id.later_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ChargingSettingsPresenter) getPresenter()).rateLater();
            }
        });

        rateAppDialog.findViewById(R.id.now_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ChargingSettingsPresenter) getPresenter()).rateNow();
            }
        });
    }

    @Override
    public void setTitleText(int appNameRes) {
        titleTv.setText(appNameRes);
    }

    /**
     * Only stored here; percentageRunnable reads it the next time it reaches step 1.
     */
    @Override
    public void setOptimizing(boolean optimizing) {
        this.optimizing = optimizing;
    }

    /**
     * Uses the same sizing as step 0 of the label cycle, but does not touch the cycle.
     */
    @Override
    public void showBatteryLevel(int level) {
        batteryLevel = level;
        float textSize = getResources().getDimension(R.dimen.text_size_20sp);
        float scale = getResources().getDisplayMetrics().density;
        chargingPercentageTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize / scale);
        chargingPercentageTv.setText(level + "%");
    }

    /**
     * When not charging, or at 100%, it shows the plain percent. When charging with a network, it
     * shows the percent now and starts the cycle after 5 s. When charging without a network, it
     * starts the cycle at once.
     */
    @Override
    public void updateBatteryLevel(int level) {
        batteryLevel = level;
        if (!DeviceUtils.isCharging(this) || DeviceUtils.getBatteryLevel(this) == 100) {
            showBatteryLevel(level);
        } else {
            // Any queued cycle is removed first, so the post below leaves only one loop running.
            handler.removeCallbacks(percentageRunnable);
            if (DeviceUtils.isNetworkConnected(this)) {
                showBatteryLevel(level);
                handler.postDelayed(percentageRunnable, 5000);
            } else {
                handler.post(percentageRunnable);
            }
        }
    }

    @Override
    public void updateBatteryProgress(int level) {
        batteryLevel = level;
        // The progress ring moves to the new level over 3000 ms.
        progressBar.setProgressWithAnimation(level, 3000);
    }

    /**
     * Shows the percent and cancels the pending label cycle, so the label stays on the number.
     */
    @Override
    public void showBatteryLevelStopAnim(int level) {
        batteryLevel = level;
        float textSize = getResources().getDimension(R.dimen.text_size_20sp);
        float scale = getResources().getDisplayMetrics().density;
        chargingPercentageTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize / scale);
        chargingPercentageTv.setText(level + "%");
        handler.removeCallbacks(percentageRunnable);
    }

    @Override
    public void setBrightnessProgress(int progress) {
        brightnessLevelSeekBar.setProgress(progress);
    }

    @Override
    public void registerBatteryReceiver() {
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current state as
        // soon as it is registered.
        registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    @Override
    public void unregisterBatteryReceiver() {
        unregisterReceiver(batteryReceiver);
    }

    @Override
    public void registerBluetoothReceiver() {
        registerReceiver(bluetoothReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }

    @Override
    public void unregisterBluetoothReceiver() {
        unregisterReceiver(bluetoothReceiver);
    }

    /**
     * The Wi-Fi and connectivity receivers are registered together and unregistered together.
     * unregisterReceiver throws for a receiver that is not registered, so each unregister call
     * must follow its register call.
     */
    @Override
    public void registerWifiReceiver() {
        registerReceiver(wifiReceiver, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void unregisterWifiReceiver() {
        unregisterReceiver(wifiReceiver);
        unregisterReceiver(connectivityReceiver);
    }

    @Override
    public void registerLocationReceiver() {
        registerReceiver(locationReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
    }

    @Override
    public void unregisterLocationReceiver() {
        unregisterReceiver(locationReceiver);
    }

    @Override
    public void registerBrightnessObserver() {
        // Watches only the SCREEN_BRIGHTNESS entry; false means changes to entries below that URI
        // are not reported.
        getContentResolver().registerContentObserver(Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS),
                false, brightnessObserver);
    }

    @Override
    public void unregisterBrightnessObserver() {
        getContentResolver().unregisterContentObserver(brightnessObserver);
    }

    @Override
    public void killBackgroundApps() {
        BackgroundAppKiller.killBackgroundApps(this);
    }

    /**
     * Plays the sound only while charging. Each call makes a new MediaPlayer, which releases
     * itself when playback completes.
     */
    @Override
    public void playFullBatterySound() {
        if (DeviceUtils.isCharging(this)) {
            try {
                AssetFileDescriptor descriptor = getAssets().openFd("battery_full.mp3");
                MediaPlayer player = new MediaPlayer();
                player.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
                // The descriptor is closed once setDataSource has been given its values.
                descriptor.close();
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mp.release();
                    }
                });
                player.prepare();
                player.start();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void hideChargingDot() {
        chargingDotTv.setVisibility(View.GONE);
    }

    public void showChargingDot() {
        chargingDotTv.setVisibility(View.VISIBLE);
    }


    /**
     * Each icon tap only forwards to the presenter, which decides what to change.
     */
    @OnClick(R.id.wifi_iv)
    public void onClickWifiIv() {
        ((ChargingSettingsPresenter) getPresenter()).toggleWifi();
    }

    @OnClick(R.id.bluetooth_iv)
    public void onClickBluetoothIv() {
        ((ChargingSettingsPresenter) getPresenter()).toggleBluetooth();
    }

    @OnClick(R.id.auto_sync_iv)
    public void onClickAutoSyncIv() {
        ((ChargingSettingsPresenter) getPresenter()).toggleAutoSync();
    }

    @OnClick(R.id.mobile_data_iv)
    public void onClickMobileDataIv() {
        ((ChargingSettingsPresenter) getPresenter()).openDataUsageSettings();
    }

    @OnClick(R.id.gps_iv)
    public void onClickGPSIv() {
        ((ChargingSettingsPresenter) getPresenter()).openLocationSettings();
    }

    @OnClick(R.id.screen_time_out_iv)
    public void onClickScreenTimeOutIv() {
        ((ChargingSettingsPresenter) getPresenter()).showTimeoutDialog();
    }

    @OnClick(R.id.ads_free_version_tv)
    public void onClickAdsFreeVersionTv() {
        ((ChargingSettingsPresenter) getPresenter()).openPaidVersion();
    }

    /**
     * The tap does nothing unless the device is charging below 100%, the same case in which the
     * label shows the optimize hints.
     */
    @OnClick(R.id.charging_percentage_tv)
    public void onClickOptimizeIv() {
        if (!DeviceUtils.isCharging(this) || DeviceUtils.getBatteryLevel(this) == 100) {
            return;
        }
        ((ChargingSettingsPresenter) getPresenter()).enterPowerSave();
    }


    @OnClick(R.id.share_layout)
    void onClickShareIcon() {
        ((ChargingSettingsPresenter) getPresenter()).shareApp();
    }

    @OnClick(R.id.more_apps)
    void onClickMoreApps() {
        ((ChargingSettingsPresenter) getPresenter()).showMoreApps();
    }

    /**
     * super is not called, so the back key does not finish the activity by itself; the presenter
     * decides what happens.
     */
    @Override
    public void onBackPressed() {
        ((ChargingSettingsPresenter) getPresenter()).onBackPressed();
    }

    @Override
    public Object createPresenter() {
        return newPresenter();
    }

    @Override
    public void showTimeoutDialog() {
        // Returns when showTimeoutSelection has not built the dialog yet, or when the dialog is
        // already showing.
        if (timeoutDialog == null || timeoutDialog.isShowing()) {
            return;
        }

        // Detaching the listener keeps the preselection below from writing a timeout back through
        // the presenter.
        timeoutRadioGroup.setOnCheckedChangeListener(null);

        try {
            int time = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT);
            int checked = 0;

            // Maps the current timeout to its button, for example 60000 ms to rb3. A value that is
            // not in the table leaves checked at 0.
            switch (time) {
                case 15000:
                    checked = R.id.rb1;
                    break;
                case 30000:
                    checked = R.id.rb2;
                    break;
                case 60000:
                    checked = R.id.rb3;
                    break;
                case 120000:
                    checked = R.id.rb4;
                    break;
                case 600000:
                    checked = R.id.rb5;
                    break;
                case 1800000:
                    checked = R.id.rb6;
                    break;
            }

            timeoutRadioGroup.check(checked);

        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

        timeoutDialog.show();

        // The listener is attached again only after the dialog is shown, so only a choice the user
        // makes reaches the presenter.
        timeoutRadioGroup.setOnCheckedChangeListener(timeoutCheckedListener);
    }

    /**
     * Both rate-dialog methods do nothing when createRateDialog has not run yet.
     */
    @Override
    public void hideRateDialog() {
        if (rateAppDialog != null && rateAppDialog.isShowing()) {
            rateAppDialog.dismiss();
        }
    }

    @Override
    public void showRateDialog() {
        if (rateAppDialog != null && !rateAppDialog.isShowing()) {
            rateAppDialog.show();
        }
    }

    @Override
    public void refreshWifiState() {
        ((ChargingSettingsPresenter) getPresenter()).setWifiEnabled(DeviceUtils.isWifiEnabled(this));
    }

    @Override
    public void refreshBluetoothState() {
        ((ChargingSettingsPresenter) getPresenter()).setBluetoothEnabled(DeviceUtils.isBluetoothEnabled());
    }

    @Override
    public void refreshAutoSyncState() {
        ((ChargingSettingsPresenter) getPresenter()).setAutoSyncEnabled(DeviceUtils.isAutoSync());
    }

    /**
     * When the timeout setting is missing, the exception is logged and the presenter keeps its
     * previous value.
     */
    @Override
    public void refreshScreenTimeout() {
        try {
            ((ChargingSettingsPresenter) getPresenter()).setSavedTimeout(Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT));
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void refreshLocationState() {
        ((ChargingSettingsPresenter) getPresenter()).setGpsEnabled(DeviceUtils.isGpsEnabled(this));
    }

    /**
     * Builds the dialog and finds its radio group without showing it. showTimeoutDialog returns
     * early until this method has run.
     */
    @Override
    public void showTimeoutSelection(List<String> timeoutList) {
        timeoutDialog = new Dialog(this);
        timeoutDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        timeoutDialog.setContentView(R.layout.dialog_timeout_selection);
        timeoutDialog.setCancelable(true);

        timeoutRadioGroup = timeoutDialog.findViewById(R.id.timeout_selection_rg);
    }

    /**
     * This ad shows itself as soon as it loads; nothing happens if loading fails.
     */
    @Override
    public void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
        interstitialAd.loadAd(new AdRequest.Builder().build());
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                interstitialAd.show();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }
        });
    }

    /**
     * The ad view becomes visible once an ad loads and is removed from layout if loading fails.
     */
    @Override
    public void loadNativeAdOne() {
        AdRequest nativeRequest = new AdRequest.Builder().build();
        nativeExpressAdView1.loadAd(nativeRequest);
        nativeExpressAdView1.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                nativeExpressAdView1.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                nativeExpressAdView1.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Loads and shows the second ad view the same way as loadNativeAdOne.
     */
    @Override
    public void loadNativeAdTwo() {
        AdRequest nativeRequest = new AdRequest.Builder().build();
        nativeExpressAdView2.loadAd(nativeRequest);
        nativeExpressAdView2.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                nativeExpressAdView2.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                nativeExpressAdView2.setVisibility(View.GONE);
            }
        });
    }

}
