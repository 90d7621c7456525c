/*
 * Exercises PDFDocument on a small two-page fixture: opening it from every source kind, building
 * new documents, moving, copying and deleting pages between documents, keeping inherited page
 * attributes, mapping rotated coordinates, saving back with change events, and writing the initial
 * view into the catalog. The helpers hello and helloFile supply the fixture as bytes or as a
 * temporary file. reopen saves a copy and parses it again, so the assertions check what was
 * written rather than the in-memory state. content joins a page's decoded content so that text can
 * be searched for.
 */
package com.solvalio.android.pdfProcess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.PointF;
import android.graphics.RectF;

import com.solvalio.android.pdf.DocumentChangeListener;
import com.solvalio.android.pdf.DocumentEvent;
import com.solvalio.android.pdf.PDFException;
import com.solvalio.android.pdf.objects.PdfArray;
import com.solvalio.android.pdf.objects.PdfDictionary;
import com.solvalio.android.pdf.objects.PdfObject;
import com.solvalio.android.pdf.objects.PdfStream;
import com.solvalio.android.pdf.source.ByteArrayPDFSource;
import com.solvalio.android.pdf.source.EmptyPDFSource;
import com.solvalio.android.pdf.source.FilePDFSource;
import com.solvalio.android.pdf.source.InputStreamPDFSource;
import com.solvalio.android.pdf.source.MBBPDFSource;
import com.solvalio.android.pdf.source.PDFSource;
import com.solvalio.android.pdf.source.URLPDFSource;
import com.solvalio.android.pdf.store.ObjectStoreTest;
import com.solvalio.android.pdf.util.StreamUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Vector;

/**
 * The document jobs: opening, new documents, page editing, saving and the
 * initial view, on a two-page file made by ghostscript (300 x 200 points,
 * "Hello World" and "Second page").
 */
@RunWith(RobolectricTestRunner.class)
public class PDFDocumentTest {

	static byte[] hello() throws Exception {
		return StreamUtils.readAll(PDFDocumentTest.class.getResourceAsStream("/pdf/hello.pdf"));
	}

	/**
	 * A real file is needed for the file, mapped, URL and path sources and for saveDocument; it is
	 * deleted when the JVM exits.
	 */
	static File helloFile() throws Exception {
		File f = File.createTempFile("hello", ".pdf");
		f.deleteOnExit();
		FileOutputStream out = new FileOutputStream(f);
		out.write(hello());
		out.close();
		return f;
	}

