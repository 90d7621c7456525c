package com.solvalio.android.pdfViewer.fonts;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.solvalio.android.pdf.text.TextLayout;
import com.solvalio.android.pdfViewer.text.TextSpacing;
import com.solvalio.android.pdfViewer.fonts.encoding.FontEncoding;
import com.solvalio.android.pdfViewer.render.GraphicsState;

import java.util.Vector;

/**
 * Font implementation that measures and draws text with an Android
 * Typeface and Paint.
 */
public class AndroidPaintFont extends BaseFont {
	/**
	 * The typeface that is used for rendering.
	 */
	protected Typeface typeface;
	
	/**
	 * The paint that is used to measure and draw the font.
	 */
	protected Paint paint;
	private Paint.FontMetrics metrics;

    private float textSize;

    /**
	 * The font ascent;
	 */
	private float ascent;
	
	
	/**
	 * The font descent;
	 */
	private float descent;

	
	/**
	 * Construct a new Android paint font.
	 * @param tf The typeface.
	 * @param size The font size.
	 * @param fName The font name.
	 * @param enc The font encoding.
	 * @param desc The font descriptor.
	 */
	public AndroidPaintFont(Typeface tf, float size, String fName, FontEncoding enc, FontDescriptor desc) {
		super(fName, enc);
		typeface = tf;

        paint = new Paint();
        paint.setTypeface(typeface);
        // A non-positive size gives the paint 12, but textSize below keeps the raw value, and its
        // sign is what drawText uses.
        if (size > 0)
        	paint.setTextSize(size);
        else paint.setTextSize(12);
		metrics = paint.getFontMetrics();


        paint.setAntiAlias(true);
        paint.setSubpixelText(true);
		
		textSize = size;

		// Android reports ascent as a negative offset above the baseline, so it is negated.
		// Descriptor metrics are in thousandths of the size, e.g. ascent 750 at size 10 gives 7.5;
		// a negative descriptor descent becomes positive.
		if (desc == null) {
			ascent = -metrics.ascent;
			descent = metrics.descent;
		} else {
			//TODO: what about scaling factors?
			ascent = desc.getAscent() / 1000.0f * size;
			descent = -desc.getDescent() / 1000.0f * size;
		}
	}
	/**
	 * Construct an empty AndroidPaintFont that is used to 
	 * create new font instances with different sizes.
	 * @param fName
	 * @param enc
	 */
	private AndroidPaintFont(String fName, FontEncoding enc){
		super(fName, enc);
	}
	
	@Override
	public double getCharWidth(char c) {
		return paint.measureText(new char[]{c}, 0, 1);
	}

	@Override
	public double measureText(char[] text, GraphicsState gs) {
		return  (float)(paint.measureText(text, 0, text.length) * gs.horizontalScale);
	}


	@Override
	public float drawText(char[] text, Canvas gfx, GraphicsState gs) {
        gfx.save();
        int invert = 1;
        if (textSize < 0)
            invert = -1;
        // Flips the y axis for drawing; a negative text size cancels the flip.
        gfx.scale((float)gs.horizontalScale, -1*invert);
        char[] glyphs = mapChars(text);

		float textwidth = 0;
        
        // Widths of the PDF (a Widths array, or a CID font's W and DW, whose default is the fixed
        // width) or any spacing need an explicit x per glyph; all y positions stay 0.
        if (widths != null || fixedWidth != -1 || gs.charSpacing != 0.0 || gs.wordSpacing != 0.0){
        	// Charspacing is applied, need to do it the "hard" way.
            float []pos = new float[2 * glyphs.length];
            float p =0;
			for (int i = 0; i < glyphs.length; i++){
                pos[2 * i] = p;

                p += charWidthOr(text[i], paint.measureText(glyphs, i, 1));
                p += gs.charSpacing;

                // word spacing applies to spaces in the unmapped input
                if (text[i] == ' ')
                    p += gs.wordSpacing;
            }

			if (gs.isFilled()){
				// The fill and stroke paints belong to the graphics state, so this font's size and
				// typeface are set on them before each draw.
				gs.getFillPaint().setTextSize(paint.getTextSize());
                gs.getFillPaint().setTypeface(typeface);
				gfx.drawPosText(glyphs, 0, glyphs.length, pos, gs.getFillPaint());
			}
			if (gs.isStroked()){
				gs.getStrokePaint().setTextSize(paint.getTextSize());
                gs.getStrokePaint().setTypeface(typeface);
				gfx.drawPosText(glyphs, 0, glyphs.length, pos, gs.getStrokePaint());
			}
			if (gs.isClipped()){
				// TODO: Clipping with text.
			}
			textwidth = p;
        } else {
		    if (gs.isFilled()){
                gs.getFillPaint().setTypeface(typeface);
                gs.getFillPaint().setTextSize(paint.getTextSize());

                gfx.drawText(glyphs, 0, glyphs.length, 0, 0, gs.getFillPaint());
		    }
		
		    if (gs.isStroked()){
                gs.getStrokePaint().setTypeface(typeface);
                gs.getStrokePaint().setTextSize(paint.getTextSize());

		    	gfx.drawText(glyphs, 0, glyphs.length, 0, 0, gs.getStrokePaint());
		    }
		
			if (gs.isClipped()){
				//TODO: Set text clipping.
			}

		    // This is the unscaled width; it is scaled on return, e.g. 50 at horizontal scale 0.8
		    // gives 40.
		    textwidth = paint.measureText(glyphs, 0, glyphs.length);
 		}

		// Undoes the scale from the save above so it does not affect later drawing.
		gfx.restore();
		
		return (float)(textwidth * gs.horizontalScale);
	}

	
	/**
	 * Create a layoutedtext element for this font.
	 * @param text The array of chars to be layouted.
	 * @return The layouted text element.
	 */
	@Override
	public TextLayout layoutText(char[] text, TextSpacing ts) {
        char[] glyphs = mapChars(text);

		Vector <Double> offsets = new Vector<Double>();
		float advance = 0;
		
		for (int i = 0; i < glyphs.length; i++) {
			// Each offset is taken before its own glyph's advance, so the first one is always 0.
			offsets.add(new Double(advance / getSize()));
			
			advance += charWidthOr(text[i], paint.measureText(glyphs, i, 1));
			advance += ts.getCharSpacing();
					
			if (text[i] == ' ')
				advance += ts.getWordSpacing();
		}
		

		// Converts to units per size, e.g. an advance of 60 at size 12 gives 5.
		float width = advance / getSize();
		float wsWidth = (float) (getCharWidth(' ') / getSize());
		
		float ascent = getAscent() / getSize();
		float descent = getDescent() / getSize();
		
		// Do a bit of reverse engineering trying to guess the unicode mapping if possible.
		if (getToUnicode() == null)
			return new TextLayout(new String(glyphs), width, offsets, ascent, descent, wsWidth);
		else {
			// With a ToUnicode map, the text is decoded from the original codes, not the mapped
			// glyphs.
			String s = getToUnicode().decodeChars(text);

			return new TextLayout(s, width, offsets, ascent, descent, wsWidth);
		}
	}

