/*
 * Pairs a chosen destination prediction with a readable text form of it, both stored as given in
 * public mutable fields.
 */
package com.talnoria.esocialbike.mobileapp.eventbus.events;

import com.talnoria.esocialbike.mobileapp.model.dto.maps.place.Prediction;

public class NavigationDestinationItemClicked {

    public Prediction destination;
    public String userFriendlyDestination;

    public NavigationDestinationItemClicked(Prediction destination, String userFriendlyDestination) {
        this.destination = destination;
        this.userFriendlyDestination = userFriendlyDestination;
    }
}
