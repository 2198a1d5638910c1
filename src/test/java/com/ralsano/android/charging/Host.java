/*
 * Resets and fakes the device state that the tests need before ChargingActivity starts, and holds
 * helpers shared by the test classes. prepare clears the app's settings singletons, lets clicks
 * through, writes brightness 128 and a 60000 ms timeout, and installs a MediaPlayer info provider
 * that counts sounds. It ends with the sticky battery broadcast, so it must run before launch,
 * which reads that broadcast. battery and launch both idle the main looper before returning, so
 * delivered broadcasts and posted work have already run.
 */
package com.ralsano.android.charging;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.provider.Settings;
import android.widget.ImageView;

import com.ralsano.android.R;
import com.ralsano.android.settings.AppSettings;
import com.ralsano.android.settings.SharedPrefsHelper;

import butterknife.internal.DebouncingOnClickListener;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.text.DateFormat;
import java.util.Date;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part, as a device has it before the app starts: a new process (no settings singletons,
 * clicks not held back),
 * the battery's sticky broadcast, the brightness and screen timeout settings, and media info for
 * Robolectric's MediaPlayer.
 */
public final class Host {
    /** How often the app has handed MediaPlayer a sound to play. */
    public static int soundsSet;

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void prepare(int level, boolean charging) {
        // Nulling the static instance fields makes the next getInstance build a fresh singleton,
        // so stored values from an earlier launch or test are not reused.
        ReflectionHelpers.setStaticField(AppSettings.class, "instance", null);
        ReflectionHelpers.setStaticField(SharedPrefsHelper.class, "instance", null);
        // ButterKnife's debouncing listener drops clicks while this static flag is false; forcing
        // it true lets a test click right away.
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
        Settings.System.putInt(app().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 128);
        Settings.System.putInt(app().getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 60000);
        soundsSet = 0;
        // Robolectric asks this provider for media info each time a MediaPlayer gets a data
        // source, so every call counts one sound. The returned info has a duration of 1234 and a
        // preparation delay of 0.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            soundsSet++;
            return new ShadowMediaPlayer.MediaInfo(1234, 0);
        });
        battery(level, charging);
    }

    /** The system's battery broadcast, sticky as on a device. */
    public static void battery(int level, boolean charging) {
        // Not charging gives discharging at any level, and charging at exactly 100 gives full; for
        // example battery(99, true) is charging and battery(100, true) is full.
        int status = !charging ? BatteryManager.BATTERY_STATUS_DISCHARGING
                : level == 100 ? BatteryManager.BATTERY_STATUS_FULL : BatteryManager.BATTERY_STATUS_CHARGING;
        // A scale of 100 makes the level equal the percentage. Being sticky, later registrations
        // for this action receive it at once.
        app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, status));
        idle();
    }

    /** A time some days back, stored as the app stores its times. */
    public static String daysAgo(double days) {
        // 1.5 days gives 1.5 × 86400000 = 129600000 ms back from now; the cast drops any
        // fractional millisecond.
        return DateFormat.getDateTimeInstance().format(new Date(System.currentTimeMillis() - (long) (days * 24 * 60 * 60 * 1000)));
    }

    public static void idle() {
        // Runs the tasks already due on the main looper without moving its clock, unlike the timed
        // idle the tests use for animations.
        shadowOf(app().getMainLooper()).idle();
    }

    /** Whether a toggle icon shows on (white) or off (blue-grey). */
    public static boolean shownOn(ImageView icon) {
        // Whole filters are compared, so an icon with any other colour or blend mode reaches the
        // AssertionError instead of counting as off.
        if (icon.getColorFilter().equals(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP))) {
            return true;
        }
        if (icon.getColorFilter().equals(new PorterDuffColorFilter(app().getColor(R.color.blue_grey), PorterDuff.Mode.SRC_ATOP))) {
            return false;
        }
        throw new AssertionError("unknown tint");
    }

    /** Starts the screen from the manifest's launcher intent. */
    public static ActivityController<ChargingActivity> launch() {
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        // setup drives the activity through create, start, resume and becoming visible; the idle
        // after it runs work those callbacks posted.
        ActivityController<ChargingActivity> controller = Robolectric.buildActivity(ChargingActivity.class, launcher).setup();
        idle();
        return controller;
    }
}
