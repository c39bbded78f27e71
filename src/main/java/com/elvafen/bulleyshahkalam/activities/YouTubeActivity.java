/*
 * Plays one video in an embedded YouTube player and lets the user mark it as a favourite or resume
 * it later. onCreate reads the video fields from the launching intent, loads the saved position
 * and favourite state from DatabaseHandler, and starts the player's initialization. Setup finishes
 * in onInitializationSuccess or onInitializationFailure. The toolbar icon starts an interstitial
 * ad request and then leaves. onBackPressed saves the current position in seconds to the resume
 * table and returns to TabLayoutActivity.
 */
package com.elvafen.bulleyshahkalam.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.elvafen.bulleyshahkalam.R;
import com.elvafen.bulleyshahkalam.entities.VideoItem;
import com.elvafen.bulleyshahkalam.services.DatabaseHandler;

import java.util.concurrent.TimeUnit;

public class YouTubeActivity extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener{

    /**
     * Intent extra key. The other video extras are read only when this key is present, so without
     * it mVideoId stays null and no video is loaded.
     */
    public static final String KEY_VIDEO_ID = "KEY_VIDEO_ID";

    /**
     * Request code handed to the error dialog shown for recoverable player initialization
     * failures.
     */
    private static final int RECOVERY_DIALOG_REQUEST = 1;

    private String mVideoId, mVideoTitle, mVideoUrl;

    /**
     * mFromFavourites decides whether playback starts at the saved resume position. isFavourite
     * tracks whether the favourite table holds this video and chooses the heart icon.
     */
    private Boolean mFromFavourites, isFavourite = false;

    private ImageView toolbarIcon, imageViewFavourite;

    /**
     * heartDrawableId is the heart drawable shown; resumeTime is the saved position in
     * seconds for this video, 0 when none is stored.
     */
    private int heartDrawableId, channelId, totalResume = 0, resumeTime = 0;

    private Menu menu;

    private DatabaseHandler db;

    // Ads Object
    private InterstitialAd mInterstitialAd;

