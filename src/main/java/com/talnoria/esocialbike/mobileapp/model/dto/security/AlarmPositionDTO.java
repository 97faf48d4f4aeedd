package com.talnoria.esocialbike.mobileapp.model.dto.security;

/**
 * One entry of {@link SecurityBikeInfo#getAlarmPositions()}. The list is carried along with the
 * bike state, but the app reads none of the entries' values.
 */
public class AlarmPositionDTO {
}
