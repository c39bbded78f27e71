/*
 * Posts a big-picture notification that promotes another app when an alarm broadcast arrives.
 * setData fills the title, text and target package from string resources, and it must run first
 * because the builder reads those fields. Tapping the notification opens the target app if it is
 * installed, or its Google Play page if not, through a task stack built from TabLayoutActivity's
 * parent chain. Any exception during building is caught, shown as a toast and printed.
 */
package com.elvafen.bulleyshahkalam.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.elvafen.bulleyshahkalam.R;
import com.elvafen.bulleyshahkalam.activities.TabLayoutActivity;

public class AlarmReceiver extends BroadcastReceiver {

    /**
     * Set at the start of each onReceive; setData and appInstalledOrNot read resources and the
     * package manager through it.
     */
    private Context ctx;
    private String title, adDescription, packageName, adSummary;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.ctx = context;

        setData();

        try {

            NotificationCompat.Builder nb = new NotificationCompat.Builder(ctx);
            nb.setContentTitle(title);
            nb.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.qawali));
            nb.setSmallIcon(R.mipmap.ic_launcher);
            nb.setContentText(adDescription);
            nb.setTicker("Message Received from " + title);

            NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle()
                    .bigPicture(BitmapFactory.decodeResource(context.getResources(),
                            R.drawable.qawalipromo));
            style.setSummaryText(adSummary);
            nb.setStyle(style);

            // Chooses the tap target: a launch intent for an installed package, otherwise a store
            // web link for the same package name.
            boolean app_installed = appInstalledOrNot(packageName);
            Intent resultIntent;
            if (app_installed) {
                resultIntent = ctx.getPackageManager().getLaunchIntentForPackage(packageName);

            } else {
                resultIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            }

            TaskStackBuilder stackBuilder = TaskStackBuilder.create(ctx);
            // Adds the parent activities that the manifest declares for TabLayoutActivity ahead of
            // the result intent, so navigating back from the opened screen goes through them.
            stackBuilder.addParentStack(TabLayoutActivity.class);
            stackBuilder.addNextIntent(resultIntent);

            // FLAG_UPDATE_CURRENT reuses a matching PendingIntent with request code 0 and replaces
            // its extras with the current ones.
            PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
            nb.setContentIntent(resultPendingIntent);
            nb.setAutoCancel(true);

            Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            nb.setSound(alarmSound);
            NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);

            // A fixed id, so each later alarm replaces this notification instead of adding
            // another.
            notificationManager.notify(11221, nb.build());

        } catch (Exception ex) {
            Toast.makeText(context, "There was an error somewhere, but we still received an alarm", Toast.LENGTH_SHORT).show();
            ex.printStackTrace();
        }
    }

    private void setData() {
        title = ctx.getResources().getString(R.string.init_ad_title);
        adDescription = ctx.getResources().getString(R.string.init_ad_description);
        adSummary = ctx.getResources().getString(R.string.init_ad_description);
        packageName = ctx.getResources().getString(R.string.init_ad_package);
    }

    private boolean appInstalledOrNot(String appPackage) {
        PackageManager pm = ctx.getPackageManager();
        boolean app_installed = false;
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, which the
            // catch turns into false.
            pm.getPackageInfo(appPackage, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        }
        catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed ;
    }

}
