/*
 * Draws and measures text through an Android Paint, using the paint, typeface, vertical metrics
 * and encodingReader held by CompositeFont2. Codes first pass through decodeChars, then mapChars
 * turns them into Unicode through the ToUnicode map, so that map must be set before drawing,
 * measuring or encoding. Glyph advances come from the PDF widths where the code is in range and
 * from the Paint otherwise, with character and word spacing added. encode works the other way,
 * from Unicode back to two-byte codes.
 */
package com.solvalio.android.pdfViewer.fonts;

import android.graphics.Canvas;
import android.graphics.Typeface;

import com.solvalio.android.pdf.text.TextLayout;
import com.solvalio.android.pdfViewer.fonts.encoding.FontEncoding;
import com.solvalio.android.pdfViewer.render.GraphicsState;
import com.solvalio.android.pdfViewer.text.TextSpacing;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

/**
 * Font that draws text with an Android typeface.
 * 
 */
public class SystemFont extends CompositeFont2 {

	
	public SystemFont(Typeface tf, float size, String name, FontEncoding cmap, FontDescriptor descriptor) {
		super(tf, size, name, cmap, descriptor);
	}

	@Override
	public double measureText(char[] mappedChars, GraphicsState state) {
		char[] chars = decodeChars(mappedChars);
		chars = mapChars(chars);
		return paint.measureText(chars, 0, chars.length);
	}

	@Override
	public float drawText(char[] mappedChars, Canvas canvas, GraphicsState gsCopy) {

		canvas.save();

		// shift the origin when laying out vertically
		if (this.getFlags() == BaseFont.FLAG_DEFAULT) {
			// Shifts x by half the ascent and y by the descent, both in thousandths: ascent2 800
			// at size 10 moves x by -4.
			canvas.translate(-ascent2 * getSize() / 2000.0F, descent2 * getSize() / 1000.0F);
		}
		
		// flip y coordinates
		canvas.scale(1, -1);
		
		char[] offsetCodes = decodeChars(mappedChars);
		char[] chars = mapChars(offsetCodes);

		float width;

		// Per-glyph positions are needed whenever widths, spacing or vertical layout change the
		// advances; otherwise the Paint places the glyphs itself.
		if (widths != null || fixedWidth != -1 || gsCopy.charSpacing != 0 || gsCopy.wordSpacing != 0 || this.getFlags() == BaseFont.FLAG_DEFAULT) {

			float[] advances = new float[chars.length*2];
			
			float x = 0;
			
			// Flag 0 lays glyphs along x and FLAG_DEFAULT lays them along y; any other flag value
			// leaves both factors at 0, placing every glyph at the origin.
			int xAdvance = (this.getFlags() == 0) ? 1 : 0;
			int yAdvance = (this.getFlags() == BaseFont.FLAG_DEFAULT) ? 1 : 0;
			
			for (int c = 0; c < chars.length; c++) {

				advances[c*2] = x * xAdvance;
				advances[c*2+1] = x * yAdvance;

				// The width is looked up by the decoded code, with the Paint measure of the
				// Unicode char as fallback; offsetCodes is indexed by the position in chars, so
				// mapChars must yield one char per code.
				float x1 = (float) (x + charWidthOr(offsetCodes[c], paint.measureText(chars, c, 1)));
				x = (float) (x1 + gsCopy.charSpacing);

				// Word spacing is keyed on the raw code 32, not on the Unicode result. For
				// example, width 6, charSpacing 1 and wordSpacing 2 advance a space by 9.
				if (mappedChars[c] == ' ')
					x = (float) (x + gsCopy.wordSpacing);
			}
			
			if (gsCopy.isFilled()) {
				// The state's paints take this font's size and typeface before each draw.
				gsCopy.getFillPaint().setTextSize(paint.getTextSize());
				gsCopy.getFillPaint().setTypeface(typeface);
				canvas.drawPosText(chars, 0, chars.length, advances, gsCopy.getFillPaint());
			}
			if (gsCopy.isStroked()) {
				gsCopy.getStrokePaint().setTextSize(paint.getTextSize());
				gsCopy.getStrokePaint().setTypeface(typeface);
				canvas.drawPosText(chars, 0, chars.length, advances, gsCopy.getStrokePaint());
			}
			if (gsCopy.isClipped()) {
				// clipping to the text outline is not supported
			}

			// The returned width includes the character spacing after the last glyph.
			width = x;
		} else {

			if (gsCopy.isFilled()) {
				gsCopy.getFillPaint().setTypeface(typeface);
				gsCopy.getFillPaint().setTextSize(paint.getTextSize());
				canvas.drawText(chars, 0, chars.length, 0, 0, gsCopy.getFillPaint());
			}
			if (gsCopy.isStroked()) {
				gsCopy.getStrokePaint().setTypeface(typeface);
				gsCopy.getStrokePaint().setTextSize(paint.getTextSize());
				canvas.drawText(chars, 0, chars.length, 0, 0, gsCopy.getStrokePaint());
			}
			if (gsCopy.isClipped()) {
				// clipping to the text outline is not supported
			}
			
			// No spacing applies on this path, so the Paint measure is the whole width.
			width = paint.measureText(chars, 0, chars.length);
		}
		
		canvas.restore();
		
		return width;
	}

