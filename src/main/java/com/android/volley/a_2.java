/*
 * Runnable that calls put on the dispatcher's field b with the stored request, and re-sets the
 * thread's interrupt flag if that put is interrupted.
 */
package com.android.volley;

class a_2 implements Runnable {
    final CacheDispatcher b;
    final Request a;

    a_2(CacheDispatcher dispatcher, Request request){
        this.b=dispatcher;
        this.a=request;
    }

    @Override
    public void run() {
        try {
            b.b.put(a);
        }catch (InterruptedException e){
            Thread.currentThread().interrupt();
        }
    }
}