	@Override
	public BaseFont withSize(float size) {
		// The private constructor skips Paint setup, so every field is copied below.
		AndroidPaintFont copy = new AndroidPaintFont(getName(), getEncoding());
		
		 copy.typeface = this.typeface;
		 // A copy, so resizing does not change this font's paint.
		 copy.paint = new Paint(this.paint);
		 // Metrics come from this font's paint at the old size and are rescaled, e.g. ascent 9 at
		 // size 12 becomes 18 at size 24.
		 copy.metrics = paint.getFontMetrics();
		 // The original sign is kept, so the drawText flip carries over.
		 copy.textSize = textSize;
         copy.paint.setTextSize(size);

         //TODO: what about scaling factors?
		 copy.ascent = Math.abs(copy.metrics.ascent) / getSize() * size;
		 copy.descent = Math.abs(copy.metrics.descent)/ getSize() * size;
		 copy.toUnicode = toUnicode;
		 copy.firstChar = firstChar;
		 copy.lastChar = lastChar;
		 copy.widths = widths;
		 copy.fixedWidth = fixedWidth;
		 
		return copy;
	}

	@Override
	public double measureWidth(char[] text, TextSpacing ts) {
		return  (float)(paint.measureText(text, 0, text.length) * ts.getHorizontalScale());
	}

	/**
	 * Layout a piece of text from a given content stream.
	 * @param text The text to be layouted.
	 * @param gs The graphics state containing all attributes.
	 * @return The layouted text element.
	 */
	@Override
	public TextLayout layoutGlyphs(char[] text, GraphicsState gs) {
        char[] glyphs = mapChars(text);
		Vector <Double> offsets = new Vector<Double>();
		float advance = 0;
		
		for (int i = 0; i < glyphs.length; i++) {
			offsets.add(new Double(advance) / getSize());
			
			advance += charWidthOr(text[i], paint.measureText(glyphs, i, 1));
			advance += gs.charSpacing;
					
			if (text[i] == ' ')
				advance += gs.wordSpacing;
		}
		

		float width = advance / getSize();
        float wsWidth = (float) (getCharWidth(' ') / getSize());
		
		float ascent = getAscent() / getSize();
		float descent = getDescent() / getSize();
		
		// Do a bit of reverse engineering trying to guess the unicode mapping if possible.
		if (getToUnicode() == null)
			return new TextLayout(new String(glyphs), width, offsets, ascent, descent, wsWidth);
		else {
			String s = getToUnicode().decodeChars(text);

			return new TextLayout(s, width, offsets, ascent, descent, wsWidth);
		}
	}



	@Override
	public float getDescent() {
		return descent;
	}
	


	@Override
	public float getCapHeight() {
		// Falls back to the font size when either metric is NaN.
		if (Float.isNaN(ascent) || Float.isNaN(descent))
			return getSize(); //TODO: measure "H"?
		return ascent + descent + metrics.leading;
	}


    @Override
    public float getSize(){
        return paint.getTextSize();
    }

	@Override
	public int getFlags() {
		return 0;
	}
	/**
	 * Get the font ascent.
	 * @return The font ascent.
	 */
	@Override
	public float getAscent() {
		return ascent;
	}

	public Typeface getTypeface() {
		return typeface;
	}

}
