package com.solvalio.android.pdfProcess;

import android.graphics.RectF;

import com.solvalio.android.pdf.PDFException;
import com.solvalio.android.pdf.objects.PdfName;
import com.solvalio.android.pdf.objects.PdfString;
import com.solvalio.android.pdf.util.PdfNumbers;
import com.solvalio.android.pdfProcess.internal.PageContentWriter;

/**
 * Draws onto a page: what is drawn is written to the page's content. The
 * canvas works in page coordinates with the origin at the top left of the
 * crop box and y growing downward, like an Android canvas. Each drawing is
 * written as its own q ... Q block with the page flip and the canvas's
 * current colours, line width and graphics state.
 */
public class PDFCanvas {

	private final PDFPage page;
	private final PageContentWriter writer;
	private final String flip;
	private String fillColor = "";
	private String strokeColor = "";
	private String lineWidth = "";
	private String extGState;

	public PDFCanvas(PDFPage page, PageContentWriter writer) {
		this.page = page;
		this.writer = writer;
		float[] v = new float[9];
		writer.getPageFlip().getValues(v);
		flip = PdfNumbers.toOperands(v[0], v[3], v[1], v[4], v[2], v[5]) + "cm\n";
	}

	/**
	 * Sets the colour shapes are filled and text is drawn with; the alpha is
	 * not used (see {@link #setExtGState(String)}).
	 */
	public void setFillColor(int color) {
		fillColor = PdfNumbers.rgbOperands(color) + "rg\n";
	}

	/**
	 * Sets the colour lines are stroked with; the alpha is not used.
	 */
	public void setStrokeColor(int color) {
		strokeColor = PdfNumbers.rgbOperands(color) + "RG\n";
	}

	/**
	 * Sets the width rectangles are stroked with.
	 */
	public void setLineWidth(float width) {
		lineWidth = PdfNumbers.toOperands(width) + "w\n";
	}

	/**
	 * Sets the graphics state later drawings use.
	 * 
	 * @param name
	 *            a name from {@link PDFPage#useExtGState(double, double, String)},
	 *            null for none
	 */
	public void setExtGState(String name) {
		extGState = name;
	}

	/**
	 * Fills or strokes a rectangle.
	 */
	public void drawRect(RectF rect, boolean fill) {
		begin();
		writer.writeText(PdfNumbers.toOperands(rect.left, rect.top, rect.width(), rect.height()) + "re\n");
		end(fill ? "f" : "S");
	}

	/**
	 * Fills or strokes a path, with the path's line width.
	 */
	public void drawPath(PDFPath path, boolean fill) {
		begin();
		writer.writeText(path.getOperators());
		end(fill ? "f" : "S");
	}

	/**
	 * Draws text in the fill colour, its baseline starting at (x, y).
	 */
	public void drawText(String text, float x, float y, PDFFont font) throws PDFException {
		String name = page.useFont(font);
		begin();
		writer.writeText("BT\n");
		PdfName.write(writer, name);
		// the text matrix flips y back, so that the glyphs stand upright
		writer.writeText(" " + PdfNumbers.toOperands(font.getSize()) + "Tf\n1 0 0 -1 " + PdfNumbers.toOperands(x, y) + "Tm\n");
		writer.writeBytes(PdfString.toLiteral(font.encode(text)));
		end(" Tj\nET");
	}

	/**
	 * Draws an image into a rectangle.
	 * 
	 * @param name
	 *            the name from {@link PDFPage#useImage}
	 */
	public void drawImage(String name, RectF dest) {
		begin();
		// the image's top row goes to the top of the rectangle
		writer.writeText(PdfNumbers.toOperands(dest.width(), 0, 0, -dest.height(), dest.left, dest.bottom) + "cm\n");
		PdfName.write(writer, name);
		end(" Do");
	}

	private void begin() {
		writer.writeText("q\n" + flip);
		if (extGState != null) {
			PdfName.write(writer, extGState);
			writer.writeText(" gs\n");
		}
		writer.writeText(fillColor + strokeColor + lineWidth);
	}

	private void end(String operator) {
		writer.writeText(operator + "\nQ\n");
	}
}
