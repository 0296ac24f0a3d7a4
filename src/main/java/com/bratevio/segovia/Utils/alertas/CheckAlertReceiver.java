/*
 * Receives each repeating alarm broadcast and restarts the check service. Stopping it first means
 * every alarm begins a fresh check run. startForegroundService requires the service to call
 * startForeground soon after, and its base class does that in onCreate.
 */
package com.bratevio.segovia.Utils.alertas;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.core.content.ContextCompat;

public class CheckAlertReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("Previously", "Before Created Service");
        Intent serviceIntent = new Intent(context, CheckAlertService.class);
        context.stopService(serviceIntent);
        ContextCompat.startForegroundService(context, serviceIntent);
    }
}
