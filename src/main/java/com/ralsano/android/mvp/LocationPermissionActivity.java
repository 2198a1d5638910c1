/*
 * Activity base that, on each resume, steers the user toward a system setting and a permission. On
 * Android M and later it first opens the system page where this app can be granted write-settings
 * access; only once that is granted does it ask at runtime for coarse location. Below M it opens
 * the location source settings whenever GPS is off.
 */
package com.ralsano.android.mvp;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;

public abstract class LocationPermissionActivity<P extends BasePresenter>  extends BaseActivity<P> {

    // A settings page and the permission request each open once per screen, so a user who comes
    // back without granting is not sent there again on every resume.
    private boolean settingsOpened, permissionRequested;

    private void openLocationSettings() {
        settingsOpened = true;
        startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    private void openWriteSettingsPage() {
        settingsOpened = true;
        Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
        // The package: URI opens the write-settings page for this app rather than the general
        // list.
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }

    /**
     * Collects only the permissions not yet granted. The request code 99 is the one matched in
     * onRequestPermissionsResult.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void requestLocationPermission() {
        ArrayList<String> permissions = new ArrayList<>();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            permissions.add(android.Manifest.permission.ACCESS_COARSE_LOCATION);

        }

        // Does nothing when coarse location is already granted or a request has already been made
        // on this screen.
        if (permissions.size() > 0 && !permissionRequested) {
            permissionRequested = true;
            ActivityCompat.requestPermissions(this, permissions.toArray(new String[0]), 99);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 99: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                } else {
                }
                return;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The location manager is read only on the pre-M branch.
        LocationManager manager = (LocationManager)
                getSystemService(Context.LOCATION_SERVICE);
        // On M and later, write access comes first. Location is requested only on a resume where
        // canWrite already returns true, for example the resume after the user comes back from the
        // settings page having granted it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // If the user returns without granting write access, settingsOpened stays true. The
            // page is then not reopened, and no location request is made on later resumes of this
            // instance.
            if (!Settings.System.canWrite(this)) {
                if (!settingsOpened) {
                    openWriteSettingsPage();
                }

            } else {
                requestLocationPermission();

            }
        } else {
            // Below M there are no runtime permissions, so the only check is whether the GPS
            // provider is enabled.
            if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER) && !settingsOpened) {
                openLocationSettings();
            }
        }
    }

}
