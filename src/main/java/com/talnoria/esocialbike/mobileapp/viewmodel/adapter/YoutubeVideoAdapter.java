/*
 * Shows videos as rows of thumbnail, title and description, and reports taps as the tapped video's
 * id through OnVideoSelectedListener. Row views come from AppHelpers.inflateView, and each bind
 * reads the video at the holder's adapter position. The thumbnail placeholder shows only while
 * loading, because no error image is set.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.text.AppHelpers;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.social.dto.YoutubeVideoByChannelResponse;
import com.squareup.picasso.Picasso;

import java.util.List;

public class YoutubeVideoAdapter extends RecyclerView.Adapter<YoutubeVideoAdapter.VideoViewHolder> {

	private OnVideoSelectedListener listener;
	private List<YoutubeVideoByChannelResponse.VideoItem> videos;
	private Context context;


	public YoutubeVideoAdapter(Context context,
							   List<YoutubeVideoByChannelResponse.VideoItem> videos,
							   OnVideoSelectedListener listener) {
		this.videos = videos;
		this.context = context;
		this.listener = listener;
	}


	@Override
	public int getItemCount() {
		return this.videos.size();
	}

	@Override
	public void onBindViewHolder(@NonNull VideoViewHolder holder, int position) {

		// Load thumbnail into ImageView
		Picasso.with(this.context).load(this.videos.get(holder.getAdapterPosition()).getThumbnail().toString())
				.placeholder(R.drawable.esb_addbike_placeholder).into(holder.thumbnail);

		// Load title text into TextView
		holder.titleText.setText(this.videos.get(holder.getAdapterPosition()).getTitle());

		// Load description text into TextView
		holder.descriptionText.setText(this.videos.get(holder.getAdapterPosition()).getDescription());

		// The position is looked up at tap time, so the id matches the row's current data. Taps
		// during removal (NO_POSITION) or with no listener are ignored.
		holder.rootView.setOnClickListener(v -> {
			int pos = holder.getAdapterPosition();
			if (this.listener != null && pos != RecyclerView.NO_POSITION) this.listener.onVideoSelected(
				this.videos.get(pos).getId());
		});

	}

	@NonNull
	@Override
	public VideoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

		View view = AppHelpers.inflateView(parent, R.layout.recycler_video_item, parent, false);

		return new VideoViewHolder(view);
	}

	class VideoViewHolder extends RecyclerView.ViewHolder {

		ImageView thumbnail;
		TextView titleText;
		TextView descriptionText;
		View rootView;

		VideoViewHolder(@NonNull View itemView) {
			super(itemView);

			// rootView is the whole row, so a tap anywhere on it selects the video.
			rootView = itemView;

			this.thumbnail = itemView.findViewById(R.id.thumbnail);
			this.titleText = itemView.findViewById(R.id.title);
			this.descriptionText = itemView.findViewById(R.id.description);
		}
	}

	/**
	 * Receives the id from VideoItem.getId() rather than a position, so callers need not keep
	 * their own copy of the list.
	 */
	public interface OnVideoSelectedListener {
		void onVideoSelected(String videoId);
	}
}
