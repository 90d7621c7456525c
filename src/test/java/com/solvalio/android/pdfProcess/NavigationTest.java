/*
 * Exercises bookmarks, destinations, embedded files and optional-content layers through
 * PDFDocument, usually by saving a document and opening the saved bytes again. The fixture holds
 * objects numbered from 1 in the order given: catalog, page tree, pages 3, 4 and 5 (indexes 0 to
 * 2), the outline root 6, items 7 to 10, and layer groups 11 and 12. Several tests check the raw
 * outline dictionaries as well as the Bookmark view, because open and closed items must keep their
 * Count values right after edits.
 */
package com.solvalio.android.pdfProcess;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.solvalio.android.pdf.Bookmark;
import com.solvalio.android.pdf.IEmbeddedFile;
import com.solvalio.android.pdf.objects.PdfArray;
import com.solvalio.android.pdf.objects.PdfDictionary;
import com.solvalio.android.pdf.objects.PdfName;
import com.solvalio.android.pdf.objects.PdfString;
import com.solvalio.android.pdf.source.ByteArrayPDFSource;
import com.solvalio.android.pdf.store.ObjectStoreTest;
import com.solvalio.android.pdfViewer.document.LayerContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Vector;

/**
 * Bookmarks, destinations, embedded files and layers through PDFDocument.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

	/**
	 * A file as another tool writes it: three pages, a nested outline whose
	 * first item is closed, destinations by array, by name object (Dests) and
	 * by string (name tree), links on page 0, and two layers, one off.
	 */
	static byte[] fixture() {
		// Intro's Count of -2 makes it closed with two hidden children, so the root's Count of 2
		// holds only Intro and Second. End reaches page 5 through a GoTo to the name "last" in
		// Dests, "gone" points at the middle page, and the second link on page 0 uses the string
		// "intro" from the name tree.
		return pdf("<< /Type /Catalog /Pages 2 0 R /Outlines 6 0 R /Dests << /last [5 0 R /Fit] /gone [4 0 R /Fit] >>"
				+ " /Names << /Dests << /Names [(intro) [3 0 R /Fit]] >> >>"
				+ " /OCProperties << /OCGs [11 0 R 12 0 R] /D << /OFF [12 0 R] >> >> >>",
				"<< /Type /Pages /Kids [3 0 R 4 0 R 5 0 R] /Count 3 /MediaBox [0 0 200 200] >>",
				"<< /Type /Page /Parent 2 0 R /Annots [<< /Subtype /Link /Rect [0 0 9 9] /Dest [4 0 R /Fit] >>"
						+ " << /Subtype /Link /Rect [9 9 20 20] /Dest (intro) >>] >>",
				"<< /Type /Page /Parent 2 0 R >>", "<< /Type /Page /Parent 2 0 R >>",
				"<< /Type /Outlines /First 7 0 R /Last 9 0 R /Count 2 >>",
				"<< /Title (Intro) /Parent 6 0 R /Next 9 0 R /First 8 0 R /Last 10 0 R /Count -2 /Dest (intro) >>",
				"<< /Title (Middle) /Parent 7 0 R /Next 10 0 R /Dest [4 0 R /XYZ 0 200 0] >>",
				"<< /Title (Second) /Parent 6 0 R /Prev 7 0 R /Dest [4 0 R /Fit] >>",
				"<< /Title (End) /Parent 7 0 R /Prev 8 0 R /A << /S /GoTo /D /last >> >>",
				"<< /Type /OCG /Name (Shown) >>", "<< /Type /OCG /Name (Hidden) >>");
	}

	static byte[] pdf(String... objects) {
		return ObjectStoreTest.file(objects).getBytes(StandardCharsets.ISO_8859_1);
	}

	static PDFDocument open(byte[] data) throws Exception {
		return new PDFDocument(new ByteArrayPDFSource(data), null);
	}

	/**
	 * Saves a full copy and parses it, so every check after it sees only what was written.
	 */
	static PDFDocument reopen(PDFDocument doc) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		doc.saveCopy(out);
		return open(out.toByteArray());
	}

	/**
	 * Writes each child as title plus page index, with its own children in parentheses, one space
	 * apart; trim drops the space after the last child.
	 */
	static String titles(Bookmark b) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (Bookmark c : b.getChildren())
			sb.append(c.getTitle()).append(c.getPageIndex()).append(c.getChildren().isEmpty() ? "" : "(" + titles(c) + ")")
					.append(' ');
		return sb.toString().trim();
	}

	@Test
	public void bookmarksAreWrittenAndReadBack() throws Exception {
		// A new document has no outline until a root bookmark is created.
		PDFDocument doc = new PDFDocument();
		for (int i = 0; i < 3; i++)
			doc.appendNewPage(200, 200);
		assertFalse(doc.hasBookmarks());
		Bookmark root = doc.createRootBookmark();
		root.addChild("One", 0);
		Bookmark two = root.addChild("Two", 2);
		two.addChild("Two.a", 1);
		PDFDocument read = reopen(doc);
		assertTrue(read.hasBookmarks());
		assertEquals("One0 Two2(Two.a1)", titles(read.getRootBookmark()));
		// the items link up both ways and the open items count all visible ones
		PdfDictionary outlines = (PdfDictionary) read.getCatalog().get("Outlines");
		PdfDictionary one = (PdfDictionary) outlines.get("First"), second = (PdfDictionary) outlines.get("Last");
		// All three items are shown, because nothing is closed, so the root counts One, Two and
		// Two.a.
		assertEquals(3, outlines.get("Count").toInt());
		assertEquals(1, second.get("Count").toInt());
		// The == checks hold only if the reader gives back the same object each time a reference
		// is resolved.
		assertTrue(one.get("Next") == second && second.get("Prev") == one && second.get("Parent") == outlines);
		assertTrue(((PdfDictionary) second.get("First")).get("Parent") == second);
	}

	@Test
	public void outlinesOfAnotherToolLoseTheBookmarksAndLinksOfADeletedPage() throws Exception {
		PDFDocument doc = open(fixture());
		Bookmark root = doc.getRootBookmark();
		// Middle and Second point at page index 1, End at index 2 through its named action.
		assertEquals("Intro0(Middle1 End2) Second1", titles(root));
		// Deleting index 1 must drop both items that point at it, shift End to index 1, remove the
		// link to that page, and drop the "gone" name.
		doc.deletePage(1);
		assertEquals("Intro0(End1)", titles(doc.getRootBookmark()));
		// Second was shown and leaves the root's count; Middle was hidden below the closed Intro
		PdfDictionary outlines = (PdfDictionary) doc.getCatalog().get("Outlines");
		assertEquals(1, outlines.get("Count").toInt());
		assertEquals(-1, ((PdfDictionary) outlines.get("First")).get("Count").toInt());
		PdfArray links = (PdfArray) doc.getPage(0).getPageDict().get("Annots");
		assertEquals(1, links.size());
		assertNull(doc.getDestinations().getPage(new PdfName("gone")));
		// a child added below the closed item is hidden: only the item's own count grows
		doc.getRootBookmark().getChildren().get(0).addChild("New", 0);
		assertEquals(-2, ((PdfDictionary) outlines.get("First")).get("Count").toInt());
		assertEquals(1, outlines.get("Count").toInt());
		assertEquals("Intro0(End1 New0)", titles(reopen(doc).getRootBookmark()));
	}

	@Test
	public void destinationsFollowThePagesIntoAnotherDocument() throws Exception {
		PDFDocument doc = new PDFDocument();
		// Only page 0 of the fixture is copied, so the link aimed at its page index 1 has no
		// target in the new document.
		doc.appendPage(open(fixture()).getPage(0));
		// the link to a page left behind loses its destination; a named one stays
		PdfArray links = (PdfArray) doc.getPage(0).getPageDict().get("Annots");
		assertNull(((PdfDictionary) links.get(0)).get("Dest"));
		assertEquals(new PdfString("intro"), ((PdfDictionary) links.get(1)).get("Dest"));
		// After this the new document has four pages: the copied page, then the fixture's three at
		// indexes 1 to 3, so each named or array destination must be renumbered to them.
		doc.appendDocument(open(fixture()));
		doc = reopen(doc);
		Destinations dests = doc.getDestinations();
		assertEquals(1, dests.getPageIndex(new PdfString("intro")));
		assertEquals(3, dests.getPageIndex(new PdfName("last")));
		PdfDictionary link = (PdfDictionary) ((PdfArray) doc.getPage(1).getPageDict().get("Annots")).get(0);
		// The first link on the appended document's page 0 aimed at its page index 1, which is now
		// index 3 minus 1, i.e. 2.
		assertEquals(2, dests.getPageIndex(Destinations.getTarget(link)));
	}

	@Test
	public void embeddedFileRoundTrip() throws Exception {
		File file = File.createTempFile("data", ".bin");
		file.deleteOnExit();
		byte[] data = new byte[3000];
		// (byte)(i * 7) wraps around, so the 3000 bytes cover every byte value and must come back
		// exactly.
		for (int i = 0; i < data.length; i++)
			data[i] = (byte) (i * 7);
		Files.write(file.toPath(), data);
		PDFDocument doc = open(fixture());
		assertTrue(doc.addEmbeddedFile(file));
		PDFDocument read = reopen(doc);
		assertFalse(read.isPortfolio());
		Vector<IEmbeddedFile> files = read.getEmbeddedFiles();
		assertEquals(1, files.size());
		assertEquals(file.getName(), files.get(0).getName());
		assertEquals(3000, files.get(0).getSize());
		assertArrayEquals(data, files.get(0).getData());
		// Removing goes through the read copy's own entry, and a second save must then leave no
		// embedded file.
		assertTrue(read.removeEmbeddedFile(files.get(0)));
		assertEquals(0, reopen(read).getEmbeddedFiles().size());
	}

	@Test
	public void layersKeepTheirVisibility() throws Exception {
		PDFDocument doc = open(fixture());
		assertEquals(2, doc.getLayerCount());
		assertEquals("Hidden", doc.getLayer(1).getName());
		// Group 12 is listed under the default configuration's OFF array, so its visibility is 0;
		// group 11 is not, so it is on.
		assertEquals(0, doc.getLayer(1).getVisibility());
		assertTrue(doc.getLayer(0).getVisibility() != 0);
		// what the renderer asks about content of the hidden group
		PdfArray groups = (PdfArray) ((PdfDictionary) doc.getCatalog().get("OCProperties")).get("OCGs");
		// The context asks the layer manager at query time, so the later visibility change shows
		// without making a new context.
		LayerContext context = new LayerContext(doc.getLayerManager());
		assertFalse(context.isVisible(groups.get(1)));
		doc.getLayer(1).setVisibility(1);
		assertTrue(context.isVisible(groups.get(1)));
		PDFDocument created = new PDFDocument();
		created.appendNewPage(100, 100);
		// The second argument is the starting visibility, 0 for off, which the save must keep.
		created.addLayer("Off", 0);
		created.addLayer("On", 1);
		PDFDocument read = reopen(created);
		assertEquals(2, read.getLayerCount());
		assertEquals("Off", read.getLayer(0).getName());
		assertEquals(0, read.getLayer(0).getVisibility());
		assertTrue(read.getLayer(1).getVisibility() != 0);
	}
}
