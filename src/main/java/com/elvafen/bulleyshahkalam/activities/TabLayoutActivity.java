package com.elvafen.bulleyshahkalam.activities;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

import com.elvafen.bulleyshahkalam.R;

/**
 * The launcher: one tab per feed (HomeActivity with channelId 0 to 4) and one for favourites,
 * opening the tab of the channelId it is given.
 */
public class TabLayoutActivity extends TabActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TabHost tabHost = getTabHost();
        String[] titles = getResources().getStringArray(R.array.tab_titles);
        // Tab index equals channelId for the five feeds, so tab_titles needs at least six entries,
        // the sixth being favourites.
        for (int channelId = 0; channelId < 5; channelId++) {
            Intent feed = new Intent(this, HomeActivity.class).putExtra("channelId", channelId);
            tabHost.addTab(tabHost.newTabSpec(titles[channelId]).setIndicator(titles[channelId]).setContent(feed));
        }
        tabHost.addTab(tabHost.newTabSpec(titles[5]).setIndicator(titles[5])
                .setContent(new Intent(this, FavouriteActivity.class)));
        // A channelId of 5 opens favourites; with no extra, the first feed opens.
        tabHost.setCurrentTab(getIntent().getIntExtra("channelId", 0));
    }
}
