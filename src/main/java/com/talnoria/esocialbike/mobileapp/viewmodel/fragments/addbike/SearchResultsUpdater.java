package com.talnoria.esocialbike.mobileapp.viewmodel.fragments.addbike;

import android.view.View;

import com.talnoria.esocialbike.mobileapp.R;

/**
 * A runnable with the responsibility of updating the search result of AddBikeFragmentPage2
 *
 * @see AddBikeFragmentPage2
 */
class SearchResultsUpdater implements Runnable {
    final AddBikeFragmentPage2 page;
    
    /**
     * Constructor
     *
     * @param page the page running this task
     */
    SearchResultsUpdater(final AddBikeFragmentPage2 page) {
        this.page = page;
    }
    
    /**
     * Run tests on the search result and updates UI based on these tests
     */
    @Override
    public void run() {
        // An empty result hands the whole empty-state UI to showNoBikesFound; otherwise the
        // searching view gives way to the found list, with the matching image, title and
        // description.
        if (page.foundBikes.isEmpty()) {
            AddBikeFragmentPage2.showNoBikesFound(page);
        } else {
            // Hidden only here, so the empty branch relies on showNoBikesFound to handle the
            // searching view itself.
            page.searchingView.setVisibility(View.GONE);
            page.statusImage.setImageDrawable(page.bikesFoundDrawable);
            page.titleText.setText(R.string.add_bike_bikes_found);
            page.descriptionText.setText(R.string.add_bike_bikes_found_description);
            page.foundBikesList.setVisibility(View.VISIBLE);
        }
        
        // common ui updates
        page.descriptionText.setVisibility(View.VISIBLE);
        page.progressView.setVisibility(View.GONE);
    }
}
