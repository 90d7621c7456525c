/*
 * Resolves a glyph name to a Unicode value, first through a table built once from two packed
 * strings, then by reading the hexadecimal digits of uniXXXX and uXXXX to uXXXXXX names. The
 * static block fills the table; getGlyphCode is the only way in and returns null for any name it
 * cannot resolve.
 */
package com.solvalio.android.pdfViewer.fonts.encoding;

import java.util.Hashtable;

/**
 * Glyph names and their Unicode values: the names of the Latin text
 * encodings, of the common ligatures, and the uniXXXX and uXXXX[XX] forms.
 */
public class GlyphNameList {

	/**
	 * The names of the characters U+0020 to U+007E, then of U+00A0 to U+00FF.
	 */
	private static final String LATIN1 = "space exclam quotedbl numbersign dollar percent ampersand quotesingle parenleft parenright "
			+ "asterisk plus comma hyphen period slash zero one two three four five six seven eight nine "
			+ "colon semicolon less equal greater question at A B C D E F G H I J K L M N O P Q R S T U V W X "
			+ "Y Z bracketleft backslash bracketright asciicircum underscore grave a b c d e f g h i j k l m "
			+ "n o p q r s t u v w x y z braceleft bar braceright asciitilde nbspace exclamdown cent sterling "
			+ "currency yen brokenbar section dieresis copyright ordfeminine guillemotleft logicalnot "
			+ "sfthyphen registered macron degree plusminus twosuperior threesuperior acute mu paragraph "
			+ "periodcentered cedilla onesuperior ordmasculine guillemotright onequarter onehalf "
			+ "threequarters questiondown Agrave Aacute Acircumflex Atilde Adieresis Aring AE Ccedilla Egrave "
			+ "Eacute Ecircumflex Edieresis Igrave Iacute Icircumflex Idieresis Eth Ntilde Ograve Oacute "
			+ "Ocircumflex Otilde Odieresis multiply Oslash Ugrave Uacute Ucircumflex Udieresis Yacute Thorn "
			+ "germandbls agrave aacute acircumflex atilde adieresis aring ae ccedilla egrave eacute "
			+ "ecircumflex edieresis igrave iacute icircumflex idieresis eth ntilde ograve oacute ocircumflex "
			+ "otilde odieresis divide oslash ugrave uacute ucircumflex udieresis yacute thorn ydieresis";

	/**
	 * Names with their hexadecimal values.
	 */
	private static final String OTHERS = "dotlessi:131 Lslash:141 lslash:142 OE:152 oe:153 Scaron:160 scaron:161 Ydieresis:178 "
			+ "Zcaron:17D zcaron:17E florin:192 dotlessj:237 circumflex:2C6 caron:2C7 breve:2D8 dotaccent:2D9 "
			+ "ring:2DA ogonek:2DB tilde:2DC hungarumlaut:2DD endash:2013 emdash:2014 quoteleft:2018 "
			+ "quoteright:2019 quotesinglbase:201A quotedblleft:201C quotedblright:201D quotedblbase:201E "
			+ "dagger:2020 daggerdbl:2021 bullet:2022 ellipsis:2026 perthousand:2030 guilsinglleft:2039 "
			+ "guilsinglright:203A fraction:2044 Euro:20AC trademark:2122 minus:2212 ff:FB00 fi:FB01 fl:FB02 "
			+ "ffi:FB03 ffl:FB04";

	/**
	 * Filled only by the static block and only read afterwards.
	 */
	private static final Hashtable<String, Integer> CODES = new Hashtable<String, Integer>();

	static {
		// The first 95 names take 0x20 to 0x7E and the rest count up from 0xA0. Example: index 95,
		// nbspace, gets 0xA0, and index 96, exclamdown, gets 0xA1.
		String[] names = LATIN1.split(" ");
		for (int i = 0; i < names.length; i++)
			CODES.put(names[i], i < 95 ? 0x20 + i : 0xA0 + i - 95);
		for (String entry : OTHERS.split(" ")) {
			// Each entry is name:hex, such as Euro:20AC for 0x20AC; a repeated name would replace
			// the earlier value.
			int colon = entry.indexOf(':');
			CODES.put(entry.substring(0, colon), Integer.parseInt(entry.substring(colon + 1), 16));
		}
	}

	/**
	 * A suffix after a period (as in "a.sc") is ignored.
	 * 
	 * @return the Unicode value of the glyph name, null if it is unknown
	 */
	public static Integer getGlyphCode(String glyphName) {
		// A dot at position 0 is not stripped, so .notdef is looked up whole and, being absent,
		// returns null.
		int dot = glyphName.indexOf('.');
		String name = dot > 0 ? glyphName.substring(0, dot) : glyphName;
		Integer code = CODES.get(name);
		if (code != null)
			return code;
		String hex = null;
		// Only the four digits after uni are read: uni20AC gives 0x20AC, and uni20AC0041 also
		// gives 0x20AC.
		if (name.startsWith("uni") && name.length() >= 7)
			hex = name.substring(3, 7);
		else if (name.startsWith("u") && name.length() >= 5 && name.length() <= 7)
			hex = name.substring(1);
		// Digits that are not hexadecimal make parseInt throw, giving null; for example union is
		// too short for the uni branch, reaches this one as nion and returns null.
		try {
			return hex == null ? null : Integer.valueOf(Integer.parseInt(hex, 16));
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
