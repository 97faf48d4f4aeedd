package com.talnoria.esocialbike.mobileapp.model.dto.account;

/**
 * Error block of the login response (JSON key "statusError"). The app only carries it along in
 * {@link LoginESocialBikeResponse}; none of its values are read.
 */
public class StatusError {
}
