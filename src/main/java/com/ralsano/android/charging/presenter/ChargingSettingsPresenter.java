package com.ralsano.android.charging.presenter;

import android.text.TextUtils;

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
 * Presenter for ChargingView that keeps the Wi-Fi, sync, auto-brightness and power-save state.
 * Every method calls getView(), so a view must be attached before any call.
 */
public class ChargingSettingsPresenter extends BasePresenter<ChargingView> {
	private AppSettings settings;
	private String startTime;
	private int selectedTimeIndex;
	private boolean wifiEnabled;
	private boolean syncEnabled;
	private boolean autoBrightnessEnabled;
	private boolean autoBrightnessSaved;
	private boolean syncSaved;
	private boolean wifiSaved;
	private boolean paidVersion = false;
	private int savedTimeout;
	private boolean powerSaveActive;
	private boolean screenOff;
	private List<String> timeOptions;

	public ChargingSettingsPresenter(AppSettings settings) {
		this.settings = settings;
		// Captured once, in the default locale's date-time format. All day comparisons measure
		// from this moment, and it is stored back as the "last seen" value, so it must parse with
		// the same format.
		startTime = DateFormat.getDateTimeInstance().format(new Date());
		autoBrightnessSaved = false;
		syncSaved = false;
		wifiSaved = false;
		powerSaveActive = false;
		// -1 means no timeout index has been chosen yet; restoreTimeout skips applying it.
		selectedTimeIndex = -1;
		screenOff = false;
	}

	private void hideControls() {
		getView().hideWifiControl();
		getView().hideSyncControl();
		getView().hideBrightnessControl();
		getView().hideTimeoutControl();
		getView().hideAlarmControl();
	}

	private void showControls() {
		getView().showWifiControl();
		getView().showSyncControl();
		getView().showBrightnessControl();
		getView().showTimeoutControl();
		getView().showAlarmControl();
	}

	public void showPrompt() {
		getView().showPrompt();
	}

	public void selectTimeout(int index) {
		getView().selectTimeout(index);
	}

	public void setAutoMode(boolean auto) {
		if (auto) {
			getView().enableAutoMode();
		} else {
			getView().disableAutoMode();
		}

		getView().applySelectedTimeout();
	}

	public void loadView() {

		// The order must match setTimeoutMillis: index 0 is 15000 ms and index 5 is 1800000 ms.
		timeOptions = new ArrayList<>();
		timeOptions.add("15 Seconds");
		timeOptions.add("30 Seconds");
		timeOptions.add("1 Minute");
		timeOptions.add("2 Minutes");
		timeOptions.add("10 Minutes");
		timeOptions.add("30 Minutes");

		if (paidVersion) {
			getView().setAppTitle(R.string.app_name_paid);
			getView().showPaidLayout();
			getView().hideUpgradeOption();
			getView().initPaidFeatures();
		} else {
			getView().setAppTitle(R.string.app_name);
			getView().showFreeLayout();
			getView().showUpgradeOption();
			getView().initFreeFeatures();
			getView().loadInterstitial();
			String dialogLastSeen = settings.getInterstitialLastSeenTime();
			if (!TextUtils.isEmpty(dialogLastSeen)) {
				Date dialogLastSeenDate = null;
				try {
					dialogLastSeenDate = DateFormat.getDateTimeInstance().parse(dialogLastSeen);
					Date todayDate = DateFormat.getDateTimeInstance().parse(startTime);
					long difference = todayDate.getTime() - dialogLastSeenDate.getTime();
					// Integer division gives whole days only. For example, 36 hours between the
					// times gives 1.
					long daysDifference = difference / (1000 * 60 * 60 * 24);
					int showDialogNumber = settings.getInterstitialNumberPerDay();
					// At most four interstitials within the same day, counter restarts afterwards
					if (showDialogNumber < 4 && daysDifference < 1) {
						getView().showInterstitial();
						showDialogNumber += 1;
						settings.setInterstitialNumberPerDay(showDialogNumber);
					} else {
						// Only a gap of two or more whole days restarts the window, moving
						// last-seen to startTime and the count to 1. A gap of exactly one whole
						// day, or a fourth show within one day, shows nothing and changes nothing.
						if (daysDifference > 1) {
							getView().showInterstitial();
							settings.setInterstitialLastSeenTime(startTime);
							settings.setInterstitialNumberPerDay(1);
						}
					}
				} catch (ParseException e) {
					// If either stored string does not parse, no interstitial is shown and the
					// settings stay unchanged.
					e.printStackTrace();
				}
			} else {
				// No stored time means first launch: show once and start the count at 1.
				getView().showInterstitial();
				settings.setInterstitialLastSeenTime(startTime);
				settings.setInterstitialNumberPerDay(1);
			}
		}

		getView().setPaidVersion(paidVersion);

    	/* Display Timeout Options */
		getView().setTimeOptions(timeOptions);

		getView().setupViews();

		getView().setupListeners();

		getView().startBatteryMonitoring();

		// Controls start hidden; restoreControls shows them again.
		hideControls();
    }

