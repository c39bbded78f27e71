/*
 * Lists the favourite videos held in the local database and rebuilds that list each time the
 * screen resumes, keeping the scroll position that the adapter records while binding rows. A tap
 * on a row shows a cancellable progress dialog, starts loading a new interstitial ad and posts a
 * three-second delayed step on the shared handler. That step shows the ad and opens the player
 * once the ad is closed if it loaded in time, or else opens the player at once. Cancelling the
 * dialog or destroying the screen clears the handler, so the pending open never runs.
 */
package com.elvafen.bulleyshahkalam.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.youtube.player.YouTubeApiServiceUtil;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.elvafen.bulleyshahkalam.R;
import com.elvafen.bulleyshahkalam.entities.VideoItem;
import com.elvafen.bulleyshahkalam.services.DatabaseHandler;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class FavouriteActivity extends AppCompatActivity {

    private String tag = "custom_message";
    private ListView videoListFavourite;
    private List<VideoItem> listVideos = new ArrayList<>();
    private CustomAdapter adapter;
    private InterstitialAd mInterstitialAd;
    private ProgressDialog pDialog;
    private DatabaseHandler db;
    /**
     * Delay in milliseconds between a tap and the check of whether the ad has loaded; 3000 gives
     * the ad three seconds.
     */
    private static int SPLASH_TIME_OUT = 3000;
    /**
     * First visible row, written by the adapter on every bind and passed to setSelection after
     * each refill so the list does not jump back to the top.
     */
    private int listPosition = 0;
    /**
     * Created on the main thread and used only for the delayed player open, so clearing all its
     * callbacks cancels that open.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favourite);

        // Source of the favourites read by makeFavouriteReq.
        db = new DatabaseHandler(this);
        mInterstitialAd = newInterstitialAd();

        videoListFavourite = (ListView) findViewById(R.id.videoListFavourite);
        // Shown in place of the list when the database returns no favourites.
        videoListFavourite.setEmptyView(findViewById(R.id.emptyElementFavourite));
        // Checking that the YouTube API service is available
        YouTubeInitializationResult result = YouTubeApiServiceUtil.isYouTubeApiServiceAvailable(this);

        // On failure only the error dialog is shown here. onResume still runs after onCreate and
        // fills the list either way, so on success the list is filled twice.
        if (result != YouTubeInitializationResult.SUCCESS) {
            //If there are any issues we can show an error dialog.
            result.getErrorDialog(this, 0 /* requestCode */).show();
        } else {
            makeFavouriteReq();
        }

        AdView mAdView = (AdView) findViewById(R.id.adListFavourite);
        AdRequest adRequest = new AdRequest.Builder().build();
        // Banner ad, loaded independently of the interstitial used on taps.
        mAdView.loadAd(adRequest);
        onListItemClickListener();
    }

    @Override
    protected void onResume() {
        // Rereads the database on every return to the foreground so favourites changed elsewhere
        // appear.
        makeFavouriteReq();
        super.onResume();
    }

    public void makeFavouriteReq() {
        // The same list object is cleared and refilled, then a new adapter wraps it, and
        // setSelection restores the row saved by getView.
        listVideos.clear();
        listVideos.addAll(db.getAllFavouriteVideos());
        adapter = new CustomAdapter(this, listVideos);
        videoListFavourite.setAdapter(adapter);
        videoListFavourite.setSelection(listPosition);
    }

    private void showInterstitial() {
        // Show the ad if it's ready.
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }

    /**
     * Builds an unloaded ad with the unit id from resources; nothing is fetched until
     * loadInterstitial is called.
     */
    private InterstitialAd newInterstitialAd() {
        InterstitialAd interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_player));
        return interstitialAd;
    }

    private void loadInterstitial() {
        // Load the ad.
        AdRequest adRequest = new AdRequest.Builder()
                .setRequestAgent("android_studio:ad_template").build();
        // Loading is asynchronous, so isLoaded stays false until the ad arrives.
        mInterstitialAd.loadAd(adRequest);
    }

    public void onListItemClickListener() {
        videoListFavourite.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    int listItemPosition;

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // Kept in the listener's field so the delayed callbacks, which run after
                        // onItemClick returns, can read the tapped row.
                        listItemPosition = position;
                        // A new dialog per tap replaces the field that showProgressDialog and
                        // hideProgressDialog work on.
                        pDialog = new ProgressDialog(FavouriteActivity.this);
                        pDialog.setMessage("Loading...");
                        pDialog.setCancelable(true);
                        // Cancelling the dialog drops the pending open of the player.
                        pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                handler.removeCallbacksAndMessages(null);
                            }
                        });
                        // A fresh ad is created and loaded on each tap, and the three-second delay
                        // below is all the time it gets to load.
                        mInterstitialAd = newInterstitialAd();
                        loadInterstitial();
                        showProgressDialog();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        // If the ad loaded within the delay it is shown and the
                                        // player opens from onAdClosed; otherwise the player opens
                                        // right away.
                                        if (mInterstitialAd.isLoaded() && mInterstitialAd != null) {
                                            showInterstitial();
                                            mInterstitialAd.setAdListener(new AdListener() {
                                                @Override
                                                public void onAdLoaded() {
                                                    showInterstitial();
                                                }

                                                @Override
                                                public void onAdClosed() {
                                                    Intent actIntent = new Intent(FavouriteActivity.this, YouTubeActivity.class);
                                                    // The item is looked up by position in listVideos
                                                    // when the callback runs, so the extras describe
                                                    // whatever item sits at that index then.
                                                    actIntent.putExtra("KEY_VIDEO_ID", listVideos.get(listItemPosition).getId());
                                                    actIntent.putExtra("video_title", listVideos.get(listItemPosition).getTitle());
                                                    actIntent.putExtra("video_url", listVideos.get(listItemPosition).getThumbnailURL());
                                                    // true marks a launch from the favourites screen;
                                                    // HomeActivity sends false.
                                                    actIntent.putExtra("video_activity", true);
                                                    // The dialog is dismissed before leaving so it is
                                                    // not left showing over this activity.
                                                    hideProgressDialog();
                                                    startActivity(actIntent);
                                                }
                                            });
                                        } else {
                                            Intent actIntent = new Intent(FavouriteActivity.this, YouTubeActivity.class);
                                            actIntent.putExtra("KEY_VIDEO_ID", listVideos.get(listItemPosition).getId());
                                            actIntent.putExtra("video_title", listVideos.get(listItemPosition).getTitle());
                                            actIntent.putExtra("video_url", listVideos.get(listItemPosition).getThumbnailURL());
                                            actIntent.putExtra("video_activity", true);
                                            hideProgressDialog();
                                            startActivity(actIntent);
                                        }
                                    }
                                });
                            }
                        }, SPLASH_TIME_OUT);


                    }
                });
    }

    /**
     * Requires pDialog to have been created by a tap first; the check skips show when the dialog
     * is already visible.
     */
    private void showProgressDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hideProgressDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending player open so it cannot start after the activity is gone; cancel also
        // fires the dialog's cancel listener.
        handler.removeCallbacksAndMessages(null);
        if (pDialog != null) {
            pDialog.cancel();
        }
    }

    /**
     * Binds each VideoItem to a single_row view. It holds the activity's own list, so the clear
     * and refill in makeFavouriteReq change what it shows.
     */
    class CustomAdapter extends ArrayAdapter<VideoItem> {
        Context ctx;
        List<VideoItem> listVideos;

        CustomAdapter(Context ctx, List<VideoItem> listVideos) {
            super(ctx, R.layout.single_row, R.id.title, listVideos);
            this.ctx = ctx;
            this.listVideos = listVideos;
        }

        /**
         * Reuses the holder stored in the row's tag when a recycled row is passed in, so view
         * lookups happen only when a row is first inflated.
         */
        public View getView(int position, View convertView, ViewGroup parent) {

            MyViewHolder holder = null;
            View row = convertView;
            if (row == null) {
                LayoutInflater inflater = (LayoutInflater)
                        ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = inflater.inflate(R.layout.single_row, parent, false);
                holder = new MyViewHolder(row);
                row.setTag(holder);
            } else {
                holder = (MyViewHolder) row.getTag();
            }

            // Any failure while binding is swallowed and the row is returned as it stands instead
            // of crashing the list.
            try {
                // Resets the image first so a recycled row does not show the previous video's
                // thumbnail while Picasso fetches the new one.
                holder.imageThumbnail.setImageResource(R.mipmap.loading);
                VideoItem video = listVideos.get(position);
                Picasso.with(getApplicationContext()).load(video.getThumbnailURL()).placeholder(R.mipmap.loading).into(holder.imageThumbnail);
                holder.title.setText(video.getTitle());
            } catch (Exception e) {

            }
            // Every bind records the first visible row, so the last bind before a refill decides
            // where setSelection returns.
            listPosition = videoListFavourite.getFirstVisiblePosition();
            return row;
        }

        /**
         * Caches the thumbnail and title views, found once per inflated row.
         */
        class MyViewHolder {
            ImageView imageThumbnail;
            TextView title;

            MyViewHolder(View v) {
                imageThumbnail = (ImageView) v.findViewById(R.id.imageThumbnaill);
                title = (TextView) v.findViewById(R.id.title);
            }
        }
    }

}
