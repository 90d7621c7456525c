/*
 * Lets a page read the media box, crop box, rotation and resources that it inherits from the page
 * tree.
 */
package com.solvalio.android.pdfViewer.page;

import android.graphics.RectF;

import com.solvalio.android.pdfViewer.document.PageResources;

/**
 * The page attributes that a page inherits from the page tree.
 */
public interface PageInfoSource {

	RectF getMediaBox();

	RectF getCropBox();

	int getRotation();

	PageResources getInheritedResources();
}
