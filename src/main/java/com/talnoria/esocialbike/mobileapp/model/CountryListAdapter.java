/*
 * Backs a list widget with Country items, one inflated row each, and reuses rows through a
 * tag-stored holder.
 */
package com.talnoria.esocialbike.mobileapp.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talnoria.esocialbike.mobileapp.R;

import java.util.List;
import java.util.Locale;

public class CountryListAdapter extends BaseAdapter {
	private List<Country> countries;
	private LayoutInflater inflater;
	private final Context context;

	@Override
	public int getCount() {
		return countries.size();
	}

	@Override
	public Object getItem(int position) {
		return countries.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every item reports id 0, so ids cannot tell items apart.
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		Country country = countries.get(position);
		CountryViewHolder viewHolder;
		
		// A null convertView means no row to reuse. The row is inflated, its name view is found
		// once, and the holder is kept in the tag for later reuse.
		if (convertView == null) {
			viewHolder = new CountryViewHolder();

			convertView = this.inflater.inflate(R.layout.item_country, parent,
					false);

			// Name
			viewHolder.setNameView((TextView) convertView
					.findViewById(R.id.tvName));
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (CountryViewHolder) convertView.getTag();
		}
		
		// The text comes from the ISO code alone, named in the default locale, so "FR" shows
		// "France" on an English device. countryName is not used, and a null code makes the Locale
		// constructor throw.
		viewHolder.getNameView().setText(new Locale("", country.getIsoCode()).getDisplayCountry());
		
		return convertView;
	}
	

	public CountryListAdapter(Context context, List<Country> countries) {
		this.context = context;
		this.countries = countries;
		this.inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}
	
	private static class CountryViewHolder {

		private TextView nameView;


		public TextView getNameView() {
			return nameView;
		}


		public void setNameView(TextView nameView) {
			this.nameView = nameView;
		}
	}

}
