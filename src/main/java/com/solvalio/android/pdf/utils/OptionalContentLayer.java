package com.solvalio.android.pdf.utils;

import com.solvalio.android.pdf.Layer;
import com.solvalio.android.pdf.objects.PdfObjectRef;

/**
 * A layer: an optional content group.
 */
public class OptionalContentLayer implements Layer {

	public OptionalContentLayer(PdfObjectRef ref, String name, int visibility) {
		throw new UnsupportedOperationException();
	}

	public PdfObjectRef getObjectRef() {
		throw new UnsupportedOperationException();
	}
}
