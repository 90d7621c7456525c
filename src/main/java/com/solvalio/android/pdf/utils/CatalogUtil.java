package com.solvalio.android.pdf.utils;

import com.solvalio.android.pdf.PDFException;
import com.solvalio.android.pdf.objects.PdfArray;
import com.solvalio.android.pdf.objects.PdfDictionary;
import com.solvalio.android.pdf.objects.PdfObject;
import com.solvalio.android.pdf.objects.PdfString;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.SortedMap;

/**
 * Changes to the document catalog, and the name trees of its Names
 * dictionary. A name tree key is held as its bytes read as ISO-8859-1, so
 * that a sorted map orders the keys as the tree does.
 */
public class CatalogUtil {

	/**
	 * Removes the catalog entries that only a form needs: the rendering request
	 * of a dynamic form and the permissions granted through its signatures.
	 */
	public static void removeFormEntries(PdfDictionary catalog) {
		catalog.remove("NeedsRendering");
		catalog.remove("Perms");
	}

	/**
	 * @return the root of the name tree under the key of the catalog's Names
	 *         dictionary, null if there is none
	 */
	public static PdfObject getNameTree(PdfDictionary catalog, String key) throws PDFException {
		PdfObject names = catalog.get("Names");
		return names instanceof PdfDictionary ? ((PdfDictionary) names).get(key) : null;
	}

	/**
	 * Reads the entries of a name tree node and of its kids into the map, each
	 * value as it is stored (references kept).
	 */
	public static void readNameTree(PdfObject node, Map<String, PdfObject> entries) throws PDFException {
		if (!(node instanceof PdfDictionary))
			return;
		PdfObject names = ((PdfDictionary) node).get("Names");
		if (names instanceof PdfArray) {
			PdfArray a = (PdfArray) names;
			for (int i = 0; i + 1 < a.size(); i += 2) {
				PdfObject key = a.get(i);
				if (key instanceof PdfString)
					entries.put(new String(((PdfString) key).getBytes(), StandardCharsets.ISO_8859_1), a.getDirect(i + 1));
			}
		}
		PdfObject kids = ((PdfDictionary) node).get("Kids");
		if (kids instanceof PdfArray)
			for (int i = 0; i < ((PdfArray) kids).size(); i++)
				readNameTree(((PdfArray) kids).get(i), entries);
	}

	/**
	 * Writes the entries as a name tree of one node under the key of the
	 * catalog's Names dictionary, which is created if needed. Without entries
	 * the tree is removed.
	 */
	public static void writeNameTree(PdfDictionary catalog, String key, SortedMap<String, PdfObject> entries)
			throws PDFException {
		PdfDictionary names = (PdfDictionary) catalog.get("Names");
		if (names == null) {
			names = new PdfDictionary();
			catalog.put("Names", names);
		}
		if (entries.isEmpty()) {
			names.remove(key);
			return;
		}
		PdfArray array = new PdfArray();
		for (Map.Entry<String, PdfObject> e : entries.entrySet()) {
			array.add(new PdfString(e.getKey().getBytes(StandardCharsets.ISO_8859_1), PdfString.TYPE_LITERAL));
			array.add(e.getValue());
		}
		PdfDictionary tree = new PdfDictionary();
		tree.put("Names", array);
		names.put(key, tree);
	}
}
