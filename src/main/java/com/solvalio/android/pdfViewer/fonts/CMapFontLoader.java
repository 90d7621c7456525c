package com.solvalio.android.pdfViewer.fonts;

import android.graphics.Typeface;

import com.solvalio.android.util.Log;
import com.solvalio.android.pdf.PDFException;
import com.solvalio.android.pdf.util.PageRotation;
import com.solvalio.android.pdfViewer.fonts.encoding.FontEncoding;

import java.io.IOException;

/**
 * Loads a CMap font
 */
public class CMapFontLoader {

	private static String chineseSerifFamily = "ChineseSerif"; //$NON-NLS-$
	private static String chineseSimplifiedFamily = "ChineseSimplified"; //$NON-NLS-$
	private static final String chineseOrderingA = ""; //$NON-NLS-$
	private static final String chineseOrderingB = ""; //$NON-NLS-$

	private static String koreanSerifFamily = "KoreanSerif"; //$NON-NLS-$
	private static final String KOREA1_ORDERING = "Korea1"; //$NON-NLS-$
	private static String koreanSansSerifFamily = "KoreanSansSerif"; //$NON-NLS-$

	private static String japaneseSansSerifFamily = "JapaneseSansSerif"; //$NON-NLS-$
	private static String japaneseSerifFamily = "JapaneseSerif"; //$NON-NLS-$
	private static final String JAPAN1_ORDERING = "Japan1"; //$NON-NLS-$
	private static String chineseSansSerifFamily = "ChineseSansSerif"; //$NON-NLS-$
	
	public CMapFontLoader () {
		
	}
	
	/*
	 * Return a typeface to use for a font family
	 */
	private Typeface typefaceForFamily(String family)
	{
		if (family.equals(japaneseSerifFamily))
		{
			return Typeface.SERIF;
		}
		else if (family.equals(japaneseSansSerifFamily))
		{
			return Typeface.SANS_SERIF;
		}
		else if (family.equals(chineseSimplifiedFamily))
		{
			return Typeface.SERIF;
		}
		else if (family.equals(chineseSansSerifFamily))
		{
			return Typeface.SANS_SERIF;
		}
		else if (family.equals(chineseSerifFamily))
		{
			return Typeface.SERIF;
		}
		else if (family.equals(koreanSerifFamily))
		{
			return Typeface.SERIF;
		}
		else if (family.equals(koreanSansSerifFamily))
		{
			return Typeface.SANS_SERIF;
		}
		else
		{
			return null;
		}
	}
	
	/*
	 * Return a Font that can be used for a font family
	 */
	private BaseFont fallbackFont (String family, String fontName, FontDescriptor descriptor, float size) throws PDFException, IOException, Exception
	{
		// Substitute the font from the system fonts
		
		Typeface typeface = typefaceForFamily(family);
		
		if (typeface == null)
		{
			return FontFactory.createSubstituteFont(size, "Invalid Font: " + family);
		}
				
		FontEncoding encoding = FontEncoding.getEncoding("StandardEncoding");
		
		return new SystemFont(typeface, size, fontName, encoding, descriptor);
	}
	
	char[] emptyCharBufferA = new char[] { };
	char[] emptyCharBufferB = new char[] { };
	char[] emptyCharBufferC = new char[] { };
	char[] emptyCharBufferD = new char[] { };
	
	/**
	 * Load and apply the CMap to a font
	 * @param fontOrDescend The font or Descendant font
	 * @param registry The registry
	 * @param ordering The ordering
	 * @param fontName The fontName
	 * @param descriptor The font descriptor
	 * @param size The size of the font
	 * @return The font
	 * @throws PDFException
	 * @throws IOException
	 * @throws Exception
	 */
	public BaseFont applyCMap (BaseFont fontOrDescend, String registry, String ordering, String fontName, FontDescriptor descriptor, float size) throws PDFException, IOException, Exception
	{
		int flags = descriptor.getFontFlags();
		// Flag 2 marks a serif font
		boolean serif = (flags & StandardFontRegistry.SERIF_FLAG) != 0;
		
		String useFontFamilyString = "";

		String cMapFile = "/assets/cmaps/" + registry + "-" + ordering + ""; //$NON-NLS-1$ //$NON-NLS-2$

		if (PageRotation.isEqual(ordering, JAPAN1_ORDERING))
		{
			useFontFamilyString = serif ? japaneseSerifFamily : japaneseSansSerifFamily;
		}
		else if (PageRotation.isEqual(ordering, KOREA1_ORDERING))
		{
			useFontFamilyString = serif ? koreanSerifFamily : koreanSansSerifFamily;
		}
		else if (PageRotation.isEqual(ordering, chineseOrderingA))
		{
			useFontFamilyString = serif ? chineseSerifFamily : chineseSansSerifFamily;
		}
		else if (PageRotation.isEqual(ordering, chineseOrderingB))
		{
			useFontFamilyString = chineseSimplifiedFamily;
		}

		BaseFont font = fallbackFont(useFontFamilyString, fontName, descriptor, size);

		if (font != null) 
		{
			try {
				ToUnicodeCMap toUnicode = CMapResources.loadToUnicodeCMap(cMapFile);
				if (toUnicode != null) {
					font.setToUnicode(toUnicode);
					return font;
				}
				return FontFactory.createSubstituteFont(size, "CMap " + registry + "-" + ordering + "" + " not found.");
			} catch (Throwable t)
			{
				Log.error(t);
				return FontFactory.createSubstituteFont(size, "CMap " + registry + "-" + ordering + "" + " not found.");
			}
		}
		
		return FontFactory.createSubstituteFont(size, "Font " + fontName + " not found");
	}
}
