/*
 * Starts the app with a single notes viewer as its whole content. The viewer opens the path of the
 * launching intent's URI or, when the intent carries none, a new document.
 */
package com.solvalio.notes;

import android.app.Activity;
import android.os.Bundle;

import com.solvalio.android.pdfViewer.fonts.StandardFontTF;
import com.solvalio.notes.viewer.NotesViewer;

/**
 * The app: shows the PDF file it is handed (the intent's file: URI), or a new
 * document when started without one, in the notes viewer.
 */
public class NotesActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// the toolkit loads the standard fonts from the app's assets
		StandardFontTF.mAssetMgr = getAssets();
		NotesViewer viewer = new NotesViewer(this);
		setContentView(viewer);
		// Only the path part of the URI is passed on, and open shows a toast if the file cannot be
		// loaded.
		if (getIntent().getData() == null)
			viewer.newDocument();
		else
			viewer.open(getIntent().getData().getPath());
	}
}