	public void setSelectedOption(int indexInt) {
		getView().setSelectedOption(indexInt);
    	/* Apply Selected Timeout */
		getView().applySelectedTimeout();
	}

	public void setWifiEnabled(boolean enabled) {
		wifiEnabled = enabled;
		if (wifiEnabled) {
			getView().showWifiOn();
		} else {
			getView().showWifiOff();
		}
	}

	public void refreshView() {
		getView().refreshBatteryLevel();
		getView().refreshTimeoutOptions();
		getView().refreshStatus();

		getView().refreshWifiState();

		getView().refreshNotificationState();

		getView().refreshSyncState();

		getView().refreshBrightnessState();

		getView().refreshScreenTimeout();

		getView().refreshAlarmState();


		getView().refreshVersionLabel();
	}

	public void setBatteryStatus(int value) {
		if (value == 1) {
			getView().showStatusActive();
		} else {
			getView().showStatusInactive();
		}
		getView().applyStatus();
	}

	public void setNotification(boolean show) {
		if (show) {
			getView().showNotification();
		} else {
			getView().hideNotification();
		}
	}

	public void onResume() {
		getView().updateBatteryLevel();
		getView().resumeUpdates();
	}

	public void setSavedTimeout(int timeout) {
		savedTimeout = timeout;
		getView().showSavedTimeout();
	}

	public void hideProgress() {
		getView().hideProgress();
	}

