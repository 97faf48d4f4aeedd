package com.talnoria.esocialbike.mobileapp.viewmodel.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Unread-messages badge of the inbox drawer row. Like BadgeView, a text change tells the listener,
 * on the UI thread, whether the badge should be hidden (count 0) or shown.
 */
public class InboxBadgeView extends AppCompatTextView {

    /**
     * Receives the inbox badge's visibility changes.
     */
    public interface InboxBadgeVisibilityListener {
        void setInboxGone();

        void setInboxVisibile();
    }

    InboxBadgeVisibilityListener listener;

    public InboxBadgeView(Context context) {
        super(context);
    }

    public InboxBadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(InboxBadgeVisibilityListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        post(new InboxBadgeVisibilityRunnable(this, BadgeView.countOf(text)));
    }
}
