package com.solvalio.android.pdfViewer.fonts;

/**
 * A range of codes mapped to consecutive destination values.
 */
public class FontEntry implements Comparable<FontEntry> {

	public long start;
	public long end;
	public long dst;

	public FontEntry(long start, long end, long dst) {
		throw new UnsupportedOperationException();
	}

	public boolean inRange(long code) {
		throw new UnsupportedOperationException();
	}

	/**
	 * @return the destination of a code of the range
	 */
	public long map(char code) {
		throw new UnsupportedOperationException();
	}

	/**
	 * @return negative if the range lies below the code, positive if above,
	 *         0 if it holds it
	 */
	public int compareToCode(int code) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int compareTo(FontEntry other) {
		throw new UnsupportedOperationException();
	}
}
