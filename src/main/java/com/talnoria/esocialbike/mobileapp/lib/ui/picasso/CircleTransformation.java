/*
 * Crops a bitmap to its centred square, paints it as a circle with an optional ring of border
 * colour, and recycles the intermediate bitmaps.
 */
package com.talnoria.esocialbike.mobileapp.lib.ui.picasso;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

public class CircleTransformation implements Transformation {

	private final boolean hasBorder;
	private final int borderWidth;
	private final int borderColor;

	public CircleTransformation() {
		this.hasBorder = false;
		this.borderWidth = 0;
		this.borderColor = 0;
	}
	
	public CircleTransformation(boolean hasBorder, int borderWidth, int borderColor) {
		this.hasBorder = hasBorder;
		this.borderWidth = borderWidth;
		this.borderColor = borderColor;
	}
	@Override
	public Bitmap transform(Bitmap source) {
		
		int size = Math.min(source.getWidth(), source.getHeight());

		// For a 300x200 source, size is 200, x is 50 and y is 0, so equal strips are cut from the
		// left and right.
		int x = (source.getWidth() - size) / 2;
		int y = (source.getHeight() - size) / 2;

		Bitmap squaredBitmap = Bitmap.createBitmap(source, x, y, size, size);
		// createBitmap can return the source itself when no crop is needed, so the source is
		// recycled only when a separate copy was made.
		if (squaredBitmap != source) {
			source.recycle();
		}

		Bitmap bitmap = Bitmap.createBitmap(size, size, squaredBitmap.getConfig());

		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();
		BitmapShader shader = new BitmapShader(squaredBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		paint.setShader(shader);
		paint.setAntiAlias(true);

		float r = size / 2f;
		
		// The full-radius border circle is drawn first, and the image circle shrunk by borderWidth
		// covers it. For size 200 and borderWidth 4, this leaves a ring from radius 96 to 100.
		if(hasBorder) {
			Paint borderPaint = new Paint();
			borderPaint.setColor(this.borderColor);
			borderPaint.setAntiAlias(true);
			canvas.drawCircle(r, r, r, borderPaint);
		}
		
		canvas.drawCircle(r, r, r - this.borderWidth, paint);

		squaredBitmap.recycle();
		return bitmap;
	}

	@Override
	public String key() {
		// Picasso caches by this key, so each border setting gets its own cache entry.
		return "circle(hasBorder=" + hasBorder + ",borderWidth=" + borderWidth + ",borderColor=" + borderColor + ")";
	}

}
