/*
 * Wraps a field dictionary as a tree: create walks Kids, turning entries with a T key into child
 * fields and the rest into widget annotations, while inherited walks Parent upward for FT, Ff, V,
 * Opt and DA. A value given to setValue stays pending in newValue, with changed set, and getValue
 * returns it ahead of the stored V. writeValue then stores it as V and rebuilds the widgets'
 * appearance state or appearance stream. Signature dictionaries become SignatureFieldImpl, which
 * overrides how widgets are built and how values are set.
 */
package com.solvalio.android.pdf.form.impl;

import android.graphics.RectF;

import com.solvalio.android.pdf.PDFException;
import com.solvalio.android.pdf.annotations.impl.OptionalWidgetAnnotation;
import com.solvalio.android.pdf.annotations.impl.WidgetAnnotation;
import com.solvalio.android.pdf.form.FormField;
import com.solvalio.android.pdf.objects.PdfArray;
import com.solvalio.android.pdf.objects.PdfDictionary;
import com.solvalio.android.pdf.objects.PdfName;
import com.solvalio.android.pdf.objects.PdfObject;
import com.solvalio.android.pdf.objects.PdfObjectRef;
import com.solvalio.android.pdf.objects.PdfReal;
import com.solvalio.android.pdf.objects.PdfStream;
import com.solvalio.android.pdf.objects.PdfString;
import com.solvalio.android.pdf.util.PdfNumbers;
import com.solvalio.android.pdfViewer.document.LayerContext;

