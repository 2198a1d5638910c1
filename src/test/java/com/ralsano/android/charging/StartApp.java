/*
 * Launches the screen with a battery level and charging state from system properties, defaulting
 * to 42 and charging. It lets three seconds of looper time pass, then prints the texts, ring
 * value, toggle states, brightness and posted notifications. It asserts nothing, so it fails only
 * if the screen cannot start or an icon has an unknown tint.
 */
package com.ralsano.android.charging;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android would, with the battery given by -Dlevel and -Dcharging, and prints what
 * its screen shows. Run from the README; a plain `mvn test` leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    private static String state(ImageView icon) {
        // Host.shownOn throws on any other tint, which stops the printout.
        return Host.shownOn(icon) ? "on" : "off";
    }

    @Test
    public void start() {
        // charging counts as true only for the text true in any case; any other value means
        // discharging.
        Host.prepare(Integer.getInteger("level", 42), Boolean.parseBoolean(System.getProperty("charging", "true")));
        ChargingActivity screen = Host.launch().get();
        // Three seconds lets the dots, animation and hint rotation run before anything is read.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);

        System.out.println("Title:       " + screen.titleTv.getText());
        System.out.println("Charging:    " + screen.chargingTv.getText()
                + (screen.chargingDotTv.getVisibility() == View.VISIBLE ? screen.chargingDotTv.getText() + " (dots shown)" : " (dots hidden)"));
        System.out.println("Percentage:  " + screen.chargingPercentageTv.getText());
        System.out.println("Ring:        " + screen.progressBar.getProgress());
        System.out.println("Wi-Fi " + state(screen.wifiIv) + ", Bluetooth " + state(screen.bluetoothIv)
                + ", Sync " + state(screen.autoSyncIv) + ", Data " + state(screen.mobileDataIv)
                + ", GPS " + state(screen.gpsIv) + ", Timeout " + state(screen.screenTimeOutIv));
        System.out.println("Outdoor:     " + (screen.outdoorCb.isChecked() ? "checked" : "unchecked"));
        System.out.println("Brightness:  " + screen.brightnessLevelSeekBar.getProgress() + " of " + screen.brightnessLevelSeekBar.getMax());
        for (Notification n : shadowOf((NotificationManager) screen.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            System.out.println("Notification: " + n.extras.getString(Notification.EXTRA_TITLE) + " - " + n.extras.getString(Notification.EXTRA_TEXT));
        }
    }
}
