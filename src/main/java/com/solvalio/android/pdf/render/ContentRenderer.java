/*
 * Runs a PDF content stream operator by operator. run collects operands until a keyword arrives,
 * then operator updates the GraphicsState gs, builds an Android Path and paints it, or draws text,
 * images, shadings and forms. q and Q push and pop copies of gs together with canvas save and
 * restore, so the two stacks move in step, and a form raises floor so its content cannot pop its
 * caller's states. Optional content hidden by the LayerContext raises hidden, which stops drawing
 * but not state changes. With a null canvas every state change still runs, so a subclass
 * overriding showText sees correct text positions.
 */
package com.solvalio.android.pdf.render;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.BlendMode;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Picture;
import android.graphics.RectF;
import android.graphics.Shader;

import com.solvalio.android.pdf.PDFException;
import com.solvalio.android.pdf.content.ContentStream;
import com.solvalio.android.pdf.objects.PdfArray;
import com.solvalio.android.pdf.objects.PdfDictionary;
import com.solvalio.android.pdf.objects.PdfEndOfStream;
import com.solvalio.android.pdf.objects.PdfName;
import com.solvalio.android.pdf.objects.PdfNumber;
import com.solvalio.android.pdf.objects.PdfObject;
import com.solvalio.android.pdf.objects.PdfStream;
import com.solvalio.android.pdf.objects.PdfString;
import com.solvalio.android.pdf.parser.ObjectParser;
import com.solvalio.android.pdf.parser.PdfParser;
import com.solvalio.android.pdf.util.PageRotation;
import com.solvalio.android.pdf.util.PdfNumbers;
import com.solvalio.android.pdfViewer.color.PdfColor;
import com.solvalio.android.pdfViewer.colorspace.ColorSpace;
import com.solvalio.android.pdfViewer.colorspace.ColorSpaceFactory;
import com.solvalio.android.pdfViewer.colorspace.DeviceColorSpace;
import com.solvalio.android.pdfViewer.colorspace.DeviceNColorSpace;
import com.solvalio.android.pdfViewer.colorspace.DeviceRgbColorSpace;
import com.solvalio.android.pdfViewer.document.LayerContext;
import com.solvalio.android.pdfViewer.document.PageResources;
import com.solvalio.android.pdfViewer.fonts.BaseFont;
import com.solvalio.android.pdfViewer.fonts.FontFactory;
import com.solvalio.android.pdfViewer.fonts.Type3Font;
import com.solvalio.android.pdfViewer.render.GraphicsState;
import com.solvalio.android.util.MatrixHelper;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Locale;
import java.util.Stack;
import java.util.Vector;

/**
 * Interprets content streams: keeps the graphics state, loads the fonts and
 * draws paths, colours, images, shadings and text to a canvas. Without a
 * canvas nothing is drawn, and a subclass (the text extractor) reads the state
 * and the strings through {@link #showText(char[], GraphicsState)}. A bad
 * operator is skipped.
 */
public class ContentRenderer {

	/**
	 * The resources of the content being read; a form's while its content is
	 * read.
	 */
	protected PageResources resources;

	/**
	 * Decides whether optional content is visible; when it is null, all marked content and
	 * XObjects are treated as visible.
	 */
	protected final LayerContext layerContext;

	/**
	 * Where the content is drawn, null for none.
	 */
	protected final Canvas canvas;

	/**
	 * The current graphics state: ctm is the transform of user space (the
	 * given transform times the cm operators), textMatrix the text matrix.
	 */
	protected GraphicsState gs = new GraphicsState(true);

	/**
	 * The text line matrix.
	 */
	protected final Matrix lineMatrix = new Matrix();

	/**
	 * States saved by q; each is pushed before gs is replaced by its copy, and the top is what Q
	 * returns to.
	 */
	private final Stack<GraphicsState> states = new Stack<GraphicsState>();
	/** The fonts of the content, made at the first Tf. */
	private FontFactory fonts;
	/**
	 * Operands read since the last operator; run clears them after every operator, including one
	 * that threw.
	 */
	private final Vector<PdfObject> operands = new Vector<PdfObject>();
	/**
	 * The path that m, l, c and re build; paint replaces it with an empty path.
	 */
	private Path path = new Path();
	/**
	 * The current point in user space, which v and y need because their control points reuse it.
	 */
	private float curX, curY;
	/** 0, or the fill rule of a pending clip: 1 non-zero, 2 even-odd. */
	private int clip;
	/** Levels of marked content inside a hidden optional content group. */
	private int hidden;
	/** The states that the current content may restore to. */
	private int floor;
	/**
	 * Nesting depth of the forms being run; xObject skips a form once this exceeds 20, which stops
	 * runaway recursion.
	 */
	private int formDepth;
	/** The canvas matrix that patterns are placed in. */
	private Matrix patternBase;
	/** The width and height a Type3 glyph gives with d0 or d1. */
	private float glyphWidth, glyphHeight;

