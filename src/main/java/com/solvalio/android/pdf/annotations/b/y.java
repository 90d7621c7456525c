package com.solvalio.android.pdf.annotations.b;

import android.graphics.PointF;

import com.solvalio.android.pdf.annotations.base.BaseAnnotation;

import java.util.Vector;

/**
 * Text markup annotation: highlight, underline or strike-out.
 */
public class y extends BaseAnnotation {

	public y(String contents, Vector<PointF[]> quadrilaterals, String subtype, String subject) {
		throw new UnsupportedOperationException();
	}
}
