package com.solvalio.viewer.views;

import android.content.Context;
import android.view.ViewGroup;

import com.solvalio.android.pdf.annotations.Annotation;
import com.solvalio.android.pdfProcess.PDFPage;

/**
 * Shows a page rendered by the toolkit, with the components of its
 * annotations.
 */
public class PDFPageView extends ViewGroup {

	public PDFPageView(Context context) {
		super(context);
		throw new UnsupportedOperationException();
	}

	public PDFPage getPage() {
		throw new UnsupportedOperationException();
	}

	/**
	 * Adds the annotation to the page and shows it.
	 */
	public void addAnnot(Annotation annot) {
		throw new UnsupportedOperationException();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		throw new UnsupportedOperationException();
	}
}
