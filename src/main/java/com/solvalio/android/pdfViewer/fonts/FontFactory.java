/*
 * Turns a PDF font dictionary into a BaseFont ready for drawing, choosing a path by the
 * dictionary's Subtype: Type3 fonts, Type0 composite fonts built from descendant CID fonts, bare
 * CID fonts (which are refused), and simple fonts that are either embedded or looked up in the
 * standard font registry. getFont is the entry point; it caches results per object reference and
 * per reference-plus-size, and on a miss loadFontByType sends the dictionary to the matching
 * loader. Embedded font programs are decoded once per stream reference and shared through a second
 * cache. When loading fails, a Helvetica substitute is returned, unless PDFErrorHandling disables
 * substitutes, in which case a PDFException is thrown.
 */
package com.solvalio.android.pdfViewer.fonts;

import android.graphics.Typeface;

import com.solvalio.android.util.Log;
import com.solvalio.android.pdf.PDFException;
import com.solvalio.android.pdf.objects.PdfArray;
import com.solvalio.android.pdf.objects.PdfDictionary;
import com.solvalio.android.pdf.objects.PdfName;
import com.solvalio.android.pdf.objects.PdfNumber;
import com.solvalio.android.pdf.objects.PdfObject;
import com.solvalio.android.pdf.objects.PdfObjectRef;
import com.solvalio.android.pdf.objects.PdfStream;
import com.solvalio.android.pdf.objects.PdfString;
import com.solvalio.android.pdf.util.FontCacheMap;
import com.solvalio.android.pdf.util.ObjectCache;
import com.solvalio.android.pdf.util.PageRotation;
import com.solvalio.android.pdf.util.PdfNumbers;
import com.solvalio.android.pdf.errors.PDFErrorHandling;
import com.solvalio.android.pdfViewer.document.LayerContext;
import com.solvalio.android.pdfViewer.document.PageResources;
import com.solvalio.android.pdfViewer.fonts.embedded.EmbeddedFontFile;
import com.solvalio.android.pdfViewer.fonts.embedded.FontException;
import com.solvalio.android.pdfViewer.fonts.encoding.FontEncoding;
import com.solvalio.android.pdfViewer.fonts.encoding.GlyphNameList;
import com.solvalio.android.pdfViewer.fonts.standard.StandardFontData;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Hashtable;

/**
 * Both caches live on the instance, so cached fonts are only reused within one factory; the alias
 * table and default font are static and shared by every instance.
 */
public class FontFactory {
	private static final String KEY_BASEFONT = "basefont"; //$NON-NLS-1$
	private static final String KEY_CID_SYSTEM_INFO = "CIDSystemInfo"; //$NON-NLS-1$
	private static final String KEY_MISSING_WIDTH = "missingwidth"; //$NON-NLS-1$
	private static final String KEY_WIDTHS = "widths"; //$NON-NLS-1$
	private static final String KEY_ORDERING = "ordering"; //$NON-NLS-1$
	private static final String VALUE_IDENTITY = "Identity"; //$NON-NLS-1$
	private static final String KEY_FIRST_CHAR = "firstchar"; //$NON-NLS-1$
	private static final String KEY_LAST_CHAR = "lastchar"; //$NON-NLS-1$
	private static final String KEY_FONT_DESCRIPTOR = "fontdescriptor"; //$NON-NLS-1$
	private static final String VALUE_TYPE3 = "type3"; //$NON-NLS-1$
	private static final String KEY_REGISTRY = "registry"; //$NON-NLS-1$
	private static final String VALUE_TYPE0 = "type0"; //$NON-NLS-1$
	private static final String VALUE_CIDFONTTYPE2 = "cidfonttype2"; //$NON-NLS-1$
	private static final String VALUE_CIDFONTTYPE0 = "cidfonttype0"; //$NON-NLS-1$
	private static final String VALUE_ADOBE = "Adobe"; //$NON-NLS-1$

	//CIDs are two-byte values.
	private static final int MAX_CID = 0xFFFF;

	/**
	 * Maps each short alias, as it stands, to a full standard font name; "Helvetica" maps to
	 * itself so that full name is accepted too, and any name that is not a key yields null.
	 */
	private static Hashtable<String, String> STANDARD_FONT_ALIASES;

	/**
	 * Helvetica at size 10 with StandardEncoding, built once in the static initializer; it is the
	 * base font given to the CMap loader and the source of the font file returned by
	 * getSubstituteFont.
	 */
	private static final BaseFont DEFAULT_FONT;

