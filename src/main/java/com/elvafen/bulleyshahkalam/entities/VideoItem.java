/*
 * Holds one video row, either a feed or favourite entry with a published date, or a resume entry
 * with a play position. The two four-argument constructors are told apart only by the type of the
 * last argument.
 */
package com.elvafen.bulleyshahkalam.entities;

/**
 * One video: a feed row (with its "Uploaded on" date), a favourite, or a resume row (with its
 * position in seconds).
 */
public class VideoItem {

    private String id, title, thumbnailURL, publishedDate;
    /**
     * Play position in seconds. It stays 0 for items built with a date.
     */
    private int playTime;

    /**
     * Leaves every field null and playTime 0.
     */
    public VideoItem() {
    }

    public VideoItem(String id, String title, String thumbnailURL, String publishedDate) {
        this.id = id;
        this.title = title;
        this.thumbnailURL = thumbnailURL;
        this.publishedDate = publishedDate;
    }

    public VideoItem(String id, String title, String thumbnailURL, int playTime) {
        // Chains to the date constructor with no date, so a resume item always has a null
        // publishedDate.
        this(id, title, thumbnailURL, (String) null);
        this.playTime = playTime;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getThumbnailURL() {
        return thumbnailURL;
    }

    public void setThumbnailURL(String thumbnailURL) {
        this.thumbnailURL = thumbnailURL;
    }

    public String getPublishedDate() {
        return publishedDate;
    }

    public int getPlayTime() {
        return playTime;
    }

    public void setPlayTime(int playTime) {
        this.playTime = playTime;
    }
}
