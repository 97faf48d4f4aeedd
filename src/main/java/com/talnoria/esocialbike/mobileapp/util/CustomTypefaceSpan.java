/*
 * Span that draws and measures text in a given Typeface while keeping bold or italic from the
 * paint's previous typeface. When the new typeface lacks that style, it fakes it, and drawing and
 * measuring share one helper so both get the same metrics.
 */
package com.talnoria.esocialbike.mobileapp.util;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

public class CustomTypefaceSpan extends TypefaceSpan {

    private final Typeface typeface;

    public CustomTypefaceSpan(String family, Typeface type) {
        super(family);
        typeface = type;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        applyTypefaceStyle(ds, typeface);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        applyTypefaceStyle(paint, typeface);
    }

    private static void applyTypefaceStyle(Paint paint, Typeface typeface) {
        Typeface oldTypeface = paint.getTypeface();
        int oldStyle = oldTypeface == null ? 0 : oldTypeface.getStyle();
        // Styles the old typeface had but the new one lacks. For example, old BOLD_ITALIC (3) and
        // new BOLD (1) gives 3 & ~1 = 2, so only the italic skew is faked.
        int want = oldStyle & ~typeface.getStyle();
        if((want & Typeface.BOLD) != 0) {
            paint.setFakeBoldText(true);
        }
        if((want & Typeface.ITALIC) != 0) {
            paint.setTextSkewX(-0.25f);
        }
        paint.setTypeface(typeface);
    }

}