	/**
	 * @param transform
	 *            the transform of the content's user space, for the ctm; null
	 *            for the identity
	 */
	protected ContentRenderer(PageResources resources, LayerContext lc, Canvas canvas, Matrix transform) {
		this.resources = resources;
		this.layerContext = lc;
		this.canvas = canvas;
		if (transform != null)
			gs.ctm.set(transform);
	}

	/**
	 * Records the content, such as a Type3 glyph, as a picture. Its width is
	 * the glyph width that d0 or d1 gives, its height the top of the d1 box.
	 */
	public static Picture renderPicture(PageResources resources, LayerContext lc, ContentStream content) throws PDFException {
		Picture recorded = new Picture();
		// The content is recorded on a large fixed surface first, because the glyph size is only
		// known after d0 or d1 has run.
		ContentRenderer r = new ContentRenderer(resources, lc, recorded.beginRecording(4096, 4096), null);
		r.process(content);
		recorded.endRecording();
		// Replaying into a second picture gives it the size from glyphWidth and glyphHeight; both
		// are cut to int, and both stay 0 if the content never ran d0 or d1.
		Picture glyph = new Picture();
		recorded.draw(glyph.beginRecording((int) r.glyphWidth, (int) r.glyphHeight));
		glyph.endRecording();
		return glyph;
	}

	/**
	 * Draws the content. The canvas is left as it was.
	 */
	public void process(ContentStream content) throws PDFException {
		// The save count lets restoreToCount undo every save still open, including those from
		// unbalanced q operators or from an exception.
		int count = canvas == null ? 0 : canvas.save();
		if (canvas != null)
			patternBase = canvas.getMatrix();
		try {
			run(content);
		} finally {
			if (canvas != null)
				canvas.restoreToCount(count);
		}
	}

	private void run(ContentStream in) {
		while (true) {
			PdfObject o;
			try {
				// A parse error ends the content quietly, as the end of the stream does, and is
				// not passed to the caller.
				o = PdfParser.readObject(in);
			} catch (PDFException e) {
				return;
			}
			if (o instanceof PdfEndOfStream)
				return;
			// Keywords other than true and false are operators; everything else, including those
			// two keywords, is stacked as an operand.
			if (!(o instanceof ObjectParser.Keyword) || o.isKeyword("true") || o.isKeyword("false")) {
				operands.add(o);
				continue;
			}
			try {
				// BI needs the stream itself, because the inline image's data follows it directly
				// and is not a sequence of objects.
				if (o.isKeyword("BI"))
					inlineImage(in);
				else
					operator(o.toString());
			} catch (Exception e) {
				// the operator is skipped
			}
			// Clearing after every operator, whether it failed or not, keeps leftover operands
			// from shifting the indexes the next operator reads.
			operands.clear();
		}
	}

	private float num(int i) throws PDFException {
		// A missing index throws, and run then skips the whole operator.
		return PageRotation.toFloat(operands.get(i));
	}

	private String name(int i) {
		// An operand that is not a name throws ClassCastException, which again skips the operator.
		return ((PdfName) operands.get(i)).getName();
	}

	/**
	 * @return the matrix of the PDF transform [a b c d e f], the identity
	 *         for null
	 */
	static Matrix matrix(float[] v) {
		// The six PDF values are turned into the nine that Matrix.setValues takes; for example [2
		// 0 0 2 10 20] scales by 2 and moves by (10, 20).
		Matrix m = new Matrix();
		if (v != null)
			m.setValues(MatrixHelper.affineValues(v[0], v[1], v[2], v[3], v[4], v[5]));
		return m;
	}

	private float[] numbers() throws PDFException {
		// Only the leading run of numeric operands is taken, stopping at the first non-number, so
		// scn with a trailing pattern name yields just its components.
		int n = 0;
		while (n < operands.size() && operands.get(n) instanceof PdfNumber)
			n++;
		float[] f = new float[n];
		for (int i = 0; i < n; i++)
			f[i] = num(i);
		return f;
	}

