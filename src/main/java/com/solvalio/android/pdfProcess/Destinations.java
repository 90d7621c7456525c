package com.solvalio.android.pdfProcess;

import com.solvalio.android.pdf.PDFException;
import com.solvalio.android.pdf.objects.PdfArray;
import com.solvalio.android.pdf.objects.PdfDictionary;
import com.solvalio.android.pdf.objects.PdfName;
import com.solvalio.android.pdf.objects.PdfObject;
import com.solvalio.android.pdf.objects.PdfString;
import com.solvalio.android.pdf.outline.OutlineBookmark;
import com.solvalio.android.pdf.utils.CatalogUtil;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * The named destinations of a document, and the upkeep of destinations when
 * pages move between documents or are deleted. A destination is explicit (an
 * array whose first element is the page), a destination dictionary holding
 * one under D, or a name: a name object is looked up in the catalog's Dests
 * dictionary, a string in the Dests name tree.
 */
public class Destinations {

	private final PdfDictionary catalog;
	private final PDFDocument doc;

	/**
	 * The entries of the Dests name tree
	 */
	private final TreeMap<String, PdfObject> tree = new TreeMap<String, PdfObject>();

	public Destinations(PdfDictionary catalog, PDFDocument doc) throws PDFException {
		this.catalog = catalog;
		this.doc = doc;
		CatalogUtil.readNameTree(CatalogUtil.getNameTree(catalog, "Dests"), tree);
	}

	/**
	 * @return the destination of an outline item or a link: its Dest entry, or
	 *         the D entry of its go-to action; null if it has none
	 */
	public static PdfObject getTarget(PdfDictionary item) throws PDFException {
		PdfObject dest = item.get("Dest");
		PdfObject action = item.get("A");
		if (dest == null && action instanceof PdfDictionary && isGoTo((PdfDictionary) action))
			dest = ((PdfDictionary) action).get("D");
		return dest;
	}

	private static boolean isGoTo(PdfDictionary action) throws PDFException {
		PdfObject type = action.get("S");
		return type != null && type.isName("GoTo");
	}

	/**
	 * @return the page dictionary a destination leads to, null if it leads to
	 *         none
	 */
	public PdfDictionary getPage(PdfObject dest) throws PDFException {
		if (dest instanceof PdfName) {
			PdfObject dests = catalog.get("Dests");
			dest = dests instanceof PdfDictionary ? ((PdfDictionary) dests).get(((PdfName) dest).getName()) : null;
		} else if (dest instanceof PdfString) {
			dest = PdfObject.resolve(tree.get(new String(((PdfString) dest).getBytes(), StandardCharsets.ISO_8859_1)));
		}
		PdfArray array = explicit(dest);
		PdfObject page = array == null ? null : array.get(0);
		return page instanceof PdfDictionary ? (PdfDictionary) page : null;
	}

	/**
	 * @return the index of the page a destination leads to, -1 if it leads to
	 *         no page of the document
	 */
	public int getPageIndex(PdfObject dest) throws PDFException {
		PdfDictionary page = getPage(dest);
		for (int i = 0; i < doc.getPageCount(); i++)
			if (doc.getPage(i).getPageDict() == page)
				return i;
		return -1;
	}

	/**
	 * @return the explicit destination of a destination array or dictionary,
	 *         null if there is none
	 */
	private static PdfArray explicit(PdfObject dest) throws PDFException {
		dest = PdfObject.resolve(dest);
		if (dest instanceof PdfDictionary)
			dest = ((PdfDictionary) dest).get("D");
		return dest instanceof PdfArray && ((PdfArray) dest).size() > 0 ? (PdfArray) dest : null;
	}

	/**
	 * Adds the named destinations of another document's catalog, their pages
	 * mapped to the pages copied from it. Names this document has already and
	 * destinations to pages that were not copied are left out.
	 * 
	 * @param mappings
	 *            the references of the other document's pages to their
	 *            references (or placeholders) in this document
	 */
	public static void mergeDestinations(PdfDictionary catalog, PdfDictionary srcCatalog, Hashtable mappings)
			throws PDFException {
		PdfObject srcDests = srcCatalog.get("Dests");
		if (srcDests instanceof PdfDictionary) {
			PdfDictionary dests = (PdfDictionary) catalog.get("Dests");
			for (String name : ((PdfDictionary) srcDests).keySet()) {
				PdfArray dest = mapped(((PdfDictionary) srcDests).getDirect(name), mappings);
				if (dest == null || dests != null && dests.containsKey(name))
					continue;
				if (dests == null)
					catalog.put("Dests", dests = new PdfDictionary());
				dests.put(name, dest);
			}
		}
		TreeMap<String, PdfObject> tree = new TreeMap<String, PdfObject>(), src = new TreeMap<String, PdfObject>();
		CatalogUtil.readNameTree(CatalogUtil.getNameTree(catalog, "Dests"), tree);
		CatalogUtil.readNameTree(CatalogUtil.getNameTree(srcCatalog, "Dests"), src);
		boolean added = false;
		for (Map.Entry<String, PdfObject> e : src.entrySet()) {
			PdfArray dest = mapped(e.getValue(), mappings);
			if (dest != null && !tree.containsKey(e.getKey())) {
				tree.put(e.getKey(), dest);
				added = true;
			}
		}
		if (added)
			CatalogUtil.writeNameTree(catalog, "Dests", tree);
	}

