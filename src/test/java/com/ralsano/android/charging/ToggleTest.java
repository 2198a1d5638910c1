/*
 * Checks the screen's quick toggles, each against the device setting it changes and the tint that
 * Host.shownOn reads back. Every test launches at 42% and charging through launch. It then clicks
 * an icon, sends a state broadcast through broadcast, which idles so receivers run first, or
 * pauses and resumes to make the screen re-read the device. network makes a shadow NetworkInfo the
 * active network and wraps it in the broadcast that fits its type.
 */
package com.ralsano.android.charging;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ralsano.android.R;
import com.ralsano.android.charging.presenter.ChargingSettingsPresenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

import static com.ralsano.android.charging.Host.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ToggleTest {

    private static WifiManager wifi() {
        return (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
    }

    private static int setting(String name) {
        // -2 is the fallback for an absent setting; prepare writes only the timeout and
        // brightness, so other names can return it.
        return Settings.System.getInt(app().getContentResolver(), name, -2);
    }

    private static ActivityController<ChargingActivity> launch() {
        Host.prepare(42, true);
        return Host.launch();
    }

    private static void broadcast(Intent intent) {
        app().sendBroadcast(intent);
        Host.idle();
    }

    /**
     * Wi-Fi info goes into the Wi-Fi network state action and any other type into the connectivity
     * action. Both carry the info as an extra, and it is also made the active network, so either
     * place a receiver reads shows the same state.
     */
    private static Intent network(int type, boolean connected) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, connected);
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(info);
        String action = type == ConnectivityManager.TYPE_WIFI ? WifiManager.NETWORK_STATE_CHANGED_ACTION : ConnectivityManager.CONNECTIVITY_ACTION;
        return new Intent(action).putExtra(WifiManager.EXTRA_NETWORK_INFO, info);
    }

    @Test
    public void wifiIconSwitchesWifiAndFollowsItsBroadcastAndResume() {
        ActivityController<ChargingActivity> controller = launch();
        ChargingActivity activity = controller.get();
        assertTrue(Host.shownOn(activity.wifiIv));
        // A click turns Wi-Fi off and the icon follows at once.
        activity.wifiIv.performClick();
        assertFalse(wifi().isWifiEnabled());
        assertFalse(Host.shownOn(activity.wifiIv));

        // A connected Wi-Fi broadcast turns the icon on although Wi-Fi stays disabled. The resume
        // then re-reads the manager and turns it off again, so the icon shows whichever source it
        // read last.
        broadcast(network(ConnectivityManager.TYPE_WIFI, true));
        assertTrue(Host.shownOn(activity.wifiIv));
        controller.pause().resume();
        assertFalse(Host.shownOn(activity.wifiIv));
    }

    @Test
    public void bluetoothIconSwitchesTheAdapterAndFollowsItsBroadcast() {
        ChargingActivity activity = launch().get();
        assertFalse(Host.shownOn(activity.bluetoothIv));
        activity.bluetoothIv.performClick();
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertTrue(Host.shownOn(activity.bluetoothIv));

        // The off state in the broadcast turns the icon off without touching the adapter.
        broadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        assertFalse(Host.shownOn(activity.bluetoothIv));
    }

    @Test
    public void autoSyncIconSwitchesMasterSyncAndFollowsResume() {
        ActivityController<ChargingActivity> controller = launch();
        ChargingActivity activity = controller.get();
        assertFalse(Host.shownOn(activity.autoSyncIv));
        activity.autoSyncIv.performClick();
        assertTrue(ContentResolver.getMasterSyncAutomatically());
        assertTrue(Host.shownOn(activity.autoSyncIv));

        // A sync change made outside the screen is only picked up on the next resume.
        ContentResolver.setMasterSyncAutomatically(false);
        controller.pause().resume();
        assertFalse(Host.shownOn(activity.autoSyncIv));
    }

    @Test
    public void mobileDataIconOpensDataUsageAndFollowsConnectivityAndResume() {
        ActivityController<ChargingActivity> controller = launch();
        ChargingActivity activity = controller.get();
        // The icon does not switch data itself; it starts the system settings' data usage activity
        // by class name.
        activity.mobileDataIv.performClick();
        Intent started = shadowOf(app()).getNextStartedActivity();
        assertEquals("com.android.settings.Settings$DataUsageSummaryActivity", started.getComponent().getClassName());

        // The icon follows mobile connectivity broadcasts both ways, connected and disconnected.
        broadcast(network(ConnectivityManager.TYPE_MOBILE, true));
        assertTrue(Host.shownOn(activity.mobileDataIv));
        broadcast(network(ConnectivityManager.TYPE_MOBILE, false));
        assertFalse(Host.shownOn(activity.mobileDataIv));
        TelephonyManager telephony = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
        // Registers this TelephonyManager for the default data subscription, so the resume sees
        // data enabled.
        shadowOf(telephony).setTelephonyManagerForSubscriptionId(SubscriptionManager.getDefaultDataSubscriptionId(), telephony);
        shadowOf(telephony).setDataEnabled(true);
        controller.pause().resume();
        assertTrue(Host.shownOn(activity.mobileDataIv));
    }

    @Test
    public void gpsIconOpensLocationSettingsAndFollowsProviderChanges() {
        ChargingActivity activity = launch().get();
        assertTrue(Host.shownOn(activity.gpsIv));
        activity.gpsIv.performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(app()).getNextStartedActivity().getAction());

        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        // The provider is disabled before the providers-changed broadcast so the receiver reads
        // the new state.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        broadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        assertFalse(Host.shownOn(activity.gpsIv));
    }

    @Test
    public void timeoutDialogChecksTheCurrentTimeoutAndWritesThePick() {
        ChargingActivity activity = launch().get();
        activity.screenTimeOutIv.performClick();
        Dialog dialog = ReflectionHelpers.getField(activity, "timeoutDialog");
        assertTrue(dialog.isShowing());
        RadioGroup group = dialog.findViewById(R.id.timeout_selection_rg);
        // The current 60000 ms timeout checks the third button, and picking the fifth writes
        // 600000.
        assertEquals(R.id.rb3, group.getCheckedRadioButtonId());

        dialog.findViewById(R.id.rb5).performClick();
        assertEquals(600000, setting(Settings.System.SCREEN_OFF_TIMEOUT));
        // The dialog stays open 400 ms after the pick and is closed by 500 ms.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        assertTrue(dialog.isShowing());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertFalse(dialog.isShowing());

        // 45000 ms matches no choice, so reopening leaves every button unchecked.
        Settings.System.putInt(app().getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 45000);
        activity.screenTimeOutIv.performClick();
        for (int i = 0; i < group.getChildCount(); i++) {
            assertFalse(((RadioButton) group.getChildAt(i)).isChecked());
        }
    }

    @Test
    public void timeoutIndexGivesMillisecondsAndAnUnknownIndexPassesMinusOne() {
        ChargingActivity activity = launch().get();
        ChargingSettingsPresenter presenter = (ChargingSettingsPresenter) activity.getPresenter();
        // Index i writes millis[i]; index 6 is past the six choices and writes -1.
        int[] millis = {15000, 30000, 60000, 120000, 600000, 1800000, -1};
        for (int index = 0; index < millis.length; index++) {
            presenter.setTimeoutMillis(index);
            assertEquals(millis[index], setting(Settings.System.SCREEN_OFF_TIMEOUT));
        }
    }

    @Test
    public void brightnessBarWritesOnDragEndAndFollowsTheSetting() {
        ChargingActivity activity = launch().get();
        assertEquals(128, activity.brightnessLevelSeekBar.getProgress());
        // The setting is written only when tracking stops, so the test calls onStopTrackingTouch
        // itself after moving the bar.
        activity.brightnessLevelSeekBar.setProgress(204);
        shadowOf(activity.brightnessLevelSeekBar).getOnSeekBarChangeListener().onStopTrackingTouch(activity.brightnessLevelSeekBar);
        assertEquals(204, setting(Settings.System.SCREEN_BRIGHTNESS));
        // The window brightness is progress over 255: 204 / 255 = 0.8.
        assertEquals(0.8f, activity.getWindow().getAttributes().screenBrightness, 0.001f);

        // A later write to the setting reaches the bar through the content observer once the
        // looper idles.
        Settings.System.putInt(app().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 51);
        Host.idle();
        assertEquals(51, activity.brightnessLevelSeekBar.getProgress());
    }

    @Test
    public void outdoorBoxShowsAndWritesTheBrightnessMode() {
        // Automatic mode is set before launch, so the box starts checked; each click flips the
        // stored mode.
        Settings.System.putInt(app().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        ChargingActivity activity = launch().get();
        assertTrue(activity.outdoorCb.isChecked());
        activity.outdoorCb.performClick();
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL, setting(Settings.System.SCREEN_BRIGHTNESS_MODE));
        activity.outdoorCb.performClick();
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC, setting(Settings.System.SCREEN_BRIGHTNESS_MODE));
    }

    @Test
    public void aToggleFollowsTheDeviceAfterABroadcast() {
        ChargingActivity activity = launch().get();
        // A disconnected Wi-Fi broadcast shows the icon off while Wi-Fi is really on. The next
        // click turns Wi-Fi on to match the icon instead of turning it off.
        broadcast(network(ConnectivityManager.TYPE_WIFI, false));
        activity.wifiIv.performClick();
        assertTrue(wifi().isWifiEnabled());
        assertTrue(Host.shownOn(activity.wifiIv));
    }
}
