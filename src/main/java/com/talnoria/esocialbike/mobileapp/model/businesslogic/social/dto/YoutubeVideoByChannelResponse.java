package com.talnoria.esocialbike.mobileapp.model.businesslogic.social.dto;

import java.util.ArrayList;
import java.util.List;

/**
 * The videos of a YouTube channel, as listed on the manuals screen.
 */
public class YoutubeVideoByChannelResponse {

    /**
     * One video: its YouTube id (as used in "watch?v=<id>"), title, description and thumbnail
     * image URL.
     */
    public static class VideoItem {

        private String id;
        private String title;
        private String description;
        private String thumbnail;

        public String getDescription() {
            return description;
        }

        public String getId() {
            return id;
        }

        public String getThumbnail() {
            return thumbnail;
        }

        public String getTitle() {
            return title;
        }
    }

    private List<VideoItem> items;

    /**
     * Never null: an answer without "items" gives an empty list.
     */
    public List<VideoItem> getItems() {
        return items != null ? items : new ArrayList<VideoItem>();
    }
}
