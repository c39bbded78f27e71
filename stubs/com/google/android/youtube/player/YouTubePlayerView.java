// Stand-in for the YouTube Android Player API's YouTubePlayerView (not served by Maven Central): a
// plain view that inflates from a layout and renders nothing. initialize answers success when the
// YouTube app is installed, else SERVICE_MISSING. The player's position is the start given to
// loadVideo plus the time played since, on the main clock.
package com.google.android.youtube.player;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        YouTubeInitializationResult result = YouTubeApiServiceUtil.isYouTubeApiServiceAvailable(getContext());
        if (result == YouTubeInitializationResult.SUCCESS) {
            listener.onInitializationSuccess(this, new Player(), false);
        } else {
            listener.onInitializationFailure(this, result);
        }
    }

    private static class Player implements YouTubePlayer {
        private int startMillis;
        private long playingSince = -1;

        @Override
        public void setFullscreenControlFlags(int flags) {
        }

        @Override
        public void addFullscreenControlFlag(int flag) {
        }

        @Override
        public void loadVideo(String videoId) {
            loadVideo(videoId, 0);
        }

        @Override
        public void loadVideo(String videoId, int timeMillis) {
            startMillis = timeMillis;
            playingSince = SystemClock.uptimeMillis();
        }

        @Override
        public void play() {
            if (playingSince < 0) {
                playingSince = SystemClock.uptimeMillis();
            }
        }

        @Override
        public int getCurrentTimeMillis() {
            // Grows without bound, unlike the library's player, which stops at the video's end and
            // on pause.
            return playingSince < 0 ? startMillis : startMillis + (int) (SystemClock.uptimeMillis() - playingSince);
        }
    }
}
