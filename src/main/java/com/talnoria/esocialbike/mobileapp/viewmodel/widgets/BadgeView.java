package com.talnoria.esocialbike.mobileapp.viewmodel.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Counter badge of a drawer row. Its text is the count; whenever the text changes the listener is
 * told, on the UI thread, whether the badge should be hidden (count 0 or no number) or shown.
 */
public class BadgeView extends AppCompatTextView {

    /**
     * Receives the badge's visibility changes.
     */
    public interface BadgeVisibilityListener {
        void setGone();

        void setVisibile();
    }

    BadgeVisibilityListener visibilityListener;

    public BadgeView(Context context) {
        super(context);
    }

    public BadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVisibilityListener(BadgeVisibilityListener visibilityListener) {
        this.visibilityListener = visibilityListener;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        post(new BadgeVisibilityRunnable(this, countOf(text)));
    }

    /**
     * The count shown by the text; anything that is not a number counts as 0.
     */
    static int countOf(CharSequence text) {
        try {
            return text == null ? 0 : Integer.parseInt(text.toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
