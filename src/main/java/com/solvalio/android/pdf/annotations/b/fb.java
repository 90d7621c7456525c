/*
 * Ink annotation whose polylines are nested arrays in /InkList. Points go in through Vertices,
 * which flips them into PDF user space. Every change runs the overridden changed(), which
 * recomputes /Rect as the bounds of all points grown by the border width before passing on to the
 * base class. buildAppearance then draws each polyline as round-capped strokes relative to that
 * rectangle.
 */
package com.solvalio.android.pdf.annotations.b;

import android.graphics.PointF;
import android.graphics.RectF;

import com.solvalio.android.pdf.annotations.Vertices;
import com.solvalio.android.pdf.annotations.base.BaseAnnotation;
import com.solvalio.android.pdf.objects.PdfArray;
import com.solvalio.android.pdf.objects.PdfDictionary;
import com.solvalio.android.pdf.objects.PdfObject;
import com.solvalio.android.pdf.util.PdfNumbers;

import java.util.Vector;

/**
 * Ink annotation: polylines drawn freehand, held in /InkList. Its rectangle
 * holds all points and the border.
 */
public class fb extends BaseAnnotation {

	public fb(PdfDictionary dict, float flipOffset) {
		super(dict, flipOffset);
	}

	/**
	 * A new ink annotation without polylines, for a page of the flip offset.
	 */
	public fb(float flipOffset) {
		super("Ink");
		// The flip offset is set before any point is added, because Vertices reads it for every
		// point.
		this.flipOffset = flipOffset;
		dict.put("InkList", new PdfArray());
	}

	/**
	 * A new ink annotation of the polylines, in page top-left coordinates.
	 */
	public fb(String contents, Vector<Vector<PointF>> paths) {
		// The flip offset here is 0, so each y is stored negated.
		this(0);
		setContents(contents);
		for (Vector<PointF> path : paths) {
			Vertices v = addPolyline();
			for (PointF p : path)
				v.addVertex(p.x, p.y);
		}
		// Once all points are in, recomputes /Rect from them.
		revalidateRectangle();
	}

	@Override
	protected String getPointsKey() {
		return "InkList";
	}

	/**
	 * Starts a new polyline.
	 */
	public Vertices addPolyline() {
		PdfArray path = new PdfArray();
		((PdfArray) entry(dict, "InkList")).add(path);
		return new Vertices(path, this);
	}

	/**
	 * @return the polylines, each a flat array of x, y pairs in PDF user space
	 */
	private Vector<float[]> getPaths() {
		Vector<float[]> paths = new Vector<float[]>();
		PdfObject list = entry(dict, "InkList");
		// Stops at the first missing index, so it reads every element of /InkList.
		for (int i = 0; entry(list, i) != null; i++) {
			PdfObject path = entry(list, i);
			// Clearing the low bit drops an odd trailing value: 5 numbers give 4, which is two
			// points.
			float[] p = new float[((PdfArray) path).size() & ~1];
			for (int j = 0; j < p.length; j++)
				p[j] = num(entry(path, j), 0);
			paths.add(p);
		}
		return paths;
	}

	/**
	 * Sets the rectangle to hold all points and the border.
	 */
	public void revalidateRectangle() {
		changed();
	}

	@Override
	protected void changed() {
		RectF r = null;
		for (float[] p : getPaths())
			for (int i = 0; i < p.length; i += 2) {
				// The first point seeds the rectangle; union then grows it.
				if (r == null)
					r = new RectF(p[i], p[i + 1], p[i], p[i + 1]);
				r.union(p[i], p[i + 1]);
			}
		// With no points at all, /Rect is left as it was.
		if (r != null) {
			// Grows the bounds by the border width on each side so the stroke fits: points from 10
			// to 50 with width 2 give 8 to 52.
			r.inset(-getBorderWidth(), -getBorderWidth());
			dict.put("Rect", PdfNumbers.toRealArray(r.left, r.top, r.right, r.bottom));
		}
		super.changed();
	}

	@Override
	protected boolean buildAppearance(StringBuilder content, PdfDictionary resources) {
		// without a colour the strokes are not drawn
		if (!hasBorderColor())
			return true;
		RectF r = getPdfRect();
		color(content, getColor(), true);
		op(content, "w", getBorderWidth());
		// Round caps and joins, so the extra segment for a single point shows as a round dot.
		content.append("1 J 1 j\n");
		for (float[] p : getPaths()) {
			// Points are shifted so the rectangle's corner becomes the origin of the appearance.
			for (int i = 0; i < p.length; i += 2)
				op(content, i == 0 ? "m" : "l", p[i] - r.left, p[i + 1] - r.top);
			// a single point is drawn as a dot
			if (p.length == 2)
				op(content, "l", p[0] - r.left, p[1] - r.top);
			// Empty polylines write no stroke operator.
			if (p.length > 0)
				content.append("S\n");
		}
		return true;
	}
}
