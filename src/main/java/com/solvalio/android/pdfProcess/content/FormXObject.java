/*
 * A PdfStream whose data is rebuilt from all the content appended so far.
 */
package com.solvalio.android.pdfProcess.content;

import com.solvalio.android.pdf.objects.PdfName;
import com.solvalio.android.pdf.objects.PdfStream;

import java.io.ByteArrayOutputStream;

/**
 * A form XObject being written: its content grows as it is appended, and is
 * stored compressed.
 */
public class FormXObject extends PdfStream {

	private final ByteArrayOutputStream content = new ByteArrayOutputStream();

	public void appendContent(byte[] bytes) {
		content.write(bytes, 0, bytes.length);
		// Each call copies the whole buffer into the stream data, so the data always holds
		// everything appended, in order.
		setData(content.toByteArray());
	}

	public void putEntry(String key, PdfName value) {
		put(key, value);
	}
}
