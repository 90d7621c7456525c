/*
 * Builds the document's layer list from the catalog's optional content properties when load is
 * called. Each group dictionary is mapped to its layer in byGroup, which LayerContext consults
 * during rendering. The layers list gives index order: the groups in OCGs order, then any added
 * later.
 */
package com.solvalio.android.pdfViewer.document;

import com.solvalio.android.pdf.Layer;
import com.solvalio.android.pdf.PDFException;
import com.solvalio.android.pdf.objects.PdfArray;
import com.solvalio.android.pdf.objects.PdfDictionary;
import com.solvalio.android.pdf.objects.PdfObject;
import com.solvalio.android.pdf.utils.OptionalContentLayer;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The layers (optional content groups) of a document.
 */
public class LayerManager {

	private final Vector<OptionalContentLayer> layers = new Vector<OptionalContentLayer>();

	/**
	 * The layers by their group dictionaries
	 */
	final Hashtable<PdfDictionary, OptionalContentLayer> byGroup = new Hashtable<PdfDictionary, OptionalContentLayer>();

	/**
	 * Reads the layers of the catalog's optional content properties. Their
	 * visibility is that of the default configuration: its base state, then
	 * its ON and OFF lists.
	 */
	public void load(PdfDictionary catalog) throws PDFException {
		PdfObject props = catalog.get("OCProperties");
		// Missing or malformed OCProperties, OCGs or D leave the manager empty, so all content
		// stays visible.
		if (!(props instanceof PdfDictionary))
			return;
		PdfObject ocgs = ((PdfDictionary) props).get("OCGs");
		PdfObject config = ((PdfDictionary) props).get("D");
		if (!(ocgs instanceof PdfArray) || !(config instanceof PdfDictionary))
			return;
		PdfDictionary d = (PdfDictionary) config;
		PdfObject base = d.get("BaseState");
		HashSet<PdfObject> on = collect(d.get("ON")), off = collect(d.get("OFF"));
		PdfArray groups = (PdfArray) ocgs;
		for (int i = 0; i < groups.size(); i++) {
			PdfObject group = groups.get(i);
			if (!(group instanceof PdfDictionary))
				continue;
			// OFF always hides, and a base of OFF hides a group unless ON lists it. Example:
			// BaseState OFF with the group in ON gives 1; a group listed in both ON and OFF gives
			// 0.
			int visibility = off.contains(group) || (base != null && base.isName("OFF") && !on.contains(group)) ? 0 : 1;
			PdfObject name = ((PdfDictionary) group).get("Name");
			// The layer keeps the group's reference as it stands in the array; it has a null name
			// when Name is missing.
			addLayer((PdfDictionary) group, new OptionalContentLayer(groups.getReference(i),
					name == null ? null : name.getStringValue(), visibility));
		}
	}

	/**
	 * @return the objects of an array, resolved
	 */
	private static HashSet<PdfObject> collect(PdfObject array) throws PDFException {
		// Elements are taken with the same get as the groups, so contains compares like objects.
		HashSet<PdfObject> set = new HashSet<PdfObject>();
		if (array instanceof PdfArray)
			for (int i = 0; i < ((PdfArray) array).size(); i++)
				set.add(((PdfArray) array).get(i));
		return set;
	}

	public void addLayer(PdfDictionary layerDict, OptionalContentLayer layer) {
		layers.add(layer);
		byGroup.put(layerDict, layer);
	}

	public Layer getLayer(int index) {
		return layers.get(index);
	}

	public int getLayerCount() {
		return layers.size();
	}
}
