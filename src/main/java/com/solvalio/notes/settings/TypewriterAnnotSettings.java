/*
 * Mutable static defaults for typewriter text: text colour, font name and size, and CONTENTS;
 * there are no border or fill fields.
 */
package com.solvalio.notes.settings;

import android.graphics.Color;

public class TypewriterAnnotSettings {
	public static int ALPHA = 255;
	public static int TEXT_COLOR = Color.BLACK;
	public static String FONT = "helvetica";
	public static float FONT_SIZE = 12;
	public static String CONTENTS = "";
	public static boolean IS_TOOL_STICKY;
	public static boolean IS_SAVEAS_DEFAULT;
}
