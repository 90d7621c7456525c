/*
 * Line annotation holding its ends in /L as x1, y1, x2, y2 in PDF user space, and its two endings
 * as names in /LE. The getters and setY2 convert y through flipOffset. Every change recomputes
 * /Rect in changed() from the ends, grown by the ending size plus the border width.
 * buildAppearance strokes the line relative to the rectangle. For each end, it then turns a matrix
 * to point away from the other end and draws the ending's shape there.
 */
package com.solvalio.android.pdf.annotations.b;

import android.graphics.RectF;

import com.solvalio.android.pdf.annotations.base.BaseAnnotation;
import com.solvalio.android.pdf.objects.PdfArray;
import com.solvalio.android.pdf.objects.PdfDictionary;
import com.solvalio.android.pdf.objects.PdfName;
import com.solvalio.android.pdf.objects.PdfObject;
import com.solvalio.android.pdf.objects.PdfReal;
import com.solvalio.android.pdf.objects.PdfString;
import com.solvalio.android.pdf.util.PdfNumbers;

/**
 * Line annotation: its ends in /L, their endings in /LE, drawn in the colour
 * and filled with the interior colour when it has one. Its rectangle holds the
 * line and its endings.
 */
public class ib extends BaseAnnotation {

	/**
	 * The line endings, by the numbers {@link #f(int)} and {@link #g(int)}
	 * take
	 */
	public static final String[] LINE_ENDINGS = { "None", "Square", "Circle", "Diamond", "OpenArrow", "ClosedArrow", "Butt",
			"ROpenArrow", "RClosedArrow", "Slash" };

	public ib(PdfDictionary dict, float flipOffset) {
		super(dict, flipOffset);
	}

	/**
	 * A new line between the points, in page top-left coordinates.
	 */
	public ib(String contents, float x1, float y1, float x2, float y2, String subject) {
		super("Line");
		// y values are negated into PDF user space, as with a flip offset of 0.
		dict.put("L", PdfNumbers.toRealArray(x1, -y1, x2, -y2));
		setContents(contents);
		if (subject != null)
			dict.put("Subj", new PdfString(subject));
	}

	@Override
	protected String getPointsKey() {
		return "L";
	}

	/**
	 * @return the coordinate of the line (x1, y1, x2, y2) at the index, in
	 *         PDF user space
	 */
	private float getL(int i) {
		// A missing /L or a missing entry reads as 0.
		return num(entry(entry(dict, "L"), i), 0);
	}

	private void setL(int i, float v) {
		((PdfArray) entry(dict, "L")).set(i, new PdfReal(v));
		changed();
	}

	/**
	 * Moves the second end.
	 */
	public void e(float x, float y) {
		setX2(x);
		setY2(y);
	}

	/**
	 * Sets whether the line endings are filled with the interior colour.
	 */
	public void e(boolean hasInteriorColor) {
		setHasInternalColor(hasInteriorColor);
	}

	private void setEnding(int end, int ending) {
		PdfObject le = entry(dict, "LE");
		// A missing, non-array or short /LE is replaced by None None, so setting one end leaves
		// the other with no ending.
		if (!(le instanceof PdfArray) || ((PdfArray) le).size() < 2) {
			le = new PdfArray();
			((PdfArray) le).add(new PdfName("None"));
			((PdfArray) le).add(new PdfName("None"));
			dict.put("LE", le);
		}
		((PdfArray) le).set(end, new PdfName(LINE_ENDINGS[ending]));
		changed();
	}

	/**
	 * @return the number of the ending at the end (0 or 1)
	 */
	public int getEnding(int end) {
		PdfObject e = entry(entry(dict, "LE"), end);
		// Names not in the list, and a missing entry, read as 0 (None).
		for (int i = 0; e instanceof PdfName && i < LINE_ENDINGS.length; i++)
			if (LINE_ENDINGS[i].equals(((PdfName) e).getName()))
				return i;
		return 0;
	}

	/**
	 * Sets the ending at the first point.
	 */
	public void f(int ending) {
		setEnding(0, ending);
	}

	/**
	 * Sets the ending at the second point.
	 */
	public void g(int ending) {
		setEnding(1, ending);
	}

