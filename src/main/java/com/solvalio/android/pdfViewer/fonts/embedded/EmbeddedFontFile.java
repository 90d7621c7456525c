/*
 * Parses an sfnt held in memory just far enough to rebuild it: the constructor copies the bytes,
 * indexes the table directory and picks out three cmap subtables. createTypeface(encoding)
 * resolves each of the 256 codes to a glyph through getGlyph, which tries post names and then the
 * subtables through lookup; getGlyphTypeface instead maps private-use characters to glyph indices.
 * Both feed a character-to-glyph array to the private createTypeface, which writes a new font with
 * a single format 12 cmap and loads it through Android.
 */
package com.solvalio.android.pdfViewer.fonts.embedded;

import android.graphics.Typeface;

import com.solvalio.android.pdfViewer.fonts.encoding.FontEncoding;
import com.solvalio.android.pdfViewer.fonts.encoding.GlyphNameList;
import com.solvalio.android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.TreeMap;

/**
 * The data of an embedded TrueType or OpenType font file (an sfnt).
 * <p>
 * Android draws characters, not glyph indices, and refuses a font whose cmap
 * has no Unicode table, as many subset fonts in PDF files have. So the
 * typefaces made here are copies of the font whose cmap is replaced by one
 * that maps characters straight to the glyphs the PDF means: for a simple
 * font the characters of its encoding, for a CID font the private use
 * characters from {@link #GLYPH_BASE}. Type1 and bare CFF data is not an sfnt
 * and Android cannot load it: it is refused with a FontException.
 */
public class EmbeddedFontFile {

	/**
	 * The glyph typeface draws glyph g as the character GLYPH_BASE + g, for
	 * the glyphs below {@link #GLYPH_CHARS}, which fill the private use area.
	 */
	public static final char GLYPH_BASE = '\uE000';

	/**
	 * 0xF900 - 0xE000 = 0x1900, so 6400 glyphs fit; higher glyph indices cannot be reached through
	 * the glyph typeface.
	 */
	public static final int GLYPH_CHARS = 0xF900 - GLYPH_BASE;

	/**
	 * A private copy of the buffer's remaining bytes; every offset below indexes it, and u16 and
	 * int32 read it big-endian.
	 */
	private final byte[] data;

	/**
	 * The offset and length of each table, by tag.
	 */
	private final TreeMap<String, int[]> tables = new TreeMap<String, int[]>();

	/**
	 * The offsets of the Unicode, the (3,0) symbol and the (1,0) Macintosh
	 * cmap subtables, -1 for those the font lacks.
	 */
	private int unicodeCmap = -1;
	private int symbolCmap = -1;
	private int macCmap = -1;

	/**
	 * Built on first use by getGlyphTypeface and reused afterwards; it stays null if the build
	 * fails, so a later call tries again.
	 */
	private Typeface glyphTypeface;

	/**
	 * Reads the table directory and finds the cmap subtables.
	 */
	public EmbeddedFontFile(ByteBuffer buffer) throws FontException {
		// Consumes the buffer: its position ends at its limit.
		data = new byte[buffer.remaining()];
		buffer.get(data);
		int version = int32(0);
		// Only the three sfnt version values in this test are accepted; anything else, Type1 or
		// bare CFF data included, is refused.
		if (version != 0x00010000 && version != 0x74727565 && version != 0x4F54544F)
			throw new FontException("Unsupported font file format.");
		// The 12-byte header holds the table count at offset 4; each 16-byte record after it has
		// the tag, a checksum, the offset at +8 and the length at +12. A repeated tag keeps its
		// last record.
		for (int i = 0, n = u16(4); i < n; i++) {
			int rec = 12 + 16 * i;
			tables.put(new String(data, rec, 4), new int[] { int32(rec + 8), int32(rec + 12) });
		}
		int[] cmap = tables.get("cmap");
		// Without a cmap the loop runs zero times and all three offsets stay -1. The subtable
		// count is at offset 2 of the cmap, the 8-byte records start at offset 4, and each
		// record's offset is relative to the cmap's start.
		for (int i = 0, n = cmap == null ? 0 : u16(cmap[0] + 2); i < n; i++) {
			int rec = cmap[0] + 4 + 8 * i;
			int platform = u16(rec), encoding = u16(rec + 2), sub = cmap[0] + int32(rec + 4);
			// Platform 0, or platform 3 with encoding 1 or 10, counts as Unicode; when several
			// records match one kind, the last one wins.
			if (platform == 0 || platform == 3 && (encoding == 1 || encoding == 10))
				unicodeCmap = sub;
			else if (platform == 3 && encoding == 0)
				symbolCmap = sub;
			else if (platform == 1 && encoding == 0)
				macCmap = sub;
		}
	}

