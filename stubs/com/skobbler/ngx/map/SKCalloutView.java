// Stand-in of the map SDK (com.skobbler.ngx), which is not served: the pop-up shown above a map location.
// A plain FrameLayout inside the SKMapViewHolder that holds the app's custom view, is placed above the
// location's pixel on the map (less the vertical offset, in dp) and is shown/hidden.
package com.skobbler.ngx.map;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.skobbler.ngx.SKCoordinate;

public class SKCalloutView extends android.widget.FrameLayout {

    private final SKMapSurfaceView mapSurfaceView;
    private SKCoordinate location;
    private float verticalOffset;

    SKCalloutView(Context context, SKMapSurfaceView mapSurfaceView) {
        super(context);
        this.mapSurfaceView = mapSurfaceView;
        setVisibility(View.GONE);
    }

    public void setViewColor(int color) {
        setBackgroundColor(color);
    }

    public void setCustomView(View view) {
        removeAllViews();
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        addView(view);
    }

    public void setVerticalOffset(float verticalOffset) {
        this.verticalOffset = verticalOffset;
    }

    /** Shows the callout above the location; the stand-in shows it at once, whatever the animation. */
    public void showAtLocation(SKCoordinate location, boolean animate) {
        this.location = location;
        setVisibility(View.VISIBLE);
        bringToFront();
        reposition();
    }

    public void hide() {
        location = null;
        setVisibility(View.GONE);
    }

    void reposition() {
        if (location == null) {
            return;
        }
        if (getMeasuredWidth() == 0) {
            measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        }
        float[] pixel = mapSurfaceView.pixelForCoordinate(location);
        float offset = verticalOffset * getResources().getDisplayMetrics().density;
        setTranslationX(pixel[0] - getMeasuredWidth() / 2f);
        setTranslationY(pixel[1] - getMeasuredHeight() - offset);
    }
}
