/*
 * Looks up user-visible strings by key in a resource bundle that is loaded once, when the class is
 * first used.
 */
package com.solvalio.android.resources;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The toolkit's messages, read from messages.properties beside this class.
 */
public class Messages {

	/**
	 * If the bundle cannot be found, getBundle throws during class initialisation, so the first
	 * use of Messages fails instead of getString.
	 */
	private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("com.solvalio.android.resources.messages");

	/**
	 * @return the message, or the key between exclamation marks if there is
	 *         none
	 */
	public static String getString(String key) {
		try {
			return BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// Only a missing key is caught; a key such as save.title with no entry comes back as
			// !save.title!.
			return '!' + key + '!';
		}
	}
}
