/*
 * Drives the charging screen: the view reports device state such as battery level, Wi-Fi,
 * Bluetooth, sync, GPS and power plug changes, and the presenter decides what the view shows and
 * which device settings it changes. loadView sets up ads, the rate dialog, the timeout list and
 * the receivers, refreshView asks the view to read device state again, and onDestroy unregisters
 * the receivers. enterPowerSave switches off whichever of Wi-Fi, Bluetooth and auto-sync are on,
 * remembers which, and sets a 15 s screen timeout; exitPowerSave turns back on only the remembered
 * ones and restores savedTimeout. The interstitial and rate-dialog limits are stored in
 * AppSettings and measured against startTime.
 */
package com.ralsano.android.charging.presenter;

import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.ralsano.android.R;
import com.ralsano.android.charging.view.ChargingView;
import com.ralsano.android.mvp.BasePresenter;
import com.ralsano.android.settings.AppSettings;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Presenter for ChargingView that keeps the Wi-Fi, Bluetooth, auto-sync and power-save state.
 * Every method calls getView(), so a view must be attached before any call.
 */
public class ChargingSettingsPresenter extends BasePresenter<ChargingView> {
	private AppSettings settings;
	/**
	 * Formatted with the default locale's date-time format and parsed back with the same format,
	 * so every day comparison uses the moment this presenter was created, not the moment of the
	 * call.
	 */
	private String startTime;
	private int batteryLevel;
	private boolean wifiEnabled;
	private boolean bluetoothEnabled;
	private boolean autoSyncEnabled;
	/**
	 * These three flags become true only for settings that enterPowerSave switched off, and
	 * exitPowerSave clears them as it restores each one.
	 */
	private boolean autoSyncSaved;
	private boolean bluetoothSaved;
	private boolean wifiSaved;
	private boolean paidVersion = false;
	/**
	 * Restored by exitPowerSave; until setSavedTimeout is called it holds 0, and 0 is what would
	 * be passed.
	 */
	private int savedTimeout;
	private boolean powerSaveActive;
	private boolean screenOff;
	/**
	 * The order of this list is the index that setTimeoutMillis maps to milliseconds.
	 */
	private List<String> timeOptions;

	public ChargingSettingsPresenter(AppSettings settings) {
		this.settings = settings;
		startTime = DateFormat.getDateTimeInstance().format(new Date());
		autoSyncSaved = false;
		bluetoothSaved = false;
		wifiSaved = false;
		powerSaveActive = false;
		// -1 means no battery level has arrived yet; onPowerConnected skips it.
		batteryLevel = -1;
		screenOff = false;
	}

	private void registerReceivers() {
		getView().registerWifiReceiver();
		getView().registerBluetoothReceiver();
		getView().registerBrightnessObserver();
		getView().registerBatteryReceiver();
		getView().registerLocationReceiver();
	}

	private void unregisterReceivers() {
		getView().unregisterWifiReceiver();
		getView().unregisterBluetoothReceiver();
		getView().unregisterBrightnessObserver();
		getView().unregisterBatteryReceiver();
		getView().unregisterLocationReceiver();
	}

	public void shareApp() {
		getView().shareApp();
	}

	public void showBrightness(int brightness) {
		getView().setBrightnessProgress(brightness);
	}

	public void setAutoMode(boolean auto) {
		if (auto) {
			getView().enableAutoBrightness();
		} else {
			getView().disableAutoBrightness();
		}

		getView().applyScreenBrightness();
	}

