package com.solvalio.android.pdf.annotations.impl;

import com.solvalio.android.pdf.annotations.base.BaseAnnotation;

/**
 * A reply that sets the state of the annotation it answers.
 */
public class StateAnnotation extends BaseAnnotation {

	/**
	 * @return the state model, such as Review, or null
	 */
	public String getStateModel() {
		throw new UnsupportedOperationException();
	}
}
