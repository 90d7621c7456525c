package com.solvalio.android.pdf.text;

import android.graphics.PointF;
import android.graphics.RectF;

import com.solvalio.android.pdf.TextPosition;
import com.solvalio.android.pdf.TextPositionWithContext;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A run of text on a page with the positions of its characters. The text
 * lies along a baseline that starts at (x, y) in page space and runs in the
 * unit direction (dx, dy); across the baseline it reaches from top (toward
 * the tops of the glyphs, negative) to bottom. Once combined, a chunk holds a
 * line of the page.
 */
public class TextChunk {

	/**
	 * A gap between two runs of a line wider than this part of the space
	 * width separates two words.
	 */
	private static final float WORD_GAP = 0.4f;

	private final StringBuilder text;
	private final float x, y, dx, dy;
	/** The start of each character along the baseline, then the end of the last. */
	private float[] pos;
	private float top, bottom;
	private final float space;
	/** The direction in whole degrees: runs of a line share it. */
	private final int angle;

	TextChunk(String text, float x, float y, float dx, float dy, float[] pos, float top, float bottom, float space) {
		this.text = new StringBuilder(text);
		this.x = x;
		this.y = y;
		this.dx = dx;
		this.dy = dy;
		this.pos = pos;
		this.top = top;
		this.bottom = bottom;
		this.space = space;
		angle = (int) Math.round(Math.toDegrees(Math.atan2(dy, dx)));
	}

	String getText() {
		return text.toString();
	}

	private float along() {
		return x * dx + y * dy;
	}

	private float across() {
		return y * dx - x * dy;
	}

	/**
	 * Joins the chunks of a page into lines of text, in reading order: the
	 * lines of each direction, in the order the content first shows it, from
	 * top to bottom and each from its start to its end. A gap wider than a
	 * part of the space width becomes a space.
	 * 
	 * @param keepOrder
	 *            true to keep the chunks in content order, joining only runs
	 *            that follow each other on a line
	 */
	public static Vector<TextChunk> combine(Vector chunks, boolean keepOrder) {
		Vector<TextChunk> sorted = new Vector<TextChunk>(chunks);
		final Hashtable<Integer, Integer> directions = new Hashtable<Integer, Integer>();
		for (TextChunk c : sorted)
			if (!directions.containsKey(c.angle))
				directions.put(c.angle, directions.size());
		if (!keepOrder)
			Collections.sort(sorted, new Comparator<TextChunk>() {
				public int compare(TextChunk a, TextChunk b) {
					int c = directions.get(a.angle) - directions.get(b.angle);
					return c != 0 ? c : Float.compare(a.across(), b.across());
				}
			});
		Vector<TextChunk> lines = new Vector<TextChunk>();
		Vector<TextChunk> line = new Vector<TextChunk>();
		for (TextChunk c : sorted) {
			if (!line.isEmpty() && !line.firstElement().onLine(c)) {
				lines.add(join(line, keepOrder));
				line.clear();
			}
			line.add(c);
		}
		if (!line.isEmpty())
			lines.add(join(line, keepOrder));
		return lines;
	}

	/**
	 * @return whether the chunk shares the baseline of this one, within half
	 *         the height of the smaller
	 */
	private boolean onLine(TextChunk c) {
		return c.angle == angle
				&& Math.abs(c.across() - across()) < Math.min(bottom - top, c.bottom - c.top) / 2;
	}

	private static TextChunk join(Vector<TextChunk> line, boolean keepOrder) {
		if (!keepOrder)
			Collections.sort(line, new Comparator<TextChunk>() {
				public int compare(TextChunk a, TextChunk b) {
					return Float.compare(a.along(), b.along());
				}
			});
		TextChunk first = line.firstElement();
		TextChunk joined = new TextChunk(first.getText(), first.x, first.y, first.dx, first.dy, first.pos.clone(),
				first.top, first.bottom, first.space);
		for (int i = 1; i < line.size(); i++)
			joined.append(line.get(i));
		return joined;
	}

	/**
	 * Appends a run that follows on the line of this chunk, after a space if
	 * the gap before it is wide and neither side has one.
	 */
	private void append(TextChunk c) {
		float ox = c.x - x, oy = c.y - y;
		float start = ox * dx + oy * dy, shift = oy * dx - ox * dy;
		int n = text.length();
		if (n > 0 && c.text.length() > 0 && start - pos[n] > WORD_GAP * Math.max(space, c.space)
				&& !Character.isWhitespace(text.charAt(n - 1)) && !Character.isWhitespace(c.text.charAt(0))) {
			text.append(' ');
			n++;
		}
		text.append(c.text);
		float[] p = Arrays.copyOf(pos, text.length() + 1);
		for (int i = 0; i < c.pos.length; i++)
			p[n + i] = start + c.pos[i];
		pos = p;
		top = Math.min(top, c.top + shift);
		bottom = Math.max(bottom, c.bottom + shift);
	}

	private PointF point(float along, float across) {
		return new PointF(x + along * dx - across * dy, y + along * dy + across * dx);
	}

	/**
	 * @return the quadrilateral over the characters from start to end: the
	 *         top corners at their start and end, then the bottom ones
	 */
	private Vector<PointF[]> quadrilateral(int start, int end) {
		Vector<PointF[]> quads = new Vector<PointF[]>();
		quads.add(new PointF[] { point(pos[start], top), point(pos[end], top), point(pos[start], bottom),
				point(pos[end], bottom) });
		return quads;
	}

	/**
	 * @return the occurrences of the lower case string in this chunk
	 */
	public Vector<TextPosition> findOccurrences(String str, int pageIndex) {
		return new Vector<TextPosition>(findOccurrencesWithContext(str, pageIndex));
	}

	/**
	 * @return the occurrences of the lower case string, with the text of the
	 *         line before and after them
	 */
	public Vector<TextPositionWithContext> findOccurrencesWithContext(String str, int pageIndex) {
		Vector<TextPositionWithContext> found = new Vector<TextPositionWithContext>();
		String s = getText();
		String lower = s.toLowerCase();
		for (int i = lower.indexOf(str); i >= 0; i = lower.indexOf(str, i + 1)) {
			int end = i + str.length();
			found.add(new TextPositionWithContext(pageIndex, s.substring(i, end), quadrilateral(i, end),
					s.substring(0, i), s.substring(end)));
		}
		return found;
	}

	/**
	 * @return the part of this chunk from the first to the last character
	 *         whose centre is inside the rectangle, null if none is
	 */
	public TextPosition select(RectF rect) {
		int start = -1, end = -1;
		for (int i = 0; i < text.length(); i++) {
			PointF c = point((pos[i] + pos[i + 1]) / 2, (top + bottom) / 2);
			if (!Character.isWhitespace(text.charAt(i)) && rect.contains(c.x, c.y)) {
				if (start < 0)
					start = i;
				end = i + 1;
			}
		}
		return start < 0 ? null : new TextPosition(-1, text.substring(start, end), quadrilateral(start, end));
	}
}
