/*
 * Holds an annotation dictionary together with its rectangle, its drawing and its page index, all
 * final and only read back. The five-argument public constructor has AnnotationBase.create build
 * an annotation from the dictionary, the layer context and the flip offset. It then takes that
 * annotation's rectangle and drawing picture through the private constructor and keeps no
 * reference to the annotation. The other public constructor takes these values directly from the
 * caller.
 */
package com.solvalio.android.pdf.annotations;

import android.graphics.Picture;
import android.graphics.RectF;

import com.solvalio.android.pdf.PDFException;
import com.solvalio.android.pdf.annotations.impl.AnnotationBase;
import com.solvalio.android.pdf.objects.PdfDictionary;
import com.solvalio.android.pdfViewer.document.LayerContext;
import com.solvalio.android.pdfViewer.document.PageResources;

/**
 * Light representation of an editable annotation: its dictionary, rectangle
 * (in the page's top-left coordinates) and drawing (in its own coordinates,
 * origin at the rectangle's top left).
 */
public class SlimAnnotation {

	private final PdfDictionary dict;
	private final RectF rect;
	private final Picture picture;
	private final int pageIndex;

	/**
	 * Reads the rectangle and draws the appearance of the dictionary.
	 * 
	 * @param resources
	 *            unused: an appearance has its own resources
	 */
	public SlimAnnotation(PdfDictionary dict, LayerContext lc, float flipOffset, PageResources resources, int pageIndex)
			throws PDFException {
		// The false and null arguments are passed to AnnotationBase.create as they stand;
		// resources is not forwarded.
		this(dict, AnnotationBase.create(dict, false, lc, null, flipOffset), pageIndex);
	}

	/**
	 * Chained this way so that create runs only once, and the rectangle and picture come from the
	 * same annotation.
	 */
	private SlimAnnotation(PdfDictionary dict, AnnotationBase annot, int pageIndex) {
		this(dict, annot.getRectangle(), annot.getDrawingPicture(), pageIndex);
	}

	public SlimAnnotation(PdfDictionary dict, RectF rect, Picture picture, int pageIndex) {
		this.dict = dict;
		this.rect = rect;
		this.picture = picture;
		this.pageIndex = pageIndex;
	}

	public PdfDictionary getDictionary() {
		return dict;
	}

	public RectF getRectangle() {
		return rect;
	}

	/**
	 * @return the drawing, null if the annotation has no appearance
	 */
	public Picture getPicture() {
		return picture;
	}

	public int getPageIndex() {
		return pageIndex;
	}
}
