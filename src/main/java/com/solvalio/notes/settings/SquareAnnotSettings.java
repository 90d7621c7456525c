/*
 * Mutable static defaults for square annotations, with the same values as the circle settings;
 * unset booleans start false, so the border is on and the fill off.
 */
package com.solvalio.notes.settings;

import android.graphics.Color;

public class SquareAnnotSettings {
	public static float BORDER_WIDTH = 5;
	public static int BORDER_COLOR = Color.RED;
	public static int ALPHA = 255;
	public static int FILL_COLOR = Color.RED;
	public static boolean IS_TOOL_STICKY;
	public static boolean HAS_BORDER_COLOR = true;
	public static boolean HAS_FILL_COLOR;
	public static boolean IS_SAVEAS_DEFAULT;
}
