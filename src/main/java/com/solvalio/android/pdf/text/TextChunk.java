/*
 * Builds lines of page text from the chunks the extractor records, and answers searches and
 * selections over them. combine sorts chunks by direction and by distance across their baselines,
 * and groups those on one baseline. It joins each group along the line with append, then cuts the
 * result into parts at wide gaps with split. It stacks the parts into blocks with below and orders
 * the blocks with extent and before. Each chunk keeps its character offsets along the baseline in
 * pos, one more than its characters, and point and quadrilateral turn these back into page points.
 */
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
 * line of the page, or a part of a line cut at a wide gap.
 */
public class TextChunk {

	/**
	 * A gap between two runs of a line wider than this part of the space
	 * width separates two words.
	 */
	private static final float WORD_GAP = 0.4f;

	/**
	 * A gap between two parts of a line wider than this many font sizes
	 * separates two columns.
	 */
	private static final float COLUMN_GAP = 1.5f;

	private final StringBuilder text;
	private final float x, y, dx, dy;
	/** The start of each character along the baseline, then the end of the last. */
	private float[] pos;
	/**
	 * Offsets across the baseline from it, top being the lesser; append widens them to cover every
	 * run joined.
	 */
	private float top, bottom;
	/**
	 * The width of a space in page space, against which append measures the gap before a run.
	 */
	private final float space;
	/** The font size, in page space: the rules of lines and columns are in it. */
	private float size;
	/** The direction in whole degrees: runs of a line share it. */
	private final int angle;

	TextChunk(String text, float x, float y, float dx, float dy, float[] pos, float top, float bottom, float space,
			float size) {
		this.text = new StringBuilder(text);
		this.x = x;
		this.y = y;
		this.dx = dx;
		this.dy = dy;
		this.pos = pos;
		this.top = top;
		this.bottom = bottom;
		this.space = space;
		this.size = size;
		// Runs within half a degree of each other share an angle, so they can join one line; dx 0
		// and dy 1 give 90.
		angle = (int) Math.round(Math.toDegrees(Math.atan2(dy, dx)));
	}

	String getText() {
		return text.toString();
	}

	/**
	 * Projects the origin onto the direction; across projects it onto the normal. Origin (10, 5)
	 * with direction (1, 0) gives 10 along and 5 across.
	 */
	private float along() {
		return x * dx + y * dy;
	}

	private float across() {
		return y * dx - x * dy;
	}

	/**
	 * Joins the chunks of a page into lines of text, in reading order. The
	 * chunks on a baseline make a line, a gap wider than a part of the space
	 * width becoming a space; a line is cut into parts at gaps wider than
	 * {@link #COLUMN_GAP} font sizes. A part under another, overlapping it
	 * and near, joins its block. The blocks follow in the order the content
	 * first shows their direction, a block after those above it (overlapping
	 * along the lines) and those before it (overlapping across them), else
	 * from top to bottom.
	 * 
	 * @param keepOrder
	 *            unused: the chunks are always put in reading order
	 */
	public static Vector<TextChunk> combine(Vector chunks, boolean keepOrder) {
		Vector<TextChunk> sorted = new Vector<TextChunk>(chunks);
		// Each angle gets a rank in the order it first appears, so the sort keeps all chunks of
		// one direction together, first met first.
		final Hashtable<Integer, Integer> directions = new Hashtable<Integer, Integer>();
		for (TextChunk c : sorted)
			if (!directions.containsKey(c.angle))
				directions.put(c.angle, directions.size());
		Collections.sort(sorted, new Comparator<TextChunk>() {
			public int compare(TextChunk a, TextChunk b) {
				int c = directions.get(a.angle) - directions.get(b.angle);
				return c != 0 ? c : Float.compare(a.across(), b.across());
			}
		});
		Vector<TextChunk> parts = new Vector<TextChunk>();
		Vector<TextChunk> line = new Vector<TextChunk>();
		// A chunk joins the current line if any chunk there shares its angle and lies less than
		// half the larger font size across from it, so sizes 12 and 10 allow under 6. As chunks
		// come sorted across, the first chunk too far off ends the line.
		for (TextChunk c : sorted) {
			boolean on = false;
			for (TextChunk l : line)
				on |= l.angle == c.angle && Math.abs(c.across() - l.across()) < Math.max(l.size, c.size) / 2;
			if (!on && !line.isEmpty()) {
				join(line).split(parts);
				line.clear();
			}
			line.add(c);
		}
		if (!line.isEmpty())
			join(line).split(parts);
		Vector<Vector<TextChunk>> blocks = new Vector<Vector<TextChunk>>();
		// Each part goes to the block whose last part it lies nearest under, and starts a new
		// block if no block is within reach.
		for (TextChunk p : parts) {
			Vector<TextChunk> block = null;
			float nearest = Float.MAX_VALUE;
			for (Vector<TextChunk> b : blocks) {
				float d = b.lastElement().below(p);
				if (d < nearest) {
					nearest = d;
					block = b;
				}
			}
			if (block == null)
				blocks.add(block = new Vector<TextChunk>());
			block.add(p);
		}
		Vector<float[]> extents = new Vector<float[]>();
		for (Vector<TextChunk> b : blocks)
			extents.add(extent(b));
		Vector<TextChunk> lines = new Vector<TextChunk>();
		// Takes the first remaining block that no other reads before. If every block has one
		// before it, next stays 0 and the first is taken, so the loop always ends.
		while (!blocks.isEmpty()) {
			int next = 0;
			search: for (int i = 0; i < blocks.size(); i++) {
				for (int j = 0; j < blocks.size(); j++)
					if (before(extents.get(j), extents.get(i)))
						continue search;
				next = i;
				break;
			}
			lines.addAll(blocks.remove(next));
			extents.remove(next);
		}
		return lines;
	}

