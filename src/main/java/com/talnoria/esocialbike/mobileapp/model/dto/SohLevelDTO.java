/*
 * Holds an index and a value as nullable Integers, plus five health status constants numbered 0 to
 * 4 from great to very poor.
 */
package com.talnoria.esocialbike.mobileapp.model.dto;

import java.io.Serializable;

public class SohLevelDTO implements Serializable {

    public static final int BATTERY_HEALTH_STATUS_GREAT = 0;
    public static final int BATTERY_HEALTH_STATUS_GOOD = 1;
    public static final int BATTERY_HEALTH_STATUS_NORMAL = 2;
    public static final int BATTERY_HEALTH_STATUS_POOR = 3;
    public static final int BATTERY_HEALTH_STATUS_VERYPOOR = 4;

    private Integer index;
    private Integer value;

    public Integer getIndex() {
        return index;
    }

    public Integer getValue() {
        return value;
    }

    /**
     * Setters take any Integer, including null or numbers outside 0 to 4; nothing here maps them
     * to the constants.
     */
    public void setIndex(Integer index) {
        this.index = index;
    }

    public void setValue(Integer value) {
        this.value = value;
    }
}
