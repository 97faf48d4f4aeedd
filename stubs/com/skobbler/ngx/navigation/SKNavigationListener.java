// Stand-in of the map SDK (com.skobbler.ngx), which is not served: callbacks of a running navigation. The
// stand-in calls onUpdateNavigationState after each position and onDestinationReached once the
// destination is near; it has no speed limits, advice texts/audio, tunnels, via points, re-routing or
// free-drive street data, so the other callbacks are never made.
package com.skobbler.ngx.navigation;

public interface SKNavigationListener {

    void onDestinationReached();

    void onUpdateNavigationState(SKNavigationState navigationState);

    void onSignalNewAdviceWithInstruction(String instruction);

    void onSignalNewAdviceWithAudioFiles(String[] audioFiles, boolean isRoadAdvice);

    void onSpeedExceededWithInstruction(String instruction, boolean isRunning);

    void onSpeedExceededWithAudioFiles(String[] audioFiles, boolean isRunning);

    void onReRoutingStarted();

    void onFreeDriveUpdated(String countryCode, String streetName, String referenceName,
                            SKNavigationState.SKStreetType streetType, double currentSpeed, double speedLimit);

    void onViaPointReached(int index);

    void onVisualAdviceChanged(boolean firstVisualAdviceChanged, boolean secondVisualAdviceChanged,
                               SKNavigationState navigationState);

    void onTunnelEvent(boolean tunnelEntered);
}
