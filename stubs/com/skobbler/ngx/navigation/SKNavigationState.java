// Stand-in of the map SDK (com.skobbler.ngx), which is not served: the state of a running navigation
// after a position: distance (m) and time (s) to the destination, distance to the next advice point
// (the next route node), next street name and visual advice image file. The stand-in has no street data,
// so the street name is empty and there is no advice image (null).
package com.skobbler.ngx.navigation;

public class SKNavigationState {

    /** Street types of free-drive updates; the stand-in has no street data, hence none. */
    public enum SKStreetType {
    }

    private final double distanceToDestination;
    private final int currentAdviceTimeToDestination;
    private final int currentAdviceDistanceToAdvice;
    private final String currentAdviceNextStreetName;
    private final String currentAdviceVisualAdviceFile;

    SKNavigationState(double distanceToDestination, int currentAdviceTimeToDestination, int currentAdviceDistanceToAdvice,
                      String currentAdviceNextStreetName, String currentAdviceVisualAdviceFile) {
        this.distanceToDestination = distanceToDestination;
        this.currentAdviceTimeToDestination = currentAdviceTimeToDestination;
        this.currentAdviceDistanceToAdvice = currentAdviceDistanceToAdvice;
        this.currentAdviceNextStreetName = currentAdviceNextStreetName;
        this.currentAdviceVisualAdviceFile = currentAdviceVisualAdviceFile;
    }

    public double getDistanceToDestination() {
        return distanceToDestination;
    }

    public int getCurrentAdviceTimeToDestination() {
        return currentAdviceTimeToDestination;
    }

    public int getCurrentAdviceDistanceToAdvice() {
        return currentAdviceDistanceToAdvice;
    }

    public String getCurrentAdviceNextStreetName() {
        return currentAdviceNextStreetName;
    }

    public String getCurrentAdviceVisualAdviceFile() {
        return currentAdviceVisualAdviceFile;
    }
}
