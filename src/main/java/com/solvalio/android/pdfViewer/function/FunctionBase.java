/*
 * Common base for PDF functions. It parses Domain into one [min, max] pair per input and Range
 * into one pair per output, and gives subclasses pair parsing and clamping. Each subclass
 * implements evaluate on top of these arrays.
 */
package com.solvalio.android.pdfViewer.function;

import com.solvalio.android.pdf.PDFException;
import com.solvalio.android.pdf.objects.PdfArray;
import com.solvalio.android.pdf.objects.PdfDictionary;
import com.solvalio.android.pdf.util.PageRotation;

public abstract class FunctionBase {

  private static final String domainKey = "Domain";
  private static final String rangeKey = "Range";

  protected float[][] domain;
  protected float[][] range;

  public FunctionBase (PdfDictionary functionDict) throws PDFException {
    // First parse Domain entry
    PdfArray domArray = (PdfArray) functionDict.getValue (domainKey);
    // Flat pairs become rows; for example, Domain [0 1 −1 1] becomes {{0, 1}, {−1, 1}}, so
    // domain.length is the number of inputs.
    domain = new float[domArray.size () / 2][2];
    for (int i = 0; i < domArray.size (); i += 2) {
      domain[i / 2][0] = PageRotation.getFloat (domArray.get (i));
      domain[i / 2][1] = PageRotation.getFloat (domArray.get (i + 1));
    }

    // Parse Range entry
    range = parseRangeArray ((PdfArray) functionDict.getValue (rangeKey));
  }
	
  /**
   * ranges must have at least as many rows as values has entries; each value is raised to its
   * minimum, then lowered to its maximum.
   */
  protected void clampToRanges (float[] values, float[][] ranges) {
    for (int i = 0; i < values.length; ++i) {
      values[i] = Math.max (values[i], ranges[i][0]);
      values[i] = Math.min (values[i], ranges[i][1]);
    }
  }

  public abstract float[] evaluate (float[] in) throws PDFException;

  protected float[][] parseRangeArray (PdfArray ranges) throws PDFException {
    // Returns null when the entry is absent, so callers can substitute their own defaults, as
    // SampledFunction does for Encode and Decode.
    if (ranges != null) {
      float[][] picks = new float[ranges.size () / 2][2];
      for (int i = 0; i < ranges.size (); i += 2) {
        picks[i / 2][0] = PageRotation.getFloat (ranges.get (i));
        picks[i / 2][1] = PageRotation.getFloat (ranges.get (i + 1));
      }

      return picks;
    }

    return null;
  }
}