	static PDFDocument reopen(PDFDocument doc) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		doc.saveCopy(out);
		return new PDFDocument(new ByteArrayInputStream(out.toByteArray()), null);
	}

	/**
	 * Contents may be one stream or an array of streams; the loop runs once on the stream itself,
	 * or once per element, and ISO-8859-1 turns each decoded byte into one char.
	 */
	static String content(PDFPage page) throws Exception {
		PdfObject contents = page.getPageDict().get("Contents");
		StringBuilder sb = new StringBuilder();
		PdfArray array = contents instanceof PdfArray ? (PdfArray) contents : null;
		for (int i = 0; i < (array == null ? 1 : array.size()); i++)
			sb.append(new String(((PdfStream) (array == null ? contents : array.get(i))).getDecodedData(), "ISO-8859-1"));
		return sb.toString();
	}

	@Test
	public void opensEveryKindOfSource() throws Exception {
		File f = helloFile();
		// All five source kinds read the same bytes and must agree on the page count, the media
		// box and the header version.
		PDFSource[] sources = { new FilePDFSource(f), new MBBPDFSource(f), new ByteArrayPDFSource(hello()),
				new InputStreamPDFSource(new ByteArrayInputStream(hello())), new URLPDFSource(f.toURI().toURL()) };
		for (PDFSource s : sources) {
			PDFDocument doc = new PDFDocument(s, null);
			assertEquals(2, doc.getPageCount());
			assertEquals(new RectF(0, 0, 300, 200), doc.getPage(1).getMediaBox());
			assertEquals("1.7", doc.getPDFFileVersion());
		}
		PDFDocument doc = new PDFDocument(f.getPath(), null);
		assertEquals(32, doc.getFileOriginalID().length());
		assertEquals("GPL Ghostscript 10.00.0", doc.getDocumentInfo().getProducer());
		assertEquals(2, PDFDocument.getDocumentInfo(new ByteArrayInputStream(hello()), null).getPageCount());
		// A document on an empty source has no pages, rather than failing to open.
		assertEquals(0, new PDFDocument(new EmptyPDFSource(), null).getPageCount());
		assertEquals(2, new PDFDocument(f.toURI().toURL(), null).getPageCount());
	}

	@Test
	public void newDocumentIsSavedAndOpensAgain() throws Exception {
		PDFDocument doc = new PDFDocument();
		doc.appendNewPage(612, 792);
		// Inserting at 0 puts the 300 x 400 page first, so after the reload page 0 is 300 wide and
		// page 1 keeps its 792 height.
		doc.insertNewPage(300, 400, 0);
		File f = File.createTempFile("new", ".pdf");
		f.deleteOnExit();
		doc.saveDocument(f.getPath());
		PDFDocument again = new PDFDocument(f.getPath(), null);
		assertEquals(2, again.getPageCount());
		assertEquals(300, again.getPage(0).getMediaBox().width(), 0);
		assertEquals(792, again.getPage(1).getMediaBox().height(), 0);
		try {
			doc.saveDocument();
			fail();
		} catch (PDFException e) {
			// a new document has no source to save back to
		}
	}

	@Test
	public void pagesAreEditedAndCopiedBetweenDocuments() throws Exception {
		PDFDocument doc = new PDFDocument(new ByteArrayInputStream(hello()), null);
		PDFDocument other = new PDFDocument(new ByteArrayInputStream(hello()), null);
		// Traced from [Hello, Second]: the move gives [S, H], the append gives [S, H, H], the
		// insert at 0 gives [S, S, H, H], appendDocument gives [S, S, H, H, H, S], and the delete
		// gives the five pages expected below.
		doc.movePage(0, 1);
		assertTrue(content(doc.getPage(1)).contains("Hello World"));
		doc.appendPage(other.getPage(0));
		doc.insertPage(other.getPage(1), 0);
		doc.appendDocument(other);
		doc.deletePage(1);
		doc.getPage(0).setPageRotation(90);
		PDFDocument again = reopen(doc);
		assertEquals(5, again.getPageCount());
		String[] expected = { "Second page", "Hello World", "Hello World", "Hello World", "Second page" };
		for (int i = 0; i < 5; i++)
			assertTrue(i + "", content(again.getPage(i)).contains(expected[i]));
		assertEquals(90, again.getPage(0).getPageRotation());
		// Copying pages out leaves the source document's own page count unchanged.
		assertEquals(2, other.getPageCount());

		// a page of the document inserted past its end becomes its last page
		doc.insertPage(doc.getPage(0), 9);
		// The count stays at 5, so a page of the same document is moved rather than duplicated.
		assertEquals(5, doc.getPageCount());
		assertTrue(content(doc.getPage(4)).contains("Second page"));
		doc.movePage(-1, 0);
		assertTrue(content(doc.getPage(0)).contains("Hello World"));
		// the node of the appended pages has the root Pages node as its parent
		PdfDictionary root = (PdfDictionary) again.getCatalog().get("Pages");
		PdfDictionary appended = (PdfDictionary) ((PdfArray) root.get("Kids")).get(((PdfArray) root.get("Kids")).size() - 1);
		assertEquals(root.getReference(), appended.getReference("Parent"));
	}

	/**
	 * Pages show the rotation and crop box of their source document in a
	 * page tree that inherits others, before the save and after it.
	 */
	@Test
	public void pagesKeepTheirRotationInAnotherPageTree() throws Exception {
		// One page that carries none of its own attributes, so its rotation of 270, media box and
		// crop box all come from the Pages node.
		byte[] turned = ObjectStoreTest.file("<</Type/Catalog/Pages 2 0 R>>",
				"<</Type/Pages/Kids[3 0 R]/Count 1/Rotate 270/MediaBox[0 0 300 200]/CropBox[10 10 290 190]>>",
				"<</Type/Page/Parent 2 0 R>>").getBytes("ISO-8859-1");
		// plain: the two fixture pages at rotation 0, then the turned page appended and inserted
		// at 1, giving [0, 270, 0, 270].
		PDFDocument plain = new PDFDocument(new ByteArrayInputStream(hello()), null);
		plain.appendDocument(new PDFDocument(new ByteArrayInputStream(turned), null));
		plain.insertPage(new PDFDocument(new ByteArrayInputStream(turned), null).getPage(0), 1);
		// rotated: [270], plus a new page, plus both fixture pages, with a fixture page inserted
		// at 0, giving [0, 270, 0, 0, 0].
		PDFDocument rotated = new PDFDocument(new ByteArrayInputStream(turned), null);
		rotated.appendNewPage(612, 792);
		rotated.appendDocument(new PDFDocument(new ByteArrayInputStream(hello()), null));
		rotated.insertPage(new PDFDocument(new ByteArrayInputStream(hello()), null).getPage(1), 0);
		// Each document is checked both in memory and after a save, so the inherited values must
		// hold in both.
		for (PDFDocument doc : new PDFDocument[] { plain, reopen(plain), rotated, reopen(rotated) }) {
			// The page count tells which document is being checked: 4 pages for plain and 5 for
			// rotated.
			int[] expected = doc.getPageCount() == 4 ? new int[] { 0, 270, 0, 270 } : new int[] { 0, 270, 0, 0, 0 };
			for (int i = 0; i < expected.length; i++) {
				assertEquals(i + "", expected[i], doc.getPage(i).getPageRotation());
				if (expected[i] == 270)
					assertEquals(new RectF(10, 10, 290, 190), doc.getPage(i).getCropBox());
			}
		}
	}

	@Test
	public void rotatedPointsMapBackToTheCropBox() throws Exception {
		PDFPage page = new PDFDocument(new ByteArrayInputStream(hello()), null).getPage(0);
		// At 90 degrees the 300 x 200 page is shown 200 wide and 300 tall.
		page.setPageRotation(90);
		assertEquals(200, page.getDisplayWidth(), 0);
		// The display point at the right end of the top edge maps back to the crop box origin, and
		// the whole display rectangle maps back to the whole crop box.
		PointF p = page.convPoint(200, 0);
		assertEquals(0, p.x, 0.01);
		assertEquals(0, p.y, 0.01);
		assertEquals(new RectF(0, 0, 300, 200), page.convRect(new RectF(0, 0, 200, 300)));
	}

	@Test
	public void savesBackToAFileAndTellsListeners() throws Exception {
		File f = helloFile();
		// A path source can be saved back to; the fresh document starts unmodified.
		PDFDocument doc = new PDFDocument(f.getPath(), null);
		assertFalse(doc.isDocumentModified());
		final Vector<Integer> events = new Vector<Integer>();
		DocumentChangeListener l = new DocumentChangeListener() {
			@Override
			public void documentChanged(DocumentEvent e) {
				events.add(e.getType());
			}
		};
		doc.addDocumentListener(l);
		doc.deletePage(0);
		assertTrue(doc.isDocumentModified());
		doc.removeDocumentListener(l);
		doc.getPage(0).setPageRotation(180);
		// Only the deletion was seen: the rotation came after the listener was removed.
		assertEquals(1, events.size());
		doc.saveDocument();
		// saveDocument writes over the temporary file and resets the modified flag, and reading
		// that file gives the one remaining page.
		assertFalse(doc.isDocumentModified());
		assertEquals(1, new PDFDocument(f.getPath(), null).getPageCount());
		try {
			new PDFDocument(new ByteArrayPDFSource(hello()), null).saveDocument();
			fail();
		} catch (PDFException e) {
			// a byte array cannot be saved to
		}
	}

	@Test
	public void initialViewIsWrittenToTheCatalog() throws Exception {
		PDFDocument doc = new PDFDocument(new ByteArrayInputStream(hello()), null);
		doc.setPageLayout(PDFDocument.PAGELAYOUT_TWOCOLUMNLEFT);
		doc.setPageMode(PDFDocument.PAGEMODE_USEOUTLINES);
		doc.setInitialPage(1);
		doc.setMagnification(PDFDocument.MAGNIFICATION_FIT_WIDTH);
		// The reopened document reads pageLayout, pageMode, initialPage and magnification from the
		// catalog that the setters wrote.
		PDFDocument again = reopen(doc);
		assertEquals(PDFDocument.PAGELAYOUT_TWOCOLUMNLEFT, again.pageLayout);
		assertEquals(PDFDocument.PAGEMODE_USEOUTLINES, again.pageMode);
		assertEquals(1, again.initialPage);
		assertEquals(PDFDocument.MAGNIFICATION_FIT_WIDTH, again.magnification);
		doc.setMagnification("150");
		// A numeric zoom is read back as float text, so "150" becomes "150.0".
		assertEquals("150.0", reopen(doc).magnification);
		// A catalog whose OpenAction goes to a named destination, not a page.
		byte[] named = ObjectStoreTest.file("<</Type/Catalog/Pages 2 0 R/OpenAction<</S/GoTo/D(p1)>>>>",
				"<</Type/Pages/Kids[3 0 R]/Count 1>>", "<</Type/Page/Parent 2 0 R/MediaBox[0 0 300 200]>>")
				.getBytes("ISO-8859-1");
		// A named destination resolves to no page here, so initialPage stays 0.
		assertEquals(0, new PDFDocument(new ByteArrayInputStream(named), null).initialPage);
	}

	@Test
	public void demoVersionAcceptsNoKey() {
		// The version text is fixed, and setKey refuses any key given.
		assertEquals("QPDFToolkit for Android v2.4.2 - Demo Version", PDFDocument.getVersion());
		assertFalse(PDFDocument.setKey("any key"));
	}
}
