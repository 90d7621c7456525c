/*
 * Resolves font names to StandardFontTF entries for the fourteen standard fonts, building both
 * lookup tables lazily on the first getStandardFont or getFont call. getFont tries the exact
 * lower-cased name, then the alias table, and then picks a Times or Helvetica variant from a comma
 * style suffix and the descriptor's serif and italic flags. initFonts fills fontsByName with a
 * system typeface, metrics and encoding per font, and fills aliasNames. It then links each styled
 * Courier, Helvetica and Times variant to an alternate typeface derived from its plain base font.
 */
package com.solvalio.android.pdfViewer.fonts;

import android.graphics.Typeface;

import com.solvalio.android.pdf.util.PageRotation;
import com.solvalio.android.pdfViewer.fonts.encoding.FontEncoding;
import com.solvalio.android.pdfViewer.fonts.encoding.LatinEncoding;
import com.solvalio.android.pdfViewer.fonts.encoding.SymbolEncoding;
import com.solvalio.android.pdfViewer.fonts.encoding.ZapfDingbatsEncoding;
import com.solvalio.android.pdfViewer.fonts.metrics.CourierBoldMetrics;
import com.solvalio.android.pdfViewer.fonts.metrics.CourierBoldObliqueMetrics;
import com.solvalio.android.pdfViewer.fonts.metrics.CourierMetrics;
import com.solvalio.android.pdfViewer.fonts.metrics.CourierObliqueMetrics;
import com.solvalio.android.pdfViewer.fonts.metrics.HelveticaBoldMetrics;
import com.solvalio.android.pdfViewer.fonts.metrics.HelveticaBoldObliqueMetrics;
import com.solvalio.android.pdfViewer.fonts.metrics.HelveticaMetrics;
import com.solvalio.android.pdfViewer.fonts.metrics.HelveticaObliqueMetrics;
import com.solvalio.android.pdfViewer.fonts.metrics.SymbolMetrics;
import com.solvalio.android.pdfViewer.fonts.metrics.TimesBoldItalicMetrics;
import com.solvalio.android.pdfViewer.fonts.metrics.TimesBoldMetrics;
import com.solvalio.android.pdfViewer.fonts.metrics.TimesItalicMetrics;
import com.solvalio.android.pdfViewer.fonts.metrics.TimesRomanMetrics;
import com.solvalio.android.pdfViewer.fonts.metrics.ZapfDingbatsMetrics;

import java.util.HashMap;

/**
 * Maintains a static mapping of the standard base fonts and of the
 * alternate names under which they can be found.
 */
public class StandardFontRegistry 
{
	//
	//
	//		BASE FONTS
	//
	//
	
	/**
	 * A mapping that associates all font base fonts with the information
	 * that they need to properly load base fonts.
	 * 
	 */
	public static HashMap<String, StandardFontTF> fontsByName = null;
	

	/**
	 * A collection that maps alternate names to the names of the
	 * standard fonts.
	 */
	private static HashMap<String, String> aliasNames;
	
	
	/**
	 * The string that represents the bold style.
	 */
	private static final String BOLD_STYLE = "bold";
	
	
	/**
	 * The string that represents the italic style.
	 */
	private static final String ITALIC_STYLE = "italic";
	
	
	/**
	 * The string that represents the bold-italic style.
	 */
	private static final String BOLD_ITALIC_STYLE = "bolditalic";
	
	
	/**
	 * A flag that indicates that the font contains serifs
	 */
	static final int SERIF_FLAG = 0x0002;
	
	
	/**
	 * A flag that indicates that the font is a italic
	 */
	private static final int ITALIC_FLAG = 0x0040;
	
	
	/**
	 * A set of typefaces used with system fonts.
	 */
	private static Typeface sansSerifTypeface = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
	/**
	 * These three base typefaces are created once, when the class loads; every styled variant in
	 * initFonts is derived from them with Typeface.create.
	 */
	private static Typeface serifTypeface = Typeface.create(Typeface.SERIF, Typeface.NORMAL);
	private static Typeface monospaceTypeface = Typeface.create(Typeface.MONOSPACE, Typeface.NORMAL);

	// Public methods

	public static StandardFontTF getStandardFont(String name)
	{
		// The name is looked up as given, so callers must pass a lower-case key: "times-roman"
		// finds an entry, "Times-Roman" returns null.
		if (fontsByName == null)
		{
			initFonts();
		}

		return fontsByName.get(name);
	}
	
