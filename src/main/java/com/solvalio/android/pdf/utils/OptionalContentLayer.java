package com.solvalio.android.pdf.utils;

import com.solvalio.android.pdf.Layer;
import com.solvalio.android.pdf.objects.PdfObjectRef;

/**
 * A layer: an optional content group.
 */
public class OptionalContentLayer implements Layer {

	private final PdfObjectRef ref;
	private final String name;
	private int visibility;

	public OptionalContentLayer(PdfObjectRef ref, String name, int visibility) {
		this.ref = ref;
		this.name = name;
		this.visibility = visibility;
	}

	/**
	 * @return the reference of the group's dictionary
	 */
	public PdfObjectRef getObjectRef() {
		return ref;
	}

	public String getName() {
		return name;
	}

	public int getVisibility() {
		return visibility;
	}

	public void setVisibility(int visibility) {
		this.visibility = visibility;
	}
}
