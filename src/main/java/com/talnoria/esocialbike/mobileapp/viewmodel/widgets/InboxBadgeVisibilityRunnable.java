/*
 * Runnable that turns a visibility number into a call on the InboxBadgeView's listener: 0 calls
 * setInboxGone, any other value calls setInboxVisibile. The listener is looked up only when run()
 * executes, so one set after construction is still used, and a missing one makes the run a no-op.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.widgets;

class InboxBadgeVisibilityRunnable implements Runnable {

        final InboxBadgeView inboxBadgeView;
        final int visibility;

        InboxBadgeVisibilityRunnable(InboxBadgeView inboxBadgeViewPar, int visibilityPar) {
            inboxBadgeView = inboxBadgeViewPar;
            visibility = visibilityPar;
        }

        @Override
        public void run() {
            if (visibility == 0) {
                if (inboxBadgeView.listener != null) {
                    inboxBadgeView.listener.setInboxGone();
                }
            } else {
                if (inboxBadgeView.listener != null) {
                    inboxBadgeView.listener.setInboxVisibile();
                }
            }
        }
    }
