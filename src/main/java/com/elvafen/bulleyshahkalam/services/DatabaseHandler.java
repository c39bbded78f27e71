/*
 * Keeps two SQLite tables for the video screens: favourites, and resume entries that hold a play
 * position in seconds. Rows are found by video_id through queries, and added_date, a formatted
 * timestamp, orders the lists newest first and picks the oldest resume row to overwrite. Every
 * public method catches exceptions and reports them as false, 0 or an empty list instead of
 * throwing. YouTubeActivity calls the count and check methods before adding rows, to respect its
 * caps and avoid duplicates.
 */
package com.elvafen.bulleyshahkalam.services;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elvafen.bulleyshahkalam.entities.VideoItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DatabaseHandler extends SQLiteOpenHelper {

    private String tag = "custom_message";

    // Database Version
    private static final int DATABASE_VERSION = 3;

    // Database Name
    private static final String DATABASE_NAME = "rasant_sindhi_drama";

    // Tables name
    private static final String TABLE_FAVOURITE = "favourite";
    private static final String TABLE_RESUME = "resume";

    /**
     * added_date is stored as text in this pattern, whose text order is its time order.
     */
    private SimpleDateFormat sdf= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public DatabaseHandler(Context context){
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // No key or unique constraint, so the table itself accepts repeated video_id rows.
        String CREATE_FAVOURITE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_FAVOURITE + "(video_id TEXT, video_title TEXT, video_url TEXT, added_date TEXT)";
        db.execSQL(CREATE_FAVOURITE_TABLE);

        // play_time holds seconds, matching what YouTubeActivity reads and writes.
        String CREATE_RESUME_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_RESUME + "(video_id TEXT, video_title TEXT, video_url TEXT, play_time INTEGER, added_date TEXT)";
        db.execSQL(CREATE_RESUME_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_FAVOURITE);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_RESUME);

        // Create tables again
        onCreate(db);
    }

    // Check Video in Favourite Database is exist or not
    public boolean isFavourite(String videoId){
        try {
            SQLiteDatabase db = this.getReadableDatabase();

            // Limit 1, because only existence matters; moveToFirst is true exactly when a matching
            // row exists.
            Cursor cursor = db.query(TABLE_FAVOURITE, new String[]{"video_id"}, "video_id=?", new String[]{videoId}, null, null, null, "1");
            boolean found = cursor.moveToFirst();
            cursor.close();
            return found;
        }catch (Exception e){
            return false;
        }
    }

    // Check Video in Resume Database is exist or not
    public int isResume(String videoId){
        try {
            SQLiteDatabase db = this.getReadableDatabase();

            // Returns play_time from the first matching row. A missing row and a caught exception
            // both give 0.
            Cursor cursor = db.query(TABLE_RESUME, new String[]{"play_time"}, "video_id=?", new String[]{videoId}, null, null, null, "1");
            if (cursor.moveToFirst()) {
                int playTime = cursor.getInt(0);
                cursor.close();
                return playTime;
            }
            cursor.close();
            return 0;
        }catch (Exception e){
            return 0;
        }
    }

    // Update Resume Table
    public boolean updateResumeVideo(String videoId, int seconds){
        try {
            Calendar cal = Calendar.getInstance();

            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();

            values.put("play_time", seconds);
            // Refreshing added_date makes this video the newest, so replaceResumeVideo is less
            // likely to pick it for overwriting.
            values.put("added_date", sdf.format(cal.getTime()));

            // updating row
            db.update(TABLE_RESUME, values, "video_id = ?", new String[]{videoId});
            db.close();
        }catch (Exception e){
            return false;
        }

        return true;
    }

    // Replace the oldest row of the Resume Table
    public boolean replaceResumeVideo(VideoItem videoItem){
        try {
            Calendar cal = Calendar.getInstance();

            SQLiteDatabase db = this.getReadableDatabase();
            // The date pattern runs from year down to second with fixed widths, so sorting the
            // text ascending returns the row with the earliest timestamp.
            String selectQuery = "SELECT video_id FROM "+ TABLE_RESUME +" ORDER BY added_date ASC LIMIT 1" ;
            Cursor cursor = db.rawQuery(selectQuery, null);
            // On an empty table nothing is written, and the method still returns true.
            if (cursor.moveToFirst()) {
                String oldestVideoId = cursor.getString(0);
                cursor.close();
                db.close();

                db = this.getWritableDatabase();
                ContentValues values = new ContentValues();

                values.put("video_id", videoItem.getId());
                values.put("video_title", videoItem.getTitle());
                values.put("video_url", videoItem.getThumbnailURL());
                values.put("play_time", videoItem.getPlayTime());
                values.put("added_date", sdf.format(cal.getTime()));

                // updating row
                db.update(TABLE_RESUME, values, "video_id = ?", new String[]{oldestVideoId});
            }
            db.close();
        }catch (Exception e){
            return false;
        }

        return true;
    }

    // Insert Video into Favourite Table
    public boolean addIntoFavourite(VideoItem videoItem){
        try {
            Calendar cal = Calendar.getInstance();

            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();

            values.put("video_id", videoItem.getId());
            values.put("video_title", videoItem.getTitle());
            values.put("video_url", videoItem.getThumbnailURL());
            values.put("added_date", sdf.format(cal.getTime()));

            // Inserting Row
            db.insert(TABLE_FAVOURITE, null, values);

            db.close(); // Closing database connection

            return true;
        }catch (Exception e){
            return false;
        }
    }

    // Insert Video into Resume Table
    public boolean addIntoResume(VideoItem videoItem){
        try {
            Calendar cal = Calendar.getInstance();

            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();

            values.put("video_id", videoItem.getId());
            values.put("video_title", videoItem.getTitle());
            values.put("video_url", videoItem.getThumbnailURL());
            values.put("play_time", videoItem.getPlayTime());
            values.put("added_date", sdf.format(cal.getTime()));

            // Inserting Row
            db.insert(TABLE_RESUME, null, values);

            db.close(); // Closing database connection

            return true;
        }catch (Exception e){
            return false;
        }
    }

    // Delete Video from Favourite Table
    public boolean removeFromFavourite(String videoId){
        try {
            SQLiteDatabase db = this.getWritableDatabase();

            // Removes every row with this id; true is returned even when none matched.
            db.delete(TABLE_FAVOURITE, "video_id= ?", new String[]{videoId});
            db.close(); // Closing database connection

            return true;
        }catch (Exception e){
            return false;
        }
    }

    // Get All Favourite Video from table
    public List<VideoItem> getAllFavouriteVideos() {
        List<VideoItem> videoList = new ArrayList<>();
        try {
            // SELECT * returns columns in table creation order: 0 video_id, 1 video_title, 2
            // video_url. added_date is used only for ordering.
            String selectQuery = "SELECT * FROM " + TABLE_FAVOURITE + " ORDER BY added_date DESC";

            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, null);

            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    VideoItem videoItem = new VideoItem();
                    videoItem.setId(cursor.getString(0));
                    videoItem.setTitle(cursor.getString(1));
                    videoItem.setThumbnailURL(cursor.getString(2));

                    videoList.add(videoItem);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }catch (Exception e){

        }
        return videoList;
    }

    // Get All Resume Video from table
    public List<VideoItem> getAllResumeVideos() {
        List<VideoItem> videoList = new ArrayList<>();
        try {
            String selectQuery = "SELECT * FROM " + TABLE_RESUME + " ORDER BY added_date DESC";

            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, null);

            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    VideoItem videoItem = new VideoItem();
                    videoItem.setId(cursor.getString(0));
                    videoItem.setTitle(cursor.getString(1));
                    videoItem.setThumbnailURL(cursor.getString(2));
                    // Column 3 is play_time, which exists only in the resume table.
                    videoItem.setPlayTime(cursor.getInt(3));

                    videoList.add(videoItem);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }catch (Exception e){

        }
        return videoList;
    }

    //Get Favourite total count
    public int getFavouriteCount(){
        int result = 0;
        try {
            String countQuery = "SELECT Count(*) FROM "+ TABLE_FAVOURITE;
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(countQuery, null);
            // Count(*) always yields exactly one row, so the default 0 remains only when an
            // exception is thrown.
            if (cursor.moveToFirst()){
                result = cursor.getInt(0);
            }
            cursor.close();
        }catch (Exception e){

        }
        return result;
    }

    //Get Resume total count
    public int getResumeCount(){
        int result = 0;
        try {
            String countQuery = "SELECT Count(*) FROM "+ TABLE_RESUME;
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(countQuery, null);

            if (cursor.moveToFirst()){
                result = cursor.getInt(0);
            }
            cursor.close();
        }catch (Exception e){

        }
        return result;
    }

}
