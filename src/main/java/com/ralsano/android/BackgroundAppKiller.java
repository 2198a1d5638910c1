/*
 * Asks the activity manager to kill the background processes of each installed app that is neither
 * a system app nor the calling app itself.
 */
package com.ralsano.android;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.util.List;

public class BackgroundAppKiller {

    public static void killBackgroundApps(Context context) {

        final List<ApplicationInfo> packages = context.getPackageManager().getInstalledApplications(0);
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        String myPackage = context.getPackageName();
        for (ApplicationInfo packageInfo : packages) {
            // The flag test skips any package with FLAG_SYSTEM set, and the package-name test
            // stops the calling app from targeting its own process.
            if ((packageInfo.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM) continue;
            if (packageInfo.packageName.equals(myPackage)) continue;

            mActivityManager.killBackgroundProcesses(packageInfo.packageName);
        }
    }

}
