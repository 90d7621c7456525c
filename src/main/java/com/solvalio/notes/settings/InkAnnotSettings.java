/*
 * Mutable static defaults for ink strokes: width 1, black, border on; the other two flags start
 * false.
 */
package com.solvalio.notes.settings;

import android.graphics.Color;

public class InkAnnotSettings {
	public static float BORDER_WIDTH = 1;
	public static int BORDER_COLOR = Color.BLACK;
	public static int ALPHA = 255;
	public static boolean IS_TOOL_STICKY;
	public static boolean HAS_BORDER_COLOR = true;
	public static boolean IS_SAVEAS_DEFAULT;
}
