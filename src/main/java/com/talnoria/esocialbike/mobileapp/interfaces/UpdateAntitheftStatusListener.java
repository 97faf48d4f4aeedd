/*
 * Reports success, or an error code, for an antitheft update of the bike with the given sequence
 * number.
 */
package com.talnoria.esocialbike.mobileapp.interfaces;

public interface UpdateAntitheftStatusListener {
    void onUpdateAntitheftResponseSuccess(String sequenceNumber);
    void onUpdateAntitheftResponseError(String sequenceNumber, int errorCode);
}
