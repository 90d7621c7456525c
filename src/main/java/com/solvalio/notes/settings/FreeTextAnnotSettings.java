/*
 * Mutable static defaults for free-text annotations: border, fill, text colour, font name and
 * size; the unset booleans, including HAS_FILL_COLOR, start false.
 */
package com.solvalio.notes.settings;

import android.graphics.Color;

public class FreeTextAnnotSettings {
	public static float BORDER_WIDTH = 5;
	public static int BORDER_COLOR = Color.RED;
	public static int ALPHA = 255;
	public static int FILL_COLOR = Color.RED;
	public static int TEXT_COLOR = Color.BLACK;
	public static String FONT = "helvetica";
	public static float FONT_SIZE = 12;
	public static boolean IS_TOOL_STICKY;
	public static boolean HAS_FILL_COLOR;
	public static boolean IS_SAVEAS_DEFAULT;
}
