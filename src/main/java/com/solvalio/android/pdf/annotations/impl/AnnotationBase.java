package com.solvalio.android.pdf.annotations.impl;

import android.graphics.Canvas;
import android.graphics.Picture;
import android.graphics.RectF;

import com.solvalio.android.pdf.PDFException;
import com.solvalio.android.pdf.annotations.Annotation;
import com.solvalio.android.pdf.objects.PdfDictionary;
import com.solvalio.android.pdfProcess.Destinations;
import com.solvalio.android.pdfProcess.PDFDocument;
import com.solvalio.android.pdfProcess.internal.PageContentWriter;
import com.solvalio.android.pdfViewer.document.LayerContext;
import com.solvalio.android.pdfViewer.document.PageResources;

import java.util.HashMap;
import java.util.Vector;

/**
 * Base of the annotations of a page: its dictionary, rectangle, flags,
 * appearance and replies.
 */
public abstract class AnnotationBase implements Annotation {

	/**
	 * Creates the annotation object for an annotation dictionary.
	 * 
	 * @return the annotation, null for a widget, which its form field
	 *         creates
	 */
	public static AnnotationBase create(PdfDictionary dict, boolean editable, LayerContext lc, Destinations destinations,
			float flipOffset) throws PDFException {
		throw new UnsupportedOperationException();
	}

	public PdfDictionary getDictionary() {
		throw new UnsupportedOperationException();
	}

	public RectF getRectangle() {
		throw new UnsupportedOperationException();
	}

	public Picture getDrawingPicture() {
		throw new UnsupportedOperationException();
	}

	public HashMap<String, Vector<AnnotationBase>> getReplyMap() {
		throw new UnsupportedOperationException();
	}

	public Vector<AnnotationBase> getReplies(String stateModel) {
		throw new UnsupportedOperationException();
	}

	public void addReply(String stateModel, AnnotationBase reply) {
		throw new UnsupportedOperationException();
	}

	public boolean isHidden() {
		throw new UnsupportedOperationException();
	}

	public boolean isPrintable() {
		throw new UnsupportedOperationException();
	}

	public boolean isReply() {
		throw new UnsupportedOperationException();
	}

	public boolean contains(float x, float y) {
		throw new UnsupportedOperationException();
	}

	public void paint(Canvas canvas, boolean printing) {
		throw new UnsupportedOperationException();
	}

	public void flatten(PDFDocument doc, PdfDictionary pageDict, PageResources resources, PageContentWriter writer)
			throws PDFException {
		throw new UnsupportedOperationException();
	}

	public void applyFlipOffset(float flipOffset) {
		throw new UnsupportedOperationException();
	}

	public void attach(PDFDocument doc, boolean fireEvents) throws PDFException {
		throw new UnsupportedOperationException();
	}

	public void setAltResources(PdfDictionary altResources) {
		throw new UnsupportedOperationException();
	}
}
