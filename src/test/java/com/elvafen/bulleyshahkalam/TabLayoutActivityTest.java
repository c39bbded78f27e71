/*
 * Checks that TabLayoutActivity builds five HomeActivity tabs, each carrying its own channelId
 * from 0 to 4, and a sixth FavouriteActivity tab, with tags taken from tab_titles. Launched with
 * channelId 3, it must open on the fourth tab.
 */
package com.elvafen.bulleyshahkalam;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TabHost;

import com.elvafen.bulleyshahkalam.activities.FavouriteActivity;
import com.elvafen.bulleyshahkalam.activities.HomeActivity;
import com.elvafen.bulleyshahkalam.activities.TabLayoutActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TabLayoutActivityTest extends Host {

    @Test
    public void oneTabPerFeedAndFavouritesOpeningTheGivenChannel() {
        Intent launch = new Intent(context, TabLayoutActivity.class).putExtra("channelId", 3);
        TabHost tabHost = Robolectric.buildActivity(TabLayoutActivity.class, launch).setup().get().getTabHost();

        String[] tags = context.getResources().getStringArray(R.array.tab_titles);
        for (int channelId = 0; channelId < 5; channelId++) {
            // Tabs are looked up by their title tag, so the array order in tab_titles fixes which
            // channel each tab gets.
            Intent feed = shadowOf(shadowOf(tabHost).getSpecByTag(tags[channelId])).getContentAsIntent();
            assertEquals(HomeActivity.class.getName(), feed.getComponent().getClassName());
            assertEquals(channelId, feed.getIntExtra("channelId", -1));
        }
        Intent favourites = shadowOf(shadowOf(tabHost).getSpecByTag(tags[5])).getContentAsIntent();
        assertEquals(FavouriteActivity.class.getName(), favourites.getComponent().getClassName());
        // The launch's channelId 3 selects tab index 3, whose tag is the fourth title.
        assertEquals(tags[3], shadowOf(tabHost).getCurrentTabSpec().getTag());
    }
}