	@Override
	protected CompositeFont2 createFont(float size) {
		return new SystemFont(typeface, size, getName(), getEncoding(), null);
	}
	
	@Override
	public void setToUnicode(ToUnicodeCMap toUnicode) {
		this.toUnicode = toUnicode;
	}

	@Override
	public byte[] encode(String string, boolean vertical) {
		// Each character becomes the first non-space code its candidates map to. Returns null when
		// the ToUnicode map has no codes for a character or a lookup fails. The result has two bytes
		// per character.
		char[] chars = new char[string.length()];
		for (int x = 0; x < string.length(); x++) {
			char charToMap = string.charAt(x);
			char[] cs = toUnicode.toCharCodes(charToMap, vertical);
			if (cs == null) return null;
			char c = ' ';
			boolean fallback = false;
			for (int index = 0; index < cs.length; index++) {
				// vertical doubles as nullOnFail. In horizontal mode, a code with no mapping gives
				// a space and the next candidate is tried. In vertical mode, it makes encode
				// return null.
				Character mapped = encodingReader.lookupChar(cs[index], vertical);
				if (mapped == null) { 
					fallback = true; 
					break;
				}
				c = mapped;
				if (c != ' ') {
					break;
				}
			}
			if (fallback) return null;
			chars[x] = c;
		}
		String finalString = new String(chars);
		byte[] bytes = null;
		
		try {
			// UTF-16BE gives two bytes per char; the platform charset is only the fallback.
			bytes = finalString.getBytes("UTF-16BE");
		} catch (UnsupportedEncodingException e) {
			bytes = finalString.getBytes();
		}
		
		return bytes;
	}

	@Override
	public char[] mapChars(char[] charCodes) {
		// toUnicode is used without a null check, so calling this before setToUnicode throws.
		String s = toUnicode.decodeChars(charCodes);
		return s.toCharArray();
	}

	@Override
	public double measureWidth(char[] mappedChars, TextSpacing textSpacing) {
		// textSpacing is not applied: as in measureText, the result is the Paint width of the
		// decoded text.
		char[] chars = decodeChars(mappedChars);
		chars = mapChars(chars);
		return paint.measureText(chars, 0, chars.length);
	}

	@Override
	public TextLayout layoutGlyphs(char[] charCodes, GraphicsState gs) {
		char[] offsetCodes = decodeChars(charCodes);
		char[] mappedChars = mapChars(offsetCodes);
		Vector<Double> positions = new Vector<Double>();
		float x = 0, x1;
		for (int c = 0; c < mappedChars.length; c++) {
			// Positions are divided by the size to give unscaled text space, so x 6 at size 12 is
			// stored as 0.5.
			positions.add(new Double(x / getSize()));
			x1 = (float) (x + charWidthOr(offsetCodes[c], paint.measureText(mappedChars, c, 1)));
			x = (float) (x1 + gs.charSpacing);

			if (charCodes[c] == ' ')
				x = (float) (x + gs.wordSpacing);
		}
		
		float width = x / getSize(); // convert widths to unscaled text space

		double spaceWidth = getCharWidth(' ') / getSize();
		float ascent = getAscent() / getSize();
		float descent = getDescent() / getSize();

		TextLayout layout;
		
		ToUnicodeCMap toUnicode = this.getToUnicode();

		// With a ToUnicode map, the layout text is decoded from the raw codes; otherwise the mapped
		// chars are used.
		if (toUnicode == null) {
			layout = new TextLayout(new String(mappedChars), width, positions,
					ascent, descent, (float) spaceWidth, this.getFlags() == BaseFont.FLAG_DEFAULT);
		} else {
			String s = getToUnicode().decodeChars(charCodes);
			layout = new TextLayout(s, width, positions, ascent, descent,
					(float) spaceWidth, this.getFlags() == BaseFont.FLAG_DEFAULT);
		}

		return layout;
	}
}
