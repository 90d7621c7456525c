/*
 * Mutable static defaults for line annotations, including fill and the two line-ending codes;
 * those ints start at 0 and the unset booleans at false.
 */
package com.solvalio.notes.settings;

import android.graphics.Color;

public class LineAnnotSettings {
	public static float BORDER_WIDTH = 5;
	public static int BORDER_COLOR = Color.RED;
	public static int ALPHA = 255;
	public static int FILL_COLOR = Color.RED;
	public static boolean HAS_FILL_COLOR;
	public static int LINEENDING_START;
	public static int LINEENDING_END;
	public static boolean IS_TOOL_STICKY;
	public static boolean HAS_BORDER_COLOR = true;
	public static boolean IS_SAVEAS_DEFAULT;
}
