/*
 * Stand-in for the Amazon Mobile Analytics SDK (module not served): the exception
 * MobileAnalyticsManager.getOrCreateInstance throws when the manager cannot be created.
 */
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

public class InitializationException extends Exception {
    public InitializationException(String message) {
        super(message);
    }
}
