// Stand-in of the map SDK (com.skobbler.ngx), which is not served: answers of SKVersioningManager about
// the map data version.
package com.skobbler.ngx.versioning.listeners;

public interface SKMapVersioningListener {

    void onNewVersionDetected(int newVersion);

    void onMapVersionSet(int newVersion);

    void onNoNewVersionDetected();

    void onVersionFileDownloadTimeout();
}
