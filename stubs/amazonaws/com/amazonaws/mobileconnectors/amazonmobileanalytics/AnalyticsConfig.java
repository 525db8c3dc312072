/*
 * Stand-in for the Amazon Mobile Analytics SDK (module not served): the manager's options; the
 * defaults are all the project uses.
 */
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

public class AnalyticsConfig {
}
