/*
 * Lists videos from a fixed channel and opens the one the user taps. onCreate locks portrait, adds
 * the toolbar and sets up a RecyclerView whose adapter is given the videos list. It then asks
 * SocialLogic for the videos, and the parsed response refills that same list before notifying the
 * adapter. A tap arrives in onVideoSelected, which tries the YouTube app and falls back to the
 * browser.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.social.SocialLogic;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.social.dto.YoutubeVideoByChannelResponse;
import com.talnoria.esocialbike.mobileapp.viewmodel.adapter.YoutubeVideoAdapter;

import java.util.ArrayList;
import java.util.List;

public class ManualsActivity extends BaseActivity implements YoutubeVideoAdapter.OnVideoSelectedListener {

    //UI Components
    private RecyclerView videosRecyclerView;

    //Other
    private List<YoutubeVideoByChannelResponse.VideoItem> videos = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Layout
        setContentView(R.layout.activity_manuals);

        //Fix activity rotation
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        //Toolbar config
        addToolbar(getString(R.string.manuals_slash_media), true);

        //Subviews of the view
        videosRecyclerView = findViewById(R.id.youtube_videos);

        //The recycler view for videos
        videosRecyclerView.setHasFixedSize(true); //Better performance because changes in content do not change the layout size of RV
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        videosRecyclerView.setLayoutManager(linearLayoutManager);

        //The adapter for the recycler view
        final YoutubeVideoAdapter adapter = new YoutubeVideoAdapter(this, videos, this);
        videosRecyclerView.setAdapter(adapter);

        SocialLogic socialLogic = new SocialLogic();
        // Until onResponseParsed runs, the list shown is empty.
        socialLogic.getYoutubeVideos("UC_gOiO-Y5qphomB12EyoGcA", new VolleyResponseListener() {
            @Override
            public void onResponseParsed(String tag, Object object) {
                //Parse the results and get the video ids
                YoutubeVideoByChannelResponse youtubeVideoByChannelResponse = (YoutubeVideoByChannelResponse) object;

                //Get the video ids and show them
                videos.clear();
                // The clear() just above runs first, so a repeated response replaces the items
                // instead of doubling them.
                videos.addAll(youtubeVideoByChannelResponse.getItems());
                adapter.notifyDataSetChanged();
            }

            // Errors are ignored and leave the list as it was.
            @Override
            public void onResponseError(String tag, int status) {
            }

            @Override
            public void onResponseSuccess(String tag, String responseString) {
            }
        });
    }

    @Override
    public void onVideoSelected(String videoId) {
        watchYoutubeVideo(videoId);
    }

    //Call intent so that is called other app to play the video
    public void watchYoutubeVideo(String id){
        Intent appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + id));
        Intent webIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://www.youtube.com/watch?v=" + id));
        try {
            // If no installed app handles the vnd.youtube scheme, startActivity throws
            // ActivityNotFoundException and the web URL is opened instead.
            startActivity(appIntent);
        } catch (ActivityNotFoundException ex) {
            startActivity(webIntent);
        }
    }

    @Override
    protected OnDispatchActivityEventListener getOnDispatchActivityEventListener() {
        return null;
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }
}
