package com.talnoria.esocialbike.mobileapp.services.rest.response;

import android.content.Context;
import android.net.Uri;

import com.talnoria.esocialbike.mobileapp.R;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Answer of getBikeProfile, passed to BikeProfileActivity as an intent extra. document is the URL
 * of the bike's manual (a PDF); it may be missing.
 */
public class BikeProfileResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    private String document;

    public String getDocument() {
        return document;
    }

    /**
     * Rows for BikeInfosAdapter, keyed by full string resource name. The manual row shows the
     * document's file name, e.g. "manual.pdf" for ".../downloads/manual.pdf", or "" without a
     * document.
     */
    public HashMap<String, String> toMap(Context context) {
        HashMap<String, String> rows = new HashMap<>();
        String fileName = "";
        if (document != null && !document.isEmpty()) {
            String lastSegment = Uri.parse(document).getLastPathSegment();
            fileName = lastSegment != null ? lastSegment : document;
        }
        rows.put(context.getResources().getResourceName(R.string.bike_profile_manual), fileName);
        return rows;
    }
}
