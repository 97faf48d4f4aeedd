/*
 * Turns a server reply into slideshow slides. The JSON text is parsed into a
 * ScreenPresentationResponse, and each entry becomes a SlideshowSlideItem with the given layout.
 * The shared item list is refilled, then the pager adapter is told to redraw.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.fragments;

import app.text.AppHelpers;

import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.model.dto.ScreenPresentationDTO;
import com.talnoria.esocialbike.mobileapp.model.dto.ScreenPresentationResponse;
import com.talnoria.esocialbike.mobileapp.viewmodel.adapter.SlideshowPagerAdapter;
import com.talnoria.esocialbike.mobileapp.viewmodel.adapter.SlideshowSlideItem;

import java.util.List;

class SlideshowResponseListener implements VolleyResponseListener {

    /**
     * The same list object the adapter shows, so changes made here appear in the pager after
     * notifyDataSetChanged.
     */
    final List items;
    final int layoutId;
    final SlideshowPagerAdapter adapter;

    SlideshowResponseListener(TutorialFragment tutorialFragment, List items, int layoutId, SlideshowPagerAdapter adapter) {
        this.items = items;
        this.layoutId = layoutId;
        this.adapter = adapter;
    }

    @Override
    public void onResponseSuccess(String tag, String response) {
        ScreenPresentationResponse screenPresentationResponse = AppHelpers.fromJsonString(response, ScreenPresentationResponse.class);
        // A null or empty list keeps whatever slides are already shown, such as a placeholder.
        if (screenPresentationResponse.getList() != null && !screenPresentationResponse.getList().isEmpty()) {
            items.clear();
            for (ScreenPresentationDTO presentationDTO : screenPresentationResponse.getList()) {
                SlideshowSlideItem item = new SlideshowSlideItem(presentationDTO.getImageLink(), presentationDTO.getTitle(), presentationDTO.getDescription(), presentationDTO.getIconLink(), layoutId);
                items.add(item);
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResponseError(String tag, int errorCode) {
    }

    @Override
    public void onResponseParsed(String tag, Object response) {
    }
}
