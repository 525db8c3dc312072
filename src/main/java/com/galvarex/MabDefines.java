/*
 * As a compile-time constant false, DEBUG lets javac leave out code under if (DEBUG).
 */
package com.galvarex;

/**
 * Build switches shared by the Java side.
 */
public class MabDefines {
	public static final boolean DEBUG = false;
}
