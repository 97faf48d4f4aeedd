package com.talnoria.esocialbike.mobileapp.viewmodel.fragments.addbike;

import android.view.View;

/**
 * A Runnable with the responsibility of clearing the photo preview
 */
class ClearPreviewRunnable implements Runnable {
    final AddBikeFragmentPage3 page;
    
    /**
     * Constructor
     *
     * @param page the page executing this runnable
     */
    ClearPreviewRunnable(final AddBikeFragmentPage3 page) {
        this.page = page;
    }
    
    /**
     * Clears the photo preview
     */
    @Override
    public void run() {
        // the views may not be available anymore
        if (page.previewImage != null) {
            page.previewImage.setImageDrawable(page.emptyPreviewDrawable);
        }
        // Each view is checked on its own, so a missing preview image does not stop the overlay
        // from being hidden.
        if (page.previewOverlay != null) {
            page.previewOverlay.setVisibility(View.GONE);
        }
    }
}