	static {
		STANDARD_FONT_ALIASES = new Hashtable<String, String>();
		STANDARD_FONT_ALIASES.put("CoBO", "Courier-BoldOblique"); //$NON-NLS-1$ //$NON-NLS-2$
		STANDARD_FONT_ALIASES.put("CoBo", "Courier-Bold"); //$NON-NLS-1$ //$NON-NLS-2$
		STANDARD_FONT_ALIASES.put("CoOb", "Courier-Oblique"); //$NON-NLS-1$ //$NON-NLS-2$
		STANDARD_FONT_ALIASES.put("Cour", "Courier"); //$NON-NLS-1$ //$NON-NLS-2$
		STANDARD_FONT_ALIASES.put("HeBO", "Helvetica-BoldOblique"); //$NON-NLS-1$ //$NON-NLS-2$
		STANDARD_FONT_ALIASES.put("HeBo", "Helvetica-Bold"); //$NON-NLS-1$ //$NON-NLS-2$
		STANDARD_FONT_ALIASES.put("HeOb", "Helvetica-Oblique"); //$NON-NLS-1$ //$NON-NLS-2$
		STANDARD_FONT_ALIASES.put("Helv", "Helvetica"); //$NON-NLS-1$ //$NON-NLS-2$
		STANDARD_FONT_ALIASES.put("Helvetica", "Helvetica"); //$NON-NLS-1$ //$NON-NLS-2$
		STANDARD_FONT_ALIASES.put("Symb", "Symbol"); //$NON-NLS-1$ //$NON-NLS-2$
		STANDARD_FONT_ALIASES.put("TiBI", "Times-BoldItalic"); //$NON-NLS-1$ //$NON-NLS-2$
		STANDARD_FONT_ALIASES.put("TiBo", "Times-Bold"); //$NON-NLS-1$ //$NON-NLS-2$
		STANDARD_FONT_ALIASES.put("TiIt", "Times-Italic"); //$NON-NLS-1$ //$NON-NLS-2$
		STANDARD_FONT_ALIASES.put("TiRo", "Times-Roman"); //$NON-NLS-1$ //$NON-NLS-2$
		STANDARD_FONT_ALIASES.put("ZaDb", "ZapfDingbats"); //$NON-NLS-1$ //$NON-NLS-2$

		//Load the default font.
		DEFAULT_FONT = StandardFontRegistry.getFont("Helvetica", 10, FontEncoding.getEncoding("StandardEncoding"), StandardFontData.getDefault());
	}

	/**
	 * Created lazily by getCidFontLoader, so it stays null until a non-Identity Adobe CID font is
	 * loaded.
	 */
	private CMapFontLoader cidFontLoader;
	/**
	 * Holds each font under two kinds of key: its PdfObjectRef, and a String of the reference text
	 * plus ":" plus the size (see getFont).
	 */
	private FontCacheMap fontCache;
	/**
	 * Keyed by the font file stream's reference, so fonts that share one FontFile stream decode it
	 * only once.
	 */
	private ObjectCache embeddedFontCache;

	/**
	 * Starts at 1 and grows only when an unnamed Type3 font is loaded, giving the names Type3-1,
	 * Type3-2 and so on.
	 */
	private int type3Counter;

	public FontFactory() {
		fontCache = new FontCacheMap();
		embeddedFontCache = new ObjectCache();
		type3Counter = 1;
	}

