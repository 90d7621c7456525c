/*
 * Represents a page's or form's resources as a chain: each instance wraps its own dictionary and
 * the one it inherits, and lookups fall back up the chain. addResource writes only into the page's
 * own dictionary, creating it from the nearest inherited one first. A walk over the indirect
 * objects reached from the resources serves four mapping operations used to move pages between
 * documents. mapObjects and mapPageReferences record identities. copyObjects and
 * copyPageReferences fill destination mappings, remapping copies only once every reference is
 * mapped. detach copies inherited page attributes onto the page.
 */
package com.solvalio.android.pdfViewer.document;

import com.solvalio.android.pdf.PDFException;
import com.solvalio.android.pdf.objects.ObjectPlaceholder;
import com.solvalio.android.pdf.objects.PdfArray;
import com.solvalio.android.pdf.objects.PdfDictionary;
import com.solvalio.android.pdf.objects.PdfName;
import com.solvalio.android.pdf.objects.PdfNull;
import com.solvalio.android.pdf.objects.PdfNumber;
import com.solvalio.android.pdf.objects.PdfObject;
import com.solvalio.android.pdf.objects.PdfObjectRef;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The resources of a page or form, with those it inherits. The copy and map
 * calls work on the indirect objects that the resources reach, for moving
 * pages between documents.
 */
public class PageResources {

	private final PageResources inherited;
	/**
	 * Not final: addResource replaces a null dictionary with the page's own.
	 */
	private PdfDictionary resources;

	public PageResources(PageResources inherited, PdfDictionary resources) {
		this.inherited = inherited;
		this.resources = resources;
	}

	/**
	 * @return the resource of the category (Font, XObject, ExtGState,
	 *         ColorSpace, Pattern, Shading, Properties) with the name, from
	 *         these resources or the inherited ones; null if there is none
	 */
	public PdfObject getResource(String category, String name) throws PDFException {
		PdfObject sub = resources == null ? null : resources.get(category);
		PdfObject res = sub instanceof PdfDictionary ? ((PdfDictionary) sub).get(name) : null;
		// The own entry wins; a category that exists but lacks the name still falls through to the
		// inherited resources.
		return res != null || inherited == null ? res : inherited.getResource(category, name);
	}

	public String addFont(PdfDictionary pageDict, PdfObjectRef font) throws PDFException {
		return addResource(pageDict, "Font", "F", font);
	}

	public String addImage(PdfDictionary pageDict, PdfObjectRef image) throws PDFException {
		return addResource(pageDict, "XObject", "Im", image);
	}

	public String addExtGState(PdfDictionary pageDict, PdfObjectRef extGState) throws PDFException {
		return addResource(pageDict, "ExtGState", "GS", extGState);
	}

	/**
	 * Adds an object to a category of the page's own resources, which are
	 * made from the inherited ones if the page has none. An object already
	 * there keeps its name.
	 * 
	 * @return the resource name
	 */
	private String addResource(PdfDictionary pageDict, String category, String prefix, PdfObjectRef ref) throws PDFException {
		if (resources == null) {
			PageResources base = inherited;
			while (base != null && base.resources == null)
				base = base.inherited;
			// The nearest ancestor's dictionary is copied, so names the page inherited stay
			// available once it has resources of its own.
			resources = base == null ? new PdfDictionary() : (PdfDictionary) base.resources.copy();
			pageDict.put("Resources", resources);
		}
		PdfDictionary sub = (PdfDictionary) resources.get(category);
		if (sub == null) {
			sub = new PdfDictionary();
			resources.put(category, sub);
		}
		// An object already in the category returns its existing name instead of being added
		// twice.
		for (String key : sub.keySet())
			if (ref.equals(sub.getDirect(key)))
				return key;
		// The lowest unused number is taken; with F1 and F3 present, F2 is chosen.
		int n = 1;
		while (sub.containsKey(prefix + n))
			n++;
		sub.put(prefix + n, ref);
		return prefix + n;
	}

