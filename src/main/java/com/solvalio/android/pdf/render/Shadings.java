package com.solvalio.android.pdf.render;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.Rect;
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

/**
 * Paints axial (type 2) and radial (type 3) shadings with Android gradients
 * whose colours are sampled from the shading's functions.
 */
class Shadings {

	private static final int STOPS = 256;

	/**
	 * Fills the canvas's clip with the shading, in the canvas's current
	 * space; where the shading does not extend, nothing is painted.
	 */
	static void shade(Canvas canvas, PdfDictionary sh, PageResources res, int alpha) throws PDFException {
		int type = PageRotation.toInt(sh.get("ShadingType"));
		if (type != 2 && type != 3)
			return;
		ColorSpace cs = ColorSpaceFactory.getColorSpace(sh.get("ColorSpace"), res);
		float[] c = PdfNumbers.toFloats((PdfArray) sh.get("Coords"));
		float[] domain = sh.get("Domain") == null ? new float[] { 0, 1 } : PdfNumbers.toFloats((PdfArray) sh.get("Domain"));
		PdfArray extend = (PdfArray) sh.get("Extend");
		boolean e0 = extend != null && extend.get(0).isKeyword("true");
		boolean e1 = extend != null && extend.get(1).isKeyword("true");

		PdfObject f = sh.get("Function");
		FunctionFactory factory = new FunctionFactory();
		FunctionBase[] functions = new FunctionBase[f instanceof PdfArray ? ((PdfArray) f).size() : 1];
		for (int i = 0; i < functions.length; i++)
			functions[i] = factory.getFunction(f instanceof PdfArray ? ((PdfArray) f).get(i) : f);
		long[] colors = new long[STOPS];
		float[] stops = new float[STOPS];
		for (int i = 0; i < STOPS; i++) {
			stops[i] = i / (STOPS - 1f);
			float[] t = { domain[0] + (domain[1] - domain[0]) * stops[i] };
			float[] comps = new float[0];
			for (FunctionBase fn : functions) {
				float[] out = fn.evaluate(t);
				float[] all = new float[comps.length + out.length];
				System.arraycopy(comps, 0, all, 0, comps.length);
				System.arraycopy(out, 0, all, comps.length, out.length);
				comps = all;
			}
			colors[i] = Color.pack(cs.toRgb(comps));
		}

		Shader shader;
		if (type == 2) {
			shader = new LinearGradient(c[0], c[1], c[2], c[3], colors, stops, Shader.TileMode.CLAMP);
			if (!e0 || !e1) {
				// the band between the lines through the end points, across the axis
				Rect b = canvas.getClipBounds();
				float dx = c[2] - c[0], dy = c[3] - c[1];
				float len = (float) Math.hypot(dx, dy);
				float big = (Math.abs(b.left) + Math.abs(b.top) + Math.abs(b.right) + Math.abs(b.bottom) + Math.abs(c[0]) + Math.abs(c[1])
						+ len) / len;
				float sx = e0 ? c[0] - dx * big : c[0], sy = e0 ? c[1] - dy * big : c[1];
				float ex = e1 ? c[2] + dx * big : c[2], ey = e1 ? c[3] + dy * big : c[3];
				Path band = new Path();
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
			if (!e1) {
				circle.addCircle(c[3], c[4], c[5], Path.Direction.CW);
				canvas.clipPath(circle);
			}
			if (!e0 && c[2] > 0) {
				circle = new Path();
				circle.addCircle(c[0], c[1], c[2], Path.Direction.CW);
				canvas.clipOutPath(circle);
			}
		}
		Paint p = new Paint();
		p.setShader(shader);
		p.setAlpha(alpha);
		p.setDither(true);
		canvas.drawPaint(p);
	}
}
