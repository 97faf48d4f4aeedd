// Stand-in of the map SDK (com.skobbler.ngx), which is not served: callback of SKMaps.initializeSKMaps,
// called on the main thread once the library is ready (or was ready already).
package com.skobbler.ngx;

public interface SKMapsInitializationListener {

    void onLibraryInitialized(boolean successful);

    void onLibraryAlreadyInitialized();
}