	/**
	 * The descriptor is checked for FontFile, then FontFile2, then FontFile3, and each later
	 * non-null entry replaces the earlier one, so FontFile3 wins over FontFile2, which wins over
	 * FontFile. A cached EmbeddedFontFile is returned when one exists for that stream's reference;
	 * otherwise the stream is decoded, parsed and cached.
	 */
	private EmbeddedFontFile loadEmbeddedFile (FontDescriptor fontDesc) throws PDFException, FontException {
		//We have an embedded font.
		PdfStream baseStream = null;

		if (fontDesc.getFontFile() != null)
			baseStream = fontDesc.getFontFile();

		if (fontDesc.getFontFile2() != null)
			baseStream = fontDesc.getFontFile2();

		// Only FontFile3 streams have their Subtype checked: a Subtype that is not a name, or a
		// name outside the five accepted ones (compared ignoring case), throws FontException.
		if (fontDesc.getFontFile3() != null) {
			baseStream = fontDesc.getFontFile3();

			PdfObject stmType = baseStream.get("Subtype"); //$NON-NLS-1$
			if (!(stmType instanceof PdfName)) {
				throw new FontException("Unable to handle " + stmType + " fonts."); //$NON-NLS-1$ //$NON-NLS-2$
			} else {
				String typeName = ((PdfName)stmType).getName();

				if (!"Type1".equalsIgnoreCase(typeName) && //$NON-NLS-1$
						!"MMType1".equalsIgnoreCase(typeName) && //$NON-NLS-1$
						!"Type1C".equalsIgnoreCase(typeName) && //$NON-NLS-1$
						!"CIDFontType0C".equalsIgnoreCase(typeName) && //$NON-NLS-1$
						!"OpenType".equalsIgnoreCase(typeName)) //$NON-NLS-1$
					throw new FontException("Unable to handle " + typeName + " fonts."); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}

		// A descriptor with none of the three font file entries cannot be loaded.
		if (baseStream == null)
			throw new FontException("Missing font file."); //$NON-NLS-1$

		try {
			// The cache lookup sits inside the try, so any failure from here on, including
			// decoding or parsing, is logged and turned into a generic FontException that callers
			// replace with a substitute font.
			EmbeddedFontFile embFont = (EmbeddedFontFile)embeddedFontCache.get(baseStream.getReference());

			if (embFont != null)
				return embFont;

			ByteBuffer fontData = ByteBuffer.wrap(baseStream.getDecodedData());
			embFont = new EmbeddedFontFile(fontData);
			embeddedFontCache.put(baseStream.getReference(), embFont);
			return embFont;
		} catch (Throwable t) {
			Log.error(t);
			throw new FontException("Error creating embedded font."); //$NON-NLS-1$
		}
	}


	/**
	 * Returns the default font.
	 */
	public final static BaseFont getDefaultFont () {
		return DEFAULT_FONT;
	}

	/**
	 * When substitutes are disabled, the detail becomes the message of the thrown PDFException;
	 * otherwise the detail is discarded and Helvetica at the requested size, with StandardEncoding
	 * and no descriptor, is returned.
	 */
	public static BaseFont createSubstituteFont(double dSize, String strErrDetail) throws PDFException {
		if (!PDFErrorHandling.isUseSubstituteFont())
			throw new PDFException(strErrDetail);

		return StandardFontRegistry.getFont("Helvetica", (float)dSize, FontEncoding.getEncoding("StandardEncoding"), null);
	}

	/**
	 * Builds one BaseFont per DescendantFonts entry through loadCidFont, sets up its widths,
	 * CID-to-GID map and encoding CMap, then wraps all of them, in array order, in a CompositeFont
	 * named by the Type0 BaseFont. A descendant without a FontDescriptor, or a non-PDFException
	 * error while loading the CMap, abandons the whole font for a substitute.
	 */
	private BaseFont loadType0Font(PdfDictionary oFontDict, float dSize, ToUnicodeCMap toUnicode)
			throws PDFException {
		BaseFont font;

		String strName = ((PdfName)oFontDict.get(KEY_BASEFONT)).getName();
		PdfArray descFonts = (PdfArray)oFontDict.get("DescendantFonts"); //$NON-NLS-1$
		int descCount = descFonts.size();

		PdfDictionary descFont;
		FontDescriptor fontDesc;
		String[] descFontNames = new String[descCount];
		BaseFont[] descFontObjs = new BaseFont[descCount];

		PdfArray[] defaultY2 = new PdfArray[descCount];
		PdfArray[] positionVector = new PdfArray[descCount];

		// Neither defaultWidth nor widthTable is reset between descendants, so a DW or W read from
		// one descendant still applies to later ones that lack those entries.
		int defaultWidth = 1000;
		WidthTable widthTable = null;

		PdfDictionary fontDescDict;

		for (int i = 0; i < descCount; i++) {
			descFont = (PdfDictionary)descFonts.get(i);

			//Get the font name.
			if (i == 0 && descFont.get("BaseFont") != null) {//$NON-NLS-1$
				descFontNames[i] = ((PdfName)descFont.get("BaseFont")).getName(); //$NON-NLS-1$
			} else
				descFontNames[i] = "descFont" + i; //$NON-NLS-1$


			if (descFont.get("DW") != null) //$NON-NLS-1$
				defaultWidth = PageRotation.toInt(descFont.get("DW")); //$NON-NLS-1$

			if (descFont.get("DW2") != null) //$NON-NLS-1$
				defaultY2[i] = (PdfArray)descFont.get("DW2"); //$NON-NLS-1$

			PdfObject wObj = descFont.get("W"); //$NON-NLS-1$
			if (wObj != null && wObj instanceof PdfArray) {
				// Widths are parsed with the DW value current at this point as the fallback for
				// CIDs the W array does not list.
				widthTable = parseCidWidths((PdfArray)wObj, defaultWidth);
			}

			if (descFont.get("W2") != null) //$NON-NLS-1$
				positionVector[i] = (PdfArray)descFont.get("W2"); //$NON-NLS-1$

			//Get the font descriptor. The type 0 font must have a font descriptor.
			if (descFont.get("FontDescriptor") != null) { //$NON-NLS-1$
				fontDescDict = (PdfDictionary)descFont.get("FontDescriptor"); //$NON-NLS-1$

				fontDesc = createFontDescriptor(fontDescDict);

				descFontObjs[i] = loadCidFont(descFont, fontDesc, dSize, descFontNames[i]);

				// A MissingWidth in the descriptor dictionary takes precedence over DW as the
				// fixed width.
				if (fontDescDict.get(KEY_MISSING_WIDTH) != null) {
					descFontObjs[i].setFixedWidth(
							PageRotation.toInt(fontDescDict.get(KEY_MISSING_WIDTH)));
				} else {
					descFontObjs[i].setFixedWidth(defaultWidth);
				}

				// Only FontParser descendants receive the CID-to-GID map, the encoding CMap,
				// widths and vertical metrics; other kinds go into the composite exactly as
				// loadCidFont built them.
				if (descFontObjs[i] instanceof FontParser) {
					StringBuffer cidToGid = null;

					PdfName oSubType = (PdfName)descFont.get("Subtype"); //$NON-NLS-1$
					// A missing Subtype is handled like CIDFontType0. For other subtypes, and for
					// non-embedded CIDFontType2 descendants, cidToGid stays null and
					// setCidToGidMap receives null.
					if (oSubType == null || oSubType.nameEquals("CIDFontType0")) { //$NON-NLS-1$
						//Load the CID to GID map if we have one.
						cidToGid = parseCidToGidMap(descFont);
					} else if (oSubType.nameEquals("CIDFontType2")) { //$NON-NLS-1$
						//For Type2 descendants that aren't embedded, we have to apply a ToUnicode if we have one.
						if (fontDesc.getFontFile() == null
								&& fontDesc.getFontFile2() == null
								&& fontDesc.getFontFile3() == null) {
							//Add the ToUni map if we have one.
							if (toUnicode != null) {
								((FontParser)descFontObjs[i]).setEncoding(toUnicode);
							}
						} else { //Embedded fonts use the CIDToGIDMap.
							cidToGid = parseCidToGidMap(descFont);
						}
					}

					((FontParser)descFontObjs[i]).setCidToGidMap(cidToGid);

					try {
						// The Encoding entry of the parent Type0 dictionary, not the descendant's,
						// selects the CMap. A name is passed to loadCMap as a CMap name; anything
						// else is cast to a stream and its content is parsed. A PDFException is
						// rethrown unchanged, while any other exception yields a substitute font.
						PdfObject encObj = oFontDict.get("Encoding"); //$NON-NLS-1$

						if (!(encObj instanceof PdfName)) {
							//This is a custom encoding given as an embedded CMap stream.
							PdfStream enc = (PdfStream)encObj;
							((FontParser)descFontObjs[i]).loadCMap(enc.getContentStream());
						} else { //The encoding is the name of a CMap.
							((FontParser)descFontObjs[i]).loadCMap(((PdfName) encObj).getName());
						}
					} catch (PDFException pdfex) {
						throw pdfex;
					} catch (Exception ex) {
						ex.printStackTrace();
						return createSubstituteFont(dSize, "Missing FontDescriptor in Type0 font."); //$NON-NLS-1$
					}

					((FontParser)descFontObjs[i]).setWidthTable(0, 255, widthTable);

					// Only the first two entries of DW2 are read and passed as the vertical
					// metrics.
					if (defaultY2[i] != null)
						((FontParser)descFontObjs[i]).setVerticalMetrics(PageRotation.toInt(defaultY2[i].get(0)), PageRotation.toInt(defaultY2[i].get(1)));
				}
			} else { //Handle if no font descriptor.
				return createSubstituteFont(dSize, "Missing FontDescriptor in Type0 font."); //$NON-NLS-1$
			}
		}

		//Create the composite font.
		font = new CompositeFont(strName, dSize, descFontObjs);

		// The ToUnicode map goes on the composite font, not on the descendants, and only when one
		// was loaded.
		if (toUnicode != null)
			font.setToUnicode(toUnicode);

		return font;
	}

	/**
	 * An embedded font program is wrapped in an EmbeddedFontWrapper with no encoding, and a
	 * FontException becomes a substitute. Without an embedded program, the Registry and Ordering
	 * entries of CIDSystemInfo choose the path: Adobe/Identity goes through the standard registry
	 * with the identity encoding, other Adobe orderings go through the CMap loader, and any other
	 * registry, or no CIDSystemInfo at all, yields a substitute.
	 */
	private BaseFont loadCidFont(PdfDictionary fontDict, FontDescriptor fontDesc, float dSize, String fontName) throws PDFException {
		BaseFont font = null;
		FontEncoding fontenc;

		if (fontDesc.getFontFile() != null ||
				fontDesc.getFontFile2() != null ||
				fontDesc.getFontFile3() != null) {
			//Handle embedded fonts.
			try {
				EmbeddedFontFile fontfile = loadEmbeddedFile(fontDesc);
				fontenc = null;

				font = new EmbeddedFontWrapper(fontfile, dSize, fontName, fontDesc, fontenc);

				font.setEmbedded(true);
			} catch (FontException fex) {
				font = createSubstituteFont(dSize, fex.getMessage());
			}
		} else {
			PdfDictionary sysInfo = (PdfDictionary)fontDict.get(KEY_CID_SYSTEM_INFO);

			if (sysInfo == null)
				font = createSubstituteFont(dSize, "Unknown CID font."); //$NON-NLS-1$
			else {
				String strReg = ((PdfString)sysInfo.get(KEY_REGISTRY)).getText();
				String strOrd = ((PdfString)sysInfo.get(KEY_ORDERING)).getText();

				//adobe identity font
				if (PageRotation.stringsEqual(strReg, VALUE_ADOBE) && PageRotation.stringsEqual(strOrd, VALUE_IDENTITY)) {
					boolean validType2 = true;

					fontenc = FontEncoding.getEncoding("identity"); //$NON-NLS-1$

					//validate the subtype
					PdfName subType = (PdfName)fontDict.get("Subtype"); //$NON-NLS-1$
					if (subType == null || !subType.nameEquals("CIDFontType2")) //$NON-NLS-1$
						validType2 = false;

					font = StandardFontRegistry.getFont(fontName, dSize, fontenc, fontDesc);
					if (font instanceof EmbeddedFont) {
						font = new EmbeddedFontWrapper(((EmbeddedFont)font).getFontFile(), dSize, fontName, fontDesc, fontenc);
						((EmbeddedFontWrapper)font).setCidFontType2(validType2);
					} else if (font instanceof AndroidPaintFont) {
						Typeface face = ((AndroidPaintFont)font).getTypeface();
						font = new CompositeFont2(face, font.getSize(), fontName, fontenc, fontDesc);
						((CompositeFont2)font).setCidFontType2(validType2);
					} else {
						font = createSubstituteFont(dSize, "Unable to find font: " + fontName); //$NON-NLS-1$
					}
				} else if (PageRotation.stringsEqual(strReg, VALUE_ADOBE)) {
					//See if we can find a CMAP
					try {
						// DEFAULT_FONT is the base the CMap is applied to. A null result, a
						// PDFException, an IOException and any other exception each become a
						// substitute; the differing detail messages only matter when substitutes
						// are disabled and createSubstituteFont throws.
						font = getCidFontLoader().applyCMap(DEFAULT_FONT, strReg, strOrd, fontName, fontDesc, dSize);
						if (font == null)
							font = createSubstituteFont(dSize, "Unknown CID font: " + strReg + "::" + strOrd); //$NON-NLS-1$ //$NON-NLS-2$
					} catch (PDFException e) {
						font = createSubstituteFont(dSize, e.getMessage());
					} catch (IOException e) {
						font = createSubstituteFont(dSize, "Error loading font: " + e.getMessage()); //$NON-NLS-1$
					} catch (Exception e) {
						e.printStackTrace();
						font = createSubstituteFont(dSize, "Error creating font."); //$NON-NLS-1$
					}
				} else {
					font = createSubstituteFont(dSize, "Unknown CID font: " + strReg + "::" + strOrd); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
		}

		return font;
	}

	/**
	 * Only alias keys resolve: "TiBo" returns the registry font "Times-Bold" at the given size
	 * with no encoding and no descriptor, while "Times-Bold" itself returns null because it is not
	 * a key.
	 */
	public static BaseFont getStandardFont (String baseFontName, float fontSize) {
		String stdFont = STANDARD_FONT_ALIASES.get (baseFontName);
		if (stdFont != null) {
			return StandardFontRegistry.getFont(stdFont, fontSize, null, null);
		} else {
			return null;
		}
	}

	/**
	 * Picks the encoding for a simple or Type3 font from the Encoding entry, with baseencoding
	 * (the embedded font's built-in encoding, or null) as the fallback; emfont is passed only so
	 * that Differences can look up glyph names the glyph list does not know.
	 */
	private FontEncoding resolveEncoding(String baseFontName,
			PdfDictionary fontDict,
			FontEncoding baseencoding,
			EmbeddedFontFile emfont) throws PDFException {
		FontEncoding fontenc;

		// With no Encoding entry, the three Wingdings names get WindowsSymbol and every other font
		// gets baseencoding, which may be null.
		if (fontDict.get("Encoding") == null) { //$NON-NLS-1$
			//"The Encoding entry in a font dictionary may be either a name object or a dictionary. If it is
			// a name it is the name of an encoding map."
			if (PageRotation.stringsEqual(baseFontName, "Wingdings") || //$NON-NLS-1$
					PageRotation.stringsEqual(baseFontName, "Wingdings2") || //$NON-NLS-1$
					PageRotation.stringsEqual(baseFontName, "Wingdings 2")) //$NON-NLS-1$
				fontenc = FontEncoding.getEncoding("WindowsSymbol"); //$NON-NLS-1$
			else
				fontenc = baseencoding;
		} else {
			PdfObject encObj = fontDict.get("Encoding"); //$NON-NLS-1$

			if (encObj instanceof PdfName) {
				String encodingName = ((PdfName) encObj).getName();

				//Symbol fonts without a base encoding keep their own encoding.
				if (baseencoding == null) {
					if (PageRotation.stringsEqual(baseFontName, "Symbol")) //$NON-NLS-1$
						encodingName = "Symbol"; //$NON-NLS-1$
					else if (PageRotation.stringsEqual(baseFontName, "ZapfDingbats") || //$NON-NLS-1$
							PageRotation.stringsEqual(baseFontName, "MonotypeSorts")) //$NON-NLS-1$
						encodingName = "ZapfDingbats"; //$NON-NLS-1$
					else if (PageRotation.stringsEqual(baseFontName, "Wingdings")) //$NON-NLS-1$
						encodingName = "Wingdings"; //$NON-NLS-1$
				}

				fontenc = FontEncoding.getEncoding(encodingName);
			} else if (encObj instanceof PdfDictionary) {
				PdfDictionary encDic = (PdfDictionary)encObj;

				// Without a base encoding, the order is: symbol font override, then the
				// dictionary's BaseEncoding, then StandardEncoding.
				if (baseencoding == null) { //Make sure the symbol fonts still work.
					String encodingName;
					if (PageRotation.stringsEqual(baseFontName, "Symbol")) //$NON-NLS-1$
						encodingName = "Symbol"; //$NON-NLS-1$
					else if (PageRotation.stringsEqual(baseFontName, "ZapfDingbats") || //$NON-NLS-1$
							PageRotation.stringsEqual(baseFontName, "MonotypeSorts")) //$NON-NLS-1$
						encodingName = "ZapfDingbats"; //$NON-NLS-1$
					else if (PageRotation.stringsEqual(baseFontName, "Wingdings")) //$NON-NLS-1$
						encodingName = "Wingdings"; //$NON-NLS-1$
					else if (encDic.get("BaseEncoding") == null) //$NON-NLS-1$
						encodingName = "StandardEncoding"; //$NON-NLS-1$
					else
						encodingName = ((PdfName)encDic.get("BaseEncoding")).getName(); //$NON-NLS-1$

					fontenc = FontEncoding.getEncoding(encodingName);
				} else {
					// With a base encoding from the font program, an explicit BaseEncoding
					// replaces it; otherwise the built-in encoding is kept.
					if (encDic.get("BaseEncoding") != null) { //$NON-NLS-1$
						String encodingName = ((PdfName)encDic.get("BaseEncoding")).getName(); //$NON-NLS-1$
						fontenc = FontEncoding.getEncoding(encodingName);
					} else {
						fontenc = baseencoding;
					}
				}

				// Differences are written into the clone, so the object passed in as baseencoding
				// or returned by getEncoding is left as it was.
				if (encDic.get("Differences") != null) { //$NON-NLS-1$

					//The differences are applied to a copy of the encoding.
					fontenc = (FontEncoding) fontenc.clone();

					PdfArray differences = (PdfArray)encDic.get("Differences"); //$NON-NLS-1$

					applyDifferences(fontenc, differences, emfont);
				}
			} else {
				// An Encoding entry that is neither a name nor a dictionary leaves the font with
				// no encoding.
				fontenc = null;
			}
		}
		return fontenc;
	}

	/**
	 * W entries come in two forms: "c [w1 w2 ...]" gives consecutive CIDs from c their own widths,
	 * and "cFirst cLast w" gives one width to a whole range. For example [3 [500 600] 10 12 250]
	 * sets CID 3 to 500, CID 4 to 600, and CIDs 10 to 12 to 250. The loop stops when the object
	 * after a start CID is null.
	 */
	private WidthTable parseCidWidths (PdfArray pdfWidths, int defaultWidth) throws PDFException {
		//We really don't have any data for the CIDs that are unmapped.
		WidthTable widthTable = new WidthTable(defaultWidth);

		for (int cidW = 0; cidW < pdfWidths.size();) {
			PdfObject firstCID = pdfWidths.get(cidW);
			int nFirstCID = PageRotation.toInt(firstCID);

			PdfObject nextOb = pdfWidths.get(cidW + 1);

			if (nextOb != null) {
				if (nextOb instanceof PdfArray) {
					//put the widths in the WidthTable
					PdfArray arrayWidths = (PdfArray)nextOb;

					for (int nCidIndex = 0; nCidIndex < arrayWidths.size(); nCidIndex++) {
						// The sum is computed as a long so that a huge start CID cannot wrap
						// around; negative CIDs are skipped and anything past 0xFFFF ends the run.
						long cid = (long)nFirstCID + nCidIndex;
						if (cid < 0)
							continue;
						if (cid > MAX_CID)
							break;
						int glyphWidth = PageRotation.toInt(arrayWidths.get(nCidIndex));
						widthTable.putWidth((int)cid, glyphWidth);
					}

					cidW += 2;
				} else {
					// The range is clamped to 0..MAX_CID; a range whose first CID is above its
					// last writes nothing.
					int nLastCID = Math.min(PageRotation.toInt(nextOb), MAX_CID);
					int glyphWidth = PageRotation.toInt(pdfWidths.get(cidW + 2));

					for (int iCid = Math.max(nFirstCID, 0); iCid <= nLastCID; iCid++) {
						widthTable.putWidth(iCid, glyphWidth);
					}
					cidW += 3;
				}
			} else
				break;
		}

		return widthTable;
	}

	/**
	 * A stream is parsed directly, while a name is looked up as a classpath resource under
	 * /assets/cmaps/. A missing resource or any error leaves the result null after printing the
	 * trace, so a bad ToUnicode never stops the font from loading.
	 */
	private ToUnicodeCMap loadToUnicode(PdfDictionary fontDict) {
		ToUnicodeCMap toUnicode = null;

		try {
			PdfObject toUni = fontDict.get("ToUnicode"); //$NON-NLS-1$
			if (toUni != null) {
				if (toUni instanceof PdfStream)
					toUnicode = new ToUnicodeCMap ((PdfStream) toUni);
				else if (toUni instanceof PdfName) {
					InputStream is = getClass().getResourceAsStream("/assets/cmaps/" + ((PdfName)toUni).getName());

					if (is != null)
						toUnicode = new ToUnicodeCMap (is);
				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}

		return toUnicode;
	}

	/**
	 * Returns the full standard name for a short alias, or null for any name that is not in the
	 * table.
	 */
	public static String getStandardFontAlias(String strName) {
		return STANDARD_FONT_ALIASES.get(strName);
	}

	/**
	 * FirstChar and LastChar default to 0 when absent, and Widths is copied into a float array, or
	 * null when missing or empty. For example, FirstChar 32, LastChar 34 and Widths [250 333 408]
	 * give codes 32 to 34 those widths. A descriptor MissingWidth other than -1 then becomes the
	 * fixed width.
	 */
	private void applyFontDictionary(BaseFont font, PdfDictionary fontDict, FontDescriptor fontDesc) throws PDFException {
		PdfObject oFirst = fontDict.get(KEY_FIRST_CHAR);

		int nFirstChar = PdfNumbers.getInt(oFirst, 0);
		int nLastChar = PdfNumbers.getInt(fontDict.get(KEY_LAST_CHAR), 0);
		PdfArray oWidths;
		float[] widths;

		oWidths = (PdfArray)fontDict.get(KEY_WIDTHS);

		if (oWidths != null && oWidths.size() > 0) {
			widths = new float[oWidths.size()];
			for (int i = 0; i < oWidths.size(); i++)
				widths[i] = (float)oWidths.get(i).getDoubleValue();
		} else {
			widths = null;
		}

		font.setWidths(nFirstChar, nLastChar, widths);

		if (fontDesc != null && fontDesc.getMissingWidth() != -1)
			font.setFixedWidth(fontDesc.getMissingWidth());
	}


	/**
	 * A number in the array sets the current code, and each following name is mapped to that code
	 * before the code advances; [65 /A /B 97 /a] maps 65 to A, 66 to B and 97 to a. The value
	 * stored for each name comes from the standard glyph list, then from the embedded font, and
	 * otherwise stays -1, which the char cast turns into 0xFFFF.
	 */
	private void applyDifferences(FontEncoding fontenc, PdfArray differences, EmbeddedFontFile emfontinfo) throws PDFException {
		if (differences.size() == 0)
			return;

		//Get the first index of the difference array.
		int diffIndex = PageRotation.toInt(differences.get(0));

		//Apply the differences.
		for (int i = 1; i < differences.size(); i++) {
			PdfObject obj = differences.get(i);

			if (obj instanceof PdfNumber) {
				diffIndex = PageRotation.toInt(obj);
				continue;
			}

			PdfName glyphName = (PdfName)obj;
			String glyphstring = glyphName.getName();
			Integer postScriptvalue = GlyphNameList.getGlyphCode(glyphstring);

			int glyphIndex = -1;

			if (postScriptvalue == null && emfontinfo != null) {
				//Not a standard glyph name, so look it up in the embedded font.
				try {
					// Failing lookups in the embedded font are ignored, which leaves glyphIndex at
					// -1.
					glyphIndex = emfontinfo.getGlyphIndex(glyphstring);
				} catch (IOException e) {}
			} else if (postScriptvalue != null){
				glyphIndex = postScriptvalue;
			}

			//Add the glyph index to the encoding at the next code point index.
			fontenc.setMapping (diffIndex, (char) glyphIndex, glyphstring);

			//Increment the difference array index.
			diffIndex++;
		}

		//Rename the encoding to specify that we have some custom differences.
		fontenc.setName(fontenc.getName() + "-Delta"); //$NON-NLS-1$
	}


	/**
	 * Same substitute switch as createSubstituteFont, but returns the font file behind
	 * DEFAULT_FONT instead of a sized font.
	 */
	static EmbeddedFontFile getSubstituteFont (String strErrDetail) throws PDFException
	{
		if (!PDFErrorHandling.isUseSubstituteFont())
			throw new PDFException(strErrDetail);

		return ((EmbeddedFont) DEFAULT_FONT).getFontFile();
	}

	/**
	 * ToUnicode is loaded before the Subtype is checked, so every branch can use it; Type0 fonts
	 * receive it as an argument and attach it only when it is non-null. Bare CIDFontType0 and
	 * CIDFontType2 dictionaries are accepted only as descendants of a Type0 font, so here they
	 * become substitutes. The Subtype entry must be present, since it is dereferenced directly.
	 */
	private BaseFont loadFontByType(PdfDictionary fontDict, float fontSize, LayerContext context, PageResources res) throws PDFException {
		BaseFont font;

		ToUnicodeCMap toUnicode = loadToUnicode(fontDict);

		if (fontDict.get("Subtype").nameEquals(VALUE_TYPE3)) { //$NON-NLS-1$
			//This is a Type3 font.
			font = loadType3Font(fontDict, fontSize, context, res);
			font.setToUnicode(toUnicode);
		} else if (fontDict.get("Subtype").nameEquals(VALUE_TYPE0)) { //$NON-NLS-1$
			//This is a Type0 font.
			font = loadType0Font(fontDict, fontSize, toUnicode);
		} else if (fontDict.get("Subtype").nameEquals(VALUE_CIDFONTTYPE0) || fontDict.get("Subtype").nameEquals(VALUE_CIDFONTTYPE2)) { //$NON-NLS-1$ //$NON-NLS-2$
			//CID fonts are only supported as descendants of a Type0 font.
			font = createSubstituteFont(fontSize, fontDict.get("Subtype") + " fonts not supported."); //$NON-NLS-1$ //$NON-NLS-2$
		} else {
			PdfObject baseFontOb = fontDict.get(KEY_BASEFONT);

			if (baseFontOb == null) {
				font = createSubstituteFont(fontSize, "Missing base font name."); //$NON-NLS-1$
			} else {
				String strName = baseFontOb.getStringValue();

				// A descriptor is optional for simple fonts; without one, the font is always
				// looked up in the standard registry.
				FontDescriptor fontDesc = createFontDescriptor((PdfDictionary)fontDict.get(KEY_FONT_DESCRIPTOR));

				if (fontDesc != null && (fontDesc.getFontFile() != null ||
						fontDesc.getFontFile2() != null ||
						fontDesc.getFontFile3() != null)) {
					//Handle embedded fonts.
					try {

						EmbeddedFontFile fontfile = loadEmbeddedFile(fontDesc);
						// The font program's built-in encoding serves as the base, and the file is
						// passed so that Differences names missing from the glyph list can be
						// found in it.
						FontEncoding fontenc = resolveEncoding(strName, fontDict, fontfile.getBuiltInEncoding(), fontfile);
						font = new EmbeddedFont (fontfile, fontSize, strName, fontenc, fontDesc);
						font.setEmbedded(true);
					} catch (FontException fex) {
						font = createSubstituteFont(fontSize, fex.getMessage());
					}
				} else {
					// A null base encoding lets resolveEncoding apply its symbol font overrides.
					FontEncoding fontenc = resolveEncoding(strName, fontDict, null, null);
					font = StandardFontRegistry.getFont(strName, fontSize, fontenc, fontDesc);
				}

				// Both the embedded and the registry paths, as well as a substitute made after a
				// FontException, get the ToUnicode map and the dictionary widths.
				font.setToUnicode(toUnicode);

				applyFontDictionary(font, fontDict, fontDesc);
			}
		}
		return font;
	}

	private CMapFontLoader getCidFontLoader () {
		if (cidFontLoader == null)
			cidFontLoader = new CMapFontLoader();

		return cidFontLoader;
	}

	/**
	 * Only the stream form is read; a name such as Identity, or no entry, returns null. Each
	 * big-endian byte pair becomes one char at the position of its CID, so bytes 00 05 01 02 map
	 * CID 0 to GID 5 and CID 1 to GID 258; an odd trailing byte is ignored.
	 */
	private StringBuffer parseCidToGidMap(PdfDictionary descFont) throws PDFException {
		StringBuffer strBuff = null;
		PdfObject CIDToGIDMap = descFont.get("CIDToGIDMap"); //$NON-NLS-1$
		if (CIDToGIDMap != null && CIDToGIDMap instanceof PdfStream) {
			PdfStream cid2gid = (PdfStream)CIDToGIDMap;
			strBuff = new StringBuffer();
			byte[] data = cid2gid.getDecodedData();
			for (int i = 0; i + 1 < data.length; i+=2) {
				strBuff.append((char)(((data[i] & 0xFF) << 8) | (data[i+1] & 0xFF)));
			}
		}

		return strBuff;
	}

	private BaseFont loadType3Font(PdfDictionary fontDict, float fontSize, LayerContext context, PageResources res) throws PDFException {
		BaseFont font;
		//Unnamed Type3 fonts get a numbered name.
		String fontNameStr = "Type3-" + type3Counter; //$NON-NLS-1$
		FontEncoding fontenc;
		PdfObject fontNameOb = fontDict.get("name"); //$NON-NLS-1$

		// Only unnamed fonts use the counter, and the name is formed before the increment, so the
		// first two unnamed fonts are Type3-1 and Type3-2.
		if (fontNameOb != null)
			fontNameStr = ((PdfName)fontDict.get("name")).getName();  //$NON-NLS-1$
		else
			type3Counter++;

		// No base encoding and no embedded file are available, so only the Encoding entry and its
		// Differences decide the encoding.
		fontenc = resolveEncoding(fontNameStr, fontDict, null, null);

		// The page's layer context and resources go to Type3Font, and widths are applied without a
		// descriptor, so no MissingWidth is set.
		font = new Type3Font(fontDict, fontNameStr, fontenc, fontSize, context, res);
		font.setEmbedded(true);

		applyFontDictionary(font, fontDict, null);
		return font;
	}

	/**
	 * A null dictionary gives a null descriptor, which callers test for.
	 */
	private FontDescriptor createFontDescriptor(PdfDictionary descDict) throws PDFException {
		FontDescriptor fontDesc = null;
		if (descDict != null) {
			fontDesc = new FontDescriptor(descDict);
		}
		return fontDesc;
	}

	/**
	 * The reference-plus-size key (for example ":12.0" appended for size 12) is tried first; next,
	 * the reference key holds the font at whatever size it was first loaded, and withSize derives
	 * a copy when the size differs, caching it under the sized key. On a miss, the font is loaded
	 * and stored under both keys. Direct dictionaries with no reference are never cached and load
	 * every time.
	 */
	public BaseFont getFont(PdfDictionary fontDict, float dSize, LayerContext oLayerCtx, PageResources res) throws PDFException {
		BaseFont font;

		PdfObjectRef oRef = fontDict.getReference();

		if (oRef != null) {
			String strKey = oRef.toString() + ":" + dSize; //$NON-NLS-1$

			font = (BaseFont) fontCache.get(strKey);
			if (font != null)
				return font;

			font = (BaseFont) fontCache.get(oRef);

			if (font != null) {
				// The comparison is exact on floats; a font found at the same size is returned
				// without adding a sized key.
				if (font.getSize() != dSize) {
					font = font.withSize(dSize);
					fontCache.put(strKey, font);
				}
				return font;
			}
		}

		font = loadFontByType(fontDict, dSize, oLayerCtx, res);

		if (oRef != null) {
			fontCache.put(oRef, font);
			String strKey = oRef.toString() + ":" + dSize; //$NON-NLS-1$

			fontCache.put(strKey, font);
		}

		return font;
	}

}