	/**
	 * Collects the indirect objects reached from the resources; page
	 * dictionaries go to the pages, and are not entered.
	 */
	private void collect(PdfObject value, Vector<PdfObjectRef> objects, Vector<PdfObjectRef> pages, HashSet<PdfObjectRef> seen)
			throws PDFException {
		if (value instanceof PdfObjectRef) {
			PdfObjectRef ref = (PdfObjectRef) value;
			// The seen set stops cycles and lists each reference only once.
			if (!seen.add(ref))
				return;
			PdfObject obj = ref.resolve();
			// Page dictionaries reached from the resources are recorded separately and not walked,
			// so the walk does not pull in other pages.
			if (obj instanceof PdfDictionary && ((PdfDictionary) obj).get("Type") instanceof PdfName
					&& ((PdfName) ((PdfDictionary) obj).get("Type")).getName().equals("Page")) {
				pages.add(ref);
				return;
			}
			objects.add(ref);
			value = obj;
		}
		if (value instanceof PdfDictionary)
			for (String key : ((PdfDictionary) value).keySet()) {
				// Parent is skipped so that the walk does not climb into the page tree.
				if (!key.equals("Parent"))
					collect(((PdfDictionary) value).getDirect(key), objects, pages, seen);
			}
		else if (value instanceof PdfArray)
			for (int i = 0; i < ((PdfArray) value).size(); i++)
				collect(((PdfArray) value).getDirect(i), objects, pages, seen);
	}

	private Vector<PdfObjectRef> reached(boolean pages) throws PDFException {
		Vector<PdfObjectRef> objects = new Vector<PdfObjectRef>();
		Vector<PdfObjectRef> pageRefs = new Vector<PdfObjectRef>();
		if (resources != null)
			collect(resources, objects, pageRefs, new HashSet<PdfObjectRef>());
		// The walk runs anew on every call and fills both lists, returning the one asked for.
		return pages ? pageRefs : objects;
	}

	/**
	 * Puts the indirect objects of the resources into the mappings, mapped to
	 * themselves.
	 */
	public void mapObjects(Hashtable mappings) throws PDFException {
		for (PdfObjectRef ref : reached(false))
			mappings.put(ref, ref);
	}

	/**
	 * Puts the pages referred to from the resources into the mappings, mapped
	 * to themselves.
	 */
	public void mapPageReferences(Hashtable mappings) throws PDFException {
		for (PdfObjectRef ref : reached(true))
			mappings.put(ref, ref);
	}

	/**
	 * Maps each indirect object of the resources to the same object of the
	 * source mappings, or else to a copy whose references are mapped too.
	 */
	public void copyObjects(Hashtable srcMappings, Hashtable destMappings) throws PDFException {
		Vector<PdfObject> copies = new Vector<PdfObject>();
		for (PdfObjectRef ref : reached(false)) {
			// A reference already mapped in the destination keeps its mapping; otherwise the
			// source mapping is reused, or a copy is made behind a placeholder.
			if (destMappings.containsKey(ref))
				continue;
			if (srcMappings.containsKey(ref))
				destMappings.put(ref, srcMappings.get(ref));
			else {
				PdfObject copy = ref.resolve().copy();
				copies.add(copy);
				destMappings.put(ref, new ObjectPlaceholder(copy));
			}
		}
		// Copies are remapped only after all references are mapped, so copies that refer to each
		// other, cycles included, reach each other's placeholders.
		for (PdfObject copy : copies)
			copy.remapReferences(destMappings);
	}

	/**
	 * Maps the pages referred to from the resources as the source page
	 * mappings map them; pages they do not map become null.
	 */
	public void copyPageReferences(Hashtable srcPageMappings, Hashtable destMappings) throws PDFException {
		for (PdfObjectRef ref : reached(true))
			if (!destMappings.containsKey(ref))
				destMappings.put(ref, srcPageMappings.containsKey(ref) ? (PdfObject) srcPageMappings.get(ref) : new PdfNull());
	}

	/**
	 * Gives a page dictionary its own copy of its resources dictionary, boxes
	 * and rotation, or of those it inherits from the page tree; a page that
	 * has no rotation gets 0.
	 */
	public static void detach(PdfDictionary pageDict) throws PDFException {
		for (String key : new String[] { "Resources", "MediaBox", "CropBox", "Rotate" }) {
			PdfObject value = null;
			// Each key takes the nearest value from the page up through its Parent chain.
			for (PdfDictionary node = pageDict; value == null && node != null; node = (PdfDictionary) node.get("Parent"))
				value = node.get(key);
			// Rotate is written as 0 explicitly, so the page no longer depends on any parent for
			// it.
			if (value == null && key.equals("Rotate"))
				value = new PdfNumber(0);
			if (value != null)
				pageDict.put(key, value.copy());
		}
	}
}
