package com.talnoria.esocialbike.mobileapp.model.dto.maps.place;

/**
 * One Places Autocomplete prediction. It is only carried as the destination of a
 * NavigationDestinationItemClicked event; none of its values are read.
 */
public class Prediction {
}
