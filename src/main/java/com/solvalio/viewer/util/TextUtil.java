/*
 * A string of only spaces counts as not empty here, since only its length is tested.
 */
package com.solvalio.viewer.util;

/**
 * Text helpers of the viewer.
 */
public class TextUtil {

	/**
	 * @return true for null or an empty string
	 */
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}
}
