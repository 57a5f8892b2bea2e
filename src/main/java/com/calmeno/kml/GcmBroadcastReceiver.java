/*
 * Turns each received broadcast into a system notification titled "KML" whose text is the intent's
 * "message" extra. onReceive stores the context and the preference manager in fields, and notify
 * reads both, so notify relies on onReceive having run first. notify picks the small icon by API
 * level and chooses the activity opened on tap by whether a non-empty PERSON_ID user record is
 * stored. It then posts the notification under an id taken from the preference manager's
 * notification count.
 */
package com.calmeno.kml;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.support.v7.app.NotificationCompat;

import com.business.kmlapp.MainActivity;
import com.business.kmlapp.Splash;
import com.manager.KMLPreferenceManager;

public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

    /**
     * Set on every onReceive and read by notify; holds the context of the latest broadcast.
     */
    private Context mContext;
        private KMLPreferenceManager preferenceManager;
        @Override
        public void onReceive(Context context, Intent intent) {

            this.mContext = context;
            String s = intent.getExtras().getString("message");
            preferenceManager = KMLPreferenceManager.getInstance(mContext);
            notify("KML",s);
        }

        private void notify(String title, String text) {
            NotificationManager mNotificationManager = (NotificationManager) mContext
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            android.support.v7.app.NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(mContext);
            notificationBuilder.setContentTitle(title);
            notificationBuilder.setContentText(text);
            notificationBuilder.setAutoCancel(true);
            notificationBuilder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
            // From API 21 (Lollipop) image_place_sill is the small icon; earlier releases get
            // image_placeholder.
            boolean isLollipop = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
            if (isLollipop) {
                try {
                    notificationBuilder.setSmallIcon(R.drawable.image_place_sill);
                } catch (Exception e) {
                    notificationBuilder.setSmallIcon(R.drawable.image_place_sill);
                }
            }
            else {
                notificationBuilder.setSmallIcon(R.drawable.image_placeholder);
            }

            Notification notification;
            // A stored, non-empty PERSON_ID sends the tap to MainActivity; a null or empty one
            // sends it to Splash. Both branches add the same "Notification" extra.
            if (preferenceManager.getUserRecord("PERSON_ID") != null && !preferenceManager.getUserRecord("PERSON_ID").isEmpty()) {
                Intent intent = null;
                Bundle b = new Bundle();
                intent = new Intent(mContext, MainActivity.class);
                b.putString("Notification", "Notification");
                intent.putExtras(b);

                // PendingIntent matching ignores extras, so with request code 0 and flags 0 every
                // notification from this branch shares one PendingIntent aimed at MainActivity.
                PendingIntent pi = PendingIntent.getActivity(mContext, 0,
                        intent, 0);
                notificationBuilder.setContentIntent(pi);
                notificationBuilder.setCategory(NotificationCompat.CATEGORY_MESSAGE);
                notificationBuilder.setPriority(Notification.PRIORITY_HIGH);
                // FLAG_INSISTENT asks the system to repeat the sound until the notification is
                // cancelled or the notification shade is opened.
                notificationBuilder.mNotification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_INSISTENT;
                notification = notificationBuilder.build();

            } else {
                Intent intent = null;
                Bundle b = new Bundle();
                intent = new Intent(mContext, Splash.class);
                b.putString("Notification", "Notification");

                intent.putExtras(b);

                PendingIntent pi = PendingIntent.getActivity(mContext, 0,
                        intent, 0);
                notificationBuilder.setContentIntent(pi);
                notificationBuilder.setCategory(NotificationCompat.CATEGORY_MESSAGE);
                notificationBuilder.setPriority(Notification.PRIORITY_HIGH);
                notificationBuilder.mNotification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_INSISTENT;
                notification = notificationBuilder.build();
            }
            // The count is read before setNotifCount runs. A different id keeps earlier
            // notifications, while posting under an id already shown replaces that notification.
            mNotificationManager.notify(preferenceManager.getNotifCount(), notification);
            preferenceManager.setNotifCount();
        }
}