	/**
	 * @return the extent of a block: its direction, from where to where it
	 *         reaches along the lines and across them
	 */
	private static float[] extent(Vector<TextChunk> block) {
		// The ranges start empty, with each minimum at MAX_VALUE and each maximum at -MAX_VALUE,
		// for the loop to narrow.
		float[] e = { block.firstElement().angle, Float.MAX_VALUE, -Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE };
		for (TextChunk p : block) {
			float a = p.along(), c = p.across();
			e[1] = Math.min(e[1], a + p.pos[0]);
			e[2] = Math.max(e[2], a + p.pos[p.pos.length - 1]);
			// Across the lines, a part is taken to reach half its font size on each side of its
			// baseline.
			e[3] = Math.min(e[3], c - p.size / 2);
			e[4] = Math.max(e[4], c + p.size / 2);
		}
		return e;
	}

	/**
	 * @return whether the block of extent a reads before that of extent b: it
	 *         lies above it, overlapping it along the lines, or before it,
	 *         overlapping it across them
	 */
	private static boolean before(float[] a, float[] b) {
		// Blocks of different directions never order each other. A block along 0..100 and across
		// 0..20 reads before one along 50..150 and across 30..50, since they overlap along and the
		// first starts higher.
		return a[0] == b[0] && (a[1] < b[2] && b[1] < a[2] && a[3] < b[3] || a[3] < b[4] && b[3] < a[4] && a[1] < b[1]);
	}

	/**
	 * @return how far the part lies under this one if it overlaps it along
	 *         the line and is less than one and a half font sizes away, else
	 *         Float.MAX_VALUE
	 */
	private float below(TextChunk p) {
		// d is how far p's baseline lies across from this one, positive toward the bottom; sizes
		// 10 and 12 allow d under 18.
		float a = along(), b = p.along(), d = p.across() - across();
		return p.angle == angle && b + p.pos[0] < a + pos[pos.length - 1] && a + pos[0] < b + p.pos[p.pos.length - 1]
				&& d < 1.5f * Math.max(size, p.size) ? d : Float.MAX_VALUE;
	}

	private static TextChunk join(Vector<TextChunk> line) {
		// Sorting by origin along the direction hands the runs to append in reading order.
		Collections.sort(line, new Comparator<TextChunk>() {
			public int compare(TextChunk a, TextChunk b) {
				return Float.compare(a.along(), b.along());
			}
		});
		TextChunk first = line.firstElement();
		// part builds a new chunk with its own text and offsets, so appending never changes the
		// line's first chunk.
		TextChunk joined = first.part(0, first.text.length());
		for (int i = 1; i < line.size(); i++)
			joined.append(line.get(i));
		return joined;
	}

