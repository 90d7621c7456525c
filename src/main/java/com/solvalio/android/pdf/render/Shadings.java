/*
 * Paints a PDF shading dictionary with Android drawing calls. It reads the colour space, domain
 * and functions of the shading. A colour is sampled by running every function, joining their
 * outputs and converting the result to RGB. Type 1 is painted as a 64 by 64 bitmap stretched over
 * its domain. Types 2 and 3 become clamped linear or radial gradients, cut back by clipping where
 * an Extend flag is off. The canvas's matrix and clip are changed in place and nothing here
 * restores them.
 */
package com.solvalio.android.pdf.render;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;

import com.solvalio.android.pdf.PDFException;
import com.solvalio.android.pdf.objects.PdfArray;
import com.solvalio.android.pdf.objects.PdfDictionary;
import com.solvalio.android.pdf.objects.PdfObject;
import com.solvalio.android.pdf.util.PageRotation;
import com.solvalio.android.pdf.util.PdfNumbers;
import com.solvalio.android.pdfViewer.colorspace.ColorSpace;
import com.solvalio.android.pdfViewer.colorspace.ColorSpaceFactory;
import com.solvalio.android.pdfViewer.document.PageResources;
import com.solvalio.android.pdfViewer.function.FunctionBase;
import com.solvalio.android.pdfViewer.function.FunctionFactory;

import java.util.Arrays;

/**
 * Paints function-based (type 1) shadings as a sampled bitmap, and axial
 * (type 2) and radial (type 3) shadings with Android gradients whose colours
 * are sampled from the shading's functions.
 */
class Shadings {

	/**
	 * Number of gradient stops for types 2 and 3; type 1 samples a grid of STOPS/4 = 64 by 64.
	 */
	private static final int STOPS = 256;

	/**
	 * @return the colour of the shading's function (or functions, one a
	 *         component) at the point
	 */
	private static int color(FunctionBase[] functions, ColorSpace cs, float... in) throws PDFException {
		// Outputs are appended in function order, so three one-output functions give the colour
		// space three components, and a single function passes its own output through unchanged.
		float[] comps = new float[0];
		for (FunctionBase fn : functions) {
			float[] out = fn.evaluate(in);
			float[] all = Arrays.copyOf(comps, comps.length + out.length);
			System.arraycopy(out, 0, all, comps.length, out.length);
			comps = all;
		}
		return cs.toRgb(comps);
	}

