package com.talnoria.esocialbike.mobileapp.viewmodel.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.talnoria.esocialbike.mobileapp.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of a route's pictures. A tap selects a picture (drawn at alpha 0.3) or deselects it; the
 * listener hears both. The selected views are handed out as a live list, and their ids are the
 * picture file names ("<id>.jpeg", the last segment of the URL), as registered on upload.
 */
public class RouteImagesAdapter extends RecyclerView.Adapter<RouteImagesAdapter.RouteImageViewHolder> {

    /**
     * Alpha of a selected picture; RouteImagesActivity clears selections by this value.
     */
    private static final float SELECTED_ALPHA = 0.3f;

    /**
     * Hears selection changes of the pictures.
     */
    public interface RouteImagesAdapterListener {
        void onImageSelected(ImageView imageView);

        void onImageUnselected(ImageView imageView);
    }

    private final Context context;
    private List<String> imageUrls;
    private final RouteImagesAdapterListener listener;
    private final List<ImageView> selectedImages = new ArrayList<>();

    public RouteImagesAdapter(Context context, List<String> imageUrls, RouteImagesAdapterListener listener) {
        this.context = context;
        this.imageUrls = imageUrls;
        this.listener = listener;
    }

    /**
     * Replaces the pictures; the caller refreshes the list.
     */
    public void setImageUrls(List<String> imageUrls) {
        this.imageUrls = imageUrls != null ? imageUrls : new ArrayList<>();
    }

    /**
     * The selected picture views. The list is live: removing a view from it deselects it.
     */
    public List<ImageView> getSelectedImages() {
        return selectedImages;
    }

    /**
     * File names of the selected pictures.
     */
    public List<String> getSelectedImagesIds() {
        List<String> ids = new ArrayList<>();
        for (ImageView imageView : selectedImages) {
            Object url = imageView.getTag();
            if (url != null) {
                String id = Uri.parse(url.toString()).getLastPathSegment();
                ids.add(id != null ? id : url.toString());
            }
        }
        return ids;
    }

    @NonNull
    @Override
    public RouteImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RouteImageViewHolder(LayoutInflater.from(context).inflate(R.layout.route_images_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RouteImageViewHolder holder, int position) {
        final ImageView imageView = holder.imageView;
        final String url = imageUrls.get(position);

        // A recycled view that was selected for another picture loses its selection.
        if (selectedImages.contains(imageView) && !url.equals(imageView.getTag())) {
            selectedImages.remove(imageView);
            imageView.setAlpha(1.0f);
            listener.onImageUnselected(imageView);
        }
        imageView.setTag(url);

        Picasso.with(context).load(url).placeholder(R.drawable.esb_photo_placeholder)
                .error(R.drawable.esb_photo_placeholder).into(imageView);

        imageView.setOnClickListener(view -> {
            if (selectedImages.contains(imageView)) {
                selectedImages.remove(imageView);
                imageView.setAlpha(1.0f);
                listener.onImageUnselected(imageView);
            } else {
                selectedImages.add(imageView);
                imageView.setAlpha(SELECTED_ALPHA);
                listener.onImageSelected(imageView);
            }
        });
    }

    @Override
    public int getItemCount() {
        return imageUrls.size();
    }

    static class RouteImageViewHolder extends RecyclerView.ViewHolder {
        final ImageView imageView;

        RouteImageViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.route_image);
        }
    }
}
