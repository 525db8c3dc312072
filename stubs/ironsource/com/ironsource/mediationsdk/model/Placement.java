/* Stand-in for IronSource's placement, handed to a rewarded video's listener with its reward. */
package com.ironsource.mediationsdk.model;

/**
 * Has no reward name or amount, unlike IronSource's Placement.
 */
public class Placement {
}
