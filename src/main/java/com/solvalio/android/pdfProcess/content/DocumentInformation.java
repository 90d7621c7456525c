/*
 * Reads and writes the trailer's Info dictionary through an ObjectStore. Getters look the
 * dictionary up without creating it, and treat a failure or a value that is not a string as
 * absent. Setters create the dictionary on first use. Dates go through parseDate and formatDate,
 * which convert between PDF date strings and Date; dates are always written in UTC.
 */
package com.solvalio.android.pdfProcess.content;

import com.solvalio.android.pdf.DocumentInfo;
import com.solvalio.android.pdf.PDFException;
import com.solvalio.android.pdf.objects.PdfDictionary;
import com.solvalio.android.pdf.objects.PdfObject;
import com.solvalio.android.pdf.objects.PdfString;
import com.solvalio.android.pdf.store.ObjectStore;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The document information dictionary (the trailer's Info entry) of a store;
 * setters create it when the file has none.
 */
public class DocumentInformation implements DocumentInfo {

	private final int pageCount;
	private final ObjectStore store;

	public DocumentInformation(int pageCount, ObjectStore store) {
		this.pageCount = pageCount;
		this.store = store;
	}

	private PdfDictionary info(boolean create) throws PDFException {
		PdfObject o = store.getTrailer().get("Info");
		// When Info is present but is not a dictionary and create is true, it is replaced by a
		// new, empty one.
		if (o instanceof PdfDictionary || !create)
			return o instanceof PdfDictionary ? (PdfDictionary) o : null;
		PdfDictionary d = new PdfDictionary();
		// The new dictionary is added to the store as an object of its own, and the trailer holds
		// whatever addObject returns.
		store.getTrailer().put("Info", store.addObject(d));
		return d;
	}

	private String getText(String key) {
		try {
			PdfDictionary d = info(false);
			PdfObject o = d == null ? null : d.get(key);
			return o instanceof PdfString ? ((PdfString) o).getText() : null;
		} catch (PDFException e) {
			return null;
		}
	}

	private void setText(String key, String value) throws PDFException {
		info(true).put(key, value == null ? null : new PdfString(value));
	}

	/**
	 * Parses a PDF date, D:YYYYMMDDHHmmSSOHH'mm', of which all after the year
	 * may be left out.
	 * 
	 * @return the date, null if the text is no date
	 */
	static Date parseDate(String s) {
		if (s == null)
			return null;
		if (s.startsWith("D:"))
			s = s.substring(2);
		// These are the values of fields left out: month and day are 1, the time is 0.
		int[] f = { 0, 1, 1, 0, 0, 0 };
		int[] len = { 4, 2, 2, 2, 2, 2 };
		int pos = 0;
		try {
			// A field is read only while enough characters remain and the next one is a digit.
			// With six digits left after "D:", the year and month are read and the loop stops at
			// the day; a trailing Z also stops it.
			for (int i = 0; i < 6 && pos + len[i] <= s.length() && Character.isDigit(s.charAt(pos)); i++) {
				f[i] = Integer.parseInt(s.substring(pos, pos + len[i]));
				pos += len[i];
			}
			// Fewer than four characters read means there is no year, and so no date.
			if (pos < 4)
				return null;
			TimeZone tz = TimeZone.getTimeZone("UTC");
			if (pos < s.length() && (s.charAt(pos) == '+' || s.charAt(pos) == '-')) {
				String digits = s.substring(pos + 1).replaceAll("[^0-9]", "");
				int h = digits.length() >= 2 ? Integer.parseInt(digits.substring(0, 2)) : 0;
				int m = digits.length() >= 4 ? Integer.parseInt(digits.substring(2, 4)) : 0;
				// "+05'30'" keeps the digits 0530 and becomes GMT+05:30; a Z or no suffix leaves
				// the zone at UTC.
				tz = TimeZone.getTimeZone(String.format("GMT%c%02d:%02d", s.charAt(pos), h, m));
			}
			Calendar c = new GregorianCalendar(tz);
			// clear() zeroes the milliseconds and any other fields taken from the current time;
			// the month is 1-based in the text but 0-based in Calendar.
			c.clear();
			c.set(f[0], f[1] - 1, f[2], f[3], f[4], f[5]);
			return c.getTime();
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/**
	 * @return the date as a PDF date in UTC
	 */
	public static String formatDate(Date d) {
		// Dates are always written in UTC with a Z suffix, which parseDate reads back as UTC;
		// Locale.US keeps the digits ASCII.
		SimpleDateFormat fmt = new SimpleDateFormat("'D:'yyyyMMddHHmmss'Z'", Locale.US);
		fmt.setTimeZone(TimeZone.getTimeZone("UTC"));
		return fmt.format(d);
	}

	@Override
	public int getPageCount() {
		return pageCount;
	}

	@Override
	public String getTitle() {
		return getText("Title");
	}

	@Override
	public String getAuthor() {
		return getText("Author");
	}

	@Override
	public String getSubject() {
		return getText("Subject");
	}

	@Override
	public String getKeywords() {
		return getText("Keywords");
	}

	@Override
	public String getCreator() {
		return getText("Creator");
	}

	@Override
	public String getProducer() {
		return getText("Producer");
	}

	@Override
	public Date getCreationDate() {
		return parseDate(getText("CreationDate"));
	}

	@Override
	public Date getModifiedDate() {
		return parseDate(getText("ModDate"));
	}

	public void setCreationDate(Date d) throws PDFException {
		setText("CreationDate", formatDate(d));
	}

	public void setModifiedDate(Date d) throws PDFException {
		setText("ModDate", formatDate(d));
	}

	public void setProducer(String producer) throws PDFException {
		setText("Producer", producer);
	}
}
