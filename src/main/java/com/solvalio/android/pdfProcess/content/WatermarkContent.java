/*
 * Produces fixed content-stream bytes for the watermark forms; each is one text object drawn with
 * the /Helv font.
 */
package com.solvalio.android.pdfProcess.content;

/**
 * Content of the demo watermark forms, on a 612 x 792 form in Helvetica
 * (resource {@link ContentCanvas#FONT_NAME}), in the fill colour set before
 * it: the vendor's name across the middle at 45 degrees, and a line at the
 * top.
 */
public class WatermarkContent {

	public static byte[] getGrayContent() {
		// The 0.70711 terms are the cosine and sine of 45 degrees, which turn the text.
		return text("72 Tf\n0.70711 0.70711 -0.70711 0.70711 131.38 194.28 Tm\n(Example Vendor)");
	}

	public static byte[] getBlueContent() {
		return text("12 Tf\n125.93 772 Td\n(Example Vendor - For Evaluation Only - http://www.vendor.example)");
	}

	private static byte[] text(String operators) {
		// Both strings are ASCII, so the default charset of getBytes leaves them unchanged.
		return ("BT\n/" + ContentCanvas.FONT_NAME + " " + operators + " Tj\nET\n").getBytes();
	}
}
