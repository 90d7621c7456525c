/*
 * Checks the PDF object layer end to end: each stream filter decodes a known text, a file with an
 * object stream and a cross-reference stream is read, a later update section overrides an earlier
 * object, damaged offsets and lengths are recovered, and a written file reads back. The static
 * file helper builds the small hand-made PDFs that this test and the text and navigation tests all
 * parse. Every text is turned into bytes as ISO-8859-1, so character offsets and byte offsets are
 * the same number.
 */
package com.solvalio.android.pdf.store;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solvalio.android.pdf.objects.PdfArray;
import com.solvalio.android.pdf.objects.PdfDictionary;
import com.solvalio.android.pdf.objects.PdfName;
import com.solvalio.android.pdf.objects.PdfNumber;
import com.solvalio.android.pdf.objects.PdfStream;
import com.solvalio.android.pdf.objects.PdfString;
import com.solvalio.android.pdf.source.ByteArrayPDFSource;
import com.solvalio.android.pdf.util.StreamUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;

/**
 * The parser's and writer's rules: filters, cross-reference streams, object
 * streams, incremental updates and damaged files.
 */
@RunWith(RobolectricTestRunner.class)
public class ObjectStoreTest {

	/**
	 * 47 characters, so the run-length case below can send the whole text as a single literal run,
	 * which may hold at most 128 bytes.
	 */
	static final String TEXT = "Hello, filters! Hello, filters! Hello, filters!";

	/**
	 * Prefixing "01" keeps leading zero bytes that BigInteger would drop; the last length/2 bytes
	 * are then the wanted ones, e.g. "00ff" gives 0x0100ff, bytes {01,00,ff}, of which {00,ff} are
	 * kept.
	 */
	static byte[] hex(String s) {
		byte[] b = new BigInteger("01" + s, 16).toByteArray();
		byte[] r = new byte[s.length() / 2];
		System.arraycopy(b, b.length - r.length, r, 0, r.length);
		return r;
	}

	/**
	 * Wraps raw bytes in a stream dictionary with the given Filter and DecodeParms (null for none)
	 * and decodes them; ISO-8859-1 maps each byte to one char, so callers can turn the result back
	 * into the exact bytes.
	 */
	static String decode(String filter, byte[] data, PdfDictionary parms) throws Exception {
		PdfStream s = new PdfStream(data);
		s.put("Filter", new PdfName(filter));
		s.put("DecodeParms", parms);
		return new String(s.getDecodedData(), "ISO-8859-1");
	}

	@Test
	public void eachFilterDecodes() throws Exception {
		assertEquals(TEXT, decode("FlateDecode", StreamUtils.deflate(TEXT.getBytes()), null));
		assertEquals(TEXT, decode("ASCIIHexDecode", ("48656c6c6f2c2066696c74657273212048656c6c6f2c20\n"
				+ "66 69 6c 74 65 72 73 21 20 48 65 6c 6c 6f 2c 20 66 69 6c 74 65 72 73 21>").getBytes(), null));
		assertEquals(TEXT, decode("ASCII85Decode",
				"87cURD_*#CBl%m&EcWBH87cURD_*#CBl%m&EcWBH87cURD_*#CBl%m&EcWB~>".getBytes(), null));
		assertEquals(TEXT, decode("LZWDecode",
				hex("80120ca6c361bc5820331a4d874329c8e6211040a09068442a190e8844a0b0784c2e1b0f8080"), null));
		// A length byte n below 128 copies the next n+1 bytes, so 46 copies all 47 bytes of TEXT,
		// and 128 ends the data.
		assertEquals(TEXT, decode("RunLengthDecode", StreamUtils.concat(new byte[] { (byte) (TEXT.length() - 1) },
				StreamUtils.concat(TEXT.getBytes(), new byte[] { (byte) 128 })), null));
		// A length byte above 128 repeats the next byte 257 - n times: 253 gives four 'a'.
		assertEquals("aaaa", decode("RunLengthDecode", new byte[] { (byte) 253, 'a', (byte) 128 }, null));
		// Predictor 12 with Columns 3 makes the decoder undo row prediction over rows of three
		// bytes, so the six output bytes are two rows.
		PdfDictionary png = new PdfDictionary();
		png.put("Predictor", new PdfNumber(12));
		png.put("Columns", new PdfNumber(3));
		assertArrayEquals(new byte[] { 1, 2, 3, 4, 6, 8 },
				decode("FlateDecode", hex("789c6360646266626661050000480015"), png).getBytes("ISO-8859-1"));
	}

	/**
	 * A file with an object stream and a cross-reference stream, made by
	 * qpdf.
	 */
	@Test
	public void readsObjectStreamsAndXrefStreams() throws Exception {
		ObjectStore store = new ObjectStore(new ByteArrayPDFSource(
				StreamUtils.readAll(getClass().getResourceAsStream("/pdf/hello-objstm.pdf"))), null);
		PdfDictionary pages = (PdfDictionary) ((PdfDictionary) store.getTrailer().get("Root")).get("Pages");
		assertEquals(2, ((PdfArray) pages.get("Kids")).size());
		PdfStream content = (PdfStream) ((PdfDictionary) ((PdfArray) pages.get("Kids")).get(0)).get("Contents");
		assertTrue(new String(content.getDecodedData()).contains("(Hello World)Tj"));
	}

