package com.solvalio.android.pdfViewer.fonts;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Picture;
import android.graphics.RectF;

import com.solvalio.android.util.MatrixHelper;
import com.solvalio.android.pdf.PDFException;
import com.solvalio.android.pdf.objects.PdfArray;
import com.solvalio.android.pdf.objects.PdfDictionary;
import com.solvalio.android.pdf.objects.PdfName;
import com.solvalio.android.pdf.objects.PdfNumber;
import com.solvalio.android.pdf.objects.PdfObject;
import com.solvalio.android.pdf.objects.PdfStream;
import com.solvalio.android.pdf.render.ContentRenderer;
import com.solvalio.android.pdf.text.TextLayout;
import com.solvalio.android.pdf.content.ContentStream;
import com.solvalio.android.pdf.util.PageRotation;
import com.solvalio.android.pdfViewer.document.LayerContext;
import com.solvalio.android.pdfViewer.document.PageResources;
import com.solvalio.android.pdfViewer.text.TextSpacing;
import com.solvalio.android.pdfViewer.fonts.encoding.FontEncoding;
import com.solvalio.android.pdfViewer.render.GraphicsState;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * <p>
 * <code>Type3Font</code> contains information of Type3 fonts.
 * </p>
 */
public class Type3Font extends BaseFont {

	/**
	 * A matrix that maps the glyph coordinate system to the text space.
	 */
	private Matrix fontMatrix;

	/**
	 * The font bounding box.
	 */
	private RectF fontBBox;

	/**
	 * A hashtable to store glyph picture data. The hashtable will satisfy the
	 * relation key = glyphName, value = Picture
	 */
	private Hashtable<String, Picture> glyphPictures;

	/**
	 * An array to look up glyph names
	 */
	private String[] glyphNames = new String[256];

	/**
	 * size of the font
	 */
	private float fontSize;
	
	/**
	 * Reads FontMatrix and FontBBox, then loads the glyphs. The bounding box is mapped into text
	 * space only after loadGlyphs, so the zero-size check and any recomputed box stay in glyph
	 * space.
	 */
	public Type3Font(PdfDictionary inDict, String inName, FontEncoding inEncoding, float inSize, LayerContext lc, PageResources resources) throws PDFException {
		super(inName, inEncoding);

		fontSize = inSize;

		PdfArray matrixArr = (PdfArray) inDict.get("fontmatrix");
		fontMatrix = new Matrix();
		fontMatrix.setValues(MatrixHelper.affineValues(PageRotation.toFloat(matrixArr.get(0)), PageRotation.toFloat(matrixArr.get(1)), PageRotation.toFloat(matrixArr.get(2)),
				PageRotation.toFloat(matrixArr.get(3)), PageRotation.toFloat(matrixArr.get(4)), PageRotation.toFloat(matrixArr.get(5))));

		PdfArray boxArr = (PdfArray) inDict.get("fontbbox");
		fontBBox = new RectF(PageRotation.toFloat(boxArr.get(0)), PageRotation.toFloat(boxArr.get(1)), PageRotation.toFloat(boxArr.get(2)), PageRotation.toFloat(boxArr.get(3)));

		// A box with zero width or zero height is rebuilt from the rendered glyph pictures.
		loadGlyphs(inDict, lc, resources, (fontBBox.width() == 0 || fontBBox.height() == 0));

		if (fontMatrix != null) {
			// Maps the box in place into text space. For example, a matrix scale of 0.001 turns a
			// box of 0 -200 1000 800 into 0 -0.2 1 0.8. The getters below rely on these units.
			fontMatrix.mapRect(fontBBox, fontBBox);
		}
	}

	/**
	 * Create a Type3Font by copying an existing Type3Font.
	 */
	private Type3Font(String inName, FontEncoding inEnc, float inSize, Matrix inMatrix, Hashtable<String, Picture> inPictures, String[] inNames,
			RectF inBBox) {
		// Shares the matrix, picture table, name array and bounding box by reference, so the new
		// font and its source see the same glyph data.
		super(inName, inEnc);

		fontSize = inSize;
		fontMatrix = inMatrix;
		glyphPictures = inPictures;
		glyphNames = inNames;
		fontBBox = inBBox;
	}

