/*
 * Checks how LayerContext decides visibility from a LayerManager. Plain groups are registered as
 * on or off, and the membership dictionaries built by ocmd combine those groups under a policy P.
 * visible joins the results for a list of dictionaries into space-separated booleans, so one
 * assertion covers many cases.
 */
package com.solvalio.android.pdfViewer.document;

import static org.junit.Assert.assertEquals;

import com.solvalio.android.pdf.objects.PdfArray;
import com.solvalio.android.pdf.objects.PdfDictionary;
import com.solvalio.android.pdf.objects.PdfName;
import com.solvalio.android.pdf.objects.PdfObject;
import com.solvalio.android.pdf.utils.OptionalContentLayer;

import org.junit.Test;

/**
 * The visibility of optional content: groups, and membership dictionaries
 * under each policy.
 */
public class LayerContextTest {

	@Test
	public void membershipPoliciesCombineTheGroups() throws Exception {
		LayerManager manager = new LayerManager();
		PdfDictionary on = new PdfDictionary(), off = new PdfDictionary(), unknown = new PdfDictionary();
		manager.addLayer(on, new OptionalContentLayer(null, "on", 1));
		OptionalContentLayer offLayer = new OptionalContentLayer(null, "off", 0);
		manager.addLayer(off, offLayer);
		LayerContext context = new LayerContext(manager);
		// A group the manager never registered, and a null dictionary, both count as visible.
		assertEquals("true false true true", visible(context, on, off, unknown, null));
		PdfArray both = new PdfArray();
		both.add(on);
		both.add(off);
		StringBuilder results = new StringBuilder();
		for (String policy : new String[] { null, "AllOn", "AnyOff", "AllOff" })
			results.append(visible(context, ocmd(both, policy), ocmd(off, policy), ocmd(null, policy))).append(", ");
		// With no P the AnyOn default applies: [on, off] is visible and off alone is not. AllOn
		// fails for both, AnyOff passes for both, AllOff passes only for off alone, and a
		// dictionary with no OCGs is visible under every policy.
		assertEquals("true false true, false false true, true true true, false true true, ", results.toString());
		// Switching the off layer on changes the AllOn answer, so the context reads a layer's
		// visibility when it is asked, not when it is built.
		offLayer.setVisibility(1);
		assertEquals("true", visible(context, ocmd(both, "AllOn")));
	}

	private static PdfDictionary ocmd(PdfObject groups, String policy) {
		PdfDictionary d = new PdfDictionary();
		d.put("Type", new PdfName("OCMD"));
		d.put("OCGs", groups);
		if (policy != null)
			d.put("P", new PdfName(policy));
		return d;
	}

	private static String visible(LayerContext context, PdfDictionary... ocs) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (PdfDictionary oc : ocs)
			sb.append(sb.length() > 0 ? " " : "").append(context.isVisible(oc));
		return sb.toString();
	}
}
