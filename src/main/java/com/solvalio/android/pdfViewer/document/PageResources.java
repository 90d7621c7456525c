package com.solvalio.android.pdfViewer.document;

import com.solvalio.android.pdf.PDFException;
import com.solvalio.android.pdf.objects.PdfDictionary;
import com.solvalio.android.pdf.objects.PdfObjectRef;

import java.util.Hashtable;

/**
 * The resources of a page or form, with those it inherits.
 */
public class PageResources {

	public PageResources(PageResources inherited, PdfDictionary resources) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Adds a font to the page's resources.
	 * 
	 * @return its resource name
	 */
	public String addFont(PdfDictionary pageDict, PdfObjectRef font) throws PDFException {
		throw new UnsupportedOperationException();
	}

	/**
	 * Adds an image to the page's resources.
	 * 
	 * @return its resource name
	 */
	public String addImage(PdfDictionary pageDict, PdfObjectRef image) throws PDFException {
		throw new UnsupportedOperationException();
	}

	/**
	 * Adds a graphics state to the page's resources.
	 * 
	 * @return its resource name
	 */
	public String addExtGState(PdfDictionary pageDict, PdfObjectRef extGState) throws PDFException {
		throw new UnsupportedOperationException();
	}

	/**
	 * Puts the indirect objects of the resources into the mappings, mapped to
	 * themselves.
	 */
	public void mapObjects(Hashtable mappings) throws PDFException {
		throw new UnsupportedOperationException();
	}

	/**
	 * Puts the pages referred to from the resources into the mappings.
	 */
	public void mapPageReferences(Hashtable mappings) throws PDFException {
		throw new UnsupportedOperationException();
	}

	/**
	 * Maps each indirect object of the resources to the same object of the
	 * source mappings, or to a copy.
	 */
	public void copyObjects(Hashtable srcMappings, Hashtable destMappings) throws PDFException {
		throw new UnsupportedOperationException();
	}

	/**
	 * Maps the pages referred to from the resources as the source page
	 * mappings map them.
	 */
	public void copyPageReferences(Hashtable srcPageMappings, Hashtable destMappings) throws PDFException {
		throw new UnsupportedOperationException();
	}

	/**
	 * Gives a page dictionary its own copy of its resources dictionary.
	 */
	public static void detach(PdfDictionary pageDict) throws PDFException {
		throw new UnsupportedOperationException();
	}
}
