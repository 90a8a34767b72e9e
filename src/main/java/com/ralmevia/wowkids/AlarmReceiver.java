/*
 * Broadcast receiver that, without checking the intent's action, posts a fixed reminder
 * notification whose tap opens MainActivity.
 */
package com.ralmevia.wowkids;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive (Context context, Intent intent) {
        Log.d("", "");
        try {
            if (!context.equals(MainActivity.class)) {
                Intent intents = new Intent(context, MainActivity.class);
                // Request code 0 and flags 0 mean matching intents share one PendingIntent that
                // starts MainActivity.
                PendingIntent pIntent = PendingIntent.getActivity(context, 0, intents, 0);

                // build notification
                Notification n  = new NotificationCompat.Builder(context)
                        .setContentTitle("Watch Today New Your Favorite Cartoon Episode")
                        .setContentText("You can watch all your favorite latest cartoons")
                        .setSmallIcon(R.drawable.local_notification)
                        .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS)
                        .setContentIntent(pIntent)
                        .build();


                NotificationManager notificationManager =
                        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                // The fixed id 0 makes a new reminder replace one still on screen instead of
                // adding a second.
                notificationManager.notify(0, n);
            }
        } catch (Exception e) {
            Log.e("AlarmReceiver", "The reminder could not be shown", e);
        }
    }
}
