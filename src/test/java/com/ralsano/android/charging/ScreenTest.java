/*
 * Checks what ChargingActivity does at launch and through its lifecycle, apart from battery
 * changes. This covers SDK setup, views and dialogs, killing another package's background
 * processes, receivers and observers, interstitial counting, the rate dialog's store links,
 * sharing, permissions and ad pausing. Each test starts with Host.prepare and Host.launch. It then
 * reads private fields through ReflectionHelpers and pops started intents from the shadow
 * application's queue, one per nextStarted call.
 */
package com.ralsano.android.charging;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.AnimationDrawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.view.View;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.InterstitialAd;
import com.ralsano.android.R;
import com.ralsano.android.settings.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import static com.ralsano.android.charging.Host.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScreenTest {

    /**
     * Actions that must have a registered receiver after launch and none after destroy.
     */
    private static final String[] RECEIVED = {Intent.ACTION_BATTERY_CHANGED, BluetoothAdapter.ACTION_STATE_CHANGED,
            WifiManager.NETWORK_STATE_CHANGED_ACTION, ConnectivityManager.CONNECTIVITY_ACTION, LocationManager.PROVIDERS_CHANGED_ACTION};

    private static Intent nextStarted() {
        // Pops the oldest recorded started-activity intent, or null once the queue is empty.
        return shadowOf(app()).getNextStartedActivity();
    }

    @Test
    public void launchBindsTheScreenAndDoesItsStartingWork() {
        Host.prepare(42, true);
        // Installs a second package so the launch work has something to kill; the shadow
        // ActivityManager records the package last passed to it.
        PackageInfo other = new PackageInfo();
        other.packageName = "org.example.other";
        other.applicationInfo = new ApplicationInfo();
        other.applicationInfo.packageName = other.packageName;
        shadowOf(app().getPackageManager()).installPackage(other);

        ChargingActivity activity = Host.launch().get();

        // The app id handed to MobileAds at start is read back from its static field.
        assertEquals(app().getString(R.string.ad_app_id), ReflectionHelpers.getStaticField(MobileAds.class, "appId"));
        assertEquals("Charging Screen", activity.titleTv.getText().toString());
        assertNotNull(activity.progressBar);
        assertNotNull(ReflectionHelpers.getField(activity, "timeoutDialog"));
        assertNotNull(ReflectionHelpers.getField(activity, "rateAppDialog"));
        assertTrue(((AnimationDrawable) activity.chargingAnimationIv.getBackground()).isRunning());
        // A maximum of 255 matches the range of the system brightness setting.
        assertEquals(255, activity.brightnessLevelSeekBar.getMax());
        ActivityManager am = (ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE);
        assertEquals("org.example.other", shadowOf(am).getBackgroundPackage());
        for (String action : RECEIVED) {
            assertTrue(action, shadowOf(app()).hasReceiverForIntent(new Intent(action)));
        }
        // The brightness observer must be registered so that outside changes can reach the seek
        // bar.
        assertFalse(shadowOf(app().getContentResolver())
                .getContentObservers(Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS)).isEmpty());
        // The launch counts as the day's first interstitial: count 1 and a stored last-seen time.
        assertEquals(1, AppSettings.getInstance(app()).getInterstitialNumberPerDay());
        assertNotNull(AppSettings.getInstance(app()).getInterstitialLastSeenTime());
    }

    /**
     * Seeds the stored last-seen time and daily count before launch. It returns the interstitial
     * field, which is null when the screen created no ad.
     */
    private static Object launchWithInterstitialHistory(String lastSeen, int count) {
        Host.prepare(42, true);
        AppSettings.getInstance(app()).setInterstitialLastSeenTime(lastSeen);
        AppSettings.getInstance(app()).setInterstitialNumberPerDay(count);
        return ReflectionHelpers.getField(Host.launch().get(), "interstitialAd");
    }

    @Test
    public void launchInterstitialIsCountedUpToFourADayAndRestartsAfterTwoDays() {
        AppSettings settings;
        // Half a day ago with 3 shown, the ad is created, the count rises to 4 and the stored time
        // is kept.
        String earlier = Host.daysAgo(0.5);
        assertNotNull(launchWithInterstitialHistory(earlier, 3));
        settings = AppSettings.getInstance(app());
        assertEquals(4, settings.getInterstitialNumberPerDay());
        assertEquals(earlier, settings.getInterstitialLastSeenTime());

        // At 4 on the same day no ad is created and the count stays at the cap.
        assertNull(launchWithInterstitialHistory(earlier, 4));
        assertEquals(4, AppSettings.getInstance(app()).getInterstitialNumberPerDay());

        String oneDay = Host.daysAgo(1.5);
        // At 1.5 days and count 4, the ad is still blocked and the time kept, so one whole day
        // does not reset the count.
        assertNull(launchWithInterstitialHistory(oneDay, 4));
        assertEquals(oneDay, AppSettings.getInstance(app()).getInterstitialLastSeenTime());

        // At 2.5 days the ad is created again, the count restarts at 1 and a new time is stored.
        assertNotNull(launchWithInterstitialHistory(Host.daysAgo(2.5), 4));
        settings = AppSettings.getInstance(app());
        assertEquals(1, settings.getInterstitialNumberPerDay());
        assertFalse(settings.getInterstitialLastSeenTime().equals(oneDay));

        // A stored time that cannot be parsed is handled like an expired one: the ad is created
        // and the count restarts at 1.
        assertNotNull(launchWithInterstitialHistory("not a time", 2));
        assertEquals(1, AppSettings.getInstance(app()).getInterstitialNumberPerDay());
    }

    @Test
    public void rateDialogLaterClosesAndNowOpensTheStorePageOrTheWebPage() {
        Host.prepare(100, true);
        ChargingActivity activity = Host.launch().get();
        Dialog dialog = ReflectionHelpers.getField(activity, "rateAppDialog");
        // At 100% and charging the rate dialog shows at launch; the later button only closes it.
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.later_tv).performClick();
        assertFalse(dialog.isShowing());

        activity.showRateDialog();
        dialog.findViewById(R.id.now_tv).performClick();
        assertFalse(dialog.isShowing());
        // Without activity checking, any intent counts as started, so the first intent is the
        // market link.
        assertEquals(Uri.parse("market://details?id=com.ralsano.android"), nextStarted().getData());

        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.ralsano.android"));
        // Only the web intent gets a resolver, and checkActivities makes an unresolved start
        // throw. The market intent therefore fails, and the intent recorded next is the web page.
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(web, new ResolveInfo());
        shadowOf(app()).checkActivities(true);
        activity.showRateDialog();
        dialog.findViewById(R.id.now_tv).performClick();
        assertEquals(web.getData(), nextStarted().getData());
    }

    @Test
    public void shareSendsTheStoreLinkThroughAChooser() {
        Host.prepare(42, true);
        Host.launch().get().findViewById(R.id.share_layout).performClick();
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The chooser wraps a send intent whose text contains the store web link.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("https://play.google.com/store/apps/details?id=com.ralsano.android"));
    }

    @Test
    public void moreAppsOpensTheDeveloperPage() {
        Host.prepare(42, true);
        Host.launch().get().findViewById(R.id.more_apps).performClick();
        assertEquals(Uri.parse("market://developer?id=sampledeveloper"), nextStarted().getData());
    }

    @Test
    public void adsFreeTextOpensThePaidPackagePage() {
        Host.prepare(42, true);
        Host.launch().get().findViewById(R.id.ads_free_version_tv).performClick();
        assertEquals(Uri.parse("market://details?id=com.ralsano.android"), nextStarted().getData());
    }

    @Test
    public void backFinishesWhenNoExitAdLoaded() {
        Host.prepare(42, true);
        ChargingActivity activity = Host.launch().get();
        // No exit ad is loaded under test, so back goes straight to finishing.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void resumeWithoutWriteSettingsOpensItsPage() {
        Host.prepare(42, true);
        // MODE_ERRORED makes write-settings count as not granted, so the launch opens the manage
        // page for this package and asks for no permission yet.
        AppOpsManager appOps = (AppOpsManager) app().getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, android.os.Process.myUid(),
                app().getPackageName(), AppOpsManager.MODE_ERRORED);
        ActivityController<ChargingActivity> controller = Host.launch();
        Intent page = nextStarted();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, page.getAction());
        assertEquals(Uri.parse("package:com.ralsano.android"), page.getData());
        assertNull(shadowOf(controller.get()).getLastRequestedPermission());

        controller.pause().resume();
        // The next resume while still denied starts nothing, so the settings page does not reopen
        // on every resume.
        assertNull(nextStarted());
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, android.os.Process.myUid(),
                app().getPackageName(), AppOpsManager.MODE_ALLOWED);
        // Once allowed, the next resume goes on to the permission request.
        controller.pause().resume();
        assertNotNull(shadowOf(controller.get()).getLastRequestedPermission());
    }

    @Test
    public void resumeWithWriteSettingsAsksForCoarseLocationOnlyWhenNotGranted() {
        Host.prepare(42, true);
        ActivityController<ChargingActivity> controller = Host.launch();
        ShadowActivity.PermissionsRequest request = shadowOf(controller.get()).getLastRequestedPermission();
        assertEquals(99, request.requestCode);
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, request.requestedPermissions[0]);
        controller.pause().resume();
        // assertSame shows the extra resume made no new request while coarse location is still not
        // granted.
        assertSame(request, shadowOf(controller.get()).getLastRequestedPermission());

        // Once the permission is granted, a fresh launch requests nothing.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        assertNull(shadowOf(Host.launch().get()).getLastRequestedPermission());
    }

    @Test
    public void adsAreRequestedAndFollowPauseAndResume() {
        Host.prepare(42, true);
        ActivityController<ChargingActivity> controller = Host.launch();
        ChargingActivity activity = controller.get();
        // All three interstitials use the same unit id and have been sent a load request.
        for (String name : new String[]{"interstitialAd", "exitAd", "optimizeAd"}) {
            InterstitialAd ad = ReflectionHelpers.getField(activity, name);
            assertEquals(app().getString(R.string.interstitial_ad_unit_id), ReflectionHelpers.getField(ad, "adUnitId"));
            assertNotNull(ReflectionHelpers.getField(ad, "request"));
        }
        assertNotNull(ReflectionHelpers.getField(activity.nativeExpressAdView1, "request"));
        assertNotNull(ReflectionHelpers.getField(activity.nativeExpressAdView2, "request"));
        assertEquals(View.VISIBLE, activity.adView.getVisibility());

        controller.pause();
        // The banner and both native views follow the activity: paused by its pause and unpaused
        // by its resume, read through their private flags.
        for (View ad : new View[]{activity.adView, activity.nativeExpressAdView1, activity.nativeExpressAdView2}) {
            assertTrue((Boolean) ReflectionHelpers.getField(ad, "paused"));
        }
        controller.resume();
        for (View ad : new View[]{activity.adView, activity.nativeExpressAdView1, activity.nativeExpressAdView2}) {
            assertFalse((Boolean) ReflectionHelpers.getField(ad, "paused"));
        }
    }

    @Test
    public void pauseHidesTheDotResumeRefreshesAndDestroyUnregisters() {
        Host.prepare(42, true);
        ActivityController<ChargingActivity> controller = Host.launch();
        ChargingActivity activity = controller.get();
        assertTrue(Host.shownOn(activity.wifiIv));

        controller.pause();
        assertEquals(View.GONE, activity.chargingDotTv.getVisibility());
        ((WifiManager) app().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Settings.System.putInt(app().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        Settings.System.putInt(app().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 77);
        controller.resume();
        Host.idle();
        assertFalse(Host.shownOn(activity.wifiIv));
        assertTrue(Host.shownOn(activity.bluetoothIv));
        assertFalse(Host.shownOn(activity.autoSyncIv));
        assertTrue(Host.shownOn(activity.gpsIv));
        // Automatic brightness mode shows as a checked outdoor box, and the seek bar takes the
        // value 77 written while paused.
        assertTrue(activity.outdoorCb.isChecked());
        assertEquals(77, activity.brightnessLevelSeekBar.getProgress());
        assertEquals(View.VISIBLE, activity.chargingDotTv.getVisibility());

        controller.pause().stop().destroy();
        // Destroy must unregister every receiver and the brightness observer.
        for (String action : RECEIVED) {
            assertFalse(action, shadowOf(app()).hasReceiverForIntent(new Intent(action)));
        }
        assertTrue(shadowOf(app().getContentResolver())
                .getContentObservers(Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS)).isEmpty());
    }
}