	private void operator(String op) throws Exception {
		// Unknown operators reach the empty default and are ignored; a bad cast, a missing operand
		// or a bad index throws here and is caught in run.
		switch (op) {
		case "q":
			save();
			break;
		case "Q":
			// A Q that would pop below floor is ignored, so a form's content cannot restore states
			// its caller pushed.
			if (states.size() > floor)
				restore();
			break;
		case "cm":
			// cm multiplies on the right of both the ctm (preConcat) and the canvas matrix, which
			// keeps the two in the same space.
			concat(matrix(numbers()));
			break;
		case "w":
			gs.getStrokePaint().setStrokeWidth(num(0));
			break;
		case "J":
			// Paint.Cap's order BUTT, ROUND, SQUARE matches PDF's 0, 1 and 2, so the value indexes
			// it directly; any other value throws and the operator is skipped.
			gs.getStrokePaint().setStrokeCap(Paint.Cap.values()[(int) num(0)]);
			break;
		case "j":
			gs.getStrokePaint().setStrokeJoin(new Paint.Join[] { Paint.Join.MITER, Paint.Join.ROUND, Paint.Join.BEVEL }[(int) num(0)]);
			break;
		case "M":
			gs.getStrokePaint().setStrokeMiter(num(0));
			break;
		case "d":
			// Operands are the dash array, then the phase.
			dash((PdfArray) operands.get(0), num(1));
			break;
		case "gs":
			extGState((PdfDictionary) resources.getResource("ExtGState", name(0)));
			break;
		case "m":
			// The assignments inside the call update the current point as the coordinates are
			// read.
			path.moveTo(curX = num(0), curY = num(1));
			break;
		case "l":
			path.lineTo(curX = num(0), curY = num(1));
			break;
		case "c":
			path.cubicTo(num(0), num(1), num(2), num(3), curX = num(4), curY = num(5));
			break;
		case "v":
			// For v the first control point is the current point; Java evaluates arguments left to
			// right, so curX and curY are read before the same argument list reassigns them.
			path.cubicTo(curX, curY, num(0), num(1), curX = num(2), curY = num(3));
			break;
		case "y":
			// For y the second control point is the end point; the last two arguments read curX
			// and curY just after num(2) and num(3) were assigned to them.
			path.cubicTo(num(0), num(1), curX = num(2), curY = num(3), curX, curY);
			break;
		case "h":
			path.close();
			break;
		case "re":
			// Example: 10 20 30 40 re traces (10,20), (40,20), (40,60) and (10,60), closes, and
			// leaves the current point at (10,20).
			float x = num(0), y = num(1), w = num(2), h = num(3);
			path.moveTo(x, y);
			path.lineTo(x + w, y);
			path.lineTo(x + w, y + h);
			path.lineTo(x, y + h);
			path.close();
			curX = x;
			curY = y;
			break;
		case "S":
			paint(false, true, false);
			break;
		case "s":
			path.close();
			paint(false, true, false);
			break;
		case "f":
		case "F":
			paint(true, false, false);
			break;
		case "f*":
			paint(true, false, true);
			break;
		case "B":
			paint(true, true, false);
			break;
		case "B*":
			paint(true, true, true);
			break;
		case "b":
			path.close();
			paint(true, true, false);
			break;
		case "b*":
			path.close();
			paint(true, true, true);
			break;
		case "n":
			// n paints nothing, but paint still applies a pending W or W* clip and discards the
			// path.
			paint(false, false, false);
			break;
		case "W":
			// W only marks the clip; it takes effect at the next painting operator, using the path
			// as it is at that point.
			clip = 1;
			break;
		case "W*":
			clip = 2;
			break;
		case "CS":
		case "cs":
			ColorSpace cs = ColorSpaceFactory.getColorSpace(operands.get(0), resources);
			// A new colour space gets its initial colour: all components 0, except that DeviceN
			// sets all of them to 1 and CMYK gets {0, 0, 0, 1}.
			float[] initial = new float[cs.getNumComponents()];
			if (cs instanceof DeviceNColorSpace)
				Arrays.fill(initial, 1);
			else if (cs == DeviceColorSpace.CMYK)
				initial[3] = 1;
			setColor(op.equals("CS"), cs, new PdfColor(cs, initial, null));
			break;
		case "SC":
		case "SCN":
		case "sc":
		case "scn":
			// Uppercase operators set the stroking colour and lowercase ones the filling colour.
			boolean stroke = Character.isUpperCase(op.charAt(0));
			ColorSpace space = stroke ? gs.strokeColorSpace : gs.fillColorSpace;
			PdfObject last = operands.lastElement();
			// A trailing name is looked up in the Pattern resources; the numbers before it, if
			// any, are the colour components.
			setColor(stroke, space, new PdfColor(space, numbers(), last instanceof PdfName ? resources.getResource("Pattern", ((PdfName) last).getName()) : null));
			break;
		case "G":
		case "g":
			setColor(op.equals("G"), DeviceColorSpace.GRAY, new PdfColor(DeviceColorSpace.GRAY, numbers(), null));
			break;
		case "RG":
		case "rg":
			setColor(op.equals("RG"), DeviceRgbColorSpace.getInstance(), new PdfColor(DeviceRgbColorSpace.getInstance(), numbers(), null));
			break;
		case "K":
		case "k":
			setColor(op.equals("K"), DeviceColorSpace.CMYK, new PdfColor(DeviceColorSpace.CMYK, numbers(), null));
			break;
		case "BT":
			// BT sets both the text matrix and the line matrix back to the identity.
			gs.textMatrix.reset();
			lineMatrix.reset();
			break;
		case "Tf":
			setFont((PdfDictionary) resources.getResource("Font", name(0)), num(1));
			break;
		case "Tc":
			gs.charSpacing = num(0);
			break;
		case "Tw":
			gs.wordSpacing = num(0);
			break;
		case "Tz":
			// Tz is a percentage: 100 gives a horizontal scale of 1.
			gs.horizontalScale = num(0) / 100;
			break;
		case "TL":
			gs.leading = num(0);
			break;
		case "Ts":
			gs.rise = num(0);
			break;
		case "Tr":
			gs.renderMode = (int) num(0);
			break;
		case "TD":
			// TD also sets the leading to minus ty, then falls through to Td; for example, 0 -14
			// TD gives a leading of 14.
			gs.leading = -num(1);
			// falls through
		case "Td":
			// Td moves from the start of the current line and not from the current text position,
			// so the offset goes onto lineMatrix and the text matrix is copied from it.
			lineMatrix.preTranslate(num(0), num(1));
			gs.textMatrix.set(lineMatrix);
			break;
		case "Tm":
			// Tm replaces both matrices outright instead of concatenating.
			lineMatrix.set(matrix(numbers()));
			gs.textMatrix.set(lineMatrix);
			break;
		case "T*":
			nextLine();
			break;
		case "Tj":
			show((PdfString) operands.get(0));
			break;
		case "'":
			nextLine();
			show((PdfString) operands.get(0));
			break;
		case "\"":
			// The operands of " are word spacing, character spacing and the string, in that order.
			gs.wordSpacing = num(0);
			gs.charSpacing = num(1);
			nextLine();
			show((PdfString) operands.get(2));
			break;
		case "TJ":
			PdfArray parts = (PdfArray) operands.get(0);
			for (int i = 0; i < parts.size(); i++) {
				PdfObject part = parts.get(i);
				if (part instanceof PdfString)
					show((PdfString) part);
				else {
					// a number moves the next string back (down, in vertical writing)
					float back = (float) (PageRotation.toFloat(part) / 1000 * gs.fontSize);
					// Example: 250 with a 12-point font gives back = 3. Horizontal writing then
					// moves 3 times the horizontal scale to the left, and vertical writing moves 3
					// down through advance.
					advance(gs.font != null && gs.font.isVertical() ? back : (float) (-back * gs.horizontalScale));
				}
			}
			break;
		case "Do":
			xObject(name(0));
			break;
		case "sh":
			// sh fills the whole current clip, limited to the shading's BBox when it has one; save
			// and restore keep that extra clip local.
			if (canvas != null && hidden == 0) {
				PdfDictionary sh = (PdfDictionary) resources.getResource("Shading", name(0));
				canvas.save();
				if (sh.get("BBox") != null)
					canvas.clipRect(PdfNumbers.toRect((PdfArray) sh.get("BBox")));
				Shadings.shade(canvas, sh, resources, gs.fillAlpha);
				canvas.restore();
			}
			break;
		case "BMC":
		case "BDC":
			// Inside a hidden group every nested BMC or BDC adds one level, so hidden only returns
			// to 0 at the group's own EMC.
			if (hidden > 0)
				hidden++;
			else if (op.equals("BDC") && name(0).equals("OC") && layerContext != null) {
				PdfObject props = operands.get(1);
				if (props instanceof PdfName)
					props = resources.getResource("Properties", ((PdfName) props).getName());
				if (!layerContext.isVisible(props))
					hidden = 1;
			}
			break;
		case "EMC":
			if (hidden > 0)
				hidden--;
			break;
		case "d0":
		case "d1":
			// d0 takes wx wy and d1 takes wx wy llx lly urx ury; glyphHeight is ury (operand 5),
			// or 0 for d0, and renderPicture sizes the picture from these values.
			glyphWidth = num(0);
			glyphHeight = op.equals("d1") ? num(5) : 0;
			break;
		default:
		}
	}

