package com.elvafen.bulleyshahkalam;

import android.app.Activity;
import android.widget.ListView;

import com.elvafen.bulleyshahkalam.activities.HomeActivity;
import com.elvafen.bulleyshahkalam.entities.VideoItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start under Robolectric, its host (not a test; the README's start command runs it):
 * the YouTube app installed, the YouTube Data API replacement started, TabLayoutActivity launched
 * (with -Dchannel=N, on that tab) after the application object, the current tab's activity
 * started, and the rows of its list printed once the feed has come in.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp extends Host {

    @Test
    public void run() throws Exception {
        installYouTube();
        startDataServer();
        // -Dchannel picks the tab; 5 opens favourites, whose list has its own id.
        Activity activity = openTab(Integer.getInteger("channel", 0));
        ListView list = activity.findViewById(activity instanceof HomeActivity ? R.id.listYoutubeVideos : R.id.videoListFavourite);
        // The result is not checked: an empty list after 10 s still prints "0 rows".
        waitUntil(10_000, () -> list.getCount() > 0);
        System.out.println(activity.getClass().getSimpleName() + ": " + list.getCount() + " rows");
        for (int i = 0; i < list.getCount(); i++) {
            VideoItem video = (VideoItem) list.getItemAtPosition(i);
            System.out.println((i + 1) + ". " + video.getTitle() + " | " + video.getPublishedDate());
        }
    }
}
