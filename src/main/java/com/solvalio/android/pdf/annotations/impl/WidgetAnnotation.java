/*
 * Ties a widget dictionary to its FieldImpl. It takes its layer context in the constructor,
 * because create returns null for widgets, and it replaces /AP or /AS through setAppearance.
 */
package com.solvalio.android.pdf.annotations.impl;

import com.solvalio.android.pdf.annotations.base.BaseAnnotation;
import com.solvalio.android.pdf.form.impl.FieldImpl;
import com.solvalio.android.pdf.objects.PdfDictionary;
import com.solvalio.android.pdf.objects.PdfObject;
import com.solvalio.android.pdfViewer.document.LayerContext;

/**
 * Widget annotation of a form field.
 */
public class WidgetAnnotation extends BaseAnnotation {

	protected final FieldImpl field;

	/**
	 * @param lc
	 *            the layers the appearance is drawn with
	 */
	public WidgetAnnotation(FieldImpl field, PdfDictionary dict, float flipOffset, LayerContext lc) {
		super(dict, flipOffset);
		this.field = field;
		this.lc = lc;
	}

	/**
	 * Sets the flip offset of the page the widget was read from; its
	 * rectangle stays as it is in the dictionary.
	 */
	public void setFlipOffset(float flipOffset) {
		// Unlike applyFlipOffset, nothing is transformed here; only the way getRectangle reads the
		// same /Rect changes.
		this.flipOffset = flipOffset;
	}

	/**
	 * Sets the appearance dictionary (AP) or state (AS) of the widget; it is
	 * drawn anew.
	 */
	public void setAppearance(String key, PdfObject value) {
		dict.put(key, value);
		// Marks the appearance stale and drops the cached picture, so the next draw starts from
		// the new entries.
		changed();
	}
}