	private void save() {
		// The old state object itself is pushed, and gs becomes a copy, so later operators work on
		// a different object than the one saved.
		states.push(gs);
		gs = gs.copy();
		if (canvas != null)
			canvas.save();
	}

	private void restore() {
		// Each call undoes one save, popping gs and the canvas together; callers only call it when
		// a matching save exists.
		gs = states.pop();
		if (canvas != null)
			canvas.restore();
	}

	private void concat(Matrix m) {
		gs.ctm.preConcat(m);
		if (canvas != null)
			canvas.concat(m);
	}

	private void dash(PdfArray array, float phase) throws PDFException {
		// DashPathEffect needs pairs, so an odd-length array is repeated once: [3] becomes [3 3],
		// and [2 1 4] becomes [2 1 4 2 1 4]. An empty or all-zero array gives a total of 0, which
		// removes the dash so lines draw solid.
		float[] on = new float[array.size() % 2 == 0 ? array.size() : array.size() * 2];
		float total = 0;
		for (int i = 0; i < on.length; i++)
			total += on[i] = PageRotation.toFloat(array.get(i % array.size()));
		gs.getStrokePaint().setPathEffect(total > 0 ? new DashPathEffect(on, phase) : null);
	}

	private void extGState(PdfDictionary egs) throws Exception {
		Paint stroke = gs.getStrokePaint();
		// Recognised keys are applied in the dictionary's key order and others are ignored; an
		// exception in one key skips the rest, because it goes up to run.
		for (String key : egs.keySet()) {
			PdfObject v = egs.get(key);
			if (key.equals("LW"))
				stroke.setStrokeWidth(PageRotation.toFloat(v));
			else if (key.equals("LC"))
				stroke.setStrokeCap(Paint.Cap.values()[PageRotation.toInt(v)]);
			else if (key.equals("LJ"))
				stroke.setStrokeJoin(new Paint.Join[] { Paint.Join.MITER, Paint.Join.ROUND, Paint.Join.BEVEL }[PageRotation.toInt(v)]);
			else if (key.equals("ML"))
				stroke.setStrokeMiter(PageRotation.toFloat(v));
			else if (key.equals("D"))
				dash((PdfArray) ((PdfArray) v).get(0), PageRotation.toFloat(((PdfArray) v).get(1)));
			else if (key.equals("Font"))
				setFont((PdfDictionary) ((PdfArray) v).get(0), PageRotation.toFloat(((PdfArray) v).get(1)));
			else if (key.equals("BM")) {
				// PDF's names in Android's form: ColorDodge is COLOR_DODGE
				String mode = (v instanceof PdfArray ? ((PdfArray) v).get(0) : v).toString();
				// The first name of a BM array is used. For example, HardLight becomes HARD_LIGHT;
				// a name with no matching BlendMode constant throws and ends the gs operator.
				BlendMode blend = mode.equals("Normal") || mode.equals("Compatible") ? null
						: BlendMode.valueOf(mode.replaceAll("(.)([A-Z])", "$1_$2").toUpperCase(Locale.ROOT));
				stroke.setBlendMode(blend);
				gs.getFillPaint().setBlendMode(blend);
			} else if (key.equals("CA")) {
				// CA and ca run from 0 to 1 and are stored from 0 to 255, so 0.5 rounds to 128;
				// applyColor runs again so the paint picks up the new alpha.
				gs.strokeAlpha = Math.round(PageRotation.toFloat(v) * 255);
				applyColor(true);
			} else if (key.equals("ca")) {
				gs.fillAlpha = Math.round(PageRotation.toFloat(v) * 255);
				applyColor(false);
			}
		}
	}

