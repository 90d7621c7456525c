/*
 * Mutable static defaults for freehand highlighting: width 20, yellow, ALPHA 128; unset flags
 * start false.
 */
package com.solvalio.notes.settings;

import android.graphics.Color;

public class FreeHighlightAnnotSettings {
	public static float BORDER_WIDTH = 20;
	public static int BORDER_COLOR = Color.YELLOW;
	public static int ALPHA = 128;
	public static boolean IS_TOOL_STICKY;
	public static boolean HAS_BORDER_COLOR = true;
	public static boolean IS_SAVEAS_DEFAULT;
}
