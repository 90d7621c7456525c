/*
 * Writes errors to standard error and reports fixed debug and licence states. Debug is off, demo
 * and evaluation modes are always on, and setKey refuses every key.
 */
package com.solvalio.android.util;

/**
 * Error logging, the debug switch and the licence state of the toolkit. No
 * unlock key is accepted, so the toolkit runs as the demo version.
 */
public class Log {

	/**
	 * Nothing in this class sets debug, so isDebug always returns false.
	 */
	private static boolean debug = false;

	public static void error(String message) {
		System.err.println(message);
	}

	public static void error(Throwable t) {
		System.err.println(t);
	}

	public static boolean isDebug() {
		return debug;
	}

	/**
	 * @return true while no key has unlocked the toolkit, which is always
	 */
	public static boolean isDemo() {
		return true;
	}

	/**
	 * @return true while the toolkit runs for evaluation, which is always
	 */
	public static boolean isEvaluation() {
		// Follows isDemo, so both always answer alike.
		return isDemo();
	}

	/**
	 * There is no key scheme: every key is refused.
	 * 
	 * @return false
	 */
	public static boolean setKey(String key, byte product) {
		return false;
	}
}