	private void setColor(boolean stroke, ColorSpace cs, PdfColor color) {
		if (stroke) {
			gs.strokeColorSpace = cs;
			gs.strokeColor = color;
		} else {
			gs.fillColorSpace = cs;
			gs.fillColor = color;
		}
		applyColor(stroke);
	}

	/**
	 * Gives the paint the colour and the alpha of the state.
	 */
	private void applyColor(boolean stroke) {
		PdfColor c = stroke ? gs.strokeColor : gs.fillColor;
		// A missing colour gives opaque black.
		int argb = c == null ? 0xff000000 : c.rgb;
		// The colour's own alpha is scaled by the state's alpha: a colour alpha of 255 with
		// fillAlpha 128 gives 255 * 128 / 255 = 128.
		int alpha = (argb >>> 24) * (stroke ? gs.strokeAlpha : gs.fillAlpha) / 255;
		(stroke ? gs.getStrokePaint() : gs.getFillPaint()).setColor(argb & 0xffffff | alpha << 24);
	}

	/**
	 * Paints the current path, clips to it if W or W* came before, and
	 * starts a new path.
	 */
	private void paint(boolean fill, boolean stroke, boolean evenOdd) throws Exception {
		// Without a canvas only the clip flag and the path are reset, so the path state stays the
		// same as when drawing.
		if (canvas != null) {
			if (hidden == 0) {
				path.setFillType(evenOdd ? Path.FillType.EVEN_ODD : Path.FillType.WINDING);
				if (fill) {
					// A pattern fill clips to the path and then fills the clip; save and restore
					// undo both the clip and the matrix that pattern sets.
					if (gs.fillColor != null && gs.fillColor.pattern != null) {
						canvas.save();
						canvas.clipPath(path);
						pattern((PdfDictionary) gs.fillColor.pattern);
						canvas.restore();
					} else
						canvas.drawPath(path, gs.getFillPaint());
				}
				if (stroke)
					canvas.drawPath(path, gs.getStrokePaint());
			}
			// The clip is applied even when hidden content stopped the drawing, and it uses the W
			// or W* rule, which may differ from the paint's fill rule.
			if (clip != 0) {
				path.setFillType(clip == 2 ? Path.FillType.EVEN_ODD : Path.FillType.WINDING);
				canvas.clipPath(path);
			}
		}
		clip = 0;
		path = new Path();
	}

