/*
 * Mutable static defaults for underlines: green, ALPHA 255, two flags starting false.
 */
package com.solvalio.notes.settings;

import android.graphics.Color;

public class UnderlineAnnotSettings {
	public static int COLOR =  Color.GREEN;
	public static int ALPHA = 255;
	public static boolean IS_TOOL_STICKY;
	public static boolean IS_SAVEAS_DEFAULT;
}
