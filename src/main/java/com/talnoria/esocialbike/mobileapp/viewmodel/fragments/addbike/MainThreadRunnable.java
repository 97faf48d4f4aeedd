/*
 * Posts page.handleScheduledTask to the main looper each time it runs, so the page's work happens
 * on the UI thread whichever thread calls run.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.fragments.addbike;

import android.os.Handler;
import android.os.Looper;

class MainThreadRunnable implements Runnable {

    final AddBikeFragmentPage2 page;

    MainThreadRunnable( AddBikeFragmentPage2 page ) {
        this.page = page;
    }

    @Override
    public void run() {
        Handler mainHandler = new Handler( Looper.getMainLooper() );
        mainHandler.post( () -> this.page.handleScheduledTask() );
    }

}
