package com.talnoria.esocialbike.mobileapp.model.dto.weather.datamodel;

import java.io.Serializable;

/**
 * The "condition" block of an {@link Hour}. Serializable because Hour is; none of its values are
 * read.
 */
public class Condition implements Serializable {
}