	/**
	 * A TrueType font has no encoding of its own; one whose cmap has no
	 * Unicode table is symbolic, and its code c is drawn as U+F000 + c (the
	 * WindowsSymbol encoding).
	 * 
	 * @return the encoding built into the font, null if it has none
	 */
	public FontEncoding getBuiltInEncoding() {
		return unicodeCmap < 0 ? FontEncoding.getEncoding("WindowsSymbol") : null;
	}

	/**
	 * Only the names that the 'post' table (format 2) spells out are found;
	 * those of the standard Macintosh glyph set are reached through the cmap.
	 * 
	 * @return the glyph index of the glyph name, -1 if the font has no such
	 *         glyph
	 */
	public int getGlyphIndex(String glyphName) throws IOException {
		int[] post = tables.get("post");
		// Only format 2 of the post table names glyphs one by one; other formats give -1.
		if (post == null || int32(post[0]) != 0x00020000)
			return -1;
		// numGlyphs follows the 32-byte header and the glyph name indices follow it; the names are
		// Pascal strings (a length byte, then the bytes) after those indices.
		int glyphs = u16(post[0] + 32);
		int pos = post[0] + 34 + 2 * glyphs;
		// Name indices below 258 refer to the standard Macintosh glyph set, so the first string is
		// index 258, the next 259, and so on.
		for (int index = 258; pos < post[0] + post[1]; index++) {
			int len = data[pos] & 0xFF;
			if (new String(data, pos + 1, len, "ISO-8859-1").equals(glyphName)) {
				// The result is the first glyph whose name index equals that of the matched
				// string.
				for (int gid = 0; gid < glyphs; gid++)
					if (u16(post[0] + 34 + 2 * gid) == index)
						return gid;
				return -1;
			}
			pos += 1 + len;
		}
		return -1;
	}

	/**
	 * The glyph of a code of a simple font: that of a glyph name of the
	 * Differences spelled out in the 'post' table, else that of its character
	 * in the Unicode cmap, else that of the code in the symbol cmap (as code
	 * or U+F000 + code), else in the Macintosh cmap.
	 */
	private int getGlyph(int code, char ch, String glyphName) throws IOException {
		// A name GlyphNameList knows is found through its character instead, and a post miss (-1)
		// also falls through to the cmaps. Example: with no Unicode cmap, code 0x41 tries 0x41 and
		// then 0xF041 in the symbol cmap.
		int gid = glyphName == null || GlyphNameList.getGlyphCode(glyphName) != null ? 0 : getGlyphIndex(glyphName);
		if (gid <= 0)
			gid = lookup(unicodeCmap, ch);
		if (gid == 0)
			gid = lookup(symbolCmap, code);
		if (gid == 0)
			gid = lookup(symbolCmap, 0xF000 + code);
		if (gid == 0)
			gid = lookup(macCmap, code);
		return gid;
	}

