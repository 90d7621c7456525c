package com.solvalio.android.pdf.util;

import java.util.HashMap;

/**
 * Objects made from PDF objects, kept under the reference they were made
 * from.
 */
public class ObjectCache extends HashMap<Object, Object> {
}
