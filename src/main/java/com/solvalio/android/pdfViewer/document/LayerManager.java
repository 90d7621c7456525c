package com.solvalio.android.pdfViewer.document;

import com.solvalio.android.pdf.Layer;
import com.solvalio.android.pdf.PDFException;
import com.solvalio.android.pdf.objects.PdfDictionary;
import com.solvalio.android.pdf.utils.OptionalContentLayer;

/**
 * The layers (optional content groups) of a document.
 */
public class LayerManager {

	/**
	 * Reads the layers of the catalog's optional content properties.
	 */
	public void load(PdfDictionary catalog) throws PDFException {
		throw new UnsupportedOperationException();
	}

	public void addLayer(PdfDictionary layerDict, OptionalContentLayer layer) {
		throw new UnsupportedOperationException();
	}

	public Layer getLayer(int index) {
		throw new UnsupportedOperationException();
	}

	public int getLayerCount() {
		throw new UnsupportedOperationException();
	}
}
