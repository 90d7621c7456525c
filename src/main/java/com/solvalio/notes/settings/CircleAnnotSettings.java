/*
 * Mutable static defaults for circle annotations, shared across the process; unset booleans start
 * false, so the border is enabled and the fill is off initially.
 */
package com.solvalio.notes.settings;

import android.graphics.Color;

public class CircleAnnotSettings {
	public static float BORDER_WIDTH = 5;
	public static int BORDER_COLOR = Color.RED;
	public static int ALPHA = 255;
	public static int FILL_COLOR = Color.RED;
	public static boolean IS_TOOL_STICKY;
	public static boolean HAS_BORDER_COLOR = true;
	public static boolean HAS_FILL_COLOR;
	public static boolean IS_SAVEAS_DEFAULT;
}
