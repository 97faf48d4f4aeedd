/*
 * Keeps a running count, sum, minimum and maximum of double samples without storing them, skipping
 * NaN; each getter except getCount returns null until a sample arrives.
 */
package com.talnoria.esocialbike.mobileapp.util;

public class StatisticsUtil {

    private int count = 0;
    private double sum = 0;
    /**
     * -Double.MAX_VALUE is the most negative finite double, so after the first sample both bounds
     * equal it.
     */
    private double max = -Double.MAX_VALUE;
    private double min = Double.MAX_VALUE;

    public void addSample(double sample) {
        if (Double.isNaN(sample)) {
            return;
        }

        count++;
        sum += sample;

        if (min > sample) {
            min = sample;
        }
        if (max < sample) {
            max = sample;
        }
    }

    public Double getAvg() {
        if (count > 0) {
            // Samples 2, 4 and 9 give 15 / 3 = 5.0.
            return sum / count;
        } else {
            return null;
        }
    }

    public Integer getCount() {
        return count;
    }

    public Double getMax() {
        if (count > 0) {
            return max;
        } else {
            return null;
        }
    }

    public Double getMin() {
        if (count > 0) {
            return min;
        } else {
            return null;
        }
    }

    public Double getSum() {
        if (count > 0) {
            return sum;
        } else {
            return null;
        }
    }

}