	/**
	 * load glyph scripts, store them in the hashtable.
	 */
	private void loadGlyphs(PdfDictionary inDict, LayerContext lc, PageResources resources, boolean calcBBox) throws PDFException {
		PdfDictionary charProcsDict = (PdfDictionary) inDict.get("charprocs");
		PdfDictionary encodingDict = (PdfDictionary) inDict.get("Encoding");
		PdfArray differences = (PdfArray) encodingDict.get("Differences");
		PageResources typeResources = new PageResources(resources, (PdfDictionary) inDict.get("Resources"));

		glyphNames = new String[256];
		glyphPictures = new Hashtable<String, Picture>();

		// The first entry is always read as the starting code, which is why the loop starts at
		// index 1.
		int key = PageRotation.toInt(differences.get(0));
		PdfObject obj;
		String glyphName;
		PdfStream glyphStream;
		
		for (int i = 1; i < differences.size(); ++i) {
			obj = differences.get(i);

			if (obj instanceof PdfNumber) {
				key = PageRotation.toInt(obj);
			} else {
				glyphName = ((PdfName) obj).getName();
				// Codes outside 0-255 get no name slot, but their glyph is still rendered and
				// stored.
				if (key >= 0 && key < glyphNames.length) {
					glyphNames[key] = glyphName;
				}

				glyphStream = (PdfStream) charProcsDict.lookup(glyphName);
				// A name with no CharProcs entry keeps its name slot but has no picture, so its
				// width is 0.
				if (glyphStream != null) {
					// load data into the hashtable
					Picture pict = ContentRenderer.renderPicture(typeResources, lc, new ContentStream(glyphStream.getData()));
					glyphPictures.put(glyphName, pict);
				}

				++key;
			}
		}

		if (calcBBox) {
			// The box starts at the origin and grows to hold each picture's width and height
			// corner. For example, pictures of 500x700 and 600x400 give 0,0,600,700.
			fontBBox = new RectF(0.0f, 0.0f, 0.0f, 0.0f);
			Enumeration<Picture> e = glyphPictures.elements();
			while (e.hasMoreElements()) {
				Picture p = e.nextElement();
				fontBBox.union(p.getWidth(), p.getHeight());
			}
		}
	}
	
	/**
	 * Return the width of the specified glyph.
	 */
	private float glyphWidth(char inChar) {
		// Codes of 256 or above, unnamed codes and names without a picture all give width 0.
		if (inChar < glyphNames.length) {
			String glyphName = glyphNames[inChar];
			if (glyphName != null) {
				Picture pict = glyphPictures.get(glyphName);
				if (pict != null) {
					return pict.getWidth();
				}
			}
		}
		return 0;
	}
	
	/**
	 * Get the width of a given character.
	 * 
	 * @param inChar
	 * @return
	 */
	@Override
	public double getCharWidth(char inChar) {
		// The glyph-space width goes through adjustedWidth and is then mapped through the font
		// matrix scaled by the size. For example, 500 units at matrix scale 0.001 and size 12 give
		// 6. A translation in the font matrix moves no width.
		float glyphWidth = adjustedWidth(inChar, glyphWidth(inChar));
		Matrix m = new Matrix(fontMatrix);
		m.preScale(fontSize, fontSize);
		float pt[] = new float[] { glyphWidth, 0 };
		m.mapVectors(pt);
		return pt[0];
	}

	/**
	 * Draw a character string.
	 * 
	 * @param chars
	 *            The characters to be rendered to the screen
	 * @param c
	 *            The rendering context.
	 * @param gs
	 *            The current graphics state.
	 */
	@Override
	public float drawText(char[] chars, Canvas c, GraphicsState gs) {
		// The save and restore pair keeps the font matrix, the scaling and the per-glyph
		// translations off the caller's canvas.
		c.save();

		// apply horizontal scaling, font size and font matrix to the graphics context
		c.scale((float) gs.horizontalScale, 1);
		c.concat(fontMatrix);
		c.scale(fontSize, fontSize);

		String glyphName;
		Picture pict;
		float glyphWidth = 0;
		float totalWidth = 0;
		
		for (int i = 0; i < chars.length; ++i) {
			glyphWidth = 0;

			// get picture data
			glyphName = chars[i] < glyphNames.length ? glyphNames[chars[i]] : null;
			if (glyphName != null) {
				pict = glyphPictures.get(glyphName);
				if (pict != null) {
					// Each picture is drawn in its own save level so that state it leaves behind
					// cannot shift the next glyph.
					int mark = c.save();
					pict.draw(c);
					c.restoreToCount(mark);
					glyphWidth = pict.getWidth();
				}
			}

			glyphWidth = adjustedWidth(chars[i], glyphWidth);
			float[] matrixVals = new float[9];
			fontMatrix.getValues(matrixVals);
			// The canvas is already in glyph space, so spacing (in unscaled text space) is divided
			// by the matrix's horizontal scale and the size before it is added to the advance.
			glyphWidth += gs.charSpacing / (matrixVals[0] * fontSize);
			if (chars[i] == ' ') {
				glyphWidth += gs.wordSpacing / (matrixVals[0] * fontSize);
			}
			totalWidth += glyphWidth;

			// Moves the origin by the advance so the next glyph is drawn after this one.
			c.translate(glyphWidth, 0);
		}
		c.restore();

		float[] matrixVals = new float[9];
		fontMatrix.getValues(matrixVals);

		// Converts the glyph-space total to text space. For example, 1000 units at scale 0.001 and
		// size 12 give 12, and 6 at horizontal scaling 0.5.
		return (float) (totalWidth * (matrixVals[0] * fontSize) * gs.horizontalScale);
	}

