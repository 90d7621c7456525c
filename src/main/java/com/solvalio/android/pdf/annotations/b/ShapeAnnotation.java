/*
 * Square or circle annotation. buildAppearance strokes the outline with the colour and border
 * width and fills it with the interior colour. When both colours are off it returns an empty
 * appearance.
 */
package com.solvalio.android.pdf.annotations.b;

import android.graphics.RectF;

import com.solvalio.android.pdf.annotations.base.BaseAnnotation;
import com.solvalio.android.pdf.objects.PdfDictionary;

/**
 * Square or circle annotation: a rectangle or an ellipse inside the
 * annotation's rectangle, its border in the colour and filled with the
 * interior colour when it has one.
 */
public class ShapeAnnotation extends BaseAnnotation {

	public ShapeAnnotation(PdfDictionary dict, float flipOffset) {
		super(dict, flipOffset);
	}

	/**
	 * A new shape; its rectangle is set next.
	 * 
	 * @param subtype
	 *            Square or Circle
	 */
	public ShapeAnnotation(String subtype) {
		super(subtype);
	}

	@Override
	protected boolean buildAppearance(StringBuilder content, PdfDictionary resources) {
		if (!hasBorderColor() && !hasInternalColor())
			return true;
		RectF r = getPdfRect();
		float w = hasBorderColor() ? getBorderWidth() : 0;
		color(content, getColor(), true);
		color(content, getInternalColor(), false);
		op(content, "w", w);
		// Circle draws an ellipse through the inherited helper; any other subtype draws a
		// rectangle.
		if ("Circle".equals(getSubtype()))
			ellipse(content, w / 2, w / 2, r.width() - w, r.height() - w);
		else
			op(content, "re", w / 2, w / 2, r.width() - w, r.height() - w);
		// Lower-case s and b close the path before stroking. The path is inset by half the border
		// width, so the stroke stays inside the rectangle.
		content.append(!hasInternalColor() ? "s" : hasBorderColor() ? "b" : "f").append('\n');
		return true;
	}
}
