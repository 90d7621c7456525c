package com.solvalio.android.pdf.text;

import android.graphics.Matrix;

import com.solvalio.android.pdf.PDFException;
import com.solvalio.android.pdf.content.ContentStream;
import com.solvalio.android.pdfViewer.document.LayerContext;
import com.solvalio.android.pdfViewer.document.PageResources;

import java.util.Vector;

/**
 * Reads the text of page content into chunks, and gives the text and words
 * of chunks.
 */
public class TextExtractor {

	private final Vector<TextChunk> chunks;

	/**
	 * An extractor of the text of chunks already read.
	 */
	public TextExtractor(Vector chunks) {
		this.chunks = chunks;
	}

	/**
	 * An extractor that reads content drawn with the given resources and
	 * transform.
	 */
	public TextExtractor(PageResources resources, LayerContext lc, Matrix transform) {
		throw new UnsupportedOperationException();
	}

	public void process(ContentStream content) throws PDFException {
		throw new UnsupportedOperationException();
	}

	/**
	 * Records a run of text laid out in a font of the given size, horizontal
	 * scale and rise, placed in page space by the matrix.
	 */
	private void addText(TextLayout layout, Matrix m, float size, float scale, float rise) {
		float[] v = { 0, rise, 1, 0, 0, 1, 0, -1 };
		m.mapPoints(v, 0, v, 0, 1);
		m.mapVectors(v, 2, v, 2, 3);
		boolean vertical = layout.isVertical();
		// the unit vectors of the text space along and across the line
		float ax = v[vertical ? 6 : 2], ay = v[vertical ? 7 : 3], along = (float) Math.hypot(ax, ay);
		float dx = ax / along, dy = ay / along;
		// the up vector of the glyphs across the line, toward the tops (negative)
		float up = vertical ? -along : v[4] * -dy + v[5] * dx;
		float unit = size * along * (vertical ? 1 : scale);
		String text = layout.getText();
		Vector<Double> offsets = layout.getOffsets();
		int n = text.length();
		float[] pos = new float[n + 1];
		for (int i = 0; i < n; i++)
			pos[i] = unit * (offsets.size() == n ? offsets.get(i).floatValue() : layout.getWidth() * i / n);
		pos[n] = unit * layout.getWidth();
		float ascent = vertical ? 0.5f : layout.getAscent(), descent = vertical ? 0.5f : Math.abs(layout.getDescent());
		chunks.add(new TextChunk(text, v[0], v[1], dx, dy, pos, ascent * size * up, -descent * size * up,
				unit * layout.getSpaceWidth()));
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
