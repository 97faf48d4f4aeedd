/*
 * Feeds a horizontal bike-model carousel. Each item's image URL is the server image endpoint plus
 * the model's image name. Picasso loads it with a placeholder, a resize and a centre crop, passes
 * it through AppHelpers.applyCircleTransform, and puts it into the item's image view. The first
 * item is larger and carries a decoration drawable.
 */
package com.talnoria.esocialbike.mobileapp.model.businesslogic;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.text.AppHelpers;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.model.dto.BikeModelData;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.squareup.picasso.Picasso;

import java.util.List;

public class AddBikeGalleryItemAdapter extends RecyclerView.Adapter<AddBikeGalleryItemAdapter.ViewHolder> {

	/**
	 * Query-string prefix; the model's image value is appended right after it.
	 */
	public final static String IMAGE = "?image=";

	private List<BikeModelData> bikes;
	private String imageUrlPrefix;

	public AddBikeGalleryItemAdapter(List<BikeModelData> cb) {
		this.bikes = cb;

		// The prefix is built once here from the application singleton, so a later change to the
		// server path does not reach this adapter.
		imageUrlPrefix = ApplicationSingleton.getApplication().getServerPath()
				+ ApplicationSingleton.getApplication().getPath("bikeGetImage") + IMAGE;
	}

	@Override
	public int getItemCount() {
		return this.bikes.size();
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, final int position) {
		// A model image "a.png" gives the prefix followed by "a.png".
		String url = imageUrlPrefix + this.bikes.get(position).getModelImage();
		Drawable drawable;
		// Load first bike image with big background
		if (position == 0) {
			// The first item uses the big dimension for both sides, so its image is resized to a
			// square.
			AppHelpers.applyCircleTransform(Picasso.with(holder.mContext).load(Uri.parse(url)).placeholder(R.drawable.esb_addbike_ph_photo)
					.error(R.drawable.esb_addbike_ph_photo)
					.resizeDimen(R.dimen.carousel_bike_image_size_big, R.dimen.carousel_bike_image_size_big)
					.centerCrop())
					.into(holder.bikeImage);
			drawable = holder.mContext.getResources().getDrawable(R.drawable.blue_decorated_cirle);
			// The decoration is set only at position 0.
			holder.circleImage.setImageDrawable(drawable);
		} else {
			AppHelpers.applyCircleTransform(Picasso.with(holder.mContext).load(Uri.parse(url)).placeholder(R.drawable.esb_addbike_ph_photo)
					.error(R.drawable.esb_addbike_ph_photo)
					.resizeDimen(R.dimen.carousel_bike_image_size, R.dimen.carousel_bike_image_size)
					.centerCrop())
					.into(holder.bikeImage);
			// Clearing is needed because RecyclerView reuses holders, and one that showed the
			// first item would otherwise keep its decoration.
			holder.circleImage.setImageDrawable(null);
		}
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View itemView = AppHelpers.inflateView(parent, R.layout.add_bike_carousel_list_item, parent,
				false);

		return new ViewHolder(itemView, parent.getContext());
	}

	/**
	 * Provide a reference to the views for each data item
	 * Complex data items may need more than one view per item, and
	 * you provide access to all the views for a data item in a view holder
	 */
	public static class ViewHolder extends RecyclerView.ViewHolder {
		/**
		 * Context of the parent RecyclerView, which Picasso and resource lookups need.
		 */
		public Context mContext;
		public ImageView bikeImage;
		public ImageView circleImage;


		public ViewHolder(View itemView, Context context) {
			super(itemView);
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});

			this.mContext = context;
			bikeImage = (ImageView) itemView.findViewById(R.id.carouselImage);
			circleImage = (ImageView) itemView.findViewById(R.id.decorCircle);
		}

	}

}
