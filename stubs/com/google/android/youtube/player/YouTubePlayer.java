// Stand-in for the YouTube Android Player API's YouTubePlayer (not served by Maven Central): the
// members that the app calls.
package com.google.android.youtube.player;

public interface YouTubePlayer {

    int FULLSCREEN_FLAG_CONTROL_ORIENTATION = 1;
    int FULLSCREEN_FLAG_CONTROL_SYSTEM_UI = 2;
    int FULLSCREEN_FLAG_ALWAYS_FULLSCREEN_IN_LANDSCAPE = 4;

    void setFullscreenControlFlags(int flags);

    void addFullscreenControlFlag(int flag);

    void loadVideo(String videoId);

    void loadVideo(String videoId, int timeMillis);

    void play();

    int getCurrentTimeMillis();

    interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult errorReason);
    }
}
