/*
 * Drives ChargingActivity under Robolectric through battery levels, charging states and power
 * broadcasts. It checks the screen texts, notifications, optimise mode and the rate dialog. Each
 * test first calls Host.prepare to reset the app singletons and settings and to send the sticky
 * battery broadcast, then Host.launch, which reads that broadcast as the screen starts. Later
 * state changes come from Host.battery or sent broadcasts. Time moves only when the main looper is
 * idled, so dots, animations and hint rotation advance only inside wait or Host.idle.
 */
package com.ralsano.android.charging;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.view.View;

import com.ralsano.android.R;
import com.ralsano.android.settings.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import static com.ralsano.android.charging.Host.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BatteryTest {

    /**
     * Advances the main looper clock by the given time and runs every task due by then, which is
     * what makes delayed dot and hint updates happen in these tests.
     */
    private static void wait(int millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    /**
     * The hint rotation writes its texts into this same view, so callers get whichever text is
     * current at that moment.
     */
    private static String percentage(ChargingActivity activity) {
        return activity.chargingPercentageTv.getText().toString();
    }

    /** The texts that the percentage view shows over one rotation of the hints, after their first delay. */
    private static Set<String> hintsShown(ChargingActivity activity) {
        // Takes 60 samples 150 ms apart, 9 seconds of looper time in all, into a set: the result
        // shows which texts appeared, not their order or how long each stayed.
        Set<String> shown = new HashSet<>();
        for (int i = 0; i < 60; i++) {
            wait(150);
            shown.add(percentage(activity));
        }
        return shown;
    }

    /**
     * Only the first posted notification is looked at; null when nothing was posted lets tests
     * assert that none exists.
     */
    private static Notification notification() {
        List<Notification> all = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        return all.isEmpty() ? null : all.get(0);
    }

    private static String title(Notification n) {
        return n.extras.getString(Notification.EXTRA_TITLE);
    }

    private static int timeout() {
        // -2 is only the fallback for a missing setting; Host.prepare always writes 60000 before a
        // launch.
        return Settings.System.getInt(app().getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, -2);
    }

    private static WifiManager wifi() {
        return (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
    }

    @Test
    public void chargingLevelMovesTheRingAnimatesAndRotatesTheHints() {
        // At 42% and charging, the dots must step through all four states within four 150 ms
        // samples, since the set has to equal all four values.
        Host.prepare(42, true);
        ChargingActivity activity = Host.launch().get();
        assertEquals("42%", percentage(activity));
        assertTrue(((AnimationDrawable) activity.chargingAnimationIv.getBackground()).isRunning());
        assertEquals("Charging", activity.chargingTv.getText().toString());
        Set<String> dots = new HashSet<>();
        for (int i = 0; i < 4; i++) {
            wait(150);
            dots.add(activity.chargingDotTv.getText().toString());
        }
        assertEquals(new HashSet<>(Arrays.asList("", ".", "..", "...")), dots);
        // The rotation alternates the percentage with the start-optimise hint and the tap hint, so
        // all three must show up inside the 9 second sampling window.
        assertEquals(new HashSet<>(Arrays.asList("42%", app().getString(R.string.start_optimize_battery_charging_text),
                app().getString(R.string.please_tap_here))), hintsShown(activity));
        // The ring's progress is a floating value, so it is compared with a zero tolerance.
        assertEquals(42f, activity.progressBar.getProgress(), 0f);
    }

    @Test
    public void notChargingAndFullShowTheirText() {
        // Discharging at 42% gives the charger prompt, a hidden animation view and no notification
        // at all.
        Host.prepare(42, false);
        ChargingActivity activity = Host.launch().get();
        assertEquals(app().getString(R.string.connect_charger_msg), activity.chargingTv.getText().toString());
        assertEquals("42%", percentage(activity));
        assertEquals(View.GONE, activity.chargingAnimationIv.getVisibility());
        assertNull(notification());

        // Host.battery sends the full status for charging at exactly 100, so this second launch
        // takes the full branch.
        Host.prepare(100, true);
        activity = Host.launch().get();
        assertEquals(app().getString(R.string.battery_full), activity.chargingTv.getText().toString());
        assertEquals("100%", percentage(activity));
    }

    @Test
    public void chargingNotificationsNameTheLevelAndOpenTheScreen() {
        Host.prepare(5, true);
        Host.launch();
        // At 5% while charging the title names the low level; the content intent's first saved
        // intent must target ChargingActivity.
        assertEquals("Battery Low! 5%", title(notification()));
        Intent open = shadowOf(notification().contentIntent).getSavedIntents()[0];
        assertEquals(ChargingActivity.class.getName(), open.getComponent().getClassName());

        // At 50% the notification is replaced with the plain title, so the low title depends on
        // the level and not only on charging.
        Host.battery(50, true);
        assertEquals("Charging Screen", title(notification()));
    }

    @Test
    public void fullBatteryNotifiesPlaysRatesAndLeavesOptimiseMode() {
        Host.prepare(99, true);
        ChargingActivity activity = Host.launch().get();
        // At 99% and charging, a tap on the percentage enters optimise mode, which switches Wi-Fi
        // off.
        activity.chargingPercentageTv.performClick();
        assertFalse(wifi().isWifiEnabled());

        // Reaching 100 stops the dots and the animation. It plays exactly one sound, counted by
        // the media info provider from Host.prepare, and shows the rate dialog. It also leaves
        // optimise mode, so Wi-Fi comes back on and the timeout returns to 60000 ms.
        Host.battery(100, true);
        assertEquals("Battery is 100%", title(notification()));
        assertEquals(View.GONE, activity.chargingDotTv.getVisibility());
        assertFalse(((AnimationDrawable) activity.chargingAnimationIv.getBackground()).isRunning());
        assertEquals(app().getString(R.string.battery_full), activity.chargingTv.getText().toString());
        assertEquals(1, Host.soundsSet);
        assertTrue(((Dialog) ReflectionHelpers.getField(activity, "rateAppDialog")).isShowing());
        assertTrue(wifi().isWifiEnabled());
        assertEquals(60000, timeout());
    }

    @Test
    public void optimiseSwitchesOffWhatWasOnAndASecondTapRestoresIt() {
        Host.prepare(50, true);
        // Bluetooth starts on so the test can see optimise mode switch it off and later back on.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        ActivityController<ChargingActivity> controller = Host.launch();
        ChargingActivity activity = controller.get();
        // The first tap switches off Wi-Fi, Bluetooth and master sync, lowers the timeout to 15000
        // ms and shows the location toast.
        activity.chargingPercentageTv.performClick();
        assertFalse(wifi().isWifiEnabled());
        assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertFalse(ContentResolver.getMasterSyncAutomatically());
        assertEquals(15000, timeout());
        assertEquals(app().getString(R.string.location_optimization_text), ShadowToast.getTextOfLatestToast());
        assertTrue(hintsShown(activity).contains(app().getString(R.string.stop_optimize_battery_charging_text)));

        // A pause and resume between the two taps checks that optimise mode survives a lifecycle
        // round trip.
        controller.pause().resume();
        activity.chargingPercentageTv.performClick();
        assertTrue(wifi().isWifiEnabled());
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        // Master sync stays off because it was already off before the first tap; only what that
        // tap turned off comes back.
        assertFalse(ContentResolver.getMasterSyncAutomatically());
        assertEquals(60000, timeout());
    }

    @Test
    public void optimiseTapDoesNothingWhenNotChargingOrFull() {
        // Discharging at 50% and full at 100% both ignore the tap, so Wi-Fi and the timeout keep
        // the values from Host.prepare.
        Host.prepare(50, false);
        Host.launch().get().chargingPercentageTv.performClick();
        assertTrue(wifi().isWifiEnabled());
        assertEquals(60000, timeout());

        Host.prepare(100, true);
        Host.launch().get().chargingPercentageTv.performClick();
        assertTrue(wifi().isWifiEnabled());
        assertEquals(60000, timeout());
    }

    @Test
    public void powerBroadcastsStartTheScreenWhichReacts() {
        Host.prepare(50, true);
        ActivityController<ChargingActivity> controller = Host.launch();
        ChargingActivity activity = controller.get();
        // Optimise mode is entered first so the disconnect can be seen to leave it.
        activity.chargingPercentageTv.performClick();
        assertFalse(wifi().isWifiEnabled());

        // The sticky state becomes discharging before the disconnect broadcast, so anything that
        // reads the battery while handling it sees the new state.
        Host.battery(50, false);
        app().sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        // Runs the broadcast delivery queued on the main looper.
        Host.idle();
        assertNull(notification());
        Intent started = shadowOf(app()).getNextStartedActivity();
        assertEquals(ChargingActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("power-disconnected", false));
        // Delivers the captured intent to the running activity through pause, newIntent and
        // resume, so the reaction is checked on the same instance.
        controller.pause().newIntent(started).resume();
        assertEquals(app().getString(R.string.connect_charger_msg), activity.chargingTv.getText().toString());
        assertTrue(wifi().isWifiEnabled());
        assertEquals(60000, timeout());
        assertEquals("50%", percentage(activity));

        Host.battery(50, true);
        app().sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        Host.idle();
        started = shadowOf(app()).getNextStartedActivity();
        assertTrue(started.getBooleanExtra("power-connected", false));
        controller.pause().newIntent(started).resume();
        // This extra idle lets work posted while handling the connect intent run before the
        // charging text is checked.
        Host.idle();
        assertEquals("Charging", activity.chargingTv.getText().toString());
        assertEquals("50%", percentage(activity));
    }

    @Test
    public void powerSaveRestoresOnlyWhatItSwitchedOff() {
        Host.prepare(50, true);
        // Wi-Fi starts off and master sync on, the reverse of the defaults the other tests see.
        wifi().setWifiEnabled(false);
        ContentResolver.setMasterSyncAutomatically(true);
        ChargingActivity activity = Host.launch().get();
        activity.chargingPercentageTv.performClick();
        assertFalse(ContentResolver.getMasterSyncAutomatically());
        // Wi-Fi is switched on by hand while optimising. The second tap must restore sync but
        // leave Wi-Fi and Bluetooth alone, since it never switched them off.
        wifi().setWifiEnabled(true);
        Host.idle();
        activity.chargingPercentageTv.performClick();
        assertTrue(ContentResolver.getMasterSyncAutomatically());
        assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertTrue(wifi().isWifiEnabled());
    }

    @Test
    public void repeatedBatteryLevelIsIgnored() {
        Host.prepare(50, false);
        ChargingActivity activity = Host.launch().get();
        // Blanking the view makes any rewrite visible: a repeat of level 50 leaves it blank, while
        // 51 writes it again.
        activity.chargingPercentageTv.setText("");
        Host.battery(50, false);
        assertEquals("", percentage(activity));
        Host.battery(51, false);
        assertEquals("51%", percentage(activity));
    }

    @Test
    public void rateDialogShowsFirstTimeAndAgainOnlyAfterTwoWholeDays() {
        // Round 1 sets the last-seen time 1.5 days back and round 2 sets it 2.5 days back. Only
        // round 2 shows the dialog, so one and a half days is not enough. Host.prepare renews
        // AppSettings before each round.
        for (int days = 1; days <= 2; days++) {
            Host.prepare(100, true);
            AppSettings.getInstance(app()).setRateAppDialogLastSeenTime(Host.daysAgo(days + 0.5));
            Dialog dialog = ReflectionHelpers.getField(Host.launch().get(), "rateAppDialog");
            assertEquals(days == 2, dialog.isShowing());
        }
    }
}
