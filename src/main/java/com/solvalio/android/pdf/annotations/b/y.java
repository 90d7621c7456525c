/*
 * Highlight, underline or strike-out annotation. The constructor turns each quadrilateral into its
 * bounding box and stores it in /QuadPoints as eight numbers with y negated. It sets the rectangle
 * to the union of all the boxes. buildAppearance reads /QuadPoints back in groups of eight and
 * bounds each group again. It fills the box for a highlight, or strokes one horizontal line across
 * it otherwise.
 */
package com.solvalio.android.pdf.annotations.b;

import android.graphics.PointF;
import android.graphics.RectF;

import com.solvalio.android.pdf.annotations.base.BaseAnnotation;
import com.solvalio.android.pdf.objects.PdfArray;
import com.solvalio.android.pdf.objects.PdfDictionary;
import com.solvalio.android.pdf.objects.PdfObject;
import com.solvalio.android.pdf.objects.PdfReal;
import com.solvalio.android.pdf.objects.PdfString;

import java.util.Vector;

/**
 * Text markup annotation: highlight, underline or strike-out of the
 * quadrilaterals in /QuadPoints. Its rectangle holds them all.
 */
public class y extends BaseAnnotation {

	public y(PdfDictionary dict, float flipOffset) {
		super(dict, flipOffset);
	}

	/**
	 * A new markup of the quadrilaterals, each four corners in page top-left
	 * coordinates. Each is kept as the box holding it, its corners in the
	 * order upper left, upper right, lower left, lower right.
	 * 
	 * @param subtype
	 *            Highlight, Underline or StrikeOut
	 */
	public y(String contents, Vector<PointF[]> quadrilaterals, String subtype, String subject) {
		super(subtype);
		setContents(contents);
		if (subject != null)
			dict.put("Subj", new PdfString(subject));
		PdfArray points = new PdfArray();
		// Starts empty; RectF.union takes a non-empty box whole into an empty rectangle, so the
		// first such box seeds it.
		RectF all = new RectF();
		for (PointF[] q : quadrilaterals) {
			// Seeded with the first corner, so union only needs to grow it.
			RectF box = new RectF(q[0].x, q[0].y, q[0].x, q[0].y);
			for (PointF p : q)
				box.union(p.x, p.y);
			// Corners in the order upper left, upper right, lower left, lower right, with y
			// negated as with a flip offset of 0.
			for (float v : new float[] { box.left, -box.top, box.right, -box.top, box.left, -box.bottom, box.right, -box.bottom })
				points.add(new PdfReal(v));
			all.union(box);
		}
		dict.put("QuadPoints", points);
		putRectangle(all);
	}

	@Override
	protected String getPointsKey() {
		return "QuadPoints";
	}

	@Override
	protected boolean buildAppearance(StringBuilder content, PdfDictionary resources) {
		RectF r = getPdfRect();
		boolean highlight = "Highlight".equals(getSubtype());
		// Highlights fill and the other markups stroke, so the colour is set for whichever
		// operator is used.
		color(content, getColor(), !highlight);
		op(content, "w", getBorderWidth());
		PdfObject qp = entry(dict, "QuadPoints");
		// Reads only whole groups of eight numbers; a trailing partial group is ignored.
		for (int i = 0; entry(qp, i + 7) != null; i += 8) {
			RectF box = new RectF(num(entry(qp, i), 0), num(entry(qp, i + 1), 0), num(entry(qp, i), 0), num(entry(qp, i + 1), 0));
			for (int j = 2; j < 8; j += 2)
				box.union(num(entry(qp, i + j), 0), num(entry(qp, i + j + 1), 0));
			// Shifts the box so the rectangle's corner is the origin.
			box.offset(-r.left, -r.top);
			if (highlight) {
				op(content, "re", box.left, box.top, box.width(), box.height());
				content.append("f\n");
			} else {
				// a strike-out goes through the middle of the text, an underline below it
				float ly = box.top + box.height() * ("StrikeOut".equals(getSubtype()) ? 0.45f : 0.1f);
				op(content, "m", box.left, ly);
				op(content, "l", box.right, ly);
				content.append("S\n");
			}
		}
		return true;
	}
}
