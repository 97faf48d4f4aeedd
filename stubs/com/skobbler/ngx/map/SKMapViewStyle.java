// Stand-in of the map SDK (com.skobbler.ngx), which is not served: a map style, named by its resource
// folder and its JSON file. Kept by SKMapSettings; nothing is rendered from it.
package com.skobbler.ngx.map;

public class SKMapViewStyle {

    private final String resourceFolderPath;
    private final String styleFileName;

    public SKMapViewStyle(String resourceFolderPath, String styleFileName) {
        this.resourceFolderPath = resourceFolderPath;
        this.styleFileName = styleFileName;
    }
}
