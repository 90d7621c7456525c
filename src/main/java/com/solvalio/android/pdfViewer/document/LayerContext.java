/*
 * Evaluates visibility against the layers of a LayerManager by looking each group dictionary up in
 * its byGroup table. A membership dictionary is evaluated by recursing over its groups, counting
 * the visible ones and applying the policy.
 */
package com.solvalio.android.pdfViewer.document;

import com.solvalio.android.pdf.Layer;
import com.solvalio.android.pdf.PDFException;
import com.solvalio.android.pdf.objects.PdfArray;
import com.solvalio.android.pdf.objects.PdfDictionary;
import com.solvalio.android.pdf.objects.PdfObject;
import com.solvalio.android.pdf.objects.PdfObjectRef;

/**
 * Decides, from the document's layers, whether optional content is visible.
 * The renderer asks {@link #isVisible(PdfObject)} for the optional content
 * of marked content ({@code /OC /name BDC}, the name looked up in the
 * resources' Properties) and for the OC entry of XObjects and annotations.
 */
public class LayerContext {

	private final LayerManager manager;

	public LayerContext(LayerManager manager) {
		this.manager = manager;
	}

	/**
	 * Tells whether content that belongs to optional content is drawn.
	 * 
	 * @param oc
	 *            an optional content group (OCG) dictionary, or a membership
	 *            dictionary (OCMD) whose OCGs (one group or an array) are
	 *            combined by its P policy: AllOn, AnyOn (the default), AnyOff
	 *            or AllOff; a reference to either is resolved. Null, a group
	 *            that is not a layer of the document and a membership
	 *            dictionary without groups are visible.
	 * @return false if the layers hide the content
	 */
	public boolean isVisible(PdfObject oc) throws PDFException {
		if (oc instanceof PdfObjectRef)
			oc = ((PdfObjectRef) oc).resolve();
		if (!(oc instanceof PdfDictionary))
			return true;
		PdfDictionary dict = (PdfDictionary) oc;
		PdfObject type = dict.get("Type");
		if (type == null || !type.isName("OCMD")) {
			// Anything not typed OCMD is treated as a group; visibility 0 hides it, and any other
			// value shows it.
			Layer layer = manager.byGroup.get(dict);
			return layer == null || layer.getVisibility() != 0;
		}
		PdfObject groups = dict.get("OCGs");
		PdfArray array;
		if (groups instanceof PdfArray) {
			array = (PdfArray) groups;
		} else {
			// A single group that is not in an array is wrapped in a one-element array.
			array = new PdfArray();
			if (groups != null)
				array.add(groups);
		}
		if (array.size() == 0)
			return true;
		int on = 0;
		// Each member goes through isVisible, so references are resolved and unknown groups count
		// as on.
		for (int i = 0; i < array.size(); i++)
			if (isVisible(array.get(i)))
				on++;
		PdfObject p = dict.get("P");
		// Example: with 3 groups of which 2 are visible, AllOn gives false, AnyOn true, AnyOff
		// true and AllOff false. An unrecognised policy behaves as AnyOn.
		String policy = p == null ? "AnyOn" : p.getStringValue();
		if (policy.equals("AllOn"))
			return on == array.size();
		if (policy.equals("AnyOff"))
			return on < array.size();
		if (policy.equals("AllOff"))
			return on == 0;
		return on > 0;
	}
}
