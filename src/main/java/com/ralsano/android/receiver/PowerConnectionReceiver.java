/*
 * Launches ChargingActivity whenever the charger is plugged in or unplugged, using intent extras
 * to tell it which event happened; on unplug it also clears the app's posted notifications.
 */
package com.ralsano.android.receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralsano.android.charging.ChargingActivity;

public class PowerConnectionReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        Intent i = new Intent(context, ChargingActivity.class);
        // A receiver's context is not an activity, so starting one from it requires a new task.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Power was connected
        if (intent.getAction().equals(Intent.ACTION_POWER_CONNECTED)){
            i.putExtra("screen-brightness", 10);
            // Set power-connected to true in the intent
            i.putExtra("power-connected", true);
        }

        // Power was disconnected
        else if (intent.getAction().equals(Intent.ACTION_POWER_DISCONNECTED)) {
            NotificationManager notificationManager = (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancelAll();

            // Set power-disconnected to true in the intent
            i.putExtra("power-disconnected", true);
        }

        // Any other action still starts the activity, just without event extras.
        context.startActivity(i);
    }
}
