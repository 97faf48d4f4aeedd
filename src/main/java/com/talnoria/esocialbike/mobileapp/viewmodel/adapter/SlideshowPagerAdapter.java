/*
 * Pages a ViewPager through SlideshowSlideItem entries, inflating each slide from the item's own
 * layout and filling in title, subtitle, icon and background image. Each page's inflated view is
 * also its key: instantiateItem adds and returns it, isViewFromObject compares by identity, and
 * destroyItem removes it. A close icon, when the layout has one, forwards taps to the optional
 * SlideshowClickListener.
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
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;

import com.talnoria.esocialbike.mobileapp.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class SlideshowPagerAdapter extends PagerAdapter {

	private Context context;
	private List<SlideshowSlideItem> slides;
	private SlideshowClickListener closeListener;

	public SlideshowPagerAdapter(Context context, List<SlideshowSlideItem> slides) {
		this.context = context;
		this.slides = slides;
	}

	public SlideshowPagerAdapter(Context context, List<SlideshowSlideItem> slides, SlideshowClickListener listener) {
		this.context = context;
		this.slides = slides;
		this.closeListener = listener;
	}

	@Override
	public int getItemPosition(@NonNull Object object) {
		// POSITION_NONE makes the ViewPager drop and rebuild every page on notifyDataSetChanged,
		// so changes to the slides list appear.
		return POSITION_NONE;
	}

	@Override
	public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
		container.removeView((View) object);
	}


	@Override
	public int getCount() {return this.slides.size();}

	@Override
	public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
		return view == object;
	}

	@NonNull
	@Override
	public Object instantiateItem(@NonNull ViewGroup container, int position) {

		SlideshowSlideItem item = slides.get(position);

		final ViewGroup slide = (ViewGroup) LayoutInflater.from(context).inflate(item.getLayoutResId(), container, false);
		final TextView title = slide.findViewById(R.id.slide_title);
		final TextView text = slide.findViewById(R.id.slide_subtitle);
		final ImageView icon = slide.findViewById(R.id.slide_icon);
		final ImageView background = slide.findViewById(R.id.slide_image);

		final ImageView closeButton = slide.findViewById(R.id.icon_close);

		// Layouts without icon_close get no handler. Taps do nothing when the adapter was built
		// with the two-argument constructor, because closeListener stays null.
		if (closeButton != null) {
			closeButton.setOnClickListener(v -> {
				if (this.closeListener != null) this.closeListener.onClose();
			});
		}

		// The default title is the presentation_title_default template filled with app_label, and
		// it is kept when the item has no title. Every layout must contain slide_title, because it
		// is set unconditionally.
		title.setText(String.format(this.context.getString(R.string.presentation_title_default),
				context.getString(R.string.app_label)));

		if (item.getTitle() != null) {
			title.setText(item.getTitle());
		}
		// A null subtitle keeps whatever text the layout defines.
		if (item.getSubtitle() != null) {
			text.setText(item.getSubtitle());
		}
		// The icon loads only for a non-empty URL, scaled to fifty_dp square and center-cropped.
		// The layout's own icon stays otherwise.
		if (item.getIcon() != null && !item.getIcon().isEmpty()) {
			Picasso.with(this.context).load(Uri.parse(item.getIcon()))
					.placeholder(R.drawable.esb_slider_ph_icon)
						.error(R.drawable.esb_slider_ph_icon)
							.resizeDimen(R.dimen.fifty_dp, R.dimen.fifty_dp)
								.centerCrop().into(icon);
		}
		if (item.getImageUrl() != null && !item.getImageUrl().isEmpty()) {
			Picasso.with(this.context).load(Uri.parse(item.getImageUrl()))
					.placeholder(R.drawable.esb_tutorial_ph_img)
						.error(R.drawable.esb_tutorial_ph_img)
							.into(background);
		}

		container.addView(slide);
		return slide;
	}

	@Nullable
	@Override
	public CharSequence getPageTitle(int position) {
		return "";
	}

	public interface SlideshowClickListener {
		void onClose();
	}

}
