/*
 * Runs PDF functions built from text: evaluate parses a dictionary, copies its entries onto a
 * stream holding the program, and has FunctionFactory pick and run the function type named in it.
 * The calculator test runs many one-line PostScript programs on the inputs 3 and 4, and an
 * exception counts as the word "error". The exponential test checks interpolation and clipping to
 * the Range.
 */
package com.solvalio.android.pdfViewer.function;

import static org.junit.Assert.assertEquals;

import com.solvalio.android.pdf.content.ContentStream;
import com.solvalio.android.pdf.objects.PdfDictionary;
import com.solvalio.android.pdf.objects.PdfStream;
import com.solvalio.android.pdf.parser.PdfParser;

import org.junit.Test;

/**
 * Calculator functions (type 4) and exponential functions (type 2).
 */
public class PostScriptFunctionTest {

	private static float[] evaluate(String dict, String program, float... in) throws Exception {
		PdfStream s = new PdfStream(program.getBytes("ISO-8859-1"));
		PdfDictionary d = (PdfDictionary) PdfParser.readObject(new ContentStream(dict.getBytes("ISO-8859-1")));
		// The entries go onto the program stream itself, so the dictionary and the code form one
		// function object; a type 2 function just gets an empty stream.
		for (String key : d.keySet())
			s.put(key, d.getDirect(key));
		return new FunctionFactory().getFunction(s).evaluate(in);
	}

	/**
	 * Each program takes 3 and 4 and leaves one number; the results are
	 * joined.
	 */
	@Test
	public void calculatorOperators() throws Exception {
		String[] programs = { "add", "sub", "mul", "div", "exch idiv", "exch mod", "pop neg abs", "pop 0.5 add floor", "pop 0.5 add ceiling",
				"pop -0.5 add round", "pop 3.7 add truncate", "pop 3.7 add cvi", "exch pop sqrt", "pop 2 exch exp", "pop 1 exch exp ln",
				"pop pop 100 log", "pop pop 90 sin", "pop pop 0 cos", "atan", "pop cvi 1 exch bitshift", "pop cvi -1 bitshift",
				"exch 1 index pop pop", "dup pop pop", "2 copy pop pop pop", "5 3 1 roll pop pop", "gt { 1 } { 2 } ifelse", "lt { 1 } if",
				"cvi exch cvi or", "cvi exch cvi xor", "cvi exch cvi and", "cvi not exch pop", "ne true and { 9 } { 0 } ifelse",
				"le false or { 1 } { 0 } ifelse", "ge true xor { 1 } { 0 } ifelse", "eq not { 5 } if", "pop nosuchop" };
		StringBuilder results = new StringBuilder();
		for (String p : programs) {
			try {
				// Domain and Range are wide enough that clipping never changes a result; 3 is
				// below 4 on the stack, so for example "exch idiv" is 4 idiv 3 = 1 and "atan" is
				// atan(3/4) in degrees, 36.869896.
				results.append(evaluate("<< /FunctionType 4 /Domain [-100 100 -100 100] /Range [-1000 1000] >>", "{ " + p + " }", 3, 4)[0]).append(' ');
			} catch (Exception e) {
				results.append("error ");
			}
		}
		assertEquals("7.0 -1.0 12.0 0.75 1.0 1.0 3.0 3.0 4.0 3.0 6.0 6.0 2.0 8.0 0.0 2.0 1.0 1.0 36.869896 8.0 1.0 4.0 3.0 3.0 5.0 2.0 1.0 "
				+ "7.0 7.0 0.0 -5.0 9.0 1.0 1.0 5.0 error ", results.toString());
	}

	@Test
	public void exponentialInterpolation() throws Exception {
		float[] out = evaluate("<< /FunctionType 2 /Domain [0 1] /C0 [0 1] /C1 [1 0] /N 2 /Range [0 1 0 0.5] >>", "", 0.5f);
		// With N = 2, x = 0.5 gives 0.25, so the outputs are 0 + 0.25 * (1 - 0) = 0.25 and 1 +
		// 0.25 * (0 - 1) = 0.75, which the Range clips to 0.5.
		assertEquals("0.25 0.5", out[0] + " " + out[1]);
	}
}
