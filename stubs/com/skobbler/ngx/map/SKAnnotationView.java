// Stand-in of the map SDK (com.skobbler.ngx), which is not served: holds the custom view an annotation
// is drawn with.
package com.skobbler.ngx.map;

import android.view.View;

public class SKAnnotationView {

    private View view;

    public SKAnnotationView() {
    }

    public void setView(View view) {
        this.view = view;
    }
}
