/*
 * Represents one code range with the destination of its first code; compareTo orders ranges for
 * sorting, and compareToCode places a code below, inside or above one.
 */
package com.solvalio.android.pdfViewer.fonts;

/**
 * A range of codes mapped to consecutive destination values.
 */
public class FontEntry implements Comparable<FontEntry> {

	public long start;
	public long end;
	public long dst;

	public FontEntry(long start, long end, long dst) {
		this.start = start;
		this.end = end;
		this.dst = dst;
	}

	public boolean inRange(long code) {
		return code >= start && code <= end;
	}

	/**
	 * @return the destination of a code of the range
	 */
	public long map(char code) {
		// Example: the range 0x20..0x7E with dst 1 maps 0x41 to 1 + 0x41 - 0x20 = 34; the code is
		// not checked against the range.
		return dst + code - start;
	}

	/**
	 * @return negative if the range lies below the code, positive if above,
	 *         0 if it holds it
	 */
	public int compareToCode(int code) {
		// Example: for the range 0x20..0x7E, code 0x10 gives 1 and code 0x90 gives -1.
		return end < code ? -1 : start > code ? 1 : 0;
	}

	/**
	 * Orders ranges by their start, then by their end.
	 */
	@Override
	public int compareTo(FontEntry other) {
		return start != other.start ? Long.compare(start, other.start) : Long.compare(end, other.end);
	}
}
