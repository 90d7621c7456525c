/*
 * Mutable static defaults for text highlighting: one colour, ALPHA, and two flags starting false.
 */
package com.solvalio.notes.settings;

import android.graphics.Color;

public class HighlightAnnotSettings {
	public static int COLOR = Color.YELLOW;
	public static int ALPHA = 255;
	public static boolean IS_TOOL_STICKY;
	public static boolean IS_SAVEAS_DEFAULT;
}
