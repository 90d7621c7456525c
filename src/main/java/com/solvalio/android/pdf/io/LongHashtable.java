/*
 * Lets callers put and get with primitive long keys, boxing them to Long.
 */
package com.solvalio.android.pdf.io;

import java.util.Hashtable;

/**
 * Table keyed by long values.
 */
public class LongHashtable extends Hashtable<Long, Object> {

	public Object put(long key, Integer value) {
		return put(Long.valueOf(key), value);
	}

	public Object get(long key) {
		return get(Long.valueOf(key));
	}
}
