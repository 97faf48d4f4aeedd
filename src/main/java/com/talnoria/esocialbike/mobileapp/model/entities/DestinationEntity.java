package com.talnoria.esocialbike.mobileapp.model.entities;

/**
 * One element of {@link ListDestinationEntity}; none of its values are read.
 */
public class DestinationEntity {
}
