/*
 * Checks what the application's first start does: it schedules an RTC_WAKEUP alarm aimed at
 * AlarmReceiver, subscribes to a messaging topic (seen only through the log), and stores
 * FIRST_RUN. A second onCreate must do none of these. The promo tests fire that alarm, read the
 * posted notification, and take the last intent its content PendingIntent carries. That intent
 * opens the store page, or the promoted package's launcher activity once the package is installed
 * with one. A last test starts the token service and looks for its log line.
 */
package com.elvafen.bulleyshahkalam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import com.elvafen.bulleyshahkalam.services.AlarmReceiver;
import com.elvafen.bulleyshahkalam.services.MyFirebaseInstanceIDService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FirstRunTest extends Host {

    /**
     * Superclass fields are initialised first, so the application context from Host is already set
     * when this shadow is taken.
     */
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));

    /**
     * True only when some log entry under the tag has exactly this message, not merely one that
     * contains it.
     */
    private static boolean logged(String tag, String message) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.equals(message));
    }

    /** Fires the promo alarm that the first start scheduled; returns the tap's target intent. */
    private Intent promoTapTarget() throws Exception {
        // Sending the alarm's PendingIntent delivers the broadcast. Idling the main looper then
        // runs the receiver, so notification 11221 exists by the time it is read.
        alarms.peekNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        Notification promo = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(11221);
        assertEquals(context.getString(R.string.init_ad_title), shadowOf(promo).getContentTitle());
        assertEquals(context.getString(R.string.init_ad_description), shadowOf(promo).getContentText());
        assertNotNull(shadowOf(promo).getBigPicture());
        // A content PendingIntent can carry several intents, and the last one is taken as the
        // tap's target.
        Intent[] stack = shadowOf(promo.contentIntent).getSavedIntents();
        return stack[stack.length - 1];
    }

    @Test
    public void onlyTheFirstStartSchedulesThePromoSubscribesAndStoresFirstRun() {
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertTrue(logged("FirebaseMessaging", "Subscribed to topic bulleyshahkalam"));
        assertTrue(context.getSharedPreferences("bulleyshahkalam", Context.MODE_PRIVATE).getBoolean("FIRST_RUN", false));

        // Removes the first start's alarm, so the null peek after the second start shows that
        // nothing new was scheduled.
        alarms.getNextScheduledAlarm();
        // Clearing the log leaves only the second start's messages for the empty-log check.
        ShadowLog.clear();
        ((Application) context).onCreate(); // a second start
        assertNull(alarms.peekNextScheduledAlarm());
        assertTrue(ShadowLog.getLogsForTag("FirebaseMessaging").isEmpty());
    }

    @Test
    public void promoTapOpensTheStorePageWhenTheAppIsMissing() throws Exception {
        Intent target = promoTapTarget();
        assertEquals(Intent.ACTION_VIEW, target.getAction());
        // The store address is built from the same package string resource, so a changed promoted
        // package keeps this check valid.
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=" + context.getString(R.string.init_ad_package)), target.getData());
    }

    @Test
    public void promoTapOpensThePromotedAppWhenInstalled() throws Exception {
        String promoted = context.getString(R.string.init_ad_package);
        // Installing the package alone is not enough. A MAIN/LAUNCHER activity must also resolve
        // for it before the tap is expected to open the app.
        install(promoted);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = promoted;
        launcher.activityInfo.name = promoted + ".MainActivity";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(promoted), launcher);

        assertEquals(new ComponentName(promoted, promoted + ".MainActivity"), promoTapTarget().getComponent());
    }

    @Test
    public void startingTheTokenServiceLogsTheRefresh() {
        // Flags 0 and start id 1 are enough to run the service's start path once.
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().startCommand(0, 1);
        assertTrue(logged("custom_message", "Refreshed token"));
    }
}
