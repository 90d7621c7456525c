/*
 * Each instance is one Pages node with a link to its parent, answering the inherited attributes of
 * its pages through PageInfoSource. traverse builds these nodes while walking the tree and hands
 * each page, with its index, to the handler. The static insert and remove methods descend by the
 * kids' Count values and adjust Count on every node along the path.
 */
package com.solvalio.android.pdfViewer.document;

import android.graphics.RectF;

import com.solvalio.android.pdf.PDFException;
import com.solvalio.android.pdf.objects.PdfArray;
import com.solvalio.android.pdf.objects.PdfDictionary;
import com.solvalio.android.pdf.objects.PdfName;
import com.solvalio.android.pdf.objects.PdfNumber;
import com.solvalio.android.pdf.objects.PdfObject;
import com.solvalio.android.pdf.store.ObjectStore;
import com.solvalio.android.pdf.util.PageRotation;
import com.solvalio.android.pdf.util.PdfNumbers;
import com.solvalio.android.pdfViewer.page.PageInfoSource;

/**
 * A node of the page tree, with the attributes its pages inherit.
 */
public class PageTree implements PageInfoSource {

	/**
	 * Receives the pages of the tree in order.
	 */
	public interface PageHandler {
		PdfDictionary getRootDictionary();

		void addPage(PageTree node, PdfDictionary page, int index) throws PDFException;
	}

	private final PageTree parent;
	private final PdfDictionary node;
	private PageResources resources;

	private PageTree(PageTree parent, PdfDictionary node) {
		this.parent = parent;
		this.node = node;
	}

	/**
	 * Walks the pages below a node in order.
	 * 
	 * @return the index of the page after the pages of the node
	 */
	public static int traverse(PdfDictionary node, PageTree parent, int index, PageHandler handler) throws PDFException {
		// The node is created even without kids, and every kid gets it as its parent.
		PageTree tree = new PageTree(parent, node);
		PdfObject kids = node.get("Kids");
		if (!(kids instanceof PdfArray))
			return index;
		for (int i = 0; i < ((PdfArray) kids).size(); i++) {
			PdfObject kid = ((PdfArray) kids).get(i);
			// Kids that are not dictionaries are skipped and take no index.
			if (!(kid instanceof PdfDictionary))
				continue;
			if (isPagesNode((PdfDictionary) kid))
				index = traverse((PdfDictionary) kid, tree, index, handler);
			else
				handler.addPage(tree, (PdfDictionary) kid, index++);
		}
		return index;
	}

	private static boolean isPagesNode(PdfDictionary dict) throws PDFException {
		PdfObject type = dict.get("Type");
		// Type decides when it is a name; an untyped dictionary with Kids counts as a Pages node.
		return type instanceof PdfName ? ((PdfName) type).getName().equals("Pages") : dict.get("Kids") != null;
	}

	/**
	 * @return the number of pages below a kid of a Pages node
	 */
	private static int count(PdfDictionary kid) throws PDFException {
		// A Pages kid's Count is trusted as is, and a missing Count counts as 0.
		return isPagesNode(kid) ? PdfNumbers.getInt(kid.get("Count"), 0) : 1;
	}

	/**
	 * Adds a page at the end of the tree.
	 */
	public static void appendPage(ObjectStore store, PdfDictionary pagesNode, PdfDictionary page, int rotation)
			throws PDFException {
		// An index equal to Count lies past the last page, so the page is appended.
		insertPage(store, pagesNode, page, PdfNumbers.getInt(pagesNode.get("Count"), 0), rotation);
	}

	/**
	 * Inserts a page before the page at the index; an index past the last
	 * page appends. A page without a Rotate of its own gets the rotation it
	 * showed before, since it no longer inherits it.
	 */
	public static void insertPage(ObjectStore store, PdfDictionary pagesNode, PdfDictionary page, int index, int rotation)
			throws PDFException {
		PdfDictionary node = pagesNode;
		while (true) {
			PdfArray kids = (PdfArray) node.get("Kids");
			if (kids == null) {
				kids = new PdfArray();
				node.put("Kids", kids);
			}
			// Every node on the path gains one page in its Count before the position is known.
			node.put("Count", new PdfNumber(PdfNumbers.getInt(node.get("Count"), 0) + 1));
			int i = 0;
			for (; i < kids.size(); i++) {
				PdfDictionary kid = (PdfDictionary) kids.get(i);
				int n = count(kid);
				// Example: with kid counts [1, 5, 1] and index 3, kid 0 leaves index 2, which
				// falls inside kid 1, so the loop descends into kid 1 with index 2.
				if (index < n)
					break;
				index -= n;
			}
			// Descends only into a Pages kid; inside a page, the new page goes before it, and past
			// all kids, i equals size and the page is appended.
			if (i < kids.size() && isPagesNode((PdfDictionary) kids.get(i))) {
				node = (PdfDictionary) kids.get(i);
				continue;
			}
			if (page.get("Rotate") == null)
				page.put("Rotate", new PdfNumber(rotation));
			// Parent and the new kid entry hold references obtained from the store for the node
			// and the page.
			page.put("Parent", store.addObject(node));
			kids.add(i, store.addObject(page));
			return;
		}
	}

	/**
	 * Removes the page at the index.
	 */
	public static void removePage(PdfDictionary pagesNode, int index) throws PDFException {
		PdfDictionary node = pagesNode;
		while (true) {
			PdfArray kids = (PdfArray) node.get("Kids");
			for (int i = 0; i < kids.size(); i++) {
				PdfDictionary kid = (PdfDictionary) kids.get(i);
				int n = count(kid);
				// Whole kids before the index are skipped, as in insertPage.
				if (index >= n) {
					index -= n;
					continue;
				}
				// Count drops on each node along the path to the removed page.
				node.put("Count", new PdfNumber(PdfNumbers.getInt(node.get("Count"), 0) - 1));
				if (!isPagesNode(kid)) {
					kids.remove(i);
					return;
				}
				node = kid;
				break;
			}
		}
	}

	/**
	 * @return the value of the key on this node or the nearest node above
	 */
	private PdfObject inherited(String key) throws PDFException {
		PdfObject o = node.get(key);
		// The lookup climbs through the parents and returns null if no node has the key.
		return o != null || parent == null ? o : parent.inherited(key);
	}

	@Override
	public RectF getMediaBox() {
		try {
			return PdfNumbers.toRect((PdfArray) inherited("MediaBox"));
		} catch (PDFException e) {
			return null;
		}
	}

	@Override
	public RectF getCropBox() {
		try {
			return PdfNumbers.toRect((PdfArray) inherited("CropBox"));
		} catch (PDFException e) {
			return null;
		}
	}

	@Override
	public int getRotation() {
		try {
			return PageRotation.toInt(inherited("Rotate"));
		} catch (PDFException e) {
			return 0;
		}
	}

	@Override
	public PageResources getInheritedResources() {
		// The chain is built once per node and cached, so pages of the same node share one
		// instance.
		if (resources == null) {
			PdfObject res = null;
			try {
				// A failure to read counts as having no resources of its own.
				res = node.get("Resources");
			} catch (PDFException e) {
				// no resources of its own
			}
			resources = new PageResources(parent == null ? null : parent.getInheritedResources(),
					res instanceof PdfDictionary ? (PdfDictionary) res : null);
		}
		return resources;
	}
}