	public float getX1() {
		return getL(0);
	}

	public float getY1() {
		// Converts to page top-left coordinates: with flip offset 800 and a stored y of 700, this
		// gives 100.
		return flipOffset - getL(1);
	}

	public float getX2() {
		return getL(2);
	}

	public float getY2() {
		return flipOffset - getL(3);
	}

	public void setX2(float x) {
		setL(2, x);
	}

	public void setY2(float y) {
		setL(3, flipOffset - y);
	}

	/**
	 * @return the size of the line endings
	 */
	private float getEndingSize() {
		// At least 6, otherwise three times the border width: width 1 gives 6, and width 4 gives
		// 12.
		return Math.max(6, 3 * getBorderWidth());
	}

	@Override
	protected void changed() {
		// Skipped while /L is absent. This happens when the base constructor's b(true) runs
		// changed() before the line constructor has written /L.
		if (entry(dict, "L") != null) {
			RectF r = new RectF(getL(0), getL(1), getL(0), getL(1));
			r.union(getL(2), getL(3));
			// Grows the bounds on each side by the ending size plus the border width: with border
			// 1 that is 6 + 1 = 7 units.
			r.inset(-getEndingSize() - getBorderWidth(), -getEndingSize() - getBorderWidth());
			dict.put("Rect", PdfNumbers.toRealArray(r.left, r.top, r.right, r.bottom));
		}
		super.changed();
	}

	@Override
	protected boolean buildAppearance(StringBuilder content, PdfDictionary resources) {
		// without a colour the line is not drawn
		if (!hasBorderColor())
			return true;
		RectF r = getPdfRect();
		// The ends are made relative to the rectangle's corner, the origin of the appearance.
		float x1 = getL(0) - r.left, y1 = getL(1) - r.top, x2 = getL(2) - r.left, y2 = getL(3) - r.top;
		color(content, getColor(), true);
		color(content, getInternalColor(), false);
		op(content, "w", getBorderWidth());
		op(content, "m", x1, y1);
		op(content, "l", x2, y2);
		content.append("S\n");
		// Each direction passed points from the other end toward this one, so the endings face
		// outward.
		ending(content, getEnding(0), x1, y1, x1 - x2, y1 - y2);
		ending(content, getEnding(1), x2, y2, x2 - x1, y2 - y1);
		return true;
	}

	/**
	 * Draws a line ending at the point, turned to the outward direction.
	 */
	private void ending(StringBuilder c, int ending, float x, float y, float dx, float dy) {
		// 0 (None) and any negative number draw nothing.
		if (ending <= 0)
			return;
		float len = (float) Math.hypot(dx, dy);
		// For a zero-length line, the direction falls back to +x so the division below never
		// divides by zero.
		if (len == 0) {
			dx = len = 1;
		}
		float s = getEndingSize(), h = s / 2;
		c.append("q\n");
		// Rotates so that +x runs along the outward direction and moves the origin to the end
		// point; the shapes below are drawn around (0, 0).
		op(c, "cm", dx / len, dy / len, -dy / len, dx / len, x, y);
		switch (ending) {
		case 1:
			op(c, "re", -h, -h, s, s);
			break;
		case 2:
			ellipse(c, -h, -h, s, s);
			break;
		case 3:
			op(c, "m", 0, -h);
			op(c, "l", h, 0);
			op(c, "l", 0, h);
			op(c, "l", -h, 0);
			break;
		case 4:
		case 5:
		case 7:
		case 8:
			// arrows point outward, the reversed ones (7, 8) inward
			float w = ending < 7 ? -s : s;
			op(c, "m", w, h);
			op(c, "l", 0, 0);
			op(c, "l", w, -h);
			break;
		case 6:
			op(c, "m", 0, -h);
			op(c, "l", 0, h);
			break;
		default:
			op(c, "m", -h / 2, -h * 0.866f);
			op(c, "l", h / 2, h * 0.866f);
		}
		// Open shapes are only stroked. Closed ones are closed and stroked, and also filled when
		// the interior colour is on.
		boolean open = ending == 4 || ending == 6 || ending == 7 || ending == 9;
		c.append(open ? "S" : hasInternalColor() ? "b" : "s").append("\nQ\n");
	}
}