	public void loadView() {

		// Position i here matches case i in setTimeoutMillis, for example position 2, "1 Minute",
		// maps to 60000 ms.
		timeOptions = new ArrayList<>();
		timeOptions.add("15 Seconds");
		timeOptions.add("30 Seconds");
		timeOptions.add("1 Minute");
		timeOptions.add("2 Minutes");
		timeOptions.add("10 Minutes");
		timeOptions.add("30 Minutes");

		if (paidVersion) {
			getView().setTitleText(R.string.app_name_paid);
			getView().hideAdView();
			getView().hideAdsFreeVersionText();
			getView().hideNativeAds();
		} else {
			getView().setTitleText(R.string.app_name);
			getView().loadNativeAdOne();
			getView().loadNativeAdTwo();
			getView().loadOptimizeAd();
			getView().loadExitAd();
			String interstitialLastSeen = settings.getInterstitialLastSeenTime();
			if (!TextUtils.isEmpty(interstitialLastSeen)) {
				Date interstitialLastSeenDate = null;
				try {
					interstitialLastSeenDate = DateFormat.getDateTimeInstance().parse(interstitialLastSeen);
					Date todayDate = DateFormat.getDateTimeInstance().parse(startTime);
					long difference = todayDate.getTime() - interstitialLastSeenDate.getTime();
					// Whole days come from integer division: 23 h gives 0, 30 h gives 1 and 50 h
					// gives 2.
					long daysDifference = difference / DateUtils.DAY_IN_MILLIS;
					int interstitialCount = settings.getInterstitialNumberPerDay();
					// At most four interstitials within the same day, counter restarts afterwards
					if (interstitialCount < 4 && daysDifference < 1) {
						getView().loadInterstitialAd();
						interstitialCount += 1;
						// Only the count is written here; the last-seen time stays at the first
						// show of the window, so the day is measured from that show.
						settings.setInterstitialNumberPerDay(interstitialCount);
					} else {
						// A difference of exactly 1, which covers 24 to just under 48 hours,
						// matches neither branch, so no interstitial loads and nothing is stored.
						// Four shows in under a day also end up here with 0, so nothing more is
						// shown until the two-day mark.
						if (daysDifference > 1) {
							getView().loadInterstitialAd();
							settings.setInterstitialLastSeenTime(startTime);
							settings.setInterstitialNumberPerDay(1);
						}
					}
				} catch (ParseException e) {
					// A stored time that no longer parses counts as none: show once and start again.
					e.printStackTrace();
					getView().loadInterstitialAd();
					settings.setInterstitialLastSeenTime(startTime);
					settings.setInterstitialNumberPerDay(1);
				}
			} else {
				// With no stored time this counts as the first show: it is loaded and the window
				// starts at startTime with a count of 1.
				getView().loadInterstitialAd();
				settings.setInterstitialLastSeenTime(startTime);
				settings.setInterstitialNumberPerDay(1);
			}
		}

		getView().createRateDialog(paidVersion);

    	/* Display Timeout Options */
		getView().showTimeoutSelection(timeOptions);

		getView().prepareChargingAnimation();

		getView().setupBrightnessSeekBar();

		getView().killBackgroundApps();

		// The receivers stay registered until onDestroy.
		registerReceivers();
    }

	public void setBrightness(int brightness) {
		getView().setScreenBrightness(brightness);
    	/* Apply Selected Brightness */
		getView().applyScreenBrightness();
	}

	public void setWifiEnabled(boolean enabled) {
		wifiEnabled = enabled;
		if (wifiEnabled) {
			getView().showWifiEnabled();
		} else {
			getView().showWifiDisabled();
		}
	}

	public void refreshView() {
		getView().refreshChargingState();
		getView().syncBrightnessFromSettings();
		getView().refreshBrightnessMode();

		getView().refreshWifiState();

		getView().refreshMobileDataState();

		getView().refreshBluetoothState();

		getView().refreshAutoSyncState();

		// In power save the timeout kept by enterPowerSave stays; the current one is its own 15 s.
		if (!powerSaveActive) {
			getView().refreshScreenTimeout();
		}

		getView().refreshLocationState();


		getView().resumeAds();
	}

	public void setBrightnessMode(int mode) {
		if (mode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
			getView().checkOutdoorMode();
		} else {
			getView().uncheckOutdoorMode();
		}
		getView().bindOutdoorListener();
	}

	public void setMobileDataEnabled(boolean enabled) {
		if (enabled) {
			getView().showMobileDataEnabled();
		} else {
			getView().showMobileDataDisabled();
		}
	}

	public void onPause() {
		getView().hideChargingDot();
		getView().pauseAds();
	}

	public void setSavedTimeout(int timeout) {
		savedTimeout = timeout;
		getView().showScreenTimeoutEnabled();
	}

	public void rateLater() {
		getView().hideRateDialog();
	}