	/**
	 * @return a PDF file of the objects, numbered from 1, the first the
	 *         catalog
	 */
	public static String file(String... objects) {
		StringBuilder sb = new StringBuilder("%PDF-1.4\n");
		StringBuilder xref = new StringBuilder();
		for (int i = 0; i < objects.length; i++) {
			// The entry is written before the object is appended, so it holds the offset of "N 0
			// obj"; the header is 9 bytes long, so object 1 always sits at offset 9.
			xref.append(String.format("%010d 00000 n \n", sb.length()));
			sb.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
		}
		// Offset of the "xref" keyword, which startxref must name.
		int start = sb.length();
		// Entry 0 is the usual free head of the list with generation 65535, so Size is the object
		// count plus one.
		return sb + "xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n" + xref + "trailer\n<</Size "
				+ (objects.length + 1) + " /Root 1 0 R>>\nstartxref\n" + start + "\n%%EOF\n";
	}

	@Test
	public void incrementalUpdateReplacesObjects() throws Exception {
		String base = file("<</Type/Catalog/Pages 2 0 R>>", "<</Type/Pages/Kids[]/Count 0/Title(old)>>");
		int prev = base.lastIndexOf("xref");
		String update = "2 0 obj\n<</Type/Pages/Kids[]/Count 0/Title(new)>>\nendobj\n";
		// The update is appended right after the base file, so its object 2 starts at the base
		// length, and the new xref at that offset plus the update's length.
		int off = base.length();
		// The subsection "2 1" lists only object 2; the reader must take it from this newest
		// section and fall back to the older one for object 1.
		String all = base + update + "xref\n2 1\n" + String.format("%010d 00000 n \n", off) + "trailer\n<</Size 3/Root 1 0 R/Prev "
				+ prev + ">>\nstartxref\n" + (off + update.length()) + "\n%%EOF\n";
		ObjectStore store = new ObjectStore(new ByteArrayPDFSource(all.getBytes("ISO-8859-1")), null);
		PdfDictionary pages = (PdfDictionary) ((PdfDictionary) store.getTrailer().get("Root")).get("Pages");
		assertEquals("new", ((PdfString) pages.get("Title")).getText());
	}

	/**
	 * A wrong stream Length, and offsets that point nowhere, are read from
	 * the objects found in the file.
	 */
	@Test
	public void damagedFileIsRebuilt() throws Exception {
		// The content's Length of 99 is wrong (the data "BT ET" is 5 bytes), so even the good file
		// needs the length found from endstream.
		String good = file("<</Type/Catalog/Pages 2 0 R>>", "<</Type/Pages/Kids[3 0 R]/Count 1>>",
				"<</Type/Page/Parent 2 0 R/Contents 4 0 R>>", "<</Length 99>>stream\nBT ET\nendstream");
		// Sends the catalog's entry (offset 9) into the header, so the reader can only find object
		// 1 by scanning the file.
		String bad = good.replace("0000000009 00000 n", "0000000001 00000 n");
		for (String f : new String[] { good, bad }) {
			ObjectStore store = new ObjectStore(new ByteArrayPDFSource(f.getBytes("ISO-8859-1")), null);
			PdfDictionary page = (PdfDictionary) ((PdfArray) ((PdfDictionary) ((PdfDictionary) store.getTrailer().get("Root"))
					.get("Pages")).get("Kids")).get(0);
			assertEquals("BT ET", new String(((PdfStream) page.get("Contents")).getDecodedData()));
		}
	}

	/**
	 * What the writer writes reads back with the same objects.
	 */
	@Test
	public void writtenFileReadsBack() throws Exception {
		ObjectStore store = new ObjectStore(new ByteArrayPDFSource(file("<</Type/Catalog/Pages 2 0 R>>",
				"<</Type/Pages/Kids[]/Count 0>>").getBytes("ISO-8859-1")), null);
		PdfDictionary catalog = (PdfDictionary) store.getTrailer().get("Root");
		// The new stream has no object number until addObject stores it and returns the reference
		// placed in the catalog.
		PdfStream s = new PdfStream();
		s.setData("(a\\)b) Tj".getBytes());
		catalog.put("Extra", store.addObject(s));
		// Parentheses and a backslash in a string must be escaped on writing and unescaped on
		// reading for the text to match.
		catalog.put("Name", new PdfString("x(y)\\z"));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		store.write(out, true);
		ObjectStore again = new ObjectStore(new ByteArrayPDFSource(out.toByteArray()), null);
		PdfDictionary cat2 = (PdfDictionary) again.getTrailer().get("Root");
		assertEquals("x(y)\\z", ((PdfString) cat2.get("Name")).getText());
		assertEquals("(a\\)b) Tj", new String(((PdfStream) cat2.get("Extra")).getDecodedData()));
	}
}