	/**
	 * Fills the canvas's clip with the shading (types 1, 2 and 3), in the
	 * canvas's current space; where the shading does not extend, nothing is
	 * painted.
	 */
	static void shade(Canvas canvas, PdfDictionary sh, PageResources res, int alpha) throws PDFException {
		int type = PageRotation.toInt(sh.get("ShadingType"));
		// Any other shading type paints nothing.
		if (type < 1 || type > 3)
			return;
		ColorSpace cs = ColorSpaceFactory.getColorSpace(sh.get("ColorSpace"), res);
		// Type 1 reads Domain as x0 x1 y0 y1; types 2 and 3 use only the first two entries, t0 and
		// t1, so the default suits both.
		float[] d = sh.get("Domain") == null ? new float[] { 0, 1, 0, 1 } : PdfNumbers.toFloats((PdfArray) sh.get("Domain"));
		PdfObject f = sh.get("Function");
		FunctionFactory factory = new FunctionFactory();
		// Function holds either one function or an array of them, and the array's size sets how
		// many are built.
		FunctionBase[] functions = new FunctionBase[f instanceof PdfArray ? ((PdfArray) f).size() : 1];
		for (int i = 0; i < functions.length; i++)
			functions[i] = factory.getFunction(f instanceof PdfArray ? ((PdfArray) f).get(i) : f);
		Paint p = new Paint();
		p.setAlpha(alpha);
		if (type == 1) {
			// the function sampled over its domain
			int[] pixels = new int[STOPS * STOPS / 4];
			// Each cell is sampled at its centre: with Domain [0 1 0 1], column 0 is evaluated at
			// x = 0.5*4/256 = 0.0078125 and column 63 at 0.9921875.
			for (int y = 0; y < STOPS / 4; y++)
				for (int x = 0; x < STOPS / 4; x++)
					pixels[y * STOPS / 4 + x] = color(functions, cs, d[0] + (d[1] - d[0]) * (x + 0.5f) * 4 / STOPS, d[2] + (d[3] - d[2]) * (y + 0.5f) * 4 / STOPS);
			// Matrix maps shading space into the current space; the bitmap is then stretched over
			// the domain rectangle, and filtering smooths between the 64 samples.
			canvas.concat(ContentRenderer.matrix(PdfNumbers.toFloats((PdfArray) sh.get("Matrix"))));
			p.setFilterBitmap(true);
			canvas.drawBitmap(Bitmap.createBitmap(pixels, STOPS / 4, STOPS / 4, Bitmap.Config.ARGB_8888), null, new RectF(d[0], d[2], d[1], d[3]), p);
			return;
		}
		float[] c = PdfNumbers.toFloats((PdfArray) sh.get("Coords"));
		PdfArray extend = (PdfArray) sh.get("Extend");
		// An end extends only if its Extend entry is the keyword true; with no Extend array,
		// neither end extends.
		boolean e0 = extend != null && extend.get(0).isKeyword("true");
		boolean e1 = extend != null && extend.get(1).isKeyword("true");
		long[] colors = new long[STOPS];
		float[] stops = new float[STOPS];
		for (int i = 0; i < STOPS; i++) {
			// Stops run evenly from 0 to 1, with i = 255 giving exactly 1, and each samples t = t0
			// + (t1 - t0) * stop, so Domain [0 2] samples t = 0, 2/255, ..., 2.
			stops[i] = i / (STOPS - 1f);
			colors[i] = Color.pack(color(functions, cs, d[0] + (d[1] - d[0]) * stops[i]));
		}

		Shader shader;
		if (type == 2) {
			// CLAMP continues the end colours beyond both ends, which is the extended look; an end
			// that must not extend is cut off by the clip built below.
			shader = new LinearGradient(c[0], c[1], c[2], c[3], colors, stops, Shader.TileMode.CLAMP);
			if (!e0 || !e1) {
				// the band between the lines through the end points, across the axis
				Rect b = canvas.getClipBounds();
				float dx = c[2] - c[0], dy = c[3] - c[1];
				float len = (float) Math.hypot(dx, dy);
				// big scales the axis so that the band outruns the clip bounds: for an axis from
				// (0,0) to (10,0) and bounds 0,0,100,100, big = (200 + 10) / 10 = 21, so the band
				// reaches 210 units to each side of the axis.
				float big = (Math.abs(b.left) + Math.abs(b.top) + Math.abs(b.right) + Math.abs(b.bottom) + Math.abs(c[0]) + Math.abs(c[1])
						+ len) / len;
				// An extended end is pushed far out along the axis, while an unextended one stays
				// put, so the band stops at the line through that end point perpendicular to the
				// axis.
				float sx = e0 ? c[0] - dx * big : c[0], sy = e0 ? c[1] - dy * big : c[1];
				float ex = e1 ? c[2] + dx * big : c[2], ey = e1 ? c[3] + dy * big : c[3];
				Path band = new Path();
				// The four corners are the two end points, each offset both ways by the
				// perpendicular (-dy, dx) times big.
				band.moveTo(sx - dy * big, sy + dx * big);
				band.lineTo(ex - dy * big, ey + dx * big);
				band.lineTo(ex + dy * big, ey - dx * big);
				band.lineTo(sx + dy * big, sy - dx * big);
				band.close();
				canvas.clipPath(band);
			}
		} else {
			shader = new RadialGradient(c[0], c[1], c[2], c[3], c[4], c[5], colors, stops, Shader.TileMode.CLAMP);
			Path circle = new Path();
			// Without extension past the end circle (centre c[3], c[4], radius c[5]), painting is
			// kept inside that circle.
			if (!e1) {
				circle.addCircle(c[3], c[4], c[5], Path.Direction.CW);
				canvas.clipPath(circle);
			}
			// Without extension before the start circle, its inside is cut out; a zero start
			// radius leaves nothing to cut.
			if (!e0 && c[2] > 0) {
				circle = new Path();
				circle.addCircle(c[0], c[1], c[2], Path.Direction.CW);
				canvas.clipOutPath(circle);
			}
		}
		p.setShader(shader);
		p.setDither(true);
		// drawPaint covers the whole current clip, so the clipping above alone decides where the
		// shading shows, and the paint's alpha applies to all of it.
		canvas.drawPaint(p);
	}
}
