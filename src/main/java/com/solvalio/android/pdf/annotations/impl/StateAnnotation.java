/*
 * A PersistentAnnotation that only adds reading of /StateModel; create makes one for each Text
 * dictionary that has /IRT.
 */
package com.solvalio.android.pdf.annotations.impl;

import com.solvalio.android.pdf.objects.PdfDictionary;

/**
 * A reply (a text annotation with /IRT), which may set a state of the
 * annotation it answers under a state model. It is never flattened: a reply
 * with a state model goes with the annotation it answers.
 */
public class StateAnnotation extends PersistentAnnotation {

	public StateAnnotation(PdfDictionary dict, float flipOffset) {
		super(dict, flipOffset);
	}

	/**
	 * @return the state model, such as Review, or null
	 */
	public String getStateModel() {
		// /StateModel is looked up and resolved twice; a missing or unreadable entry gives null.
		return entry(dict, "StateModel") == null ? null : entry(dict, "StateModel").getStringValue();
	}
}
