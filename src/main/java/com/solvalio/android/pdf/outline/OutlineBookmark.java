/*
 * Wraps one outline dictionary and, when constructed, builds wrappers for every item below it by
 * following First and then Next. addChild stores a new item, links it at the end of the node's
 * chain and then updates the Count entries up the Parent chain through count; unlink does the
 * reverse for an item without children but changes only the dictionaries, not any wrapper's
 * children. Changes made to the dictionaries by other means are not seen in children, which is
 * filled by the constructor and addChild only.
 */
package com.solvalio.android.pdf.outline;

import com.solvalio.android.pdf.Bookmark;
import com.solvalio.android.pdf.PDFException;
import com.solvalio.android.pdf.objects.PdfArray;
import com.solvalio.android.pdf.objects.PdfDictionary;
import com.solvalio.android.pdf.objects.PdfName;
import com.solvalio.android.pdf.objects.PdfNumber;
import com.solvalio.android.pdf.objects.PdfObject;
import com.solvalio.android.pdf.objects.PdfObjectRef;
import com.solvalio.android.pdf.objects.PdfString;
import com.solvalio.android.pdf.util.PdfNumbers;
import com.solvalio.android.pdfProcess.Destinations;
import com.solvalio.android.pdfProcess.PDFDocument;
import com.solvalio.android.pdfViewer.document.LayerManager;

import java.util.Vector;

/**
 * A bookmark read from, and written to, the document outline: the outline
 * dictionary itself for the root, an outline item for the others. The items
 * below a node are chained by First/Last and Next/Prev, each points to its
 * node by Parent, and a node's Count tells how many items below it are
 * shown: the items below an open item count, a closed item's count is
 * negative.
 */
public class OutlineBookmark implements Bookmark {

	private final PdfDictionary outline;
	private final PDFDocument doc;
	private final Destinations destinations;

	/**
	 * Whether an item that gets its first child is open
	 */
	private final boolean expand;

	private final Vector<Bookmark> children = new Vector<Bookmark>();

	/**
	 * Reads the node and the items below it.
	 * 
	 * @param parent
	 *            unused: an item finds its node through its Parent entry
	 * @param catalog
	 *            unused: destinations are looked up through destinations
	 * @param layers
	 *            unused: bookmarks are shown whatever the layers
	 */
	public OutlineBookmark(OutlineBookmark parent, PdfDictionary outline, PdfDictionary catalog, PDFDocument doc,
			Destinations destinations, LayerManager layers, boolean expand) throws PDFException {
		this.outline = outline;
		this.doc = doc;
		this.destinations = destinations;
		this.expand = expand;
		// The walk ends at the first Next that is not a dictionary, normally at the last item,
		// which has none; every child is read with the same destinations and expand.
		for (PdfObject item = outline.get("First"); item instanceof PdfDictionary; item = ((PdfDictionary) item).get("Next"))
			children.add(new OutlineBookmark(this, (PdfDictionary) item, catalog, doc, destinations, layers, expand));
	}

	public String getTitle() throws PDFException {
		PdfObject title = outline.get("Title");
		return title == null ? null : title.getStringValue();
	}

	public int getPageIndex() throws PDFException {
		return destinations.getPageIndex(Destinations.getTarget(outline));
	}

	public Vector<Bookmark> getChildren() {
		return children;
	}

	/**
	 * Adds an item that shows the whole page, as the last item below this
	 * node.
	 */
	public Bookmark addChild(String title, int pageIndex) throws PDFException {
		PdfDictionary item = new PdfDictionary();
		item.put("Title", new PdfString(title));
		PdfArray dest = new PdfArray();
		// The destination is the page dictionary's reference followed by Fit; a page dictionary
		// not stored as an indirect object has a null reference here.
		dest.add(doc.getPage(pageIndex).getPageDict().getReference());
		dest.add(new PdfName("Fit"));
		item.put("Dest", dest);
		item.put("Parent", outline.getReference());
		// The item is added to the store first, since its reference is what First, Last and the
		// old last item's Next point to.
		PdfObjectRef ref = outline.getStore().addObject(item);
		PdfObject last = outline.get("Last");
		// With a last item the new one goes after it, linked both ways; with none the node was
		// empty and the new item becomes First as well.
		if (last instanceof PdfDictionary) {
			((PdfDictionary) last).put("Next", ref);
			item.put("Prev", last.getReference());
		} else {
			outline.put("First", ref);
		}
		outline.put("Last", ref);
		// One more item below this node; count decides how far up the tree the change is seen.
		count(outline, 1, expand);
		// The new item has no First yet, so its wrapper starts with no children.
		OutlineBookmark child = new OutlineBookmark(this, item, null, doc, destinations, null, expand);
		children.add(child);
		return child;
	}

	/**
	 * Takes an outline item without children out of the items below the node.
	 */
	public static void unlink(PdfDictionary node, PdfDictionary item) throws PDFException {
		// get is used only to test whether a neighbour exists, while the entries copied across
		// come from getDirect, so they are kept as the item holds them.
		PdfObject prev = item.get("Prev"), next = item.get("Next");
		// Without Prev the item was first, so the node's First moves to its Next; without Next it
		// was last, and the node's Last moves to its Prev.
		if (prev instanceof PdfDictionary)
			((PdfDictionary) prev).put("Next", item.getDirect("Next"));
		else
			node.put("First", item.getDirect("Next"));
		if (next instanceof PdfDictionary)
			((PdfDictionary) next).put("Prev", item.getDirect("Prev"));
		else
			node.put("Last", item.getDirect("Prev"));
		// With expand true only a negative, closed Count stops the walk; every node up to there
		// loses one shown item.
		count(node, -1, true);
	}

	/**
	 * Changes the counts of the node and of its ancestors by the number of
	 * items shown or hidden below it. The change stops at a closed item; an
	 * item without children that gets some opens if expand is set. The root
	 * (the outline dictionary, without Parent) is always open.
	 */
	private static void count(PdfDictionary node, int delta, boolean expand) throws PDFException {
		while (node != null) {
			// A missing Count reads as 0.
			int count = PdfNumbers.getInt(node.get("Count"), 0);
			// A closed item hides its items, so its Count moves away from zero, -2 becoming -3
			// when one is added, and its ancestors see nothing. With expand off, an item that has
			// a Parent and Count 0 is taken as closed too, so its first child gives it Count -1.
			if (count < 0 || (count == 0 && !expand && node.get("Parent") != null)) {
				node.put("Count", new PdfNumber(count - delta));
				return;
			}
			// An open node shows the change and passes it up: adding below an open item with Count
			// 2 gives 3, then its Parent is adjusted the same way, up to the outline dictionary,
			// which has no Parent; with expand set, an item at 0 opens at 1.
			node.put("Count", new PdfNumber(count + delta));
			node = (PdfDictionary) node.get("Parent");
		}
	}
}
