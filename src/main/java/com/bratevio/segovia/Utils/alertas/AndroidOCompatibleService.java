/*
 * Puts a service in the foreground with a low-priority notification saying that alarm calculation
 * is running. On Android O and later it first creates a notification channel. Subclasses get this
 * in onCreate, and AndroidOCompatibleIntentService calls the static runInForeground so
 * IntentServices get it too.
 */
package com.bratevio.segovia.Utils.alertas;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.graphics.Color;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.bratevio.segovia.R;

public abstract class AndroidOCompatibleService extends Service {
    /**
     * A fixed id, so every service that uses this class shares one channel.
     */
    private static final String CHANNEL_ID = "!FwdMdg7N!Ha";

    static String createNotificationChannel(Service context) {
        // With IMPORTANCE_NONE, the channel's notifications are not shown, but the service still
        // runs in the foreground.
        NotificationChannel chan = new NotificationChannel(CHANNEL_ID,
                "Servicio de cálculo de alarmas en ejecución", NotificationManager.IMPORTANCE_NONE);
        chan.setLightColor(Color.BLUE);
        chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager service = (NotificationManager) context.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        // If there is no notification manager, creation is skipped and the id is still returned.
        if (service != null) {
            service.createNotificationChannel(chan);
        }
        return CHANNEL_ID;
    }

    static void runInForeground(Service service) {
        NotificationCompat.Builder notificationBuilder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = createNotificationChannel(service);
            notificationBuilder = new NotificationCompat.Builder(service, channelId);
        }
        else {
            // Before Android O, the builder needs no channel.
            notificationBuilder = new NotificationCompat.Builder(service);
        }

        notificationBuilder
                .setContentTitle(service.getString(R.string.app_name))
                .setContentText("Servicio de cálculo de alarmas en ejecución")
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .setSmallIcon(R.drawable.ic_app_notif)
                .setAutoCancel(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            notificationBuilder.setColor(service.getColor(R.color.blue_segovia));
        }

        Notification notification = notificationBuilder.build();
        service.startForeground(1, notification);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        runInForeground(this);
    }
}