	/**
	 * @return the typeface of a simple font, which draws the characters of
	 *         its encoding (the codes themselves when it has none), null if
	 *         it cannot be made
	 */
	public Typeface createTypeface(FontEncoding encoding) {
		char[] codes = new char[256];
		for (int i = 0; i < codes.length; i++)
			codes[i] = (char) i;
		// Without an encoding, code c is drawn as character c.
		char[] chars = encoding == null ? codes : encoding.mapChars(codes);
		char[] glyphs = new char[0x10000];
		try {
			// The first code to reach a character with a non-zero glyph keeps it; a later code
			// mapping to the same character only fills it if the earlier lookup found nothing.
			for (int code = 0; code < 256; code++)
				if (glyphs[chars[code]] == 0)
					glyphs[chars[code]] = (char) getGlyph(code, chars[code],
							encoding == null ? null : encoding.getGlyphName(code));
		} catch (IOException e) {
			Log.error(e);
		}
		return createTypeface(glyphs);
	}

	/**
	 * @return the typeface that draws glyph g as the character GLYPH_BASE +
	 *         g, null if it cannot be made
	 */
	public synchronized Typeface getGlyphTypeface() {
		if (glyphTypeface == null) {
			char[] glyphs = new char[0x10000];
			// numGlyphs is at offset 4 of maxp. Example: a font of 300 glyphs maps U+E000 to
			// U+E12B; glyph 0 stays 0, which createTypeface treats as no mapping.
			int count = Math.min(u16(tables.get("maxp")[0] + 4), GLYPH_CHARS);
			for (int gid = 0; gid < count; gid++)
				glyphs[GLYPH_BASE + gid] = (char) gid;
			glyphTypeface = createTypeface(glyphs);
		}
		return glyphTypeface;
	}

	/**
	 * Writes a copy of the font whose cmap maps each character ch to glyph
	 * glyphs[ch] (none for 0), as one (3,10) format 12 table, and loads it.
	 */
	private Typeface createTypeface(char[] glyphs) {
		try {
			ByteArrayOutputStream groups = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(groups);
			// Runs of consecutive characters with consecutive glyphs collapse into one 12-byte
			// group of start, end and first glyph. Example: glyphs[0x41] = 36, glyphs[0x42] = 37
			// and glyphs[0x43] = 40 give the groups (0x41, 0x42, 36) and (0x43, 0x43, 40).
			for (int ch = 0; ch < glyphs.length; ch++) {
				if (glyphs[ch] == 0)
					continue;
				int start = ch;
				while (ch + 1 < glyphs.length && glyphs[ch + 1] == glyphs[ch] + 1)
					ch++;
				out.writeInt(start);
				out.writeInt(ch);
				out.writeInt(glyphs[start]);
			}
			ByteArrayOutputStream cmap = new ByteArrayOutputStream();
			out = new DataOutputStream(cmap);
			// The cmap header is version 0 with one table, then the single (3,10) record whose
			// subtable starts at offset 12, right after these 12 bytes.
			out.writeInt(1);
			out.writeInt(0x0003000A);
			// The format 12 header: format 12 with a zero reserved half, a length of the 16-byte
			// header plus the groups, language 0, and the group count.
			out.writeInt(12);
			out.writeInt(12 << 16);
			out.writeInt(16 + groups.size());
			out.writeInt(0);
			out.writeInt(groups.size() / 12);
			groups.writeTo(out);

			// A TreeMap keeps the tags sorted, as the sfnt table directory needs; every original
			// table is copied, and the new cmap then takes the old one's place or is added.
			TreeMap<String, byte[]> font = new TreeMap<String, byte[]>();
			for (Map.Entry<String, int[]> table : tables.entrySet()) {
				int[] range = table.getValue();
				byte[] bytes = new byte[range[1]];
				System.arraycopy(data, range[0], bytes, 0, range[1]);
				font.put(table.getKey(), bytes);
			}
			font.put("cmap", cmap.toByteArray());

			ByteArrayOutputStream sfnt = new ByteArrayOutputStream();
			out = new DataOutputStream(sfnt);
			// The original version value is kept; the table count fills the high half, and the
			// search fields and every checksum are written as 0.
			out.writeInt(int32(0));
			out.writeInt(font.size() << 16);
			out.writeInt(0);
			// Table data begins after the 12-byte header and one 16-byte record per table, and
			// each offset is rounded up to a multiple of 4. Example: a 13-byte table advances the
			// offset by 16.
			int offset = 12 + 16 * font.size();
			for (Map.Entry<String, byte[]> table : font.entrySet()) {
				out.writeBytes(table.getKey());
				out.writeInt(0);
				out.writeInt(offset);
				out.writeInt(table.getValue().length);
				offset += (table.getValue().length + 3) & ~3;
			}
			for (byte[] table : font.values()) {
				out.write(table);
				// Pads each table with -length & 3 zero bytes, 3 for a 13-byte table, matching the
				// offsets in the directory.
				out.write(new byte[-table.length & 3]);
			}

			// Android maps the file while it loads the typeface, so the file
			// can go at once.
			File file = File.createTempFile("font", ".ttf");
			try {
				FileOutputStream fileOut = new FileOutputStream(file);
				sfnt.writeTo(fileOut);
				fileOut.close();
				return Typeface.createFromFile(file);
			} finally {
				file.delete();
			}
		} catch (IOException e) {
			Log.error(e);
			return null;
		}
	}

