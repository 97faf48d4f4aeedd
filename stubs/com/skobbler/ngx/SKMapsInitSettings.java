// Stand-in of the map SDK (com.skobbler.ngx), which is not served: the settings the library was
// initialised with; here only the folder of the map resources (styles, advisor files).
package com.skobbler.ngx;

public class SKMapsInitSettings {

    private String mapResourcesPath;

    SKMapsInitSettings() {
    }

    /**
     * Folder of the map resources, ending with a separator; null until SKMaps is initialised.
     */
    public String getMapResourcesPath() {
        return mapResourcesPath;
    }

    void setMapResourcesPath(String mapResourcesPath) {
        this.mapResourcesPath = mapResourcesPath;
    }
}
