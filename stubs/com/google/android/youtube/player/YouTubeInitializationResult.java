// Stand-in for the YouTube Android Player API's YouTubeInitializationResult (not served by Maven
// Central): the service is there, or the YouTube app is missing.
package com.google.android.youtube.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public enum YouTubeInitializationResult {
    SUCCESS, SERVICE_MISSING;

    public boolean isUserRecoverableError() {
        return this == SERVICE_MISSING;
    }

    /**
     * Ignores requestCode, unlike the library's dialog.
     */
    public Dialog getErrorDialog(Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity)
                .setMessage("This app needs the YouTube app: " + name())
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