	/**
	 * Layout a character string.
	 * 
	 * @param chars
	 *            The characters to lay out
	 * @param textSpacing
	 *            Character and word spacing
	 */
	@Override
	public TextLayout layoutText(char[] chars, TextSpacing textSpacing) {
		// Start positions and the total are scaled by the matrix's horizontal scale only, so they
		// are per unit of font size. Ascent, descent and space width are divided by the size to
		// match.
		Vector<Double> startPositions = new Vector<Double>();

		float glyphWidth;
		float totalWidth = 0;
		
		float[] mval = new float[9];
		fontMatrix.getValues(mval);
		float scale = mval[0];

		for (int i = 0; i < chars.length; ++i) {
			glyphWidth = glyphWidth(chars[i]);

			glyphWidth = adjustedWidth(chars[i], glyphWidth);
			// The start is recorded before spacing is added, so each position is the glyph's
			// leading edge.
			startPositions.add(new Double(totalWidth));
			// Converts text-space spacing to glyph units. For example, 1.2 at size 12 and scale
			// 0.001 gives 100.
			glyphWidth += textSpacing.getCharSpacing() / (getSize() * scale);

			if (chars[i] == ' ') {
				glyphWidth += textSpacing.getWordSpacing() / (getSize() * scale);
			}
			totalWidth += glyphWidth;
		}
		totalWidth *= scale;

		Double num;
		int k = 0;
		while (k < startPositions.size()) {
			num = startPositions.get(k);
			startPositions.set(k, new Double(num.floatValue() * scale));
			++k;
		}

		// spacewidth
		float spaceWidth = (float) (getCharWidth(' ') / fontSize);
		float ascent = getAscent() / fontSize;
		float descent = getDescent() / fontSize;

		// Without a ToUnicode map the text comes from mapChars; with one, the map decodes the
		// codes.
		if (getToUnicode() == null) {
			char[] unicodeChars = mapChars(chars);

			return new TextLayout(new String(unicodeChars, 0, unicodeChars.length), totalWidth, startPositions, ascent, descent, spaceWidth);
		} else {
			String str = getToUnicode().decodeChars(chars);

			return new TextLayout(str, totalWidth, startPositions, ascent, descent, spaceWidth);
		}
	}
	
	/**
	 * @return copy with font size changed to inSize
	 */
	@Override
	public BaseFont withSize(float inSize) {
		// Only the size differs. Glyph data is shared, and the base width fields are copied
		// across.
		Type3Font newFont = new Type3Font(getName(), getEncoding(), inSize, fontMatrix, glyphPictures, glyphNames, fontBBox);
		newFont.toUnicode = toUnicode;
		newFont.firstChar = firstChar;
		newFont.lastChar = lastChar;
		newFont.widths = widths;
		newFont.fixedWidth = fixedWidth;
		return newFont;
	}

	/**
	 * The width is multiplied by the size before charWidthOr and the result divided by it, so the
	 * value returned is in the same units as inWidth.
	 */
	protected float adjustedWidth(char inChar, float inWidth) {
		return (float) (super.charWidthOr(inChar, inWidth * fontSize) / fontSize);

	}

	/**
	 * @param inFirstChar
	 *            the first character code
	 * @param inLastChar
	 *            the last character code
	 * @param inWidths
	 *            the widths to copy
	 */
	@Override
	public void setWidths(int inFirstChar, int inLastChar, float[] inWidths) {
		this.firstChar = inFirstChar;
		this.lastChar = inLastChar;

		// A null array keeps the previous widths. A non-null one is copied, so later changes by
		// the caller do not reach this font.
		if (inWidths != null) {
			widths = new float[inWidths.length];
			for (int i = 0; i < inWidths.length; i++) {
				widths[i] = inWidths[i];
			}
		}
	}
	
