/*
 * Runs one-time setup when the app process starts for the first time after install. It schedules
 * an immediate AlarmReceiver broadcast and subscribes to a Firebase messaging topic. It then
 * stores a FIRST_RUN flag in private SharedPreferences, and later starts read that flag and skip
 * the setup.
 */
package com.elvafen.bulleyshahkalam.services;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.firebase.messaging.FirebaseMessaging;

import java.util.Calendar;

public class AppController extends Application {

    public static String tag = "custom_message";
    boolean firstRunDone = false;
    SharedPreferences settings;

    @Override
    public void onCreate() {
        super.onCreate();

        settings = getSharedPreferences("bulleyshahkalam", Context.MODE_PRIVATE);
        firstRunDone = settings.getBoolean("FIRST_RUN", false);

        if (!firstRunDone) {

            //scheduling the notification
            int requestCode = (int) System.currentTimeMillis();
            Calendar calendar = Calendar.getInstance();
            Intent intent = new Intent(AppController.this, AlarmReceiver.class);
            PendingIntent pendingNotificationIntent = PendingIntent.getBroadcast(this, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager am = (AlarmManager) this.getSystemService(ALARM_SERVICE);
            // The trigger time is now, so the RTC_WAKEUP alarm fires almost immediately and wakes
            // the device if needed.
            am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingNotificationIntent);

            FirebaseMessaging.getInstance().subscribeToTopic("bulleyshahkalam");

            settings = getSharedPreferences("bulleyshahkalam", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean("FIRST_RUN", true);
            // commit writes synchronously, so the flag is stored before onCreate returns.
            editor.commit();
        }
    }
}
