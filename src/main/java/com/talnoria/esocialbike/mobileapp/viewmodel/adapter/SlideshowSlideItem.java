/*
 * Holds the data for one slideshow page: an optional image URL, title, subtitle and icon URL, plus
 * the layout to inflate. The no-argument and four-argument constructors default the layout to
 * layout_slideshow_item. The int constructor leaves every string null, so the adapter shows the
 * default title and skips both images.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.adapter;

import com.talnoria.esocialbike.mobileapp.R;

public class SlideshowSlideItem {

	private String imageUrl;
	private String title;
	private String subtitle;
	private String icon;
	/**
	 * Layout inflated for this slide; SlideshowPagerAdapter needs it to contain slide_title.
	 */
	private int layoutResId;

	public SlideshowSlideItem() {
		this.layoutResId = R.layout.layout_slideshow_item;
	}

	public SlideshowSlideItem(String imageUrl, String title, String subtitle, String icon) {
		this.imageUrl = imageUrl;
		this.title = title;
		this.subtitle = subtitle;
		this.icon = icon;
		this.layoutResId = R.layout.layout_slideshow_item;
	}

	public SlideshowSlideItem(String imageUrl, String title, String subtitle, String icon, int layoutResId) {
		this.imageUrl = imageUrl;
		this.title = title;
		this.subtitle = subtitle;
		this.icon = icon;
		this.layoutResId = layoutResId;
	}

	public SlideshowSlideItem(int layoutResId) {
		this.layoutResId = layoutResId;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public int getLayoutResId() {
		return layoutResId;
	}

	public void setLayoutResId(int layoutResId) {
		this.layoutResId = layoutResId;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