	/**
	 * Returns the width of the String.
	 * 
	 * @param chars
	 *            Char array to measure.
	 * @param gs
	 *            The current graphics state
	 * @return
	 */
	@Override
	public double measureText(char[] chars, GraphicsState gs) {
		float glyphWidth = 0;
		float totalWidth = 0;

		float[] matrixVals = new float[9];
		fontMatrix.getValues(matrixVals);
		float scale = matrixVals[0];

		for (int i = 0; i < chars.length; ++i) {
			glyphWidth = 0;

			// get the width from the glyph picture.
			glyphWidth = glyphWidth(chars[i]);

			glyphWidth = adjustedWidth(chars[i], glyphWidth);
			
			glyphWidth += gs.charSpacing / (getSize() * scale);
			if (chars[i] == ' ') {
				glyphWidth += gs.wordSpacing / (getSize() * scale);
			}

			totalWidth += glyphWidth;
		}

		Matrix m = new Matrix(fontMatrix);
		m.preScale(fontSize, fontSize);
		float pt[] = new float[] { totalWidth, 0 };
		m.mapVectors(pt);
		return pt[0];
	}

	/**
	 * Returns the width of the String.
	 * 
	 * @param chars
	 *            Char array to measure.
	 * @param textSpacing
	 *            Character and word spacing
	 * @return
	 */
	@Override
	public double measureWidth(char[] chars, TextSpacing textSpacing) {
		float glyphWidth = 0;
		float totalWidth = 0;

		float[] matrixVals = new float[9];
		fontMatrix.getValues(matrixVals);
		float scale = matrixVals[0];

		for (int i = 0; i < chars.length; ++i) {
			glyphWidth = glyphWidth(chars[i]);

			glyphWidth = adjustedWidth(chars[i], glyphWidth);

			glyphWidth += textSpacing.getCharSpacing() / (getSize() * scale);
			if (chars[i] == ' ') {
				glyphWidth += textSpacing.getWordSpacing() / (getSize() * scale);
			}

			totalWidth += glyphWidth;
		}

		Matrix m = new Matrix(fontMatrix);
		m.preScale(fontSize, fontSize);
		float pt[] = new float[] { totalWidth, 0 };
		m.mapVectors(pt);
		return pt[0];
	}

	/**
	 * Layout a character string using the spacing of the graphics state.
	 * 
	 * @param chars
	 *            The characters to lay out
	 * @param gs
	 *            The current graphics state
	 */
	@Override
	public TextLayout layoutGlyphs(char[] chars, GraphicsState gs) {
		Vector<Double> startPositions = new Vector<Double>();

		float glyphWidth;
		float totalWidth = 0;

		float[] mval = new float[9];
		fontMatrix.getValues(mval);
		float scale = mval[0];

		for (int i = 0; i < chars.length; ++i) {
			glyphWidth = glyphWidth(chars[i]);

			glyphWidth = adjustedWidth(chars[i], glyphWidth);
			startPositions.add(new Double(totalWidth));
			glyphWidth += gs.charSpacing / (getSize() * scale);

			if (chars[i] == ' ') {
				glyphWidth += gs.wordSpacing / (getSize() * scale);
			}
			totalWidth += glyphWidth;
		}
		totalWidth *= scale;

		Double num;
		int k = 0;
		while (k < startPositions.size()) {
			num = startPositions.get(k);
			startPositions.set(k, new Double(num.floatValue() * scale));
			++k;
		}

		// spacewidth
		float spaceWidth = (float) (getCharWidth(' ') / fontSize);
		float ascent = getAscent() / fontSize;
		float descent = getDescent() / fontSize;

		if (getToUnicode() == null) {
			char[] unicodeChars = mapChars(chars);

			return new TextLayout(new String(unicodeChars, 0, unicodeChars.length), totalWidth, startPositions, ascent, descent, spaceWidth);
		} else {
			String str = getToUnicode().decodeChars(chars);

			return new TextLayout(str, totalWidth, startPositions, ascent, descent, spaceWidth);
		}
	}

	/**
	 * @return the negated top of the bounding box, scaled by the font size.
	 */
	@Override
	public float getDescent() {
		// fontBBox is in text space, so scaling by the size gives page units. For example, a top
		// of -0.2 at size 10 gives 2.
		return -fontBBox.top * getSize();
	}

	/**
	 * @return the height of the bounding box, scaled by the font size.
	 */
	@Override
	public float getCapHeight() {
		return fontBBox.height() * getSize();
	}

	/**
	 * @return the font size.
	 */
	@Override
	public float getSize() {
		return fontSize;
	}

	@Override
	public int getFlags() {
		return 0;
	}

	/**
	 * @return the upper y of the bounding box (its bottom field), scaled by the font size.
	 */
	@Override
	public float getAscent() {
		// For example, an upper y of 0.8 at size 10 gives 8.
		return fontBBox.bottom * getSize();
	}
}