	/**
	 * Fills the clip with a pattern: a shading pattern, or a tiling pattern's
	 * cell repeated.
	 */
	private void pattern(PdfDictionary pattern) throws Exception {
		// The pattern space is patternBase followed by the pattern's Matrix; it does not depend on
		// the ctm at the time of painting.
		canvas.setMatrix(patternBase);
		canvas.concat(matrix(PdfNumbers.toFloats((PdfArray) pattern.get("Matrix"))));
		// PatternType 2 is a shading pattern; any other type is handled as a tiling pattern.
		if (PageRotation.toInt(pattern.get("PatternType")) == 2) {
			Shadings.shade(canvas, (PdfDictionary) pattern.get("Shading"), resources, gs.fillAlpha);
			return;
		}
		// a tiling pattern: its cell drawn once at about the device resolution, then repeated
		RectF box = PdfNumbers.toRect((PdfArray) pattern.get("BBox"));
		// The steps are taken as absolute values, so negative steps tile the same as positive
		// ones.
		float xStep = Math.abs(PageRotation.toFloat(pattern.get("XStep"))), yStep = Math.abs(PageRotation.toFloat(pattern.get("YStep")));
		float[] v = { 1, 1 };
		// The length of (1,1) mapped by the canvas matrix sets the pixels per pattern unit, and
		// the second term caps the scale so the longer cell side stays near 1024 pixels at most.
		canvas.getMatrix().mapVectors(v);
		float scale = Math.min((float) Math.hypot(v[0], v[1]) / 1.4f, 1024 / Math.max(xStep, yStep));
		// whole pixels a cell, so the cells meet
		Bitmap cell = Bitmap.createBitmap(Math.max(1, Math.round(xStep * scale)), Math.max(1, Math.round(yStep * scale)), Bitmap.Config.ARGB_8888);
		// sx and sy are the pixels per unit after rounding, so the shader repeats at exact cell
		// steps.
		float sx = cell.getWidth() / xStep, sy = cell.getHeight() / yStep;
		Canvas c = new Canvas(cell);
		// The cell canvas flips y and moves the box corner to the bitmap origin; local below is
		// the exact inverse of this, so the repeated bitmap lands back in pattern space.
		c.scale(sx, -sy);
		c.translate(-box.left, -box.top - yStep);
		ContentRenderer r = new ContentRenderer(new PageResources(resources, (PdfDictionary) pattern.get("Resources")), layerContext, c, null);
		// For PaintType 2, the cell's fill and stroke start in the caller's current fill colour;
		// colour operators inside the cell can still change them.
		if (PageRotation.toInt(pattern.get("PaintType")) == 2) {
			r.gs.getFillPaint().setColor(gs.getFillPaint().getColor());
			r.gs.getStrokePaint().setColor(gs.getFillPaint().getColor());
		}
		r.process(((PdfStream) pattern).getContentStream());
		BitmapShader shader = new BitmapShader(cell, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		Matrix local = new Matrix();
		local.setScale(1 / sx, -1 / sy);
		local.postTranslate(box.left, box.top + yStep);
		shader.setLocalMatrix(local);
		Paint p = new Paint();
		p.setShader(shader);
		// The tiled fill takes the state's fill alpha.
		p.setAlpha(gs.fillAlpha);
		canvas.drawPaint(p);
	}

	private void setFont(PdfDictionary font, float size) throws PDFException {
		gs.fontSize = size;
		// The factory is made at the first font and reused; any loading failure gives a substitute
		// font built from the exception text, so text still has a font and advances.
		try {
			if (fonts == null)
				fonts = new FontFactory();
			gs.font = fonts.getFont(font, size, layerContext, resources);
		} catch (Exception e) {
			gs.font = FontFactory.createSubstituteFont(size, e.toString());
		}
	}

	private void nextLine() {
		// T* moves down by the leading from the start of the line: with leading 14, lineMatrix
		// moves by (0, -14).
		lineMatrix.preTranslate(0, (float) -gs.leading);
		gs.textMatrix.set(lineMatrix);
	}

	/**
	 * Moves the text position along the writing direction.
	 */
	private void advance(float distance) {
		// In vertical writing a positive distance moves down (negative y); otherwise it moves
		// right.
		if (gs.font != null && gs.font.isVertical())
			gs.textMatrix.preTranslate(0, -distance);
		else
			gs.textMatrix.preTranslate(distance, 0);
	}

	private void show(PdfString s) {
		// Hidden text and text without a font neither draw nor move the text position.
		if (gs.font == null || hidden > 0)
			return;
		byte[] b = s.getBytes();
		char[] codes = new char[b.length];
		// The mask with 0xff stops sign extension, so each byte becomes a char from 0 to 255.
		for (int i = 0; i < b.length; i++)
			codes[i] = (char) (b[i] & 0xff);
		advance(showText(codes, gs));
	}

	/**
	 * Shows a string at the current text position: draws it with the
	 * state's font (gs.font, loaded at the Tf size gs.fontSize) in the
	 * state's colours and render mode. A subclass that does not draw
	 * overrides this to read the text.
	 * 
	 * @param codes
	 *            the bytes of the string, one char each; the font combines
	 *            multi-byte codes
	 * @param gs
	 *            the current state: text matrix gs.textMatrix, user space
	 *            transform gs.ctm, spacing, scale and rise
	 * @return the advance of the text position in text space (scaled by the
	 *         font size, the spacing and the horizontal scale)
	 */
	protected float showText(char[] codes, GraphicsState gs) {
		int count = canvas.save();
		// The canvas already holds the ctm, so the text matrix and then the rise apply on top of
		// user space.
		canvas.concat(gs.textMatrix);
		canvas.translate(0, (float) gs.rise);
		if (gs.font instanceof Type3Font) {
			// glyphs (of d1, shapes only) take the fill colour
			Paint tint = new Paint();
			// The layer's paint recolours every drawn pixel with the fill colour while keeping the
			// glyph's coverage (SRC_IN).
			tint.setColorFilter(new PorterDuffColorFilter(gs.getFillPaint().getColor(), PorterDuff.Mode.SRC_IN));
			BaseFont f = gs.font;
			// The layer bounds pad the summed glyph widths by twice the largest of the font size,
			// the cap height, and the ascent plus descent, on every side.
			float m = Math.max(Math.abs((float) gs.fontSize), Math.max(Math.abs(f.getCapHeight()), Math.abs(f.getAscent()) + Math.abs(f.getDescent())));
			double w = 0;
			for (char c : codes)
				w += Math.abs(f.getCharWidth(c));
			canvas.saveLayer(new RectF(-2 * m, -2 * m, (float) w + 2 * m, 2 * m), tint);
		}
		// The font returns the advance, which show passes to advance.
		float width = gs.font.drawText(codes, canvas, gs);
		canvas.restoreToCount(count);
		return width;
	}

	private void xObject(String name) throws Exception {
		PdfStream x = (PdfStream) resources.getResource("XObject", name);
		// Without a canvas only forms are entered, so their text still counts; content hidden by
		// marked content or by the XObject's OC entry is skipped.
		if (canvas == null && !x.get("Subtype").isName("Form") || hidden > 0
				|| layerContext != null && !layerContext.isVisible(x.get("OC")))
			return;
		if (x.get("Subtype").isName("Image")) {
			Images.draw(canvas, x, resources, gs);
			return;
		}
		if (formDepth > 20)
			return;
		// The save here comes first so the final restore undoes the form's matrix, clip and state;
		// floor is then set to the stack size, so a Q in the form cannot pop it.
		save();
		PageResources outer = resources;
		Matrix outerBase = patternBase;
		Path outerPath = path;
		int outerFloor = floor;
		try {
			formDepth++;
			floor = states.size();
			// The form's Matrix is concatenated first, so its BBox clips in form space.
			concat(matrix(PdfNumbers.toFloats((PdfArray) x.get("Matrix"))));
			if (canvas != null) {
				canvas.clipRect(PdfNumbers.toRect((PdfArray) x.get("BBox")));
				// Patterns used inside the form are placed relative to the form's space.
				patternBase = canvas.getMatrix();
			}
			// A form without its own Resources keeps the outer resources.
			if (x.get("Resources") instanceof PdfDictionary)
				resources = new PageResources(outer, (PdfDictionary) x.get("Resources"));
			// The form gets a fresh path, and the outer path is put back afterwards, so a path
			// under construction survives the Do.
			path = new Path();
			operands.clear();
			run(x.getContentStream());
		} finally {
			// This runs even if the form threw: it restores every state the form left open, then
			// the final restore matches the save above.
			while (states.size() > floor)
				restore();
			formDepth--;
			floor = outerFloor;
			resources = outer;
			patternBase = outerBase;
			path = outerPath;
			restore();
		}
	}

	/**
	 * Reads an inline image (BI was read: the dictionary, ID, the data, EI)
	 * and draws it.
	 */
	private void inlineImage(ContentStream in) throws Exception {
		PdfStream image = new PdfStream();
		// The array holds pairs of an abbreviation and its full key, so values are stored under
		// the full names that Images reads.
		String[] abbreviations = { "W", "Width", "H", "Height", "BPC", "BitsPerComponent", "CS", "ColorSpace", "IM", "ImageMask", "D", "Decode",
				"DP", "DecodeParms", "F", "Filter", "I", "Interpolate" };
		// Keys are read until the first object that is not a name, which is the ID keyword.
		for (PdfObject key = PdfParser.readObject(in); key instanceof PdfName; key = PdfParser.readObject(in)) {
			String k = ((PdfName) key).getName();
			for (int i = 0; i < abbreviations.length; i += 2)
				if (k.equals(abbreviations[i]))
					k = abbreviations[i + 1];
			image.put(k, PdfParser.readObject(in));
		}
		// This skips the single byte after ID, the white space that PDF requires there.
		in.read();
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		int c;
		if (image.get("Filter") == null) {
			// raw samples: as many bytes as the image has, then EI
			boolean mask = Images.isMask(image);
			int comps = mask ? 1 : ColorSpaceFactory.getColorSpace(image.get("ColorSpace"), resources).getNumComponents();
			int bpc = mask ? 1 : PdfNumbers.getInt(image.get("BitsPerComponent"), 8);
			// Rows are whole bytes: 10 wide, RGB, 8 bits and 5 high gives (240 + 7) / 8 * 5 = 30 *
			// 5 = 150 bytes.
			int length = (PdfNumbers.getInt(image.get("Width"), 0) * comps * bpc + 7) / 8 * PdfNumbers.getInt(image.get("Height"), 0);
			for (int i = 0; i < length && (c = in.read()) >= 0; i++)
				data.write(c);
			// After the samples, objects are skipped up to EI or the end of the stream.
			for (PdfObject t = ObjectParser.readObject(in); !t.isKeyword("EI") && !(t instanceof PdfEndOfStream); t = ObjectParser.readObject(in))
				;
		} else {
			// encoded data ends at white space, EI and white space or the end
			int p1 = 0, p2 = 0;
			// p1 and p2 hold the two previous bytes; since both start at 0, EI right at the start
			// of the data also counts.
			while ((c = in.read()) >= 0) {
				data.write(c);
				if (c == 'I' && p1 == 'E' && (Character.isWhitespace(p2) || p2 == 0)) {
					// EI must be followed by white space or the end of the stream; otherwise the
					// byte is pushed back and scanning goes on.
					int next = in.read();
					if (next < 0 || Character.isWhitespace(next))
						break;
					in.unread(next);
				}
				p2 = p1;
				p1 = c;
			}
		}
		byte[] bytes = data.toByteArray();
		image.setRawData(image.get("Filter") == null ? bytes : Arrays.copyOf(bytes, Math.max(0, bytes.length - 3)));
		// The image is parsed even when it is not drawn, so the stream moves past its data.
		if (canvas != null && hidden == 0)
			Images.draw(canvas, image, resources, gs);
	}
}