	/**
	 * indexInt is a position in timeOptions, for example 3 gives 120000 ms, the "2 Minutes" entry.
	 * Any index outside 0 to 5 leaves interval at -1, and -1 is passed to the view.
	 */
	public void setTimeoutMillis(int indexInt) {
		int interval = -1;
		switch (indexInt) {
			case 0:
				interval = 15000;
				break;
			case 1:
				interval = 30000;
				break;
			case 2:
				interval = 60000;
				break;
			case 3:
				interval = 120000;
				break;
			case 4:
				interval = 600000;
				break;
			case 5:
				interval = 1800000;
				break;
		}

		getView().setScreenTimeout(interval);
	}

	public void setBluetoothEnabled(boolean enabled) {
		bluetoothEnabled = enabled;
		if (bluetoothEnabled) {
			getView().showBluetoothEnabled();
		} else {
			getView().showBluetoothDisabled();
		}
	}

	public void setAutoSyncEnabled(boolean enabled) {
		autoSyncEnabled = enabled;
		if (autoSyncEnabled) {
			getView().showAutoSyncEnabled();
		} else {
			getView().showAutoSyncDisabled();
		}
	}

	public void rateNow() {
		getView().hideRateDialog();
		getView().openMarketApp();
	}

	public void setGpsEnabled(boolean enabled) {
		if (enabled) {
			getView().showGpsEnabled();
		} else {
			getView().showGpsDisabled();
		}
	}

	public void setBatteryLevel(int level) {
		// The same level again is ignored, so the view is not reapplied.
		if (batteryLevel != level) {
			batteryLevel = level;
			getView().updateBatteryProgress(level);

			// While power save is active the percentage is set without restarting the rotating hints.
			if (powerSaveActive) {
				getView().showBatteryLevel(level);
			} else {
				getView().updateBatteryLevel(level);
			}
		}
	}

	public void showMoreApps() {
		getView().openDeveloperPage();
	}

	/**
	 * Acts on the cached wifiEnabled, which setWifiEnabled and the toggles keep current; the
	 * device itself is not queried here. The Bluetooth and auto-sync toggles below work the same
	 * way.
	 */
	public void toggleWifi() {
		if (wifiEnabled) {
			getView().disableWifi();
			getView().showWifiDisabled();
		} else {
			getView().enableWifi();
			getView().showWifiEnabled();
		}

		wifiEnabled = !wifiEnabled;
	}

	public void openDataUsageSettings() {
		getView().openDataUsageSettings();
	}

	public void toggleBluetooth() {
		if (bluetoothEnabled) {
			getView().disableBluetooth();
			getView().showBluetoothDisabled();
		} else {
			getView().enableBluetooth();
			getView().showBluetoothEnabled();
		}

		bluetoothEnabled = !bluetoothEnabled;
	}

	public void toggleAutoSync() {
		if (autoSyncEnabled) {
			getView().disableAutoSync();
			getView().showAutoSyncDisabled();
		} else {
			getView().enableAutoSync();
			getView().showAutoSyncEnabled();
		}
		autoSyncEnabled = !autoSyncEnabled;
	}

	public void showTimeoutDialog() {
		getView().showTimeoutDialog();
	}

	public void openLocationSettings() {
		getView().openLocationSettings();
	}

	/**
	 * Undoes registerReceivers from loadView, and like every method here it needs the view still
	 * attached.
	 */
	public void onDestroy() {
		unregisterReceivers();
	}

	public void openPaidVersion() {
		getView().openPaidVersion();
	}

	public void showFullState() {
		getView().hideChargingDot();
		getView().setChargingText(R.string.battery_full);
		getView().stopChargingAnimation();
		getView().playFullBatterySound();
		// With the screen off the optimize ad is shown in place of the rate dialog check.
		if (screenOff) {
			getView().showOptimizeAd();
		} else {
			checkRateDialog();
		}
		// Leaving power save first brings back the saved settings before the battery level is
		// shown again.
		exitPowerSave();
		getView().showBatteryLevelStopAnim(batteryLevel);
	}

