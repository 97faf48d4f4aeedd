/*
 * Lets a LinearLayout report vertical flings to an OnSwipeListener while its children keep taps
 * and horizontal drags. onInterceptTouchEvent feeds each ACTION_DOWN to the GestureDetector and
 * takes over the touch stream once movement is mostly vertical and past the touch slop.
 * onTouchEvent then feeds the rest of the gesture to the same detector, whose onFling chooses up,
 * down or nothing.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

public class SwipeLinearLayout extends LinearLayout implements GestureDetector.OnGestureListener {
    // Supports up/down swipe gestures

    private GestureDetector gestureDetector;

    private OnSwipeListener swipeListener;

    /**
     * Pixel position of the last ACTION_DOWN, used to measure drag direction in
     * onInterceptTouchEvent.
     */
    private int downX, downY;

    public SwipeLinearLayout(Context context, AttributeSet attr) {
        super(context, attr);
        gestureDetector = new GestureDetector(getContext(), this);
    }

    /**
     * Returning true lets the detector keep tracking the gesture through to a fling, and
     * onTouchEvent passes this value on for a down the layout receives itself.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        e.toString();
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        e1.toString();
        e2.toString();

        try {

            // A fling drifting more than 250 px sideways is dropped. Otherwise it needs more than
            // 120 px of vertical travel and a vertical speed above 200 px per second; for example,
            // start y 600, end y 450 and velocityY -900 give 150 px upward and call onSwipeUp. Any
            // exception in this block, including one from an unset listener, is caught and
            // ignored.
            if (Math.abs(e1.getX() - e2.getX()) > 250) {
                return false;
            }

            // bottom to top swipe
            if (e1.getY() - e2.getY() > 120 && Math.abs(velocityY) > 200) {
                swipeListener.onSwipeUp();
            }  else if (e2.getY() - e1.getY() > 120 && Math.abs(velocityY) > 200) {
                swipeListener.onSwipeDown();
            }

        } catch (Exception e) {
        }

        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        final int action = event.getAction();

        // ACTION_DOWN is recorded and passed to the gesture detector but left to the children; the
        // gesture is only taken over by the move check below.
        if (action == MotionEvent.ACTION_DOWN) {
            this.downX = (int) event.getX();
            this.downY = (int) event.getY();
            gestureDetector.onTouchEvent(event);
            return false;
        }

        // Example: with a touch slop of 24 px, a move from the down point (100, 500) to (110, 460)
        // gives yDiff 40 over xDiff 10 and is taken over; a move to (140, 490) gives yDiff 10 and
        // stays with the child.
        ViewConfiguration viewConfiguration = ViewConfiguration.get(getContext());
        int touchSlop = viewConfiguration.getScaledTouchSlop();

        int eventX = (int) event.getX();
        int eventY = (int) event.getY();
        int xDiff = Math.abs(eventX - downX);
        int yDiff = Math.abs(eventY - downY);

        // A vertical drag, the only kind onFling acts on, is taken over.
        if (action == MotionEvent.ACTION_MOVE) {
            if (yDiff > touchSlop && yDiff > xDiff) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        e.toString();
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        e1.toString();
        e2.toString();
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
        e.toString();
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        e.toString();
        return true;
    }

    /**
     * After interception the later events of the gesture arrive here, and the detector pairs them
     * with the down recorded during interception.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    public void setOnSwipeListener(OnSwipeListener swipeListener) {
        this.swipeListener = swipeListener;
    }

    public interface OnSwipeListener {

        void onSwipeDown();

        void onSwipeUp();

    }

}