	/**
	 * @return a copy of the explicit destination with its page mapped, null if
	 *         its page has no mapping
	 */
	private static PdfArray mapped(PdfObject dest, Hashtable mappings) throws PDFException {
		PdfArray array = explicit(dest);
		Object page = array == null ? null : mappings.get(array.getDirect(0));
		if (page == null)
			return null;
		PdfArray copy = (PdfArray) array.copy();
		copy.set(0, (PdfObject) page);
		return copy;
	}

	/**
	 * Removes the destinations of the go-to actions, in the action and its
	 * next actions, whose page is not one of the given pages.
	 */
	public static void prunePageActions(PdfObject action, HashSet pages) throws PDFException {
		if (!(action instanceof PdfDictionary))
			return;
		PdfDictionary dict = (PdfDictionary) action;
		if (isGoTo(dict))
			prunePageDests(dict, "D", pages);
		PdfObject next = dict.get("Next");
		if (next instanceof PdfArray) {
			for (int i = 0; i < ((PdfArray) next).size(); i++)
				prunePageActions(((PdfArray) next).get(i), pages);
		} else {
			prunePageActions(next, pages);
		}
	}

	/**
	 * Removes the destination under the key if it is explicit and its page is
	 * not one of the given pages. Named destinations are kept.
	 */
	public static void prunePageDests(PdfDictionary dict, String key, HashSet pages) throws PDFException {
		PdfArray dest = explicit(dict.get(key));
		if (dest != null && !pages.contains(dest.getDirect(0)) && !pages.contains(dest.get(0)))
			dict.remove(key);
	}

	/**
	 * Removes the destinations, bookmarks and links that lead to a removed
	 * page: the links of the other pages, the outline items (an item with
	 * children keeps them and loses only its destination) and the named
	 * destinations.
	 */
	public void removePageReferences(PdfDictionary catalog, PdfDictionary removedPage, PdfDictionary pagesNode,
			int pageIndex) throws PDFException {
		for (int i = 0; i < doc.getPageCount(); i++) {
			PdfObject annots = doc.getPage(i).getPageDict().get("Annots");
			for (int j = annots instanceof PdfArray ? ((PdfArray) annots).size() - 1 : -1; j >= 0; j--) {
				PdfObject annot = ((PdfArray) annots).get(j);
				if (annot instanceof PdfDictionary && getPage(getTarget((PdfDictionary) annot)) == removedPage)
					((PdfArray) annots).remove(j);
			}
		}
		PdfObject outlines = catalog.get("Outlines");
		if (outlines instanceof PdfDictionary) {
			pruneOutline((PdfDictionary) outlines, removedPage);
			// the bookmarks are read again when they are asked for
			doc.rootBookmark = null;
		}
		PdfObject dests = catalog.get("Dests");
		if (dests instanceof PdfDictionary)
			for (String name : new HashSet<String>(((PdfDictionary) dests).keySet()))
				if (getPage(new PdfName(name)) == removedPage)
					((PdfDictionary) dests).remove(name);
		boolean removed = false;
		for (Iterator<PdfObject> it = tree.values().iterator(); it.hasNext();) {
			PdfArray dest = explicit(it.next());
			if (dest != null && dest.get(0) == removedPage) {
				it.remove();
				removed = true;
			}
		}
		if (removed)
			CatalogUtil.writeNameTree(catalog, "Dests", tree);
	}

	/**
	 * Removes the outline items below the node that lead to the page.
	 */
	private void pruneOutline(PdfDictionary node, PdfDictionary page) throws PDFException {
		PdfObject item = node.get("First");
		while (item instanceof PdfDictionary) {
			PdfDictionary dict = (PdfDictionary) item;
			item = dict.get("Next");
			pruneOutline(dict, page);
			if (getPage(getTarget(dict)) != page)
				continue;
			if (dict.get("First") != null) {
				dict.remove("Dest");
				dict.remove("A");
			} else {
				OutlineBookmark.unlink(node, dict);
			}
		}
	}
}
