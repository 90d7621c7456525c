package com.solvalio.android.pdfViewer.fonts;

import android.graphics.Canvas;
import android.graphics.Typeface;

import com.solvalio.android.pdf.text.TextLayout;
import com.solvalio.android.pdfViewer.fonts.encoding.FontEncoding;
import com.solvalio.android.pdfViewer.render.GraphicsState;
import com.solvalio.android.pdfViewer.text.TextSpacing;

import java.io.InputStream;

public class CompositeFont2 extends AndroidPaintFont implements FontParser
{
	protected CMap encodingReader;
	protected ToUnicodeCMap toUnicodeMap;
	protected  WidthTable widthTable;
	protected StringBuffer charBuffer;
	
	protected boolean passThrough = false;

	/**
	 * Whether the font is a CIDFontType2 descendant, whose CIDs are glyph
	 * indices
	 */
	protected boolean cidFontType2 = false;
	
	int defaultWidth = 1000;
	int ascent2 = 880;
	int descent2 = -1000;
	
	public CompositeFont2(Typeface tf, float size, String name,
			FontEncoding encoding, FontDescriptor fd) {
		super(tf, size, name, encoding, fd);
	}
	
	private char[] mapToBufferChars (char[] chars)
	{
		char[] ret = new char[chars.length];
		for (int i = 0; i < chars.length; i++){
			ret[i] = charBuffer.charAt(chars[i]);
		}
		return ret;
	}
	
	@Override
	protected double charWidthOr(char c, double defWidth)
	{	
		if (widthTable == null)
		{
			if (fixedWidth != -1)
			{
				return  (fixedWidth * getSize()) / 1000.0;
			}
			else
			{
				return defWidth;
			}
		}
		
			
		return widthTable.getWidth(c - firstChar, getSize()); 
	}
	
	/**
	 * Measure the width of a string
	 * @param chars The characters in the string
	 * @param gstate The graphics state
	 */
	@Override
	public double measureText(char[] chars, GraphicsState gstate)
	{ 
		return super.measureText(decodeChars(chars), gstate);
	}
	/**
	 * Draw text in a graphics context
	 * @param chars The characters for the current string
	 * @param g The graphics object to draw into
	 * @param gstate The graphics state
	 */
	@Override
	public float drawText(char[] chars, Canvas g, GraphicsState gstate)
	{  
		char[] decoded = decodeChars(chars);
				
		if (encodingReader != null && encodingReader.getWritingMode() == 1)
		{
			g.translate(-((ascent2 / 2) * getSize()) / 1000.0f, - ((descent2) * getSize()) / 1000.0f);
		}

		return super.drawText(decoded, g, gstate);

	}
	
	/**
	 * @return a new font of this kind at the size, for {@link #withSize(float)}
	 *         to give the tables of this one
	 */
	protected CompositeFont2 createFont(float size) {
		return new CompositeFont2(typeface, size, getName(), getEncoding(), null);
	}

	@Override
	public BaseFont withSize(float fontSize)
	{
		CompositeFont2 f = createFont(fontSize);
		
		//Set members that may have been set after construction
		f.charBuffer = charBuffer;
		f.widthTable = widthTable;
		f.encodingReader = encodingReader;
		f.toUnicodeMap = toUnicodeMap;
		
		f.passThrough = passThrough;
		f.defaultWidth = defaultWidth;
		f.ascent2 = ascent2;
		f.descent2 = descent2;
		
		f.toUnicode = this.toUnicode;
		f.firstChar = this.firstChar;
		f.lastChar = this.lastChar;
		f.widths = widths;
		f.fixedWidth = fixedWidth;
		
		return f;
	}
	
	@Override
	public void setVerticalMetrics(int ascent, int descent)
	{
		ascent2 = ascent;
		descent2 = descent;
	}
	
	@Override
	public void setWidthTable(int firstChar, int lastChar, WidthTable wt)
	{
		this.firstChar = firstChar;
		this.lastChar = lastChar;
		widthTable = wt;
	}
	
	@Override
	public void setToUnicode(ToUnicodeCMap cmap)
	{
		toUnicode = cmap;
		toUnicodeMap = cmap;
	}
	@Override
	public void loadCMap(InputStream is) throws Exception 
	{
		encodingReader = new CMap(is);
	}
	@Override
	public void loadCMap(String encodingName) throws Exception 
	{
		encodingReader = CMapResources.loadCMap(encodingName);
	}
	@Override
	public void setCidToGidMap(StringBuffer sb)
	{
		charBuffer = sb; 
	}
	
	@Override
	public char[] mapChars(char[] ca)
	{
		if (charBuffer != null)
			return mapToBufferChars(ca);
		else if (toUnicodeMap != null)
			return toUnicodeMap.decodeChars(ca).toCharArray();
		else if (passThrough)
			return ca;
		else
			return super.mapChars(ca);
	}
	@Override
	public double measureWidth(char[] chars, TextSpacing ts)
	{ 
		return super.measureWidth(decodeChars(chars), ts);
	}
	@Override
	public TextLayout layoutGlyphs(char[] chars, GraphicsState gs)
	{
		return super.layoutGlyphs(decodeChars(chars), gs);
	}
	/**
	 * Set the encoding of the current font
	 */
	@Override
	public void setEncoding (ToUnicodeCMap newEncoding)
	{
		toUnicodeMap = newEncoding;
	}
	
	public void setCidFontType2(boolean type2)
	{
		cidFontType2 = type2;
	}

	public void setPassThrough(boolean pt)
	{
		passThrough = pt;
	}
	
	/**
	 * This method decodes the input character array using the assigned 
	 * encoding.
	 */
	protected char[] decodeChars (char[] ca)
	{
		if (encodingReader == null)
			return ca;
		
		int f = 0;
		StringBuffer sb = new StringBuffer ();
		while (f < ca.length)
		{
			f += encodingReader.readCharCode (sb, ca, f);
		}
		return sb.toString().toCharArray();
	}
	
	@Override
	public int getFlags ()
	{
		return encodingReader != null ? encodingReader.getWritingMode() : 0;
	}
}
