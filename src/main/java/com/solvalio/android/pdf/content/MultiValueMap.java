/*
 * Keeps one Integer per key until a second value arrives, then a Vector of them, so get returns
 * null, an Integer or a Vector.
 */
package com.solvalio.android.pdf.content;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Maps a key to one value, or to a Vector of the values when it has several.
 */
public class MultiValueMap {

	private final Hashtable<String, Object> map = new Hashtable<String, Object>();

	/**
	 * Adds a value of the key: a second one turns the key's value into a
	 * Vector.
	 */
	public void add(String key, Integer value) {
		// For key a: adding 1 stores 1, adding 2 stores [1, 2], and adding 3 gives [1, 2, 3].
		Object old = map.get(key);
		if (old == null)
			map.put(key, value);
		else if (old instanceof Vector)
			((Vector<Integer>) old).add(value);
		else {
			Vector<Integer> v = new Vector<Integer>();
			v.add((Integer) old);
			v.add(value);
			map.put(key, v);
		}
	}

	/**
	 * @return the value, a Vector of values, or null
	 */
	public Object get(String key) {
		return map.get(key);
	}
}
