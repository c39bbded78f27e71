// Stand-in for the YouTube Android Player API's YouTubeApiServiceUtil (not served by Maven
// Central): the service counts as available when the YouTube app's package is installed.
package com.google.android.youtube.player;

import android.content.Context;
import android.content.pm.PackageManager;

public class YouTubeApiServiceUtil {

    static final String YOUTUBE_PACKAGE = "com.google.android.youtube";

    public static YouTubeInitializationResult isYouTubeApiServiceAvailable(Context context) {
        try {
            // Presence only, unlike the library, which also checks version.
            context.getPackageManager().getPackageInfo(YOUTUBE_PACKAGE, 0);
            return YouTubeInitializationResult.SUCCESS;
        } catch (PackageManager.NameNotFoundException e) {
            return YouTubeInitializationResult.SERVICE_MISSING;
        }
    }
}
