// Stand-in of the map SDK (com.skobbler.ngx), which is not served: a tap on an annotation of the map.
package com.skobbler.ngx.map.maplistener;

import com.skobbler.ngx.map.SKAnnotation;

public interface SKAnnotationListener {

    void onAnnotationSelected(SKAnnotation annotation);
}
