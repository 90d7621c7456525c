/*
 * Holds the current colors, color spaces, text parameters, matrices and the fill and stroke paints
 * used while drawing. copy gives an independent snapshot: paints and matrices are duplicated,
 * while colors, color spaces and the font are shared by reference. The render mode decides,
 * through isFilled, isStroked and isClipped, which paints a text draw uses.
 */
package com.solvalio.android.pdfViewer.render;

import android.graphics.Matrix;
import android.graphics.Paint;

import com.solvalio.android.pdfViewer.color.PdfColor;
import com.solvalio.android.pdfViewer.colorspace.ColorSpace;
import com.solvalio.android.pdfViewer.colorspace.ColorSpaceFactory;
import com.solvalio.android.pdfViewer.fonts.BaseFont;

/**
 * Class that describes the current state while drawing the graphics.
 */
public class GraphicsState implements Cloneable {

	/**
	 * Render modes 0 to 7. For example, mode 6 fills, strokes and clips, while mode 3 does none of
	 * these.
	 */
	public static final int MODE_FILL = 0;

	public static final int MODE_STROKE = 1;

	public static final int MODE_FILL_STROKE = 2;

	public static final int MODE_INVISIBLE = 3;

	public static final int MODE_FILL_CLIP = 4;

	public static final int MODE_STROKE_CLIP = 5;

	public static final int MODE_FILL_STROKE_CLIP = 6;

	public static final int MODE_CLIP = 7;

	public PdfColor strokeColor;
	public PdfColor fillColor;
	public ColorSpace fillColorSpace;
	public ColorSpace strokeColorSpace;
	public double charSpacing;
	public double wordSpacing;
	/**
	 * 1 means unscaled.
	 */
	public double horizontalScale;
	public double rise;
	public double offsetX;
	public double leading;
	public double fontSize;
	public double offsetY;
	public double lineSpacing;
	public BaseFont font;
	public int renderMode;
	/**
	 * Alpha starts at 255, fully opaque.
	 */
	public int fillAlpha;
	public int strokeAlpha;

	public Matrix textMatrix;
	public Matrix ctm;
	
	public String tag;

	private Paint strokePaint;
	private Paint fillPaint;
	
	public GraphicsState(boolean initializePaints) {
		fillColorSpace = ColorSpaceFactory.getDefault();
		strokeColorSpace = ColorSpaceFactory.getDefault();
		charSpacing = 0;
		wordSpacing = 0;
		horizontalScale = 1;
		rise = 0;
		offsetX = 0;
		leading = 0;
		fontSize = 0;
		offsetY = 0;
		lineSpacing = 0;
		renderMode = 0;
		tag = null;
		fillAlpha = 255;
		strokeAlpha = 255;
		
		// The fill and stroke paints differ only in style; both start antialiased with width 1,
		// butt caps and miter joins.
		fillPaint = new Paint();
		fillPaint.setStrokeWidth(1);
		fillPaint.setStrokeCap(Paint.Cap.BUTT);
		fillPaint.setStrokeJoin(Paint.Join.MITER);
		fillPaint.setAntiAlias(true);
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setSubpixelText(true);		// enable subpixel text
		textMatrix = new Matrix();
		
		strokePaint = new Paint();
		strokePaint.setStrokeWidth(1);
		strokePaint.setStrokeCap(Paint.Cap.BUTT);
		strokePaint.setStrokeJoin(Paint.Join.MITER);
		strokePaint.setAntiAlias(true);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setSubpixelText(true);		// enable subpixel text
		
		ctm = new Matrix();
	}

	public GraphicsState copy() {
		GraphicsState gs = new GraphicsState(false);
		// New Paint and Matrix objects keep later changes to the copy from reaching this state.
		gs.fillPaint = new Paint(fillPaint);
		gs.strokePaint = new Paint(strokePaint);
		
		gs.strokeColor = strokeColor;
		gs.fillColor = fillColor;
		gs.fillColorSpace = fillColorSpace;
		gs.strokeColorSpace = strokeColorSpace;
		// Alphas are read from the paints, not from the alpha fields, so an alpha field set
		// without its paint is not carried over.
		gs.fillAlpha = fillPaint.getAlpha();
		gs.strokeAlpha = strokePaint.getAlpha();
		gs.textMatrix = new Matrix(textMatrix);
		gs.ctm = new Matrix(ctm);
		gs.font = font;
		gs.charSpacing = charSpacing;
		gs.wordSpacing = wordSpacing;
		gs.horizontalScale = horizontalScale;
		gs.rise = rise;
		gs.offsetX = offsetX;
		gs.leading = leading;
		gs.fontSize = fontSize;
		gs.offsetY = offsetY;
		gs.lineSpacing = lineSpacing;
		gs.renderMode = renderMode;
		gs.tag = tag;

		return gs;
	}

	/**
	 * Creates a new state that only holds copies of the paints.
	 */
	public GraphicsState copyPaints() {
		// All other fields keep the constructor defaults, so renderMode is 0 and isFilled returns
		// true.
		GraphicsState gs = new GraphicsState(false);
		gs.fillPaint = new Paint(fillPaint);
		gs.strokePaint = new Paint(strokePaint);
		
		return gs;
	}
	
	public Paint getStrokePaint() {
		return strokePaint;
	}

	public Paint getFillPaint() {
		return fillPaint;
	}

	/**
	 * Modes 0, 2, 4 and 6 fill; modes 1, 2, 5 and 6 stroke; modes 4 to 7 clip.
	 */
	public boolean isFilled() {
		return (renderMode == MODE_FILL || renderMode == MODE_FILL_CLIP
				|| renderMode == MODE_FILL_STROKE || renderMode == MODE_FILL_STROKE_CLIP);
	}

	public boolean isStroked() {
		return (renderMode == MODE_STROKE || renderMode == MODE_FILL_STROKE
				|| renderMode == MODE_STROKE_CLIP || renderMode == MODE_FILL_STROKE_CLIP);
	}

	public boolean isClipped() {
		return (renderMode == MODE_FILL_CLIP || renderMode == MODE_STROKE_CLIP
				|| renderMode == MODE_FILL_STROKE_CLIP || renderMode == MODE_CLIP);
	}
}
