package com.ralsano.android.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.ralsano.android.R;
import com.ralsano.android.charging.ChargingActivity;

public class NotificationHelper {

    /**
     * Posts the app notification, or replaces it if one is showing. A percent of zero or less
     * drops the title suffix and shows the app name instead.
     */
    public void showNotification(Context context, String defaultTitle, String detailedText, int detailedTitlePercent) {


        // Prepare intent which is triggered if the
        // notification is selected

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context);
        mBuilder.setSmallIcon(R.mipmap.ic_launcher);
        if(detailedTitlePercent>0){
            // For example, "Charging" and 80 give the title "Charging 80%".
            mBuilder.setContentTitle(defaultTitle+" "+detailedTitlePercent+"%");
        }else{
            mBuilder.setContentTitle(context.getResources().getString(R.string.app_name));
        }


        mBuilder.setContentText(detailedText);

        Intent resultIntent = new Intent(context, ChargingActivity.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);

// Adds the back stack for the Intent (but not the Intent itself)
        stackBuilder.addParentStack(ChargingActivity.class);

// Adds the Intent that starts the Activity to the top of the stack
        stackBuilder.addNextIntent(resultIntent);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
        // extras on each call.
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                        0,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );
        mBuilder.setContentIntent(resultPendingIntent);
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 1 makes each call replace the previous notification rather than add
        // another.
        mNotificationManager.notify(1, mBuilder.build());
    }

}
