package com.talnoria.esocialbike.mobileapp.exceptions;

/**
 * Thrown to indicate that a requested service is not present.
 */
public class ServiceNotFoundException extends Exception {

}