    /**
     * Stays null until initialization succeeds with a video; onBackPressed reads the playback
     * position from it.
     */
    private YouTubePlayer player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youtube);

        db = new DatabaseHandler(this);

        toolbarIcon = (ImageView) findViewById(R.id.toolbar_icon_you);

        imageViewFavourite = (ImageView) findViewById(R.id.imageView);

        Bundle extras = getIntent().getExtras();
        if(extras != null){
            if(extras.containsKey(KEY_VIDEO_ID)){
                mVideoId = getIntent().getStringExtra(KEY_VIDEO_ID);
                mVideoTitle = getIntent().getStringExtra("video_title");
                mVideoUrl = getIntent().getStringExtra("video_url");
                mFromFavourites = getIntent().getBooleanExtra("video_activity", false);

                // isResume returns 0 when no row exists, so a positive resumeTime tells
                // onBackPressed to update the existing row instead of inserting one.
                resumeTime = db.isResume(mVideoId);
                isFavourite = db.isFavourite(mVideoId);
                showFavouriteIcon();

                // Counted once when the screen opens; onBackPressed compares it with the 25-row
                // limit to choose between overwriting the oldest row and inserting.
                totalResume = db.getResumeCount();

                // Falls back to the field's current value, 0, which onBackPressed treats as the
                // case that clears the activity stack.
                channelId = getIntent().getIntExtra("channelId", channelId);
            }
        }


        YouTubePlayerView youTubePlayerView = (YouTubePlayerView) findViewById(R.id.youTubePlayerView);
        // Initialization is asynchronous; the player arrives later through this activity's
        // OnInitializedListener callbacks.
        youTubePlayerView.initialize(getString(R.string.DEVELOPER_KEY), this);

        // Runs after the fields are set, because both listeners read mVideoId and related fields
        // when clicked.
        clickEvents();
    }


    private void clickEvents(){
        toolbarIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click builds a new ad. The listener shows it only once it has loaded, while
                // onBackPressed below navigates away at once without waiting.
                mInterstitialAd = newInterstitialAd();
                loadInterstitial();

                mInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        showInterstitial();
                    }
                });
                onBackPressed();
            }
        });

        imageViewFavourite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isFavourite){
                    Boolean res = db.removeFromFavourite(mVideoId);
                    // The flag and icon change only when the database reports success, which keeps
                    // them in step with the table.
                    if(res) {
                        isFavourite = false;
                        showFavouriteIcon();
                    }
                }else{
                    int totalFavourite = db.getFavouriteCount();
                    // Caps favourites at 50. With 49 stored, the insert goes ahead and makes 50;
                    // with 50, only the toast appears.
                    if(totalFavourite >= 50) {
                        Toast.makeText(YouTubeActivity.this, "Maximum 50 videos are allow in Favorite", Toast.LENGTH_SHORT).show();
                    } else {
                        Boolean res = db.addIntoFavourite(new VideoItem(mVideoId, mVideoTitle, mVideoUrl, "code for publishedAt"));
                        if(res) {
                            isFavourite = true;
                            showFavouriteIcon();
                        }
                    }
                }
            }
        });
    }

    private void showFavouriteIcon(){
        if(isFavourite){
            // Looks up the drawable by name at runtime: heart for a favourite, heartgray
            // otherwise.
            heartDrawableId = getResources().getIdentifier(this.getPackageName() + ":drawable/heart", null, null);
        }else{
            heartDrawableId = getResources().getIdentifier(this.getPackageName() + ":drawable/heartgray", null, null);
        }
        imageViewFavourite.setImageResource(heartDrawableId);
    }
    /** Shows the interstitial if it has finished loading. */
    private void showInterstitial() {
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }

    /** Creates a brand new InterstitialAd for the player ad unit. */
    private InterstitialAd newInterstitialAd() {
        InterstitialAd interstitialAd = new InterstitialAd(getApplication());
        interstitialAd.setAdUnitId(getString(R.string.interstitial_player));

        return interstitialAd;
    }

    /** Loads a new ad into the current interstitial. */
    private void loadInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider,
                                        YouTubePlayer youTubePlayer, boolean wasRestored) {
        // Lets the player control orientation and system UI and always go fullscreen in landscape.
        youTubePlayer.setFullscreenControlFlags(
                YouTubePlayer.FULLSCREEN_FLAG_CONTROL_ORIENTATION);
        youTubePlayer.addFullscreenControlFlag(YouTubePlayer.FULLSCREEN_FLAG_ALWAYS_FULLSCREEN_IN_LANDSCAPE);
        youTubePlayer.addFullscreenControlFlag(YouTubePlayer.FULLSCREEN_FLAG_CONTROL_SYSTEM_UI);

        if (mVideoId != null) {
            if (!wasRestored) {
                // The saved position is used only when opened from favourites. For example,
                // resumeTime 90 starts playback at 90000 ms; other launches start from the
                // beginning.
                if(mFromFavourites){
                    youTubePlayer.loadVideo(mVideoId, (int) TimeUnit.SECONDS.toMillis(resumeTime));
                }else {
                    youTubePlayer.loadVideo(mVideoId);
                }
            } else {
                // A restored player still holds its video, so it only needs to resume playing.
                youTubePlayer.play();
            }

            player = youTubePlayer;
        }
    }

    @Override
    public void onBackPressed() {
        // The player is only set once initialization succeeded with a video
        int time = player != null ? (int) TimeUnit.MILLISECONDS.toSeconds(player.getCurrentTimeMillis()) : 0;
        // Position in whole seconds, for example 125400 ms becomes 125. Zero, whether from no
        // player or nothing played, saves nothing.
        if(time > 0){
            if(resumeTime > 0){
                db.updateResumeVideo(mVideoId, time);
            }else {
                // With 25 or more rows counted on open, the oldest row is overwritten so the table
                // does not grow; otherwise a new row is added.
                if(totalResume >= 25) {
                    db.replaceResumeVideo(new VideoItem(mVideoId, mVideoTitle, mVideoUrl, time));
                }else {
                    db.addIntoResume(new VideoItem(mVideoId, mVideoTitle, mVideoUrl, time));
                }
            }
        }

        // Channel 0 clears the activities above TabLayoutActivity and starts it as a new task; any
        // other channel starts it normally. Both pass channelId and finish this screen.
        if(channelId == 0) {
            Intent intent = new Intent(this, TabLayoutActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("channelId", channelId);
            startActivity(intent);
            finish();
        }else{
            Intent intent = new Intent(this, TabLayoutActivity.class);
            intent.putExtra("channelId", channelId);
            startActivity(intent);
            finish();
        }
        super.onBackPressed();
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider,
                                        YouTubeInitializationResult errorReason) {
        // Recoverable errors get the platform's error dialog; any other error shows a long toast.
        if (errorReason.isUserRecoverableError()) {
            errorReason.getErrorDialog(this, RECOVERY_DIALOG_REQUEST).show();
        } else {
            Toast.makeText(this, R.string.error_init_failure, Toast.LENGTH_LONG).show();
        }
    }

}
