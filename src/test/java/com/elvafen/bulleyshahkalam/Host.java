package com.elvafen.bulleyshahkalam;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;

import com.elvafen.bulleyshahkalam.activities.TabLayoutActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import youtubedata.YouTubeDataServer;

/**
 * Robolectric as the app's host, for StartApp and the tests: the device's YouTube app, the YouTube
 * Data API replacement on this machine, and tabs whose activities start as a TabHost starts them.
 */
public abstract class Host {

    protected final Context context = RuntimeEnvironment.getApplication();
    private HttpServer dataServer;

    protected void startDataServer() throws IOException {
        // The server listens on main_query's port, so the app's requests reach it unchanged.
        dataServer = YouTubeDataServer.start(Uri.parse(context.getString(R.string.main_query)).getPort());
    }

    @After
    public void stopDataServer() {
        // Null when the test never started the server.
        if (dataServer != null) {
            // A delay of 0 stops at once, without waiting for open exchanges.
            dataServer.stop(0);
        }
    }

    protected void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    protected void installYouTube() {
        install("com.google.android.youtube");
    }

    /** Launches TabLayoutActivity with a channelId and starts its current tab's activity. */
    protected <T extends Activity> T openTab(int channelId) throws ClassNotFoundException {
        Intent launch = new Intent(context, TabLayoutActivity.class).putExtra("channelId", channelId);
        TabLayoutActivity tabs = Robolectric.buildActivity(TabLayoutActivity.class, launch).setup().get();
        // The current tab's content intent is started here with its extras intact.
        return start(shadowOf(shadowOf(tabs.getTabHost()).getCurrentTabSpec()).getContentAsIntent());
    }

    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T start(Intent intent) throws ClassNotFoundException {
        // The caller's T must match the component's class, or the unchecked cast fails where the
        // result is used.
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Runs the main looper until the condition holds, for at most the given milliseconds. */
    protected static boolean waitUntil(long millis, BooleanSupplier condition) throws InterruptedException {
        // Wall-clock time, not looper time, so the server's and the app's background threads get
        // to run; checks every 20 ms. A limit of 0 or less returns false without a single check.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
        }
        return false;
    }
}