	/**
	 * @return the characters from start to end as a chunk
	 */
	private TextChunk part(int start, int end) {
		// Because pos has one entry past the text, end + 1 takes the end of the last character.
		// The offsets are shifted to start at zero, and the origin moves to that character: pos
		// {0, 5, 9, 14} and part(1, 3) give {0, 4, 9} at x + 5·dx.
		float[] p = Arrays.copyOfRange(pos, start, end + 1);
		for (int i = 0; i < p.length; i++)
			p[i] -= pos[start];
		return new TextChunk(text.substring(start, end), x + pos[start] * dx, y + pos[start] * dy, dx, dy, p, top,
				bottom, space, size);
	}

	/**
	 * Adds the parts of this line to the parts: the line is cut at white
	 * space wider than {@link #COLUMN_GAP} font sizes, and the parts are
	 * trimmed.
	 */
	private void split(Vector<TextChunk> parts) {
		int n = text.length();
		// i runs up to n itself so that the last part is flushed. A white space character wider
		// than COLUMN_GAP font sizes ends a part, which at size 10 means wider than 15.
		for (int i = 0, start = 0; i <= n; i++)
			if (i == n || Character.isWhitespace(text.charAt(i)) && pos[i + 1] - pos[i] > COLUMN_GAP * size) {
				int end = i;
				// Trims white space from both ends and drops a part that is white space only.
				while (start < end && Character.isWhitespace(text.charAt(start)))
					start++;
				while (end > start && Character.isWhitespace(text.charAt(end - 1)))
					end--;
				if (start < end)
					parts.add(part(start, end));
				start = i + 1;
			}
	}

	/**
	 * Appends a run that follows on the line of this chunk, after a space if
	 * the gap before it is wide and neither side has one.
	 */
	private void append(TextChunk c) {
		// start projects the run's origin onto this chunk's direction and shift onto its normal,
		// moving the run's offsets and its top and bottom into this chunk's frame.
		float ox = c.x - x, oy = c.y - y;
		float start = ox * dx + oy * dy, shift = oy * dx - ox * dy;
		int n = text.length();
		// The gap runs from the end of this text, pos[n], to the run's start; space widths 3 and 4
		// make a gap over 1.6 a word break.
		if (n > 0 && c.text.length() > 0 && start - pos[n] > WORD_GAP * Math.max(space, c.space)
				&& !Character.isWhitespace(text.charAt(n - 1)) && !Character.isWhitespace(c.text.charAt(0))) {
			text.append(' ');
			n++;
		}
		text.append(c.text);
		// The copy has one slot more than the characters. From n on, slots take the run's offsets
		// moved by start, so an added space spans from the old end to the run's start.
		float[] p = Arrays.copyOf(pos, text.length() + 1);
		for (int i = 0; i < c.pos.length; i++)
			p[n + i] = start + c.pos[i];
		pos = p;
		top = Math.min(top, c.top + shift);
		bottom = Math.max(bottom, c.bottom + shift);
		size = Math.max(size, c.size);
	}

	private PointF point(float along, float across) {
		// Maps an offset along and across the baseline to page space: origin (10, 20), direction
		// (1, 0), along 5 and across -3 give (15, 17).
		return new PointF(x + along * dx - across * dy, y + along * dy + across * dx);
	}

	/**
	 * @return the quadrilateral over the characters from start to end: the
	 *         top corners at their start and end, then the bottom ones
	 */
	private Vector<PointF[]> quadrilateral(int start, int end) {
		Vector<PointF[]> quads = new Vector<PointF[]>();
		// Every quadrilateral spans the chunk's whole top to bottom, so all quadrilaterals on a
		// line share its height.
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
		// An empty string finds nothing. A search restarts one character after each match, so
		// overlapping matches count, and "aa" is found twice in "aaa".
		for (int i = str.isEmpty() ? -1 : lower.indexOf(str); i >= 0; i = lower.indexOf(str, i + 1)) {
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
			// A character's centre lies halfway between its offsets and halfway between top and
			// bottom. White space never starts or ends a selection, but it may lie inside one.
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