	public static BaseFont getFont(String name, float size, FontEncoding encoding, FontDescriptor fd)
	{
		// initFonts also builds aliasNames, so this check is what lets the alias lookup below read
		// that table.
		if (fontsByName == null)
		{
			initFonts();
		}

		// All keys in fontsByName are lower case, so "Helvetica-Bold" becomes "helvetica-bold" and
		// matches here; the original-case name is still what gets passed on to getFont.
		String lowerName = name.toLowerCase();
		StandardFontTF font = fontsByName.get(lowerName);
		if (font != null) return font.getFont(name, size, encoding, fd);
		
		// style gathers Typeface bits from the comma suffix and later from the descriptor's italic
		// flag; it stays 0 (normal) if neither applies.
		int style = 0;
		
		// For "Arial,BoldItalic" the suffix after the first comma is "bolditalic", giving BOLD |
		// ITALIC. Any other suffix, such as "black", leaves style at 0.
		if (lowerName.indexOf(',') != -1)
		{
			String styleName = lowerName.substring(lowerName.indexOf(',') + 1);
			if (PageRotation.isEqual(styleName, BOLD_STYLE))
			{
				style = Typeface.BOLD;
			}
			else if (PageRotation.isEqual(styleName, ITALIC_STYLE))
			{
				style = Typeface.ITALIC;
			}
			else if (PageRotation.isEqual(styleName, BOLD_ITALIC_STYLE))
			{
				style = Typeface.BOLD | Typeface.ITALIC;
			}
			
			if (style != 0)
			{
				String fname = lowerName.substring(0, lowerName.indexOf(','));
			}
		}
		
		// The alias lookup uses the whole lower-cased name, comma suffix included, which is why
		// the table holds forms such as "arial,bold".
		String fname = name.toLowerCase();
		
		if (aliasNames.containsKey(fname))
		{
			String alias = aliasNames.get(fname);
			
			font = fontsByName.get(alias);
			// If an alias points at a name with no entry, the code falls through to the flag-based
			// choice below.
			if (font != null) return font.getFont(name, size, encoding, fd);
		}
		
		// With no descriptor the flags stay 0, so the choice below is a sans serif font that is
		// italic only if the comma suffix made it so.
		int flags = 0;
		if (fd != null)
		{
			flags = fd.getFontFlags();
		}

		// Determine if this font is an italic font.
		if ((flags & ITALIC_FLAG) > 0)
			style |= Typeface.ITALIC;
		
		// For an unknown "Garamond,Bold" whose flags hold both the serif bit 0x0002 and the italic
		// bit 0x0040, style becomes BOLD | ITALIC and alt becomes "times-bolditalic".
		String alt = "";
		// Fall back to a serif or sans serif standard font
		if ((flags & SERIF_FLAG) > 0)	// Serif font
		{
			// style is compared for exact equality, so only BOLD, ITALIC and their union pick a
			// styled variant; 0 gives the roman face.
			if (style == Typeface.ITALIC)
				alt = "times-italic";
			else if (style == Typeface.BOLD)
				alt = "times-bold";
			else if (style == (Typeface.BOLD | Typeface.ITALIC))
				alt = "times-bolditalic";
			else
				alt = "times-roman";
		}
		else // Sans serif font
		{
			// The sans serif side uses the Helvetica names, where italic is spelled "oblique".
			if (style == Typeface.ITALIC)
				alt = "helvetica-oblique";
			else if (style == Typeface.BOLD)
				alt = "helvetica-bold";
			else if (style == (Typeface.BOLD | Typeface.ITALIC))
				alt = "helvetica-boldoblique";
			else
				alt = "helvetica";
		}
		// alt always names one of the eight Times or Helvetica keys that initFonts puts, so this
		// lookup finds an entry once the tables exist.
		font = fontsByName.get(alt);
		if (font != null) return font.getFont(name, size, encoding, fd);
		
		return null;
	}

	
	/**
	 * Builds both static tables. Every value in aliasNames and every name given to linkAlternate
	 * must already be a key of fontsByName.
	 */
	private static void initFonts()
	{
		// Create HashMap for looking fonts by name
		fontsByName = new HashMap<String, StandardFontTF>();

		// Each key matches the name given to its StandardFontTF. Courier is built on the monospace
		// typeface, Helvetica on sans serif and Times on serif, with bold and italic variants made
		// by Typeface.create from the shared base.
		fontsByName.put("courier-bold", new StandardFontTF("courier-bold", "fonts/" + "", Typeface.create(monospaceTypeface, Typeface.BOLD), CourierBoldMetrics.getMetrics(), LatinEncoding.getInstance()));
		fontsByName.put("courier", new StandardFontTF("courier", "fonts/" + "", monospaceTypeface, CourierMetrics.getMetrics(), LatinEncoding.getInstance()));
		fontsByName.put("courier-oblique", new StandardFontTF("courier-oblique", "fonts/" + "", Typeface.create(monospaceTypeface, Typeface.ITALIC), CourierObliqueMetrics.getMetrics(), LatinEncoding.getInstance()));
		fontsByName.put("courier-boldoblique", new StandardFontTF("courier-boldoblique", "fonts/" + "", Typeface.create(monospaceTypeface,Typeface.BOLD | Typeface.ITALIC), CourierBoldObliqueMetrics.getMetrics(), LatinEncoding.getInstance()));
		fontsByName.put("helvetica", new StandardFontTF("helvetica", "fonts/" + "", sansSerifTypeface, HelveticaMetrics.getMetrics(), LatinEncoding.getInstance()));
		fontsByName.put("helvetica-bold", new StandardFontTF("helvetica-bold", "fonts/" + "", Typeface.create(sansSerifTypeface, Typeface.BOLD), HelveticaBoldMetrics.getMetrics(), LatinEncoding.getInstance()));
		fontsByName.put("helvetica-oblique", new StandardFontTF("helvetica-oblique", "fonts/" + "", Typeface.create(sansSerifTypeface, Typeface.ITALIC), HelveticaObliqueMetrics.getMetrics(), LatinEncoding.getInstance()));
		fontsByName.put("helvetica-boldoblique", new StandardFontTF("helvetica-boldoblique", "fonts/" + "", Typeface.create(sansSerifTypeface, Typeface.BOLD | Typeface.ITALIC), HelveticaBoldObliqueMetrics.getMetrics(), LatinEncoding.getInstance()));
		fontsByName.put("times-roman", new StandardFontTF("times-roman", "fonts/" + "", serifTypeface, TimesRomanMetrics.getMetrics(), LatinEncoding.getInstance()));
		fontsByName.put("times-bold", new StandardFontTF("times-bold", "fonts/" + "", Typeface.create(serifTypeface, Typeface.BOLD), TimesBoldMetrics.getMetrics(), LatinEncoding.getInstance()));
		fontsByName.put("times-italic", new StandardFontTF("times-italic", "fonts/" + "", Typeface.create(serifTypeface, Typeface.ITALIC), TimesItalicMetrics.getMetrics(), LatinEncoding.getInstance()));
		fontsByName.put("times-bolditalic", new StandardFontTF("times-bolditalic", "fonts/" + "", Typeface.create(serifTypeface, Typeface.BOLD | Typeface.ITALIC), TimesBoldItalicMetrics.getMetrics(), LatinEncoding.getInstance()));
		// Symbol and ZapfDingbats reuse the sans serif typeface, but each carries its own metrics
		// and its own encoding instead of LatinEncoding.
		fontsByName.put("symbol", new StandardFontTF("symbol", "fonts/" + "", sansSerifTypeface, SymbolMetrics.getMetrics(), SymbolEncoding.getInstance()));
		fontsByName.put("zapfdingbats", new StandardFontTF("zapfdingbats", "fonts/" + "", sansSerifTypeface, ZapfDingbatsMetrics.getMetrics(), ZapfDingbatsEncoding.getInstance()));
		
		// Keys must be lower case, because getFont looks them up with the lower-cased font name.
		aliasNames = new HashMap<String, String>();
		
		
		/*
		 * Create Hash Tables for mapping different names to the base fonts
		 */
		
		// Times New Roman Aliases
		aliasNames.put("timesroman", "times-roman");
		aliasNames.put("timesnewroman", "times-roman");
		aliasNames.put("times new roman", "times-roman");
		aliasNames.put("timesnewromanps", "times-roman");
		aliasNames.put("timesnewromanpsmt", "times-roman");
		
		aliasNames.put("timesroman-bold", "times-bold");
		aliasNames.put("timesnewroman-bold", "times-bold");
		// Comma-style aliases resolve here before getFont would otherwise fall back to a style
		// taken from the suffix and the flags.
		aliasNames.put("timesnewroman,bold", "times-bold");
		aliasNames.put("times new roman,bold", "times-bold");
		aliasNames.put("timesnewromanps-bold", "times-bold");
		aliasNames.put("timesnewromanps-boldmt", "times-bold");
		
		aliasNames.put("timesroman-italic", "times-italic");
		aliasNames.put("timesnewroman-italic", "times-italic");
		aliasNames.put("timesnewroman,italic", "times-italic");
		aliasNames.put("timesnewromanps-italic", "times-italic");
		aliasNames.put("timesnewromanps-italicmt", "times-italic");
		
		aliasNames.put("timesroman-bolditalic", "times-bolditalic");
		aliasNames.put("timesnewroman-bolditalic", "times-bolditalic");
		aliasNames.put("timesnewroman,bolditalic", "times-bolditalic");
		aliasNames.put("timesnewromanps-bolditalic", "times-bolditalic");
		aliasNames.put("timesnewromanps-bolditalicmt", "times-bolditalic");
		
		// Arial Aliases
		aliasNames.put("arial", "helvetica");
		aliasNames.put("arialmt", "helvetica");
		
		// The comma form needs an alias because only "helvetica-bold" is a key of fontsByName.
		aliasNames.put("helvetica,bold", "helvetica-bold");
		aliasNames.put("arial-bold", "helvetica-bold");
		aliasNames.put("arial,bold", "helvetica-bold");
		aliasNames.put("", "helvetica-bold");
		
		aliasNames.put("helvetica-italic", "helvetica-oblique");
		aliasNames.put("helvetica,italic", "helvetica-oblique");
		aliasNames.put("arial-italic", "helvetica-oblique");
		aliasNames.put("arial,italic", "helvetica-oblique");
		aliasNames.put("arial-italicmt", "helvetica-oblique");
		
		aliasNames.put("helvetica-bolditalic", "helvetica-boldoblique");
		aliasNames.put("helvetica,bolditalic", "helvetica-boldoblique");
		aliasNames.put("arial-bolditalic", "helvetica-boldoblique");
		aliasNames.put("arial,bolditalic", "helvetica-boldoblique");
		aliasNames.put("arial-bolditalicmt", "helvetica-boldoblique");

	
		// Courier New Aliases
		aliasNames.put("couriernew", "courier");
		// Courier New names map onto the Courier entries in the same way the Arial names map onto
		// Helvetica.
		aliasNames.put("couriernewpsmt", "courier");
		
		aliasNames.put("courier,bold", "courier-bold");
		aliasNames.put("couriernew-bold", "courier-bold");
		aliasNames.put("couriernew,bold", "courier-bold");
		aliasNames.put("couriernewps-boldmt", "courier-bold");
		
		aliasNames.put("courier,italic", "courier-oblique");
		aliasNames.put("couriernew-italic", "courier-oblique");
		aliasNames.put("couriernew,italic", "courier-oblique");
		aliasNames.put("couriernewps-italicmt", "courier-oblique");
		
		aliasNames.put("courier,bolditalic", "courier-boldoblique");
		aliasNames.put("couriernew-bolditalic", "courier-boldoblique");
		aliasNames.put("couriernew,bolditalic", "courier-boldoblique");
		aliasNames.put("couriernewps-bolditalicmt", "courier-boldoblique");
		
		// Symbol Aliases
		aliasNames.put("", "symbol");
		
		// These calls run after all entries are put, because linkAlternate dereferences both
		// looked-up entries without a null check. Each styled variant is paired with its plain
		// base font and the style it adds.
		linkAlternate(fontsByName, "courier-bold", "courier", Typeface.BOLD);
		linkAlternate(fontsByName, "helvetica-bold", "helvetica", Typeface.BOLD);
		linkAlternate(fontsByName, "times-bold", "times-roman", Typeface.BOLD);
		
		linkAlternate(fontsByName, "courier-oblique", "courier", Typeface.ITALIC);
		linkAlternate(fontsByName, "helvetica-oblique", "helvetica", Typeface.ITALIC);
		linkAlternate(fontsByName, "times-italic", "times-roman", Typeface.ITALIC);
		
		linkAlternate(fontsByName, "courier-boldoblique", "courier", Typeface.BOLD | Typeface.ITALIC);
		linkAlternate(fontsByName, "helvetica-boldoblique", "helvetica", Typeface.BOLD | Typeface.ITALIC);
		linkAlternate(fontsByName, "times-bolditalic", "times-roman", Typeface.BOLD | Typeface.ITALIC);
	}
	
	/**
	 * Takes a raw HashMap, so both lookups are cast to StandardFontTF.
	 */
	private static void linkAlternate(HashMap fontsByName, String thisFont, String altFont, int style)
	{
		StandardFontTF thisFontTF = (StandardFontTF) fontsByName.get(thisFont);
		StandardFontTF altFontTF = (StandardFontTF) fontsByName.get(altFont);

		// A variant gets a new alternate only while its own alternate is still the default and its
		// base font's is not. For example, times-bold would then get Typeface.create(times-roman's
		// alternate, BOLD).
		if (thisFontTF.isDefaultAlternate() && !altFontTF.isDefaultAlternate())
		{
			thisFontTF.setAlternate(Typeface.create(altFontTF.getAlternate(), style));
		}
	}

}
