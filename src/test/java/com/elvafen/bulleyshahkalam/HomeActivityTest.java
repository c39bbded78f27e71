/*
 * Drives HomeActivity the way a tab opens it, against a local YouTube Data server listening on the
 * port taken from main_query. The tests cover the first page of ten rows, paging that appends the
 * next page once a row near the end is drawn (only once, and never past the last page), and
 * channel 2's own search. They also check the error dialog when the YouTube app is absent, and the
 * 3-second wait between a tap and the start of YouTubeActivity with the video's extras.
 */
package com.elvafen.bulleyshahkalam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elvafen.bulleyshahkalam.activities.HomeActivity;
import com.elvafen.bulleyshahkalam.activities.YouTubeActivity;
import com.elvafen.bulleyshahkalam.entities.VideoItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest extends Host {

    /**
     * Installs the YouTube app first so the service check passes. It waits on real time because
     * the data server answers on another thread while waitUntil keeps idling the main looper.
     */
    private ListView openFeed(int channelId) throws Exception {
        installYouTube();
        startDataServer();
        HomeActivity home = openTab(channelId);
        ListView list = (ListView) home.findViewById(R.id.listYoutubeVideos);
        assertTrue(waitUntil(10_000, () -> list.getCount() > 0));
        return list;
    }

    @Test
    public void feedShowsFirstPageThenAppendsTheNextNearTheEnd() throws Exception {
        ListView list = openFeed(0);
        // The first page holds exactly ten rows.
        assertEquals(10, list.getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Bulleh Shah Kalam - Ik Nukte Vich Gal Mukdi", ((TextView) row.findViewById(R.id.title)).getText());
        assertEquals("Uploaded on 28:01:2016", ((TextView) row.findViewById(R.id.publishedAt)).getText());

        // Drawn twice before the next page comes in, the row still asks for it once.
        list.getAdapter().getView(8, null, list);
        // Drawing row 8 again must not queue a second request. The next check waits up to 10 s for
        // 20 rows, then a full second to show the count stays at 20.
        list.getAdapter().getView(8, null, list);
        assertTrue(waitUntil(10_000, () -> list.getCount() == 20));
        assertFalse(waitUntil(1_000, () -> list.getCount() != 20));
        // Row 12 comes from the second page, so appending keeps the first page's order before it.
        assertEquals("Bulleh Shah Kalam - Full Album Audio", ((VideoItem) list.getItemAtPosition(12)).getTitle());

        // Row 18 of 20 is near the end again. The third page has a single row, which makes 21.
        list.getAdapter().getView(18, null, list);
        assertTrue(waitUntil(10_000, () -> list.getCount() == 21));
        // The last page has no next one: nearing its end asks for nothing more.
        list.getAdapter().getView(19, null, list);
        // The count is watched for a second, because a wrong request would arrive late rather than
        // at once.
        assertFalse(waitUntil(1_000, () -> list.getCount() != 21));
    }

    @Test
    public void eachChannelShowsItsOwnSearch() throws Exception {
        ListView list = openFeed(2);
        // Channel 2's search returns three videos, all of them qawali titles, unlike channel 0's
        // feed.
        assertEquals(3, list.getCount());
        for (int i = 0; i < 3; i++) {
            assertTrue(((VideoItem) list.getItemAtPosition(i)).getTitle().contains("Qawali"));
        }
    }

    @Test
    public void failedServiceCheckShowsItsErrorDialogAndSendsNoRequest() throws Exception {
        // Neither the YouTube app nor the data server is set up here, so the availability check
        // fails before any request.
        openTab(0);
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The only dialog: a request would have shown its "Loading..." dialog too.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void tapOpensThePlayerAfterTheWait() throws Exception {
        ListView list = openFeed(1);
        HomeActivity home = (HomeActivity) list.getContext();
        // The video is read before any tap, to compare its fields with the extras of the player
        // intent.
        VideoItem video = (VideoItem) list.getItemAtPosition(1);
        // A tap whose loading dialog is cancelled opens nothing.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(home).getNextStartedActivity());

        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        // At 2.9 s nothing has started and at 3.0 s the player has, so the wait is 3000 ms to
        // within 100 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(home).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        Intent player = shadowOf(home).getNextStartedActivity();
        assertEquals(YouTubeActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(video.getId(), player.getStringExtra(YouTubeActivity.KEY_VIDEO_ID));
        assertEquals(video.getTitle(), player.getStringExtra("video_title"));
        assertEquals(video.getThumbnailURL(), player.getStringExtra("video_url"));
        // video_activity false marks a player opened from a feed, and channelId carries the tab to
        // return to.
        assertFalse(player.getBooleanExtra("video_activity", true));
        assertEquals(1, player.getIntExtra("channelId", -1));
    }
}
