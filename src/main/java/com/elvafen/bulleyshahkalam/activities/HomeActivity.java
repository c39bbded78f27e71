/*
 * Fetches pages of video JSON from a query URL chosen by the channelId extra, turns each item into
 * a VideoItem and shows the growing list. makeJsonObjReq sends a Volley GET for the query plus
 * nextPageToken. Its response clears the list only for the first page, appends the parsed items,
 * rebuilds the adapter and stores the next token. Binding the second-to-last row calls
 * makeJsonObjReq again while a token remains and the loading flag shows no request in flight. A
 * tap shows a progress dialog and, after three seconds on the shared handler, either an
 * interstitial followed by the player or the player directly.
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
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.youtube.player.YouTubeApiServiceUtil;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.elvafen.bulleyshahkalam.R;
import com.elvafen.bulleyshahkalam.entities.VideoItem;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeActivity extends AppCompatActivity {

    private RequestQueue requestQueue;
    private String tag = "custom_message";
    private ListView listYoutubeVideos;
    private List<VideoItem> listVideo = new ArrayList<>();
    private CustomAdapter adapter;
    private InterstitialAd mInterstitialAd;
    private String query = "";
    private ProgressDialog pDialog;
    /**
     * Empty before the first page, which makes the response clear the list; null after a page
     * without a token, which stops paging; otherwise the token for the next request.
     */
    private String nextPageToken = "";
    /**
     * Milliseconds a tap waits before choosing between the ad and the player.
     */
    private static int SPLASH_TIME_OUT = 3000;
    /**
     * Row to restore with setSelection after each page, since replacing the adapter resets the
     * scroll; getView sets it to the first visible row plus one before requesting more.
     */
    private int listPosition = 0;
    /**
     * True from sending a request until its response or error arrives, so getView does not start a
     * second fetch meanwhile.
     */
    private boolean loading = false;
    /**
     * Carries the delayed player open; removing all its callbacks cancels it.
     */
    private Handler handler = new Handler();
    /**
     * Selects both the query in makeJsonObjReq and which JSON layout is parsed; stays 0 when the
     * intent has no extras.
     */
    private int channelId;
    /**
     * Items array of the most recent page.
     */
    JSONArray uTubeVideos = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        requestQueue = Volley.newRequestQueue(this);
        mInterstitialAd = newInterstitialAd();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Bundle.getInt returns 0 when the key is missing, which picks the main query.
            channelId = extras.getInt("channelId");
        }
        // Checking that the YouTube API service is available
        YouTubeInitializationResult result = YouTubeApiServiceUtil.isYouTubeApiServiceAvailable(this);

        // On failure no request is made and the list stays empty behind the error dialog.
        if (result != YouTubeInitializationResult.SUCCESS) {
            //If there are any issues we can show an error dialog.
            result.getErrorDialog(this, 0 /* requestCode */).show();
        } else {
            makeJsonObjReq();
        }

        AdView mAdView = (AdView) findViewById(R.id.adListHome);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        listYoutubeVideos = (ListView) findViewById(R.id.listYoutubeVideos);
        listYoutubeVideos.setEmptyView(findViewById(R.id.emptyElement));
        onListItemClickListener();
    }

    public void makeJsonObjReq() {
        // making fresh volley request and getting json
        pDialog = new ProgressDialog(this);
        // A new dialog on every page request; initializeVideosList, the error listener or the
        // parse catch dismisses it.
        pDialog.setMessage("Loading...");
        pDialog.setCancelable(true);

        // Ids 0 to 4 pick their own query resource. Any other id, including those above 4 that the
        // resourceId branch below parses, uses the main query.
        switch (channelId) {
            case 0:
                query = getString(R.string.main_query);

                break;
            case 1:
                query = getString(R.string.first_drama_query);

                break;
            case 2:
                query = getString(R.string.second_drama_query);

                break;
            case 3:
                query = getString(R.string.third_drama_query);

                break;
            case 4:
                query = getString(R.string.fourth_drama_query);

                break;
            default:
                query = getString(R.string.main_query);

                break;
        }

        // The token is appended straight onto the query text; on the first request it is empty, so
        // the bare query is sent.
        query = query + nextPageToken;
        showProgressDialog();
        // Set before queuing so getView sees the request as in flight right away.
        loading = true;
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                query, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                // Cleared before parsing, so a page that fails to parse still lets getView ask
                // again.
                loading = false;
                try {
                    // An empty token means this is the first page, so earlier items are dropped
                    // instead of appended to.
                    if (nextPageToken.equals("")) {
                        listVideo.clear();
                    }
                    // A missing key or unparseable date below throws into the catch. That keeps
                    // the items added so far but skips the adapter rebuild and leaves
                    // nextPageToken unchanged.
                    JSONObject jsonObj = new JSONObject(response.toString());
                    uTubeVideos = jsonObj.getJSONArray("items");
                    for (int i = 0; i < uTubeVideos.length(); i++) {
                        JSONObject obj = uTubeVideos.getJSONObject(i);
                        JSONObject objSnippet = obj.getJSONObject("snippet");
                        String publishedDate = objSnippet.getString("publishedAt");
                        // A trailing Z, with any fractional seconds before it, becomes +0000 so
                        // the Z pattern can parse times with or without milliseconds.
                        Date publishedAt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").parse(publishedDate.replaceAll("(\\.\\d+)?Z$", "+0000"));
                        // Shown as day:month:year with colons, after the Uploaded on prefix.
                        SimpleDateFormat sdf = new SimpleDateFormat("dd:MM:yyyy");
                        publishedDate = "Uploaded on " + sdf.format(publishedAt.getTime());

                        // Ids above 4 take the video id from snippet.resourceId, while ids 0 to 4
                        // take it from the item's id object. In both cases an id object lacking
                        // videoId skips the item.
                        if (channelId > 4) {
                            JSONObject objId = objSnippet.getJSONObject("resourceId");
                            JSONObject objImg = objSnippet.getJSONObject("thumbnails").getJSONObject("default");
                            if (objId.has("videoId")) {
                                listVideo.add(new VideoItem(objId.getString("videoId"), objSnippet.getString("title"), objImg.getString("url"), publishedDate));
                            }

                        } else {
                            JSONObject objId = obj.getJSONObject("id");
                            JSONObject objImg = objSnippet.getJSONObject("thumbnails").getJSONObject("default");
                            if (objId.has("videoId")) {
                                listVideo.add(new VideoItem(objId.getString("videoId"), objSnippet.getString("title"), objImg.getString("url"), publishedDate));
                            }

                        }
                    }
                    // Rebuilt for every page with the whole list, then scrolled back to
                    // listPosition.
                    initializeVideosList();
                    // The last page has no nextPageToken; null then stops loads near the end.
                    nextPageToken = jsonObj.optString("nextPageToken", null);
                } catch (Exception e) {
                    hideProgressDialog();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Clearing the flag lets the next bind of the second-to-last row retry the same
                // token.
                loading = false;
                hideProgressDialog();
            }
        });

        //Adding request to the queue
        requestQueue.add(jsonObjReq);
    }

    /**
     * Falls back to a toast when called before the ad has loaded.
     */
    private void showInterstitial() {
        // Show the ad if it's ready.
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            Toast.makeText(this, "Ad did not load", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds an unloaded ad with the unit id from resources; loadInterstitial fetches it.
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
        // Asynchronous; isLoaded stays false until the ad arrives.
        mInterstitialAd.loadAd(adRequest);
    }

    private void initializeVideosList() {
        // A new adapter over the same list replaces the old one, and the dialog from
        // makeJsonObjReq is hidden here on success.
        adapter = new CustomAdapter(this, listVideo);
        listYoutubeVideos.setAdapter(adapter);
        listYoutubeVideos.setSelection(listPosition);
        hideProgressDialog();
    }

    public void onListItemClickListener() {
        listYoutubeVideos.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    int listItemPosition;

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // Kept in the listener so the delayed callbacks can read the tapped row.
                        listItemPosition = position;
                        // Replaces the loading dialog from makeJsonObjReq; only this new one is
                        // dismissed later.
                        pDialog = new ProgressDialog(HomeActivity.this);
                        pDialog.setMessage("Loading...");
                        pDialog.setCancelable(true);
                        // Cancelling the dialog drops the pending open of the player.
                        pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                handler.removeCallbacksAndMessages(null);
                            }
                        });
                        // A new ad per tap, given the three-second delay below to load.
                        mInterstitialAd = newInterstitialAd();
                        loadInterstitial();
                        showProgressDialog();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        // A loaded ad is shown and the player opens from
                                        // onAdClosed; otherwise the player opens at once.
                                        if (mInterstitialAd.isLoaded() && mInterstitialAd != null) {
                                            showInterstitial();
                                            mInterstitialAd.setAdListener(new AdListener() {
                                                @Override
                                                public void onAdLoaded() {
                                                    showInterstitial();
                                                }

                                                @Override
                                                public void onAdClosed() {

                                                    Intent actIntent = new Intent(HomeActivity.this, YouTubeActivity.class);
                                                    actIntent.putExtra("KEY_VIDEO_ID", listVideo.get(listItemPosition).getId());
                                                    actIntent.putExtra("video_title", listVideo.get(listItemPosition).getTitle());
                                                    actIntent.putExtra("video_url", listVideo.get(listItemPosition).getThumbnailURL());
                                                    // false marks a launch from this list, and channelId
                                                    // goes along with the video id, title and thumbnail
                                                    // URL.
                                                    actIntent.putExtra("video_activity", false);
                                                    actIntent.putExtra("channelId", channelId);
                                                    // Dismisses the tap's dialog before leaving the
                                                    // screen.
                                                    hideProgressDialog();
                                                    startActivity(actIntent);
                                                }
                                            });
                                        } else {
                                            Intent actIntent = new Intent(HomeActivity.this, YouTubeActivity.class);
                                            actIntent.putExtra("KEY_VIDEO_ID", listVideo.get(listItemPosition).getId());
                                            actIntent.putExtra("video_title", listVideo.get(listItemPosition).getTitle());
                                            actIntent.putExtra("video_url", listVideo.get(listItemPosition).getThumbnailURL());
                                            actIntent.putExtra("video_activity", false);
                                            actIntent.putExtra("channelId", channelId);
                                            // Same extras and dialog handling as the onAdClosed
                                            // path above.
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
     * By the time either helper runs, makeJsonObjReq or a tap has already created pDialog.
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
        // Drops a pending player open and cancels whichever dialog pDialog holds last; a page
        // dialog that a tap replaced is not reached here.
        handler.removeCallbacksAndMessages(null);
        if (pDialog != null) {
            pDialog.cancel();
        }
    }

    /**
     * Besides binding rows, it drives paging by calling makeJsonObjReq when rows near the end are
     * bound.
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
         * Reuses the tagged holder of a recycled row, resets the thumbnail to the loading image,
         * lets Picasso fill it, and sets the title and upload text; any exception is swallowed and
         * the row is returned as is.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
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
            try {
                holder.imageThumbnail.setImageResource(R.mipmap.loading);
                VideoItem video = listVideos.get(position);
                Picasso.with(getApplicationContext()).load(video.getThumbnailURL()).placeholder(R.mipmap.loading).into(holder.imageThumbnail);
                holder.title.setText(video.getTitle());
                holder.publishedAt.setText(video.getPublishedDate());
                // Near the end of the list, load the next page
                if (((listVideos.size() - 2) == (position)) && nextPageToken != null && !loading) {
                    // With 20 items, binding position 18 triggers the fetch, and the saved row,
                    // first visible plus one, is restored once the enlarged list is re-adapted. A
                    // null token or a request in flight skips this.
                    listPosition = listYoutubeVideos.getFirstVisiblePosition() + 1;
                    makeJsonObjReq();
                }
            } catch (Exception e) {

            }

            return row;
        }

        /**
         * Caches the thumbnail, title and upload date views, found once per inflated row.
         */
        class MyViewHolder {
            ImageView imageThumbnail;
            TextView title, publishedAt;

            MyViewHolder(View v) {
                imageThumbnail = (ImageView) v.findViewById(R.id.imageThumbnaill);
                title = (TextView) v.findViewById(R.id.title);
                publishedAt = (TextView) v.findViewById(R.id.publishedAt);
            }
        }
    }

}
