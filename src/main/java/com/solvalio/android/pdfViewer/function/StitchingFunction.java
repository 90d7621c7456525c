/*
 * Implements a one-input stitching function. Bounds split the domain into consecutive intervals,
 * each served by a sub-function obtained from the factory. evaluate finds the interval that holds
 * the input, maps the input linearly from that interval onto the sub-function's Encode pair, and
 * returns that sub-function's result.
 */
package com.solvalio.android.pdfViewer.function;

import com.solvalio.android.pdf.PDFException;
import com.solvalio.android.pdf.objects.PdfArray;
import com.solvalio.android.pdf.objects.PdfDictionary;
import com.solvalio.android.pdf.util.PageRotation;

import java.util.Vector;

public class StitchingFunction extends FunctionBase {

  private static final String functionsKey = "Functions";
  private static final String boundsKey = "Bounds";
  private static final String encodeKey = "Encode";

  private Vector subFunctions = new Vector ();
  private double[] bounds;
  private double[] encode;

  public StitchingFunction (PdfDictionary functionDict, FunctionFactory factory) throws PDFException {
    super (functionDict);

    // First parse our sub-functions
    PdfArray functionsArray = (PdfArray) functionDict.getValue (functionsKey);
    for (int i = 0; i < functionsArray.size (); ++i)
      subFunctions.add (factory.getFunction (functionsArray.get (i)));

    // Bounds array
    PdfArray boundsArray = (PdfArray) functionDict.getValue (boundsKey);
    bounds = new double[boundsArray.size ()];
    for (int i = 0; i < boundsArray.size (); ++i)
      bounds[i] = PageRotation.getDouble (boundsArray.get (i));

    // Encode array
    PdfArray encodeArray = (PdfArray) functionDict.getValue (encodeKey);
    encode = new double[encodeArray.size ()];
    for (int i = 0; i < encodeArray.size (); ++i)
      encode[i] = PageRotation.getDouble (encodeArray.get (i));
  }

  @Override
  public float[] evaluate (float[] in) throws PDFException {
    double lowBound = domain[0][0];
    double highBound = domain[0][1];
    int functionNum = 0;
    // An input equal to a bound goes to the upper interval; an input past the last bound uses the
    // last function, with highBound left at the domain maximum.
    for (; functionNum < bounds.length; ++functionNum) {
      if (in[0] < bounds[functionNum]) {
        highBound = bounds[functionNum];
        break;
      }

      lowBound = bounds[functionNum];
    }

    // Example: domain [0, 1], Bounds [0.3, 0.7], Encode [0 1 1 0 0 1] and input 0.5 choose
    // function 1; t = (0.5 − 0.3) / 0.4 = 0.5, giving 1 + 0.5 × (0 − 1) = 0.5.
    float[] v = { (float) (encode[functionNum * 2] + (in[0] - lowBound) / (highBound - lowBound) * (encode[functionNum * 2 + 1] - encode[functionNum * 2])) };

    return ((FunctionBase) subFunctions.get (functionNum)).evaluate (v);
  }

}
