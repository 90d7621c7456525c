package com.solvalio.android.pdfViewer.fonts;

import android.graphics.Canvas;

import com.solvalio.android.pdf.text.TextLayout;
import com.solvalio.android.pdfViewer.text.TextSpacing;
import com.solvalio.android.pdfViewer.fonts.encoding.FontEncoding;
import com.solvalio.android.pdfViewer.render.GraphicsState;

/**
 * A CompositeFont wraps an array of BaseFonts and effectively forms a single
 * font.  Calls are passed on to the first subfont.
 * 
 */
public class CompositeFont extends BaseFont {
	/**
	 * Create the CompositeFont from an array of subfonts.  The font's size
	 * will be obtained from the first subfont.
	 * 
	 * @param inName The name of the font as a whole.
	 * @param size  The font size to use.
	 * @param fonts The font's subfonts.
	 */
	public CompositeFont(String inName, float size, BaseFont[] fonts) {
		// The encoding is passed as null and the size is not stored; getEncoding and getSize read
		// from the first subfont instead.
		super(inName, null);
		subFonts = fonts;
	}//end constructor

	/**
	 * @return double The width of the specified character.
	 * @param   c    The character whose width to compute.
	 */
	@Override
	public double getCharWidth(char c) {
		// Every delegating method except encode needs at least one subfont. An empty array throws
		// ArrayIndexOutOfBoundsException.
		return subFonts[0].getCharWidth(c);
	}//end getCharWidth(char)

	
	/**
	 * Calculate the width of a string, given the specified <code>GraphicsState</code>.
	 * 
	 * @param group
	 *            a character array to measure.
	 * @param gstate
	 *            The current text graphics state.
	 * @return The width of the text.
	 */
	@Override
	public double measureText(char[] group, GraphicsState gstate) {
		return subFonts[0].measureText(group, gstate);
	}//end measureText(char[], GraphicsState)
	
	/**
	 * Draw the text.
	 * 
	 * @param group the text to draw
	 * @param c  The canvas
	 * @param gstate The graphics state
	 * 
	 * @return The width of the group.
	 */
	@Override
	public float drawText(char[] group, Canvas c, GraphicsState gstate) {
		return subFonts[0].drawText(group, c, gstate);
	}//end drawText(char[], Canvas, GraphicsState)
	
	/**
	 * Layout the glyph positions of the characters to render.
	 * 
	 * @param group
	 *            The group of characters to render
	 * @param textSpacing
	 *            Character and word spacing
	 * @return The position of the characters as they will be
	 *         rendered.
	 */
	@Override
	public TextLayout layoutText(char[] group, TextSpacing textSpacing) {
		return subFonts[0].layoutText(group, textSpacing);	
	}//end layoutText(char[], TextSpacing)

	/**
	 * Set the font size.
	 * @param size The new font size.
	 * @return A copy of the font with the <code>size</code> changed.
	 */
	@Override
	public BaseFont withSize(float size) {
		// Every subfont is resized, not just the first, so the parts keep the same size.
		BaseFont[] subf = new BaseFont[subFonts.length];
		for (int i=0; i < subFonts.length; i++)
			subf[i] = subFonts[i].withSize(size);
		return new CompositeFont(getName(), size, subf);
	}//end withSize(float)
	
	/**
	 * Set the ToUnicode map on the first subfont.
	 * 
	 * @param inToUnicode
	 */
	@Override
	public void setToUnicode(ToUnicodeCMap inToUnicode) {
		// Only the first subfont receives the map; the others keep theirs.
		subFonts[0].setToUnicode(inToUnicode);
	}//end setToUnicode(ToUnicodeCMap)

	
	/**
	 * Encode a string using the first subfont, if there is one.
	 * @param text The string to encode
	 * @param isSymbolic Passed on to the encoding.
	 */
	@Override
	public byte[] encode(String text, boolean isSymbolic) {
		// This is the only method that handles an empty subfont array, falling back to the base
		// encoding.
		if (subFonts.length > 0)
			return subFonts[0].encode(text, isSymbolic);
		return super.encode(text, isSymbolic);
	}//end encode(String, boolean)

	/**
	 * Find the width of the characters (charGroup) to render.
	 * 
	 * @param charGroup The characters to render
	 * @param textSpacing character and word spacing
	 * @return The width of the characters.
	 */
	@Override
	public double measureWidth(char[] charGroup, TextSpacing textSpacing) {
		return subFonts[0].measureWidth(charGroup, textSpacing);
	}


	/**
	 * Layout the glyphs given the string of characters to draw.
	 * 
	 * @param group The characters to draw.
	 * @return The layout of the characters.
	 */
	@Override
	public TextLayout layoutGlyphs(char[] group,	GraphicsState inCurState) {
		return subFonts[0].layoutGlyphs(group, inCurState);
	}//end layoutGlyphs(char[], GraphicsState)

	@Override
	public FontEncoding getEncoding() {
		// Delegated because the base class was given a null encoding.
		return subFonts[0].getEncoding();
	}

	/**
	 * Held as given, not copied, so changes to the caller's array show here.
	 */
	private BaseFont[] subFonts;

	@Override
	public float getDescent() {
		return subFonts[0].getDescent();
	}

	@Override
	public float getCapHeight() {
		return subFonts[0].getCapHeight();
	}

	@Override
	public float getSize() {
		return subFonts[0].getSize();
	}

	@Override
	public boolean isVertical() {
		return subFonts[0].isVertical();
	}

	/**
	 * @return the flags
	 */
	@Override
	public int getFlags() {
		return subFonts[0].getFlags();
	}

	@Override
	public float getAscent() {
		return subFonts[0].getAscent();
	}
	
}//end CompositeFont
