package com.talnoria.esocialbike.mobileapp.lib.ui.picasso;

import android.content.Context;
import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

/**
 * A Picasso transformation that passes the bitmap through. The context is not kept.
 */
public class BlurTransformation implements Transformation {

	public BlurTransformation(Context context) {
	}

	@Override
	public String key() {
		// Picasso caches transformed results under this key.
		return "blur";
	}

	@Override
	public Bitmap transform(Bitmap source) {
		// No blur is applied; the source is returned unchanged
		return source;
	}
}
