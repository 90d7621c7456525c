/*
 * Runs under Robolectric with native graphics so the page can be rendered to a PNG without a
 * device. The input is read from a path when one is given, otherwise from the bundled resource.
 * The test passes when both output files are non-empty.
 */
package com.solvalio.android;

import static org.junit.Assert.assertTrue;

import com.solvalio.android.pdfProcess.PDFDocument;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;

/**
 * The library example of the README: opens the PDF named by -Dpdf (a small
 * fixture without it), prints its page count and its first page's text,
 * writes page 1 as a PNG and saves a copy, into the folder named by -Dout.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LibraryExample {

	@Test
	public void run() throws Exception {
		String pdf = System.getProperty("pdf");
		// The temporary folder is created even when -Dout is set, because the default argument is
		// evaluated first.
		File out = new File(System.getProperty("out", Files.createTempDirectory("example").toString()));
		out.mkdirs();
		PDFDocument doc = pdf != null ? new PDFDocument(pdf, null)
				: new PDFDocument(getClass().getResourceAsStream("/pdf/hello.pdf"), null);
		System.out.println("Pages: " + doc.getPageCount());
		// Page indices start at 0, so this prints the first page's text.
		System.out.println(doc.getText(0));
		OutputStream png = new FileOutputStream(new File(out, "page1.png"));
		doc.getPage(0).savePageAsPNG(png, 72, true);
		png.close();
		doc.saveCopy(new File(out, "copy.pdf").getPath());
		assertTrue(new File(out, "page1.png").length() > 0 && new File(out, "copy.pdf").length() > 0);
	}
}
