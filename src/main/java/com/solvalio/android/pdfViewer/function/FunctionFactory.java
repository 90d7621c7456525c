/*
 * Builds a FunctionBase subclass from a function dictionary according to its FunctionType, and
 * caches functions reached through an object reference so a shared function is parsed once.
 * StitchingFunction receives the factory itself, so its sub-functions go through the same cache.
 */
package com.solvalio.android.pdfViewer.function;

import com.solvalio.android.pdf.PDFException;
import com.solvalio.android.pdf.objects.PdfDictionary;
import com.solvalio.android.pdf.objects.PdfObject;
import com.solvalio.android.pdf.objects.PdfObjectRef;
import com.solvalio.android.pdf.objects.PdfStream;
import com.solvalio.android.pdf.util.PageRotation;

import java.util.Hashtable;

public class FunctionFactory {


  private static final String functionTypeKey = "FunctionType";

  private static final int TYPE_SAMPLED = 0;
  private static final int TYPE_EXPONENTIAL = 2;
  private static final int TYPE_STITCHING = 3;
  private static final int TYPE_POSTSCRIPT = 4;

  /**
   * Keyed by the function dictionary and shared across every getFunction call on this factory,
   * including nested calls from StitchingFunction.
   */
  private Hashtable cache = new Hashtable ();

  private FunctionBase createFunction (PdfDictionary functionDict) throws PDFException {
    // Type 1 and any other unlisted value fall through to the exception.
    int type = PageRotation.getInt (functionDict.getValue (functionTypeKey));
    if (type == TYPE_SAMPLED)
      return new SampledFunction ((PdfStream) functionDict);
    else if (type == TYPE_EXPONENTIAL)
      return new ExponentialFunction (functionDict);
    else if (type == TYPE_STITCHING)
      return new StitchingFunction (functionDict, this);
    else if (type == TYPE_POSTSCRIPT)
      return new PostScriptFunction ((PdfStream) functionDict);
    else throw new PDFException ("Unable to handle functions of type " + type);
  }

  public FunctionBase getFunction (PdfObject obj) throws PDFException {
    PdfDictionary functionDict = (PdfDictionary) obj;

    // The cache is checked before anything is built, so a function already created for this
    // dictionary is returned as-is and shared by all of its users.
    FunctionBase function = (FunctionBase) cache.get (functionDict);
    if (function != null)
      return function;

    function = createFunction (functionDict);

    // Only functions reached through a reference are cached
    if (obj instanceof PdfObjectRef)
      cache.put (functionDict, function);

    return function;
  }
}
