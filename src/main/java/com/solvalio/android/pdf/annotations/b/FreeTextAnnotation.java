/*
 * Free text annotation whose font size and text colour live only in the /DA string. The getters
 * pull these values out with two regular expressions, and the setters rewrite the whole string, so
 * setting one value keeps the other. buildAppearance first draws the optional box, then clips to
 * the area inside the border. It then writes the wrapped lines in Helvetica, whose resource it
 * adds through ContentCanvas.putHelvetica.
 */
package com.solvalio.android.pdf.annotations.b;

import android.graphics.Color;
import android.graphics.RectF;

import com.solvalio.android.pdf.annotations.base.BaseAnnotation;
import com.solvalio.android.pdf.objects.PdfDictionary;
import com.solvalio.android.pdf.objects.PdfName;
import com.solvalio.android.pdf.objects.PdfObject;
import com.solvalio.android.pdf.objects.PdfString;
import com.solvalio.android.pdfProcess.content.ContentCanvas;
import com.solvalio.android.pdfProcess.fonts.metrics.WatermarkFont;

import java.nio.charset.StandardCharsets;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Free text annotation: its contents written in Helvetica of the font size
 * and text colour of /DA, wrapped to the rectangle, in a box with the
 * annotation's border and filled with its interior colour when it has them. A
 * typewriter one (/IT /FreeTextTypeWriter) has neither.
 */
public class FreeTextAnnotation extends BaseAnnotation {

	/**
	 * Captures the operand before Tf, which is the font size; only the first match is used.
	 */
	private static final Pattern SIZE = Pattern.compile("([-+.\\d]+)\\s+Tf");
	/**
	 * Captures the three operands before rg, the RGB fill colour, each expected to be between 0
	 * and 1.
	 */
	private static final Pattern RGB = Pattern.compile("([-+.\\d]+)\\s+([-+.\\d]+)\\s+([-+.\\d]+)\\s+rg");

	public FreeTextAnnotation(PdfDictionary dict, float flipOffset) {
		super(dict, flipOffset);
	}

	/**
	 * A new free text in black, 12 points; its rectangle is set next.
	 */
	public FreeTextAnnotation(String contents, boolean typewriter) {
		super("FreeText");
		setContents(contents);
		setDefaultAppearance(12, Color.BLACK);
		if (typewriter) {
			dict.put("IT", new PdfName("FreeTextTypeWriter"));
			// A typewriter free text has its colour switched off, so buildAppearance draws no
			// border for it.
			b(false);
		}
	}

	private String getDefaultAppearance() {
		// A missing or non-string /DA yields an empty string, so the getters fall back to size 12
		// and black.
		PdfObject da = entry(dict, "DA");
		return da instanceof PdfString ? ((PdfString) da).getText() : "";
	}

	private void setDefaultAppearance(float size, int color) {
		StringBuilder da = new StringBuilder("/Helv ");
		op(da, "Tf", size);
		color(da, color, false);
		// Any line breaks that op and color wrote are turned into spaces and the ends are trimmed,
		// so /DA holds a single line.
		dict.put("DA", new PdfString(da.toString().replace('\n', ' ').trim()));
		changed();
	}

	public float getFontSize() {
		Matcher m = SIZE.matcher(getDefaultAppearance());
		// Falls back to 12 when /DA names no size, the same size the constructor gives a new
		// annotation.
		return m.find() ? Float.parseFloat(m.group(1)) : 12;
	}

	public void setFontSize(float size) {
		// /DA is rewritten from scratch, so the current colour must be read first to keep it.
		setDefaultAppearance(size, getTextColor());
	}

	public int getTextColor() {
		Matcher m = RGB.matcher(getDefaultAppearance());
		// Each component is scaled from the 0 to 1 range up to 0 to 255: 0.5 becomes round(127.5)
		// = 128.
		return m.find() ? Color.rgb(Math.round(255 * Float.parseFloat(m.group(1))), Math.round(255 * Float.parseFloat(m.group(2))),
				Math.round(255 * Float.parseFloat(m.group(3)))) : Color.BLACK;
	}

	public void setTextColor(int color) {
		setDefaultAppearance(getFontSize(), color);
	}

	/**
	 * @return the lines of the text, its paragraphs broken between words to
	 *         fit the width
	 */
	private Vector<String> wrap(String text, float size, float width) {
		// The text is split into paragraphs at any line-break style, and each paragraph into words
		// at single spaces. The limit of -1 keeps empty pieces, so blank lines and repeated spaces
		// survive. Widths are measured with WatermarkFont at the given size.
		WatermarkFont font = WatermarkFont.deriveFont(size);
		Vector<String> lines = new Vector<String>();
		for (String para : text.split("\r\n|\r|\n", -1)) {
			String line = null;
			for (String word : para.split(" ", -1)) {
				// A word joins the current line while the joined string fits. The first word of a
				// line is always taken, so a word wider than the width gets a line of its own
				// rather than being split. Example: if "aa bb" fits but "aa bb cc" does not, the
				// lines are "aa bb" and "cc".
				String longer = line == null ? word : line + " " + word;
				if (line != null && font.getStringBounds(longer).width() > width) {
					lines.add(line);
					line = word;
				} else
					line = longer;
			}
			// Flushes the last line of each paragraph; an empty paragraph adds an empty line.
			lines.add(line);
		}
		return lines;
	}

	@Override
	protected boolean buildAppearance(StringBuilder content, PdfDictionary resources) {
		RectF r = getPdfRect();
		// Without a border colour the border width counts as 0, so neither the box nor the text
		// padding leaves room for a border.
		float w = hasBorderColor() ? getBorderWidth() : 0, size = getFontSize();
		if (hasBorderColor() || hasInternalColor()) {
			color(content, getColor(), true);
			color(content, getInternalColor(), false);
			op(content, "w", w);
			// The stroke is centred on the path, so insetting by half the width keeps the whole
			// border inside. Example: width 2 in a 100 wide rectangle gives a path from 1 to 99.
			op(content, "re", w / 2, w / 2, r.width() - w, r.height() - w);
			// S strokes only, B strokes and fills, and f fills only. Both colours are written
			// whichever operator is chosen.
			content.append(!hasInternalColor() ? "S" : hasBorderColor() ? "B" : "f").append('\n');
		}
		String text = getContents();
		// With no text, the box alone forms the appearance.
		if (text == null || text.length() == 0)
			return true;
		ContentCanvas.putHelvetica(resources);
		// Text starts 2 units inside the border.
		float pad = w + 2;
		content.append("q\n");
		// Clips to the area inside the border, so lines that are too long or too many cannot paint
		// over it.
		op(content, "re", w, w, r.width() - 2 * w, r.height() - 2 * w);
		content.append("W n\nBT\n/Helv ");
		op(content, "Tf", size);
		color(content, getTextColor(), false);
		// The wrapping width leaves the padding free on both sides: a 200 wide box with border 1
		// wraps to 200 - 2 * 3 = 194.
		Vector<String> lines = wrap(text, size, r.width() - 2 * pad);
		for (int i = 0; i < lines.size(); i++) {
			op(content, "Tm", 1, 0, 0, 1, pad, r.height() - pad - size * (0.8f + 1.15f * i));
			// getBytes with ISO-8859-1 replaces characters that charset cannot hold, and
			// PdfString.toLiteral turns the bytes into the literal written before Tj.
			content.append(new String(PdfString.toLiteral(lines.get(i).getBytes(StandardCharsets.ISO_8859_1)),
					StandardCharsets.ISO_8859_1)).append(" Tj\n");
		}
		content.append("ET\nQ\n");
		return true;
	}
}
