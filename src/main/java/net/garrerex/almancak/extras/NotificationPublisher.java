/*
 * Broadcast receiver that posts one notification each time it receives a broadcast, ignoring what
 * the intent carries. Tapping the notification opens ActualMainPageActivity and dismisses the
 * notification.
 */
package net.garrerex.almancak.extras;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.NotificationCompat;

import net.garrerex.almancak.activities.ActualMainPageActivity;

/**
 * Posts the reminder notification that HelperMethods.SetAlarmNot schedules
 */
public class NotificationPublisher extends BroadcastReceiver {

    /**
     * Every post uses this id, so a new reminder replaces one that is still showing instead of
     * adding another.
     */
    public static final int NOTIFICATION_ID = 1;

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent openIntent = new Intent(context, ActualMainPageActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses a single PendingIntent across posts and
        // updates it in place.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, openIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = new NotificationCompat.Builder(context)
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle("Almancak")
                .setContentText("Kelime testlerine devam etme zamanı!")
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(NOTIFICATION_ID, notification);
    }
}
