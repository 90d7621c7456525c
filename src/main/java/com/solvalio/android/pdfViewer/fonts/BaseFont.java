/*
 * Abstract font that keeps a name, an encoding, a per-code width table, a fixed fallback width and
 * a ToUnicode map, while subclasses supply the size, metrics, drawing and layout. The width
 * helpers multiply the stored widths by getSize(), so they return widths for the subclass's
 * current size. encode and mapChars go through the encoding when there is one; otherwise encode
 * returns null and mapChars returns the codes unchanged.
 */
package com.solvalio.android.pdfViewer.fonts;

import android.graphics.Canvas;

import com.solvalio.android.pdf.text.TextLayout;
import com.solvalio.android.pdfViewer.fonts.encoding.FontEncoding;
import com.solvalio.android.pdfViewer.render.GraphicsState;
import com.solvalio.android.pdfViewer.text.TextSpacing;

public abstract class BaseFont {

	/**
	 * SystemFont treats a getFlags() result equal to this as vertical text: glyphs advance along y
	 * and the origin is shifted.
	 */
	public static final int FLAG_DEFAULT = 1;

	protected String name;
	protected FontEncoding encoding;
	/**
	 * Indexed by code minus firstChar; holds thousandths divided by 1000, so multiplying by the
	 * size gives the width.
	 */
	protected float[] widths;
	protected int firstChar;
	protected int lastChar;
	/**
	 * In thousandths; -1 means unset.
	 */
	protected int fixedWidth = -1;
	protected ToUnicodeCMap toUnicode;
	private boolean vertical = false;
	private boolean embedded = false;

	protected BaseFont(String fontName, FontEncoding encoding) {
		this.encoding = encoding;
		this.name = fontName;
	}

	public abstract float getAscent();

	public abstract float getCapHeight();

	public abstract double getCharWidth(char ch);
	
	/**
	 * Without a widths array this returns other, even when a fixed width is set. Codes outside the
	 * range use the fixed width, so 600 at size 10 gives 6.0. Codes in range use the table, so a
	 * stored 0.5 at size 12 gives 6.
	 */
	protected double charWidthOr(char ch, double other) {
		if (widths == null) return other;
		if (ch < firstChar || ch > lastChar) {
			if (fixedWidth != -1) return fixedWidth * getSize() / 1000.0;
			return other;
		}
		return widths[ch - firstChar] * getSize();
	}

	public abstract float getDescent();

	public abstract int getFlags();

	public abstract float getSize();

	public abstract double measureText(char[] mappedChars, GraphicsState gs);

	public abstract float drawText(char[] charCodes, Canvas canvas, GraphicsState gs);

	public abstract TextLayout layoutText(char[] charCodes, TextSpacing textSpacing);

	public abstract TextLayout layoutGlyphs(char[] charCodes, GraphicsState gs);
	
	public abstract BaseFont withSize(float fontSize);
	
	public ToUnicodeCMap getToUnicode() {
		return toUnicode;
	}

	
	public void setFixedWidth(int w) {
		fixedWidth = w;
	}
	
	/**
	 * Widths arrive in thousandths and are stored divided by 1000. A null array keeps any earlier
	 * widths with their range.
	 */
	public void setWidths(int firstChar, int lastChar, float[] widths) {
		if (widths != null) {
			this.firstChar = firstChar;
			this.lastChar = lastChar;
			this.widths = new float[widths.length];
			for (int i = 0; i < widths.length; i++) {
				this.widths[i] = widths[i] / 1000.0f;
			}
		}
	}
	
	/*
	 * Whether this font is used for drawing vertical text.
	 */
	public boolean isVertical() {
		return vertical;
	}

	/*
	 * Sets whether this font is used for drawing vertical text.
	 */
	public void setVertical(boolean hasVerticalDescendant) {
		this.vertical = hasVerticalDescendant;
	}
	
	/**
	 * Sets whether the font is drawn from a font file embedded in the
	 * document.
	 */
	public void setEmbedded(boolean embedded) {
		this.embedded = embedded;
	}

	public void setToUnicode(ToUnicodeCMap toUnicode) {
		this.toUnicode = toUnicode;
	}

	public String getName() {
		return name;
	}

	public byte[] encode(String string, boolean vertical) {
		byte[] s = null;
		if (encoding != null)
			s = encoding.encode(string, vertical);
		
		return s;
		
	}

	public char[] mapChars(char[] charCodes) {
		if (encoding == null)
			return charCodes;
		
		return encoding.mapChars(charCodes);
	}

	public FontEncoding getEncoding() {
		return encoding;
	}

	public abstract double measureWidth(char[] mappedChars, TextSpacing ts);

	/**
	 * Mean of the stored widths times the size: widths 0.4 and 0.6 at size 10 give 5. Without
	 * widths, the fixed width is scaled instead, or 0 is returned when none is set.
	 */
	public float getAverageWidth() {
		if (widths == null) {
			if (fixedWidth != -1) return fixedWidth * getSize() / 1000.0f;
			return 0;
		}
		float avgWidth = 0;
		for (int x = 0; x < widths.length; x++) avgWidth += widths[x]; 
		return avgWidth * getSize() / widths.length;
	}


}
