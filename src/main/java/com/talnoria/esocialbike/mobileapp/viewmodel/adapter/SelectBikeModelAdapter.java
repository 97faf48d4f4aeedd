/*
 * Shows bike models as clickable rows with a name, an optional brand, a marker for the user's
 * current bike and an image fetched from the server. Both constructors build the same image URL
 * prefix. Only the four-argument constructor supplies a brand list, and without one the brand text
 * stays empty. Clicks are reported as adapter positions through OnClickListener, so the caller
 * looks the model up in its own list.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.model.dto.BikeModelData;
import com.talnoria.esocialbike.mobileapp.model.dto.BrandData;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.squareup.picasso.Picasso;

import java.util.List;

public class SelectBikeModelAdapter extends RecyclerView.Adapter<SelectBikeModelAdapter.ViewHolder> {

	private final Context context;
	private final List<BikeModelData> models;
	private final List<BrandData> brands;
	/**
	 * Made of the server path, the path registered under "bikeGetImage" and "?image=". Each row
	 * appends its getModelImage() value to form the full image URL.
	 */
	private final String imageUrlPrefix;
	private OnClickListener clickListener;


	public SelectBikeModelAdapter(Context context, List<BikeModelData> models, OnClickListener clickListener) {

		this.context = context;
		this.models = models;
		// With no brand list, every row shows an empty brand text.
		this.brands = null;

		this.imageUrlPrefix = ApplicationSingleton.getApplication().getServerPath() +
				ApplicationSingleton.getApplication().getPath("bikeGetImage") +
				"?image=";

		this.clickListener = clickListener;
	}


	public SelectBikeModelAdapter(Context context, List<BikeModelData> models,
								  List<BrandData> brands, OnClickListener clickListener) {

		this.context = context;
		this.models = models;
		this.brands = brands;

		this.imageUrlPrefix = ApplicationSingleton.getApplication().getServerPath() +
				ApplicationSingleton.getApplication().getPath("bikeGetImage") +
				"?image=";

		this.clickListener = clickListener;

	}


	@Override
	public int getItemCount() {
		return this.models.size();
	}

	@Override
	public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

		// A fresh listener is set on each bind. It reads the holder's adapter position at click
		// time, so a row that has moved reports its current index and a row being removed
		// (NO_POSITION) is ignored.
		holder.root.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int pos = holder.getAdapterPosition();
				if (SelectBikeModelAdapter.this.clickListener != null && pos != RecyclerView.NO_POSITION) {
					SelectBikeModelAdapter.this.clickListener.onItemClicked(pos);
				}
			}
		});

		// The display name wins when present; otherwise the raw model name is shown.
		if (this.models.get(holder.getAdapterPosition()).getDisplayName() == null) {
			holder.modelText.setText(this.models.get(holder.getAdapterPosition()).getModelName());
		} else {
			holder.modelText.setText(this.models.get(holder.getAdapterPosition()).getDisplayName());
		}

		// The marker shows only when a current bike exists and the row's model name equals its
		// model. The model name is dereferenced here, so it must be non-null whenever a current
		// bike is set.
		if ((UserSingleton.get().getCurrentBike() != null) &&
				this.models.get(holder.getAdapterPosition()).getModelName()
						.equals(UserSingleton.get().getCurrentBike().getModel())
		) {
			holder.currentImage.setVisibility(View.VISIBLE);
		} else {
			holder.currentImage.setVisibility(View.GONE);
		}

		if (this.brands == null) {
			holder.brandText.setText("");
		} else {
			// Brands are matched by id. With no match the brand text is empty; with
			// several matches the last one wins.
			holder.brandText.setText("");
			int brandId = this.models.get(holder.getAdapterPosition()).getBrandId();
			for (BrandData brand : this.brands) {
				if (brandId == brand.getId()) {
					holder.brandText.setText(brand.getBrand());
				}
			}
		}

		// The same drawable is used while loading and on failure, so a missing or unreachable
		// image leaves the placeholder in place.
		Picasso.with(this.context).load(Uri.parse(this.imageUrlPrefix +
						this.models.get(holder.getAdapterPosition()).getModelImage()))
				.placeholder(R.drawable.esb_addbike_placeholder)
					.error(R.drawable.esb_addbike_placeholder).into(holder.bikeImage);

	}

	@NonNull
	@Override
	public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

		View view = LayoutInflater.from(context).inflate(R.layout.bike_model_item, parent, false);

		return new ViewHolder(view);
	}

	/**
	 * Receives the adapter position of the tapped row, not the model itself.
	 */
	public interface OnClickListener {
		void onItemClicked(int position);
	}

	public class ViewHolder extends RecyclerView.ViewHolder {

		View root;
		TextView modelText;
		TextView brandText;
		View currentImage;
		ImageView bikeImage;

		public ViewHolder(View view) {

			super(view);

			this.root = itemView.findViewById(R.id.root);
			this.brandText = itemView.findViewById(R.id.bikeBrand);
			this.modelText = itemView.findViewById(R.id.bikeModel);
			this.bikeImage = itemView.findViewById(R.id.bikeImage);
			this.currentImage = itemView.findViewById(R.id.currentImage);

		}
	}
}
