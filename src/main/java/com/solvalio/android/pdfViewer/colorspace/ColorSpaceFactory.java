/*
 * Turns colour space operands into ColorSpace objects. The operand may be a built-in name, a name
 * of the resources' ColorSpace entries, or a family array. Built-in names map to shared device
 * instances, and calibrated and ICC spaces are approximated by device spaces. Other names are
 * looked up in the resources and resolved again. Arrays dispatch on their first element and
 * recurse into their base spaces.
 */
package com.solvalio.android.pdfViewer.colorspace;

import com.solvalio.android.pdf.PDFException;
import com.solvalio.android.pdf.objects.PdfArray;
import com.solvalio.android.pdf.objects.PdfDictionary;
import com.solvalio.android.pdf.objects.PdfName;
import com.solvalio.android.pdf.objects.PdfObject;
import com.solvalio.android.pdf.objects.PdfStream;
import com.solvalio.android.pdf.objects.PdfString;
import com.solvalio.android.pdf.util.PdfNumbers;
import com.solvalio.android.pdf.util.PageRotation;
import com.solvalio.android.pdfViewer.document.PageResources;
import com.solvalio.android.pdfViewer.function.FunctionFactory;

/**
 * Creates colour spaces.
 */
public class ColorSpaceFactory {

	/**
	 * @return the colour space of a new graphics state
	 */
	public static ColorSpace getDefault() {
		return DeviceColorSpace.GRAY;
	}

	/**
	 * @return the colour space of a name (also the short names of inline
	 *         images, and the names of the resources' ColorSpace entries) or
	 *         of an array; ICCBased spaces give their alternate, or the
	 *         device space of their number of components
	 */
	public static ColorSpace getColorSpace(PdfObject obj, PageResources res) throws PDFException {
		if (obj instanceof PdfName) {
			String name = ((PdfName) obj).getName();
			// CalGray and CalRGB are treated as their device spaces, and their parameters are
			// ignored.
			if (name.equals("DeviceGray") || name.equals("G") || name.equals("CalGray"))
				return DeviceColorSpace.GRAY;
			if (name.equals("DeviceRGB") || name.equals("RGB") || name.equals("CalRGB"))
				return DeviceRgbColorSpace.getInstance();
			if (name.equals("DeviceCMYK") || name.equals("CMYK"))
				return DeviceColorSpace.CMYK;
			if (name.equals("Pattern"))
				return new PatternColorSpace(null);
			// A name that is not built in is looked up in the resources, inherited ones included;
			// with no resources or no entry, it is an error.
			PdfObject named = res == null ? null : res.getResource("ColorSpace", name);
			if (named == null)
				throw new PDFException("Unknown colour space " + name);
			return getColorSpace(named, res);
		}
		PdfArray a = (PdfArray) obj;
		String family = ((PdfName) a.get(0)).getName();
		if (family.equals("ICCBased")) {
			PdfStream icc = (PdfStream) a.get(1);
			if (icc.get("Alternate") != null)
				return getColorSpace(icc.get("Alternate"), res);
			// Without an Alternate, N decides: 1 gives gray, 4 gives CMYK, and any other value (3
			// when missing) gives RGB.
			int n = PdfNumbers.getInt(icc.get("N"), 3);
			return n == 1 ? DeviceColorSpace.GRAY : n == 4 ? DeviceColorSpace.CMYK : DeviceRgbColorSpace.getInstance();
		}
		if (family.equals("Indexed") || family.equals("I")) {
			PdfObject lookup = a.get(3);
			// The lookup table may be a string or a stream; either way its raw bytes are passed
			// on.
			byte[] table = lookup instanceof PdfString ? ((PdfString) lookup).getBytes() : ((PdfStream) lookup).getData();
			return new IndexedColorSpace(getColorSpace(a.get(1), res), PageRotation.toInt(a.get(2)), table);
		}
		if (family.equals("Separation") || family.equals("DeviceN")) {
			// A Separation names one colorant, wrapped into a one-element array so that both
			// families build the same DeviceN space from names, alternate space and tint function.
			PdfArray names = family.equals("DeviceN") ? (PdfArray) a.get(1) : new PdfArray();
			if (names.size() == 0)
				names.add(a.get(1));
			return new DeviceNColorSpace(names, getColorSpace(a.get(2), res), new FunctionFactory().getFunction(a.get(3)));
		}
		if (family.equals("Lab")) {
			PdfDictionary d = (PdfDictionary) a.get(1);
			// Range, when present, is split into the a-range and the b-range; WhitePoint is passed
			// as read.
			float[] range = PdfNumbers.toFloats((PdfArray) d.get("Range"));
			return new LabColorSpace(null, PdfNumbers.toFloats((PdfArray) d.get("WhitePoint")),
					range == null ? null : new float[] { range[0], range[1] }, range == null ? null : new float[] { range[2], range[3] });
		}
		if (family.equals("Pattern"))
			return new PatternColorSpace(a.size() > 1 ? getColorSpace(a.get(1), res) : null);
		// Any other family falls back to resolving its first element as a name.
		return getColorSpace(a.get(0), res);
	}
}
