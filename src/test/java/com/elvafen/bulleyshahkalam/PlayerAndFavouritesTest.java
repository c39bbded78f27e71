/*
 * Tests the player's heart button against the favourites table, the FavouriteActivity list, the
 * resume table, back navigation from the player, and the tap delay in favourites. Each test
 * installs the YouTube app and opens a DatabaseHandler on the application context, then checks
 * rows through that handler rather than through the screens. YouTubePlayerView here counts the
 * position from the loadVideo start plus uptime elapsed since. idleFor advances that clock, so
 * idling 90 s yields a 90-second position without real waiting.
 */
package com.elvafen.bulleyshahkalam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.elvafen.bulleyshahkalam.activities.FavouriteActivity;
import com.elvafen.bulleyshahkalam.activities.TabLayoutActivity;
import com.elvafen.bulleyshahkalam.activities.YouTubeActivity;
import com.elvafen.bulleyshahkalam.entities.VideoItem;
import com.elvafen.bulleyshahkalam.services.DatabaseHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class PlayerAndFavouritesTest extends Host {

    private DatabaseHandler db;

    /**
     * The YouTube app is installed before any player starts, so initialize succeeds unless a test
     * removes it again.
     */
    @Before
    public void setUp() {
        installYouTube();
        db = new DatabaseHandler(context);
    }

    /**
     * Builds the intent a tap would send. fromFavourites fills video_activity. channelId is put
     * only when positive, so with 0 the extra is absent and the player has to supply 0 by itself.
     */
    private YouTubeActivity play(String videoId, boolean fromFavourites, int channelId) {
        Intent intent = new Intent(context, YouTubeActivity.class)
                .putExtra(YouTubeActivity.KEY_VIDEO_ID, videoId)
                .putExtra("video_title", "Title " + videoId)
                .putExtra("video_url", "http://localhost/" + videoId + ".jpg")
                .putExtra("video_activity", fromFavourites);
        if (channelId > 0) {
            intent.putExtra("channelId", channelId);
        }
        return Robolectric.buildActivity(YouTubeActivity.class, intent).setup().get();
    }

    /**
     * Reads which drawable resource the heart ImageView was last set from, so gray and red can be
     * told apart.
     */
    private static int heart(YouTubeActivity player) {
        return shadowOf(((ImageView) player.findViewById(R.id.imageView)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void heartAddsThenRemovesTheFavourite() {
        YouTubeActivity player = play("a", false, 1);
        assertEquals(R.drawable.heartgray, heart(player));
        // Each click toggles the favourite row and swaps the drawable. Two clicks return to the
        // starting state.
        player.findViewById(R.id.imageView).performClick();
        assertTrue(db.isFavourite("a"));
        assertEquals(R.drawable.heart, heart(player));
        player.findViewById(R.id.imageView).performClick();
        assertFalse(db.isFavourite("a"));
        assertEquals(R.drawable.heartgray, heart(player));
    }

    @Test
    public void favouritesShowNewestFirstOrTheEmptyViewAndReloadOnResume() throws Exception {
        // Built before any favourite exists, so the empty view must be visible.
        ActivityController<FavouriteActivity> favourites = Robolectric.buildActivity(FavouriteActivity.class).setup();
        ListView list = (ListView) favourites.get().findViewById(R.id.videoListFavourite);
        assertEquals(View.VISIBLE, favourites.get().findViewById(R.id.emptyElementFavourite).getVisibility());

        play("older", false, 1).findViewById(R.id.imageView).performClick();
        Thread.sleep(1100); // added_date keeps whole seconds
        play("newer", false, 1).findViewById(R.id.imageView).performClick();
        // Pausing and resuming forces the list to reload, and the two new favourites appear only
        // after this.
        favourites.pause().resume();

        assertEquals(2, list.getCount());
        // Newest first: "newer" was added at least one whole second after "older".
        assertEquals("newer", ((VideoItem) list.getItemAtPosition(0)).getId());
        assertEquals("Title older", ((VideoItem) list.getItemAtPosition(1)).getTitle());
        assertEquals(View.GONE, favourites.get().findViewById(R.id.emptyElementFavourite).getVisibility());
    }

    @Test
    public void addIsRefusedAtFiftyFavourites() {
        // Fills the table to 50 directly, so the player's click is the 51st add.
        for (int i = 0; i < 50; i++) {
            db.addIntoFavourite(new VideoItem("v" + i, "Title", "url", "date"));
        }
        play("a", false, 1).findViewById(R.id.imageView).performClick();
        // The toast text must match exactly, so changing its wording means changing this string.
        assertEquals("Maximum 50 videos are allow in Favorite", ShadowToast.getTextOfLatestToast());
        assertFalse(db.isFavourite("a"));
        assertEquals(50, db.getFavouriteCount());
    }

    @Test
    public void backSavesThePositionAndFavouritesResumeFromIt() {
        YouTubeActivity player = play("a", false, 2);
        // 90 s on the looper clock become a 90-second position, stored in seconds when back is
        // pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90));
        player.onBackPressed();
        assertEquals(90, db.isResume("a"));
        Intent back = shadowOf(player).getNextStartedActivity();
        assertEquals(TabLayoutActivity.class.getName(), back.getComponent().getClassName());
        // Back restarts the tab host on the channel the player was opened from, then finishes the
        // player.
        assertEquals(2, back.getIntExtra("channelId", -1));
        assertTrue(player.isFinishing());

        // Opened from favourites it starts at 90 s; the toolbar icon saves like back.
        player = play("a", true, 0);
        // Opened from favourites, the player starts at the stored 90 s. 10 s more make 100, and
        // the row is updated rather than duplicated, so the count stays 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        player.findViewById(R.id.toolbar_icon_you).performClick();
        assertEquals(100, db.isResume("a"));
        assertEquals(1, db.getResumeCount());
        back = shadowOf(player).getNextStartedActivity();
        assertEquals(0, back.getIntExtra("channelId", -1));
        // The flags must equal exactly these two and no others.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK, back.getFlags());
    }

    @Test
    public void aNewResumeRowReplacesTheOldestOnceTwentyFiveAreStored() {
        // The oldest row is stored at 11 a.m. local time, the others at 1 p.m. the same day.
        TimeZone zone = TimeZone.getDefault();
        // Example: at UTC hour 4 the zone becomes "GMT+7", so local time is 11. Because 11 -
        // utcHour lies between -12 and 11, both zones land on the same UTC date.
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        try {
            TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", 11 - utcHour)));
            // A fresh handler is opened after each switch of the default zone, and these rows are
            // added while that zone is in force.
            new DatabaseHandler(context).addIntoResume(new VideoItem("oldest", "Title", "url", 5));
            TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", 13 - utcHour)));
            db = new DatabaseHandler(context);
            // Rows v1 to v24 bring the table to 25, its limit.
            for (int i = 1; i < 25; i++) {
                db.addIntoResume(new VideoItem("v" + i, "Title", "url", 5));
            }
            YouTubeActivity player = play("new", false, 1);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
            player.onBackPressed();
        } finally {
            TimeZone.setDefault(zone);
        }

        // The count stays at 25. The 11 a.m. row is the one dropped, and isResume reports 0 for a
        // video with no row.
        assertEquals(25, db.getResumeCount());
        assertEquals(0, db.isResume("oldest"));
        List<VideoItem> resume = db.getAllResumeVideos();
        // The new row comes first, with the title from the intent and the 30 seconds played.
        assertEquals("new", resume.get(0).getId());
        assertEquals("Title new", resume.get(0).getTitle());
        assertEquals(30, resume.get(0).getPlayTime());
    }

    @Test
    public void aFavouriteOpensThePlayerAfterTheWaitUnlessTheTapIsCancelledOrTheScreenLeft() {
        db.addIntoFavourite(new VideoItem("a", "Title a", "url a", "date"));
        ActivityController<FavouriteActivity> favourites = Robolectric.buildActivity(FavouriteActivity.class).setup();
        ListView list = (ListView) favourites.get().findViewById(R.id.videoListFavourite);
        // Cancelling the loading dialog aborts the pending start, and three seconds later nothing
        // has opened.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(favourites.get()).getNextStartedActivity());

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // An uncancelled tap opens the player after the wait, with video_activity true for a
        // favourites origin.
        Intent player = shadowOf(favourites.get()).getNextStartedActivity();
        assertEquals("a", player.getStringExtra(YouTubeActivity.KEY_VIDEO_ID));
        assertTrue(player.getBooleanExtra("video_activity", false));

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // Destroying the screen during the wait must also drop the pending start.
        favourites.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(favourites.get()).getNextStartedActivity());
    }

    @Test
    public void initFailureShowsTheServiceDialog() {
        // Without the YouTube app, initialize reports failure and the service dialog shows. Back
        // then stores no resume row, since no player exists.
        shadowOf(context.getPackageManager()).deletePackage("com.google.android.youtube");
        YouTubeActivity player = play("a", false, 1);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        player.onBackPressed();
        assertEquals(0, db.getResumeCount());
    }
}
