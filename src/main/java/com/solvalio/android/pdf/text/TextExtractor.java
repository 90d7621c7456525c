/*
 * Collects text chunks from page content. The renderer calls showText for each string shown; it
 * measures the string with the font's layout and records a TextChunk in page space. getText and
 * getWords read the chunks in their stored order. getTextChunks returns the same vector that
 * showText fills.
 */
package com.solvalio.android.pdf.text;

import android.graphics.Matrix;

import com.solvalio.android.pdf.render.ContentRenderer;
import com.solvalio.android.pdfViewer.document.LayerContext;
import com.solvalio.android.pdfViewer.document.PageResources;
import com.solvalio.android.pdfViewer.render.GraphicsState;

import java.text.Normalizer;
import java.util.Arrays;
import java.util.Vector;

/**
 * Reads the text of page content into chunks, one for each string shown, as
 * the renderer interprets the content but without drawing; and gives the text
 * and words of chunks.
 */
public class TextExtractor extends ContentRenderer {

	private final Vector<TextChunk> chunks;

	/**
	 * An extractor of the text of chunks already read.
	 */
	public TextExtractor(Vector chunks) {
		super(null, null, null, null);
		this.chunks = chunks;
	}

	/**
	 * An extractor that reads content drawn with the given resources and
	 * transform.
	 */
	public TextExtractor(PageResources resources, LayerContext lc, Matrix transform) {
		super(resources, lc, null, transform);
		chunks = new Vector<TextChunk>();
	}

	/**
	 * Records the string as a chunk placed by the text matrix, the rise and
	 * the ctm.
	 */
	@Override
	protected float showText(char[] codes, GraphicsState gs) {
		TextLayout layout = gs.font.layoutGlyphs(codes, gs);
		float size = (float) gs.fontSize, scale = (float) gs.horizontalScale;
		Matrix m = new Matrix(gs.textMatrix);
		m.postConcat(gs.ctm);
		// Holds the origin raised by the rise, then the unit vectors along x, along y and down.
		// Each is mapped through the text matrix and then the ctm, and the vectors take no
		// translation.
		float[] v = { 0, (float) gs.rise, 1, 0, 0, 1, 0, -1 };
		m.mapPoints(v, 0, v, 0, 1);
		m.mapVectors(v, 2, v, 2, 3);
		boolean vertical = layout.isVertical();
		// the direction of the line, and the length of a unit of text space along it
		float ax = v[vertical ? 6 : 2], ay = v[vertical ? 7 : 3], along = (float) Math.hypot(ax, ay);
		float dx = ax / along, dy = ay / along;
		// the up vector of the glyphs across the line, toward the tops (negative)
		float up = vertical ? -along : v[4] * -dy + v[5] * dx;
		// Converts layout units, which are font sizes, to page space: size 12, along 2 and scale 1
		// give 24.
		float unit = size * along * (vertical ? 1 : scale);
		String text = layout.getText();
		Vector<Double> offsets = layout.getOffsets();
		int n = text.length();
		float[] pos = new float[n + 1];
		for (int i = 0; i < n; i++)
			pos[i] = unit * (offsets.size() == n ? offsets.get(i).floatValue() : layout.getWidth() * i / n);
		pos[n] = unit * layout.getWidth();
		// ligatures are given as their letters, each a part of the glyph
		StringBuilder letters = new StringBuilder();
		// A ligature from U+FB00 to U+FB06 expands to at most three letters, so 3n + 1 slots
		// suffice. The glyph's width is shared evenly, so a glyph from 0 to 9 that becomes three
		// letters starts them at 0, 3 and 6.
		float[] p = new float[3 * n + 1];
		for (int i = 0; i < n; i++) {
			String c = text.substring(i, i + 1);
			if (c.charAt(0) >= '\uFB00' && c.charAt(0) <= '\uFB06')
				c = Normalizer.normalize(c, Normalizer.Form.NFKC);
			for (int j = 0; j < c.length(); j++)
				p[letters.length() + j] = pos[i] + (pos[i + 1] - pos[i]) * j / c.length();
			letters.append(c);
		}
		p[letters.length()] = pos[n];
		// Vertical glyphs are taken to reach half a font size on each side of the line.
		float ascent = vertical ? 0.5f : layout.getAscent(), descent = vertical ? 0.5f : Math.abs(layout.getDescent());
		chunks.add(new TextChunk(letters.toString(), v[0], v[1], dx, dy, Arrays.copyOf(p, letters.length() + 1),
				ascent * size * up, -descent * size * up, unit * layout.getSpaceWidth(), size * Math.abs(up)));
		// Returns the advance in text space units, scaled horizontally only for horizontal text.
		return size * layout.getWidth() * (vertical ? 1 : scale);
	}

	public Vector getTextChunks() {
		return chunks;
	}

	/**
	 * @return the text of the chunks, one line each
	 */
	public String getText() {
		StringBuilder sb = new StringBuilder();
		for (TextChunk c : chunks) {
			if (sb.length() > 0)
				sb.append('\n');
			sb.append(c.getText());
		}
		return sb.toString();
	}

	/**
	 * @return the words of the chunks, as strings split at white space
	 */
	public Vector getWords() {
		Vector<String> words = new Vector<String>();
		for (TextChunk c : chunks)
			for (String w : c.getText().split("\\s+"))
				if (!w.isEmpty())
					words.add(w);
		return words;
	}
}