	/**
	 * Maps a list index to milliseconds in the same order as timeOptions. Any other index passes
	 * -1 through.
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

	public void setSyncEnabled(boolean autoSync) {
		syncEnabled = autoSync;
		if (syncEnabled) {
			getView().showSyncOn();
		} else {
			getView().showSyncOff();
		}
	}

	public void setAutoBrightnessEnabled(boolean enabled) {
		autoBrightnessEnabled = enabled;
		if (autoBrightnessEnabled) {
			getView().showAutoBrightnessOn();
		} else {
			getView().showAutoBrightnessOff();
		}
	}

	public void dismissPowerSave() {
		getView().hideProgress();
		getView().dismissPowerSave();
	}

	public void setAlarm(boolean enabled) {
		if (enabled) {
			getView().showAlarmOn();
		} else {
			getView().showAlarmOff();
		}
	}

	public void setSelectedTimeIndex(int indexInt) {
		// Choosing the same index again is ignored, so the view is not reapplied.
		if (selectedTimeIndex != indexInt) {
			selectedTimeIndex = indexInt;
			getView().setSelectedTimeIndex(indexInt);

			// While power save is active the choice is only previewed, and the 15 s power-save
			// timeout stays in place.
			if (powerSaveActive) {
				getView().previewTimeIndex(indexInt);
			} else {
				getView().applyTimeIndex(indexInt);
			}
		}
	}

	public void showSettings() {
		getView().showSettings();
	}

	public void toggleWifi() {
		if (wifiEnabled) {
			getView().turnWifiOff();
			getView().showWifiOff();
		} else {
			getView().turnWifiOn();
			getView().showWifiOn();
		}

		// The flag is flipped after the view calls, so afterwards it reflects the new state.
		wifiEnabled = !wifiEnabled;
	}

	public void showAbout() {
		getView().showAbout();
	}

	public void toggleSync() {
		if (syncEnabled) {
			getView().turnSyncOff();
			getView().showSyncOff();
		} else {
			getView().turnSyncOn();
			getView().showSyncOn();
		}

		syncEnabled = !syncEnabled;
	}

	public void toggleAutoBrightness() {
		if (autoBrightnessEnabled) {
			getView().turnAutoBrightnessOff();
			getView().showAutoBrightnessOff();
		} else {
			getView().turnAutoBrightnessOn();
			getView().showAutoBrightnessOn();
		}
		autoBrightnessEnabled = !autoBrightnessEnabled;
	}

	public void showTimeoutDialog() {
		getView().showTimeoutDialog();
	}

	public void showHelp() {
		getView().showHelp();
	}

	public void restoreControls() {
		showControls();
	}

	public void showDetails() {
		getView().showDetails();
	}

	public void showFullState() {
		getView().updateBatteryLevel();
		getView().setStatusText(R.string.battery_full);
		getView().showBatteryFullView();
		getView().notifyBatteryFull();
		// The rate dialog is checked only while the screen is on; setScreenOn checks again later.
		if (screenOff) {
			getView().handleScreenOff();
		} else {
			checkDailyReset();
		}
		// Leaving power save first brings back the saved settings before the chosen index is
		// restored.
		exitPowerSave();
		getView().restoreTimeIndex(selectedTimeIndex);
	}

	private void checkDailyReset() {
		String resetLastSeen = settings.getRateAppDialogLastSeenTime();
		if (!TextUtils.isEmpty(resetLastSeen)) {
			Date resetLastSeenDate = null;
			try {
				resetLastSeenDate = DateFormat.getDateTimeInstance().parse(resetLastSeen);
				Date todayDate = DateFormat.getDateTimeInstance().parse(startTime);
				long difference = todayDate.getTime() - resetLastSeenDate.getTime();
				long daysDifference = difference / (1000 * 60 * 60 * 24);
				// Uses the same whole-day division, so the dialog returns only after two or more
				// whole days.
				if (daysDifference > 1) {
					getView().showRateAppDialog();
					settings.setRateAppDialogLastSeenTime(startTime);
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		} else {
			getView().showRateAppDialog();
			settings.setRateAppDialogLastSeenTime(startTime);
		}

	}

	public void updateVersionLabel() {
		if (paidVersion) {
			getView().showPaidVersionLabel();
		} else {
			getView().showFreeVersionLabel();
		}
	}

	public void enterPowerSave() {
		// Calling this while power save is already active switches it off instead.
		if (!powerSaveActive) {
			powerSaveActive = true;

			// Switch off what is on and remember it for exitPowerSave()
			if (wifiEnabled) {
				getView().turnWifiOff();
				getView().showWifiOff();

				// The saved flags record only what this method turned off, so exitPowerSave
				// re-enables just those and leaves settings the user had off alone.
				wifiEnabled = !wifiEnabled;
				wifiSaved = true;
			}
			if (syncEnabled) {
				getView().turnSyncOff();
				getView().showSyncOff();

				syncEnabled = !syncEnabled;
				syncSaved = true;
			}
			if (autoBrightnessEnabled) {
				getView().turnAutoBrightnessOff();
				getView().showAutoBrightnessOff();

				autoBrightnessEnabled = !autoBrightnessEnabled;
				autoBrightnessSaved = true;
			}

			getView().refreshScreenTimeout();

			// 15000 ms is the shortest option, the same as index 0.
			getView().setScreenTimeout(15000);

			getView().showPowerSaveActive();

			getView().setPowerSaveMode(true);
		} else {
			exitPowerSave();
		}
	}

	public void resumeState() {
		exitPowerSave();
		getView().restoreTimeIndex(selectedTimeIndex);
	}

	public void restoreTimeout() {
		if (!powerSaveActive) {
			if (selectedTimeIndex != -1) {
				getView().applyTimeIndex(selectedTimeIndex);
			}
		}
	}

	public void exitPowerSave() {
		if (powerSaveActive) {
			powerSaveActive = false;


			if (wifiSaved) {
				getView().turnWifiOn();
				getView().showWifiOn();

				// Flipping yields true here because enterPowerSave set it to false.
				wifiEnabled = !wifiEnabled;
				wifiSaved = false;
			}
			if (syncSaved) {
				getView().turnSyncOn();
				getView().showSyncOn();

				syncEnabled = !syncEnabled;
				syncSaved = false;
			}
			if (autoBrightnessSaved) {
				getView().turnAutoBrightnessOn();
				getView().showAutoBrightnessOn();

				autoBrightnessEnabled = !autoBrightnessEnabled;
				autoBrightnessSaved = false;
			}

			// Restores whatever setSavedTimeout last stored, which is 0 if it was never called.
			getView().setScreenTimeout(savedTimeout);

			getView().setPowerSaveMode(false);
		}
	}

	public void setScreenOff() {
		screenOff = true;
	}

	public void setScreenOn() {
		screenOff = false;
		checkDailyReset();
	}
}
