package com.talnoria.esocialbike.mobileapp.interfaces;

/**
 * Notified when the autonomy of the bike changes or cannot be calculated.
 */
public interface OnAutonomyChangedListener {
    /** Called when an autonomy update arrives.
     * @param autonomy Autonomy (Km)
     */
    void onAutonomyChanged(int autonomy);

    /** Called when the autonomy calculation fails.
     */
    void onAutonomyCalculationFailed();
}
