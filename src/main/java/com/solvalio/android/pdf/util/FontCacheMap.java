package com.solvalio.android.pdf.util;

import java.util.HashMap;

/**
 * Loaded fonts, kept under their font dictionary's reference and under that
 * reference with the size.
 */
public class FontCacheMap extends HashMap<Object, Object> {
}
