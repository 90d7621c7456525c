/*
 * Implements a PDF calculator function. The constructor tokenizes the stream data into a tree of
 * PostScriptBlocks, opening a child block at each '{' and attaching it to its parent as an operand
 * at '}'. evaluate clamps the inputs to the domain, pushes them as Doubles, runs the program on
 * that stack, then pops the results and clamps each to its range.
 */
package com.solvalio.android.pdfViewer.function;

import com.solvalio.android.pdf.PDFException;
import com.solvalio.android.pdf.objects.PdfStream;
import com.solvalio.android.pdf.content.ContentStream;
import com.solvalio.android.pdf.util.PageRotation;
import com.solvalio.android.pdf.parser.PostScriptTokenizer;
import com.solvalio.android.pdfViewer.postscript.PostScriptBlock;
import com.solvalio.android.pdfViewer.postscript.PostScriptObject;
import com.solvalio.android.pdfViewer.postscript.PostScriptOperator;

import java.io.ByteArrayInputStream;
import java.util.Stack;

public class PostScriptFunction extends FunctionBase {

  private PostScriptBlock program;

  public PostScriptFunction (PdfStream functionStream) throws PDFException {
    super (functionStream);

    // A parentless root block is the starting point; program keeps whatever block current holds
    // after the first token. For a stream that opens with '{', that is the outermost brace block,
    // and the root only ends up holding it.
    PostScriptBlock current = new PostScriptBlock (null);

    ContentStream contentStream = new ContentStream (new ByteArrayInputStream (functionStream.getData ()));

    Object token;
    PostScriptTokenizer tokenizer = new PostScriptTokenizer ();
    // Tokens are parsed until the tokenizer returns its end marker, with current tracking the
    // block now being filled.
    while (!((token = tokenizer.nextToken (contentStream)) instanceof PostScriptTokenizer.EndMarker)) {
      current = parseToken (token, current);
      if (program == null)
        program = current;
    }
  }

  public PostScriptBlock parseToken (Object token, PostScriptBlock current) throws PDFException {
    if (token instanceof String) {
      if (PageRotation.isEqual (token, "{")) {
        current = new PostScriptBlock (current);
      } else if (PageRotation.isEqual (token, "}")) {
        // A closed block is added to its parent as a data object rather than run, so nested
        // procedures appear as operands for operators that take them.
        if (current.getParent () != null)
          current.getParent ().add (new PostScriptObject (current));
        current = current.getParent ();
      }
      else {
        // Any name that is not a known operator aborts construction with an exception.
        PostScriptOperator op = PostScriptOperator.lookup ((String) token);
        if (op != null)
          current.add (op);
        else
          throw new PDFException ("Unrecognized postscript command: " + token);
      }
    } else if (token instanceof Integer || token instanceof Double || token instanceof Boolean)
      current.add (new PostScriptObject (token));
    else
      throw new PDFException ("Unrecognized postscript token: " + token);

    return current;
  }

  @Override
  public float[] evaluate (float[] in) throws PDFException {
    float[] v = new float[in.length];
    for (int i = 0; i < in.length; ++i)
      v[i] = Math.min (Math.max (in[i], domain[i][0]), domain[i][1]);

    Stack eval = new Stack ();
    // Inputs are pushed in order, so the first input ends up deepest on the stack.
    for (int i = 0; i < in.length; ++i)
      eval.push (new Double (v[i]));

    program.execute (eval);

    float[] ret = new float[eval.size ()];
    // Popping fills ret from the end, so the bottom of the stack lands at index 0; a final stack
    // of [0.2, 0.5, 0.9] gives {0.2, 0.5, 0.9}.
    for (int i = ret.length - 1; eval.size () > 0; --i) {
      ret[i] = PageRotation.getFloat (eval.pop ());
      // range must have a pair for every value left on the stack.
      ret[i] = Math.min (Math.max (ret[i], range[i][0]), range[i][1]);
    }

    return ret;
  }

}
