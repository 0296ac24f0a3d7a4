/*
 * A foreground service that schedules a repeating wake-up alarm while it lives. Each alarm
 * broadcasts to CheckAlertReceiver, which restarts CheckAlertService to check the stored alerts
 * against arrival times. onStartCommand puts the service in the foreground, using its own
 * notification channel on Android O and later. onDestroy cancels the alarm, and CheckAlertService
 * stops this service when no alerts remain, which ends the checks.
 */
package com.bratevio.segovia.Utils.alertas;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.bratevio.segovia.R;

import java.util.Calendar;
import java.util.Objects;

public class AlertService extends Service {

    /**
     * Kept so that onDestroy can cancel the same alarm it scheduled.
     */
    PendingIntent piCheck;
    /**
     * In milliseconds, so one check per minute.
     */
    private static final int INTERVAL_REPEAT = 60000;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i("Alert Service Created", "Alert Service Created");
        // The first trigger time is now, so the first check fires right away.
        Calendar ahora = Calendar.getInstance();
        AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
        Intent intent = new Intent(this, CheckAlertReceiver.class);
        piCheck = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        // RTC_WAKEUP wakes the device for each check.
        Objects.requireNonNull(alarmMgr).setRepeating(AlarmManager.RTC_WAKEUP, ahora.getTimeInMillis(), INTERVAL_REPEAT, piCheck);

    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service can only be started, not bound.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {


        String channelId;
        // From Android O a notification needs a channel, so the channel is created before the
        // notification is built.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channelId = createNotificationChannel();

            Notification notification = new Notification.Builder(this, channelId)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText("Servicio de cálculo de alarmas en ejecución")
                    .setSmallIcon(R.drawable.ic_app_notif)
                    .setColor(getColor(R.color.blue_segovia))
                    .setAutoCancel(true)
                    .build();

            // Notification id 1 is also used by AndroidOCompatibleService; the arrival
            // notification in CheckAlertService uses 2.
            startForeground(1, notification);
        } else {
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText("Servicio de cálculo de alarmas en ejecución")
                    .setPriority(Notification.PRIORITY_DEFAULT)
                    .setSmallIcon(R.drawable.ic_app_notif)
                    .setAutoCancel(true);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                notificationBuilder.setColor(getColor(R.color.blue_segovia));
            }

            Notification notification = notificationBuilder.build();


            startForeground(1, notification);
        }

        // If the system kills the service, it does not recreate it.
        return START_NOT_STICKY;
    }

    private String createNotificationChannel(){
        // The channel id is the class name, so repeated calls reuse one channel, and creating an
        // existing channel again is allowed.
        String channelId = getClass().getSimpleName();
        String channelName = "Alert Service Channel";
        // With IMPORTANCE_NONE, notifications on this channel are not shown.
        int importance = NotificationManager.IMPORTANCE_NONE;
        NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);
        notificationChannel.setLightColor(Color.BLUE);
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Objects.requireNonNull(manager);
        manager.createNotificationChannel(notificationChannel);
        return channelId;
    }

    @Override
    public void onDestroy() {
        Log.i("Alert Service Destroyed", "Alert Service Destroyed");
        AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
        Objects.requireNonNull(alarmMgr).cancel(piCheck);
        this.stopSelf();
        super.onDestroy();
    }
}
