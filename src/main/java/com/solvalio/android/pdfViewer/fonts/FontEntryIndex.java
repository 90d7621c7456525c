/*
 * Keeps font entries in a vector and finds the one matching a character code by binary search, so
 * sortEntries must be called after the last addEntry and before findEntry is relied on.
 */
package com.solvalio.android.pdfViewer.fonts;

import java.util.Collections;
import java.util.Vector;

public class FontEntryIndex {

	Vector entries = new Vector();

	public FontEntry findEntry(int charCode) {
		int lo = 0;
		int hi = entries.size() - 1;
		int mid;
		FontEntry midObj = null;
		while (lo <= hi) {
			mid = (lo + hi) / 2;
			midObj = (FontEntry) entries.get(mid);
			if (midObj.compareToCode(charCode) < 0) {
				lo = mid + 1;
			} else if (midObj.compareToCode(charCode) > 0) {
				hi = mid - 1;
			} else {
				return midObj;
			}
		}
		// Also reached at once for an empty index, since hi starts at -1.
		return null;
	}

	public void sortEntries() {
		Collections.sort(entries);
	}

	public void addEntry(FontEntry entry) {
		entries.add(entry);
	}
}