import java.nio.charset.StandardCharsets;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A form field: its dictionary, the fields inside it and its widgets. A value
 * set through {@link #setValue(String)} is kept until the form writes it.
 */
public class FieldImpl implements FormField {

	/**
	 * Captures the font resource name and size of a Tf operator in a default appearance string;
	 * "/Helv 0 Tf 0 g" gives "/Helv" and "0".
	 */
	private static final Pattern FONT = Pattern.compile("(/\\S+)\\s+([\\d.]+)\\s+Tf");

	protected final PdfDictionary dict;
	private final Vector<FieldImpl> kids = new Vector<FieldImpl>();
	/**
	 * Package-visible so the signature subclass can add the widget it creates.
	 */
	final Vector<WidgetAnnotation> widgets = new Vector<WidgetAnnotation>();
	private String newValue;
	/**
	 * Tells a pending value, which may be null, apart from no pending value.
	 */
	private boolean changed;

	protected FieldImpl(PdfDictionary dict) {
		this.dict = dict;
	}

	/**
	 * Creates the field of a field dictionary, with the fields and widgets of
	 * its kids. A dictionary without kids is its own widget.
	 */
	static FieldImpl create(PdfDictionary dict, LayerContext lc) throws PDFException {
		// A plain field is built first only to read the type, which may be inherited from a
		// parent; a signature type then rebuilds the field as a signature field so its widgets
		// come from the overridden newWidget.
		FieldImpl field = new FieldImpl(dict);
		if ("Sig".equals(field.getType()))
			field = new SignatureFieldImpl(dict);
		PdfObject kids = dict.get("Kids");
		// Without Kids the dictionary is both field and widget.
		if (!(kids instanceof PdfArray)) {
			field.widgets.add(field.newWidget(dict, lc));
			return field;
		}
		for (int i = 0; i < ((PdfArray) kids).size(); i++) {
			PdfDictionary kid = (PdfDictionary) ((PdfArray) kids).get(i);
			// A kid with a partial name T is a child field, built recursively; a kid without T is
			// a widget of this field.
			if (kid.containsKey("T"))
				field.kids.add(create(kid, lc));
			else
				field.widgets.add(field.newWidget(kid, lc));
		}
		return field;
	}

	/**
	 * @return the widget annotation of a widget dictionary of this field; a
	 *         push button's widget is flattened only when asked for
	 */
	protected WidgetAnnotation newWidget(PdfDictionary widgetDict, LayerContext lc) {
		if ("Btn".equals(getType()) && (getFlags() & FLAG_PUSH_BUTTON) != 0)
			return new OptionalWidgetAnnotation(this, widgetDict, 0, lc);
		return new WidgetAnnotation(this, widgetDict, 0, lc);
	}

	/**
	 * @return the widget of the field, or of one of its kids, with the given
	 *         object reference; null if there is none
	 */
	public static WidgetAnnotation findWidget(FieldImpl field, int objectNumber, int generationNumber) {
		// Searches depth first, this field's widgets before its kids; a widget whose dictionary
		// has no reference is never matched, and both numbers must be equal.
		for (WidgetAnnotation w : field.widgets) {
			PdfObjectRef ref = w.getDictionary().getReference();
			if (ref != null && ref.getObjectNumber() == objectNumber && ref.getGenerationNumber() == generationNumber)
				return w;
		}
		for (FieldImpl kid : field.kids) {
			WidgetAnnotation w = findWidget(kid, objectNumber, generationNumber);
			if (w != null)
				return w;
		}
		return null;
	}

	/**
	 * Adds the fields of this field and of its kids that hold values to the
	 * list.
	 */
	void collect(Vector list) {
		// Only terminal fields, those without child fields, are added; a field with kids only
		// passes the call down.
		if (kids.isEmpty())
			list.add(this);
		for (FieldImpl kid : kids)
			kid.collect(list);
	}

	public PdfDictionary getDictionary() {
		return dict;
	}

	/**
	 * @return the value of the key in the field dictionary or in the nearest
	 *         ancestor that has it
	 */
	protected PdfObject inherited(String key) throws PDFException {
		// The field's own entry wins over any ancestor's; a chain ends at the first dictionary
		// without a Parent.
		for (PdfDictionary d = dict; d != null; d = (PdfDictionary) d.get("Parent")) {
			PdfObject o = d.get(key);
			if (o != null)
				return o;
		}
		return null;
	}

	@Override
	public String getName() {
		StringBuilder sb = new StringBuilder();
		try {
			// Partial names are put in front as the walk goes up, so a kid "city" under "address"
			// gives "address.city"; ancestors without a T string add nothing and no separator.
			for (PdfDictionary d = dict; d != null; d = (PdfDictionary) d.get("Parent"))
				if (d.get("T") instanceof PdfString)
					sb.insert(0, ((PdfString) d.get("T")).getText() + (sb.length() > 0 ? "." : ""));
		} catch (PDFException e) {
			// the name is what was read
		}
		return sb.toString();
	}

	@Override
	public String getType() {
		try {
			PdfObject ft = inherited("FT");
			return ft instanceof PdfName ? ((PdfName) ft).getName() : null;
		} catch (PDFException e) {
			return null;
		}
	}

	@Override
	public int getFlags() {
		try {
			return PdfNumbers.getInt(inherited("Ff"), 0);
		} catch (PDFException e) {
			return 0;
		}
	}

	@Override
	public String getValue() {
		if (changed)
			return newValue;
		try {
			// For an array value, such as a list with several selections, only the first element
			// is returned; a name value returns its text without the slash.
			PdfObject v = inherited("V");
			if (v instanceof PdfArray && ((PdfArray) v).size() > 0)
				v = ((PdfArray) v).get(0);
			return v instanceof PdfString || v instanceof PdfName ? v.toString() : null;
		} catch (PDFException e) {
			return null;
		}
	}

	@Override
	public void setValue(String value) throws PDFException {
		newValue = value;
		changed = true;
	}

	@Override
	public Vector<String> getOptions() throws PDFException {
		Vector<String> options = new Vector<String>();
		PdfObject opt = inherited("Opt");
		// An Opt element that is an array is an export and display pair, and only its first item
		// is kept.
		for (int i = 0; opt instanceof PdfArray && i < ((PdfArray) opt).size(); i++) {
			PdfObject o = ((PdfArray) opt).get(i);
			options.add((o instanceof PdfArray ? ((PdfArray) o).get(0) : o).toString());
		}
		// Buttons also offer the state names of their widgets' normal appearances, without Off and
		// without duplicates, so a check box with states Yes and Off gives ["Yes"].
		for (int i = 0; "Btn".equals(getType()) && i < widgets.size(); i++) {
			PdfDictionary states = appearanceStates(widgets.get(i).getDictionary());
			for (String s : states == null ? new Vector<String>() : states.keySet())
				if (!s.equals("Off") && !options.contains(s))
					options.add(s);
		}
		return options;
	}

	/**
	 * @return the widget's normal appearances by state name, null if it has
	 *         a single one or none
	 */
	private static PdfDictionary appearanceStates(PdfDictionary widgetDict) throws PDFException {
		PdfObject ap = widgetDict.get("AP");
		PdfObject n = ap instanceof PdfDictionary ? ((PdfDictionary) ap).get("N") : null;
		// The type check excludes streams, which are dictionaries too, since a single appearance
		// stream has no state names.
		return n instanceof PdfDictionary && !(n instanceof PdfStream) ? (PdfDictionary) n : null;
	}

	@Override
	public Vector getWidgets() {
		return widgets;
	}

	@Override
	public boolean isEmpty() {
		String v = getValue();
		// A button set to Off counts as empty like a missing or blank value.
		return v == null || v.length() == 0 || ("Btn".equals(getType()) && v.equals("Off"));
	}

	@Override
	public boolean isRequired() {
		return (getFlags() & FLAG_REQUIRED) != 0;
	}

	/**
	 * Writes a value set since the last write into the field dictionary: a
	 * button's widgets take the state of that name, text and choice widgets
	 * get a new appearance showing the value.
	 * 
	 * @param form
	 *            the form dictionary, whose default appearance and resources
	 *            the field inherits
	 */
	void writeValue(PdfDictionary form) throws PDFException {
		// Nothing pending means nothing to write.
		if (!changed)
			return;
		boolean button = "Btn".equals(getType());
		// Buttons store the value as a name, other fields as a string; a null value removes V
		// because put with null removes the key.
		dict.put("V", newValue == null ? null : button ? new PdfName(newValue) : new PdfString(newValue));
		for (WidgetAnnotation w : widgets) {
			PdfDictionary states = appearanceStates(w.getDictionary());
			if (button)
				w.setAppearance("AS", new PdfName(states != null && states.containsKey(newValue) ? newValue : "Off"));
			else
				writeTextAppearance(w, form);
		}
		// Clearing the flag makes getValue read the stored V again.
		changed = false;
	}

	/**
	 * Gives a text or choice widget a normal appearance that shows the value
	 * on one line, in the font of the field's default appearance.
	 */
	private void writeTextAppearance(WidgetAnnotation widget, PdfDictionary form) throws PDFException {
		// The widget must have a Rect array; the appearance is drawn in that rectangle's width and
		// height.
		RectF r = PdfNumbers.toRect((PdfArray) widget.getDictionary().get("Rect"));
		PdfObject da = inherited("DA");
		if (da == null)
			da = form.get("DA");
		String appearance = da == null ? "" : da.toString();
		// Default size fits the rectangle: a 20-high widget gets min(12, 14) = 12, a 10-high one
		// gets 7.
		float size = Math.min(12, r.height() * 0.7f);
		Matcher m = FONT.matcher(appearance);
		if (m.find()) {
			// A size of 0 in the default appearance means auto size, so the computed size replaces
			// it; "/Helv 0 Tf 0 g" at height 20 becomes "/Helv 12 Tf 0 g" with size 12.
			size = Float.parseFloat(m.group(2)) > 0 ? Float.parseFloat(m.group(2)) : size;
			appearance = appearance.substring(0, m.start()) + m.group(1) + " " + PdfReal.format(size) + " Tf"
					+ appearance.substring(m.end());
		}
		byte[] text = new PdfString(newValue == null ? "" : newValue).getBytes();
		// Draws in a clip rectangle inset by 1 on each side, starting the text 2 units in, with
		// the baseline centred by taking 0.78 of the size as text height: for height 20 and size
		// 12, (20 - 9.36) / 2 = 5.32.
		String content = "/Tx BMC q 1 1 " + PdfReal.format(r.width() - 2) + " " + PdfReal.format(r.height() - 2)
				+ " re W n BT " + appearance + " 2 " + PdfReal.format((r.height() - size * 0.78f) / 2) + " Td "
				+ new String(PdfString.toLiteral(text), StandardCharsets.ISO_8859_1) + " Tj ET Q EMC";
		PdfDictionary ap = new PdfDictionary();
		// Uses the form's DR as resources so the font named in the appearance can be found;
		// setEntry stores the new stream through a placeholder until it gets a reference.
		ap.setEntry("N", createAppearance(r.width(), r.height(), (PdfDictionary) form.get("DR"), content));
		widget.setAppearance("AP", ap);
	}

	/**
	 * @return a form XObject of the size with the resources and content
	 */
	public static PdfStream createAppearance(float width, float height, PdfDictionary resources, String content) {
		PdfStream stream = new PdfStream();
		stream.put("Type", new PdfName("XObject"));
		stream.put("Subtype", new PdfName("Form"));
		stream.put("BBox", PdfNumbers.toRealArray(0, 0, width, height));
		stream.put("Resources", resources);
		// Characters above 255 would turn into '?' under ISO-8859-1, so content must already be
		// byte text.
		stream.setData(content.getBytes(StandardCharsets.ISO_8859_1));
		return stream;
	}
}
