/*
 * Lists changelog strings as bulleted rows. Each item is combined with ";" and given a blue
 * BulletSpan over the item's own text. The adapter keeps the passed list and reads it at bind
 * time.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.BulletSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.text.AppHelpers;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;

import java.util.ArrayList;

public class SoftwareUpdateChangelogAdapter extends RecyclerView.Adapter<SoftwareUpdateChangelogAdapter.ViewHolder> {

	private final ArrayList<String> changelogItems;
	private final Context context;


	public SoftwareUpdateChangelogAdapter(Context context, ArrayList<String> changelogItems) {
		this.changelogItems = changelogItems;
		this.context = context;
	}


	@NonNull
	@Override
	public SoftwareUpdateChangelogAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
																		int viewType) {
		View view = LayoutInflater.from(context).inflate(R.layout.li_software_update_changelog, parent, false);
		return new SoftwareUpdateChangelogAdapter.ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(@NonNull SoftwareUpdateChangelogAdapter.ViewHolder holder, int position) {

		String item = this.changelogItems.get(position);

		// The item is passed with ";" to AppHelpers.concatTwoStrings. The span below ends at
		// item.length(), so when the result starts with the item, the bullet covers exactly the
		// item's characters. For example, "Fixed sync" spans 0 to 10.
		SpannableString spannableString = new SpannableString(AppHelpers.concatTwoStrings(
				item,
				";"
		));

		// The gap width of 20 is in pixels, not dp. The colour is read from the application's
		// resources rather than the adapter's context.
		spannableString.setSpan(
				new BulletSpan(
						20,
						ApplicationSingleton.getApplication().getResources()
								.getColor(R.color.color_esb_blue)
				),
				0,
				item.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
		);

		holder.changelogText.setText(spannableString);

	}

	@Override
	public int getItemCount() {return this.changelogItems.size();}

	public static class ViewHolder extends RecyclerView.ViewHolder {

		TextView changelogText;

		public ViewHolder(View view) {
			super(view);

			changelogText = itemView.findViewById(R.id.changelog_specific);

		}
	}

}
