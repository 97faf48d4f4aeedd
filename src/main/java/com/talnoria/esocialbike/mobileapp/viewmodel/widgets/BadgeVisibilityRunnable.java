/*
 * Runnable that turns a visibility number into a call on the BadgeView's visibilityListener: 0
 * calls setGone, any other value calls setVisibile. The listener is read when run() executes, and
 * nothing happens if none is set then.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.widgets;

class BadgeVisibilityRunnable implements Runnable {

    final BadgeView badgeView;
    final int visibility;

    BadgeVisibilityRunnable(BadgeView badgeViewPar, int visibilityPar) {
        badgeView = badgeViewPar;
        visibility = visibilityPar;
    }

    @Override
    public void run() {
        if (visibility == 0) {
            if (badgeView.visibilityListener != null) {
                badgeView.visibilityListener.setGone();
            }
        } else {
            if (badgeView.visibilityListener != null) {
                badgeView.visibilityListener.setVisibile();
            }
        }
    }
}
