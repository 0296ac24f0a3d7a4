/*
 * A base for IntentServices that puts each one in the foreground as soon as it is created, using
 * AndroidOCompatibleService's shared notification.
 */
package com.bratevio.segovia.Utils.alertas;

import android.app.IntentService;

public abstract class AndroidOCompatibleIntentService extends IntentService {
    public AndroidOCompatibleIntentService(String name) {
        super(name);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        AndroidOCompatibleService.runInForeground(this);
    }
}