	/**
	 * Shows the rate dialog when nothing is stored, when the stored time fails to parse, or when
	 * more than one whole day has passed. For example 47 h gives 1, so nothing is shown, while 48
	 * h gives 2, so the dialog shows. Each show stores startTime.
	 */
	private void checkRateDialog() {
		String rateLastSeen = settings.getRateAppDialogLastSeenTime();
		if (!TextUtils.isEmpty(rateLastSeen)) {
			Date rateLastSeenDate = null;
			try {
				rateLastSeenDate = DateFormat.getDateTimeInstance().parse(rateLastSeen);
				// Once a show has stored startTime, later calls from setScreenOn or showFullState
				// in the same presenter compute 0 days and show nothing.
				Date todayDate = DateFormat.getDateTimeInstance().parse(startTime);
				long difference = todayDate.getTime() - rateLastSeenDate.getTime();
				long daysDifference = difference / DateUtils.DAY_IN_MILLIS;
				if (daysDifference > 1) {
					getView().showRateDialog();
					settings.setRateAppDialogLastSeenTime(startTime);
				}
			} catch (ParseException e) {
				e.printStackTrace();
				getView().showRateDialog();
				settings.setRateAppDialogLastSeenTime(startTime);
			}
		} else {
			getView().showRateDialog();
			settings.setRateAppDialogLastSeenTime(startTime);
		}

	}

	public void onBackPressed() {
		if (paidVersion) {
			getView().closeActivity();
		} else {
			getView().exitWithAd();
		}
	}

	public void enterPowerSave() {
		if (!powerSaveActive) {
			// enterPowerSave works as a toggle: a second call while power save is active goes to
			// exitPowerSave instead.
			powerSaveActive = true;

			// Switch off what is on and remember it for exitPowerSave()
			if (wifiEnabled) {
				getView().disableWifi();
				getView().showWifiDisabled();

				wifiEnabled = !wifiEnabled;
				wifiSaved = true;
			}
			if (bluetoothEnabled) {
				getView().disableBluetooth();
				getView().showBluetoothDisabled();

				bluetoothEnabled = !bluetoothEnabled;
				bluetoothSaved = true;
			}
			if (autoSyncEnabled) {
				getView().disableAutoSync();
				getView().showAutoSyncDisabled();

				autoSyncEnabled = !autoSyncEnabled;
				autoSyncSaved = true;
			}

			// This refresh runs before the 15000 ms timeout is applied, so it still sees the
			// timeout in force before power save.
			getView().refreshScreenTimeout();

			getView().setScreenTimeout(15000);

			getView().showOptimizationToast();

			getView().setOptimizing(true);
		} else {
			exitPowerSave();
		}
	}

	/**
	 * batteryLevel is passed as it stands, which is -1 when no level has arrived yet.
	 */
	public void onPowerDisconnected() {
		exitPowerSave();
		getView().showBatteryLevelStopAnim(batteryLevel);
	}

	public void onPowerConnected() {
		if (!powerSaveActive) {
			if (batteryLevel != -1) {
				getView().updateBatteryLevel(batteryLevel);
			}
		}
	}

	/**
	 * Does nothing when power save is not active, so showFullState and onPowerDisconnected can
	 * call it without checking first. A setting that was already off at entry has no saved flag
	 * and stays off.
	 */
	public void exitPowerSave() {
		if (powerSaveActive) {
			powerSaveActive = false;


			if (wifiSaved) {
				getView().enableWifi();
				getView().showWifiEnabled();

				wifiEnabled = true;
				wifiSaved = false;
			}
			if (bluetoothSaved) {
				getView().enableBluetooth();
				getView().showBluetoothEnabled();

				bluetoothEnabled = true;
				bluetoothSaved = false;
			}
			if (autoSyncSaved) {
				getView().enableAutoSync();
				getView().showAutoSyncEnabled();

				autoSyncEnabled = true;
				autoSyncSaved = false;
			}

			getView().setScreenTimeout(savedTimeout);

			getView().setOptimizing(false);
		}
	}

	/**
	 * screenOff is only read by showFullState to choose between the optimize ad and the rate
	 * dialog.
	 */
	public void setScreenOff() {
		screenOff = true;
	}

	public void setScreenOn() {
		screenOff = false;
		// Every screen-on runs the rate check, which the day rule in checkRateDialog limits.
		checkRateDialog();
	}
}