	/**
	 * @return the glyph of the code in the cmap subtable (format 0, 4, 6 or
	 *         12) at the offset, 0 if it has none
	 */
	private int lookup(int sub, int code) {
		// A missing subtable (-1) gives 0, the same as a code without a glyph.
		if (sub < 0)
			return 0;
		switch (u16(sub)) {
		case 0:
			// Format 0 keeps 256 one-byte glyph ids after its 6-byte header.
			return code < 256 ? data[sub + 6 + code] & 0xFF : 0;
		case 4:
			// Format 4 keeps segCountX2 at +6, then the endCode array at +14, a 2-byte pad, and
			// the startCode, idDelta and idRangeOffset arrays, each segCountX2 bytes long; seg
			// walks endCode and the other entries sit at fixed distances from it.
			int segX2 = u16(sub + 6);
			for (int seg = sub + 14; seg < sub + 14 + segX2; seg += 2) {
				// Segments are ordered by end code, so the first whose end is not below the code
				// is the only candidate.
				if (code > u16(seg))
					continue;
				int start = u16(seg + segX2 + 2);
				int delta = u16(seg + 2 * segX2 + 2);
				int rangeOffset = seg + 3 * segX2 + 2;
				if (code < start)
					return 0;
				if (u16(rangeOffset) == 0)
					return (code + delta) & 0xFFFF;
				// A non-zero idRangeOffset is a byte distance from its own position into the glyph
				// id array.
				int gid = u16(rangeOffset + u16(rangeOffset) + 2 * (code - start));
				return gid == 0 ? 0 : (gid + delta) & 0xFFFF;
			}
			return 0;
		case 6:
			// Format 6 holds firstCode at +6, entryCount at +8 and the glyph ids from +10.
			int index = code - u16(sub + 6);
			return index >= 0 && index < u16(sub + 8) ? u16(sub + 10 + 2 * index) : 0;
		case 12:
			// Format 12 holds its group count at +12 and 12-byte groups of start, end and first
			// glyph from +16, searched in order.
			for (int group = sub + 16; group < sub + 16 + 12 * int32(sub + 12); group += 12)
				if (code >= int32(group) && code <= int32(group + 4))
					return int32(group + 8) + code - int32(group);
			return 0;
		default:
			return 0;
		}
	}

	private int u16(int pos) {
		return ((data[pos] & 0xFF) << 8) | (data[pos + 1] & 0xFF);
	}

	private int int32(int pos) {
		// A value with its top bit set comes out negative.
		return (u16(pos) << 16) | u16(pos + 2);
	}
}
