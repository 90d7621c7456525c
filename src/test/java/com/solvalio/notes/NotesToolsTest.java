/*
 * Drives the notes viewer through Robolectric: toolbar clicks and simulated touches on page views,
 * then checks the pages' annotations, screenshot pixels, dialog fields and the file written on
 * save. The constructor builds the fixture file, activity and viewer, and JUnit makes a new
 * instance for each test, so every test starts from an unmodified fixture. All touches take their
 * event times from the shared counter `time`, which moves 60 ms per event and 1000 ms after each
 * drag. Separate drags are therefore never read as a double tap, except where a test moves the
 * clock back.
 */
package com.solvalio.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.solvalio.android.pdf.annotations.Annotation;
import com.solvalio.android.pdf.annotations.base.BaseAnnotation;
import com.solvalio.android.pdfProcess.PDFDocument;
import com.solvalio.android.pdfProcess.PDFPage;
import com.solvalio.notes.settings.HighlightAnnotSettings;
import com.solvalio.notes.settings.SquareAnnotSettings;
import com.solvalio.notes.viewer.NotesViewer;
import com.solvalio.notes.views.AnnotationToolbar;
import com.solvalio.notes.views.annotcomps.drawingtools.AnnotDrawingTool;
import com.solvalio.notes.views.annotcomps.drawingtools.LineDrawingTool;
import com.solvalio.viewer.views.PDFPageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Vector;

/**
 * The toolbar's tools and buttons, and the selection, through the
 * activity and touches on its pages.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NotesToolsTest {

	private final File file;

	private final Activity activity;

	private NotesViewer viewer;

	/**
	 * Event time of the last touch sent; it only grows, except in the double-tap step of the
	 * selection test.
	 */
	private long time = 1000;

	public NotesToolsTest() throws Exception {
		file = NotesStartTest.fixture();
		activity = NotesStartTest.start(file);
		viewer = NotesStartTest.viewer(activity);
	}

	private void touch(PDFPageView view, int action, float x, float y) {
		// Every event carries down time 1000 and an event time 60 ms after the previous one.
		view.dispatchTouchEvent(MotionEvent.obtain(1000, time += 60, action, x, y, 0));
	}

	/**
	 * Drags on the page from the one point to the other, in its view's
	 * pixels; a drag of no length is a tap.
	 */
	private void drag(int page, float x1, float y1, float x2, float y2) {
		PDFPageView view = viewer.getPageView(page);
		// Down, a move to the midpoint, a move to the end, then up; with equal ends this is a tap
		// that lasts 180 ms.
		touch(view, MotionEvent.ACTION_DOWN, x1, y1);
		touch(view, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2);
		touch(view, MotionEvent.ACTION_MOVE, x2, y2);
		touch(view, MotionEvent.ACTION_UP, x2, y2);
		// The gap keeps the next drag's down more than a second after this up.
		time += 1000;
		// Runs the tasks the touches posted to the main looper, so that their effects can be
		// asserted straight away.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	private Vector<Annotation> annots() throws Exception {
		// Annotations of page 0 only; the sticky squares on page 1 are read separately.
		return viewer.getPageView(0).getPage().getAnnotations();
	}

	/**
	 * @return the area of the page in the screenshot
	 */
	private Bitmap area(RectF r) {
		int[] at = new int[2];
		// The page view's offset in the window, added to the rectangle so that it can be cut out
		// of the full screenshot; the int casts truncate fractions.
		viewer.getPageView(0).getLocationInWindow(at);
		return Bitmap.createBitmap(NotesStartTest.shot(activity), at[0] + (int) r.left, at[1] + (int) r.top, (int) r.width(),
				(int) r.height());
	}

	private static void fields(View view, Vector<EditText> fields) {
		// Collects depth first in child order; dialogFields depends on this order to find each
		// field by its index.
		if (view instanceof EditText)
			fields.add((EditText) view);
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			fields(((ViewGroup) view).getChildAt(i), fields);
	}

	/**
	 * @return the fields of the dialog shown last: text, red, green, blue,
	 *         width, opacity
	 */
	private static Vector<EditText> dialogFields() {
		Vector<EditText> fields = new Vector<EditText>();
		fields(ShadowDialog.getLatestDialog().getWindow().getDecorView(), fields);
		return fields;
	}

	@Test
	public void toolsAddTheirAnnotationsAndSave() throws Exception {
		AnnotationToolbar bar = viewer.getToolbar();
		// Each row holds the tool's button, the subtype it should add and the drag rectangle in
		// view pixels. Typewriter yields FreeText like the free-text tool, free highlight yields
		// Ink, and the three text-markup tools share one rectangle.
		Object[][] tools = { { bar.getIbToolSquare(), "Square", new RectF(10, 10, 60, 50) },
				{ bar.getIbToolCircle(), "Circle", new RectF(70, 10, 120, 50) },
				{ bar.getIbToolLine(), "Line", new RectF(130, 10, 180, 50) },
				{ bar.getIbToolInk(), "Ink", new RectF(190, 10, 240, 50) },
				{ bar.getIbToolNote(), "Text", new RectF(250, 10, 270, 30) },
				{ bar.getIbToolFreetext(), "FreeText", new RectF(10, 150, 100, 200) },
				{ bar.getIbToolTypewriter(), "FreeText", new RectF(110, 150, 200, 200) },
				{ bar.getIbToolFreeHighlight(), "Ink", new RectF(210, 150, 300, 200) },
				{ bar.getIbToolHighlight(), "Highlight", new RectF(15, 85, 160, 120) },
				{ bar.getIbToolStrikethrough(), "StrikeOut", new RectF(15, 85, 160, 120) },
				{ bar.getIbToolUnderline(), "Underline", new RectF(15, 85, 160, 120) },
				{ bar.getIbToolSignature(), "Widget", new RectF(250, 60, 290, 90) } };
		// For each tool: snapshot the area, click, drag, finish the tool, then expect exactly one
		// new annotation of the subtype, last on page 0, and changed pixels.
		for (Object[] tool : tools) {
			String subtype = (String) tool[1];
			RectF r = (RectF) tool[2];
			// a note's icon goes where the drag ends
			RectF seen = new RectF(r.left, r.top, r.right + 20, r.bottom + 20);
			Bitmap before = area(seen);
			int count = annots().size();
			((View) tool[0]).performClick();
			drag(0, r.left, r.top, r.right, r.bottom);
			if (subtype.equals("Ink")) {
				// ink waits a second for more strokes
				Thread.sleep(1500);
				Shadows.shadowOf(Looper.getMainLooper()).idle();
			}
			// The typewriter's text goes into the first field of its dialog; it is read back after
			// saving as annotation index 6, the typewriter's row.
			if (tool[0] == bar.getIbToolTypewriter())
				dialogFields().get(0).setText("Typed");
			// not sticky: a tap on the other page ends the selection, and draws nothing (below)
			drag(1, 5, 5, 5, 5);
			// The subtype is the failure message, so a failure names the tool.
			assertEquals(subtype, count + 1, annots().size());
			assertEquals(subtype, annots().lastElement().getSubtype());
			// The signature widget is only checked for existence, not for drawn pixels.
			if (!subtype.equals("Widget"))
				assertFalse(subtype, before.sameAs(area(seen)));
		}

		// sticky: the tool draws again
		SquareAnnotSettings.IS_TOOL_STICKY = true;
		// The flag is static, so finally restores it even if an assertion fails; otherwise it
		// would leak into other tests in the same JVM.
		try {
			bar.getIbToolSquare().performClick();
			drag(1, 10, 10, 50, 50);
			drag(1, 60, 10, 100, 50);
			// and only here
			assertEquals(2, viewer.getPageView(1).getPage().getAnnotations().size());
		} finally {
			SquareAnnotSettings.IS_TOOL_STICKY = false;
		}

		bar.getIbSave().performClick();
		// Reopens the written file from its path to check what was actually saved.
		PDFDocument saved = new PDFDocument(file.getPath(), null);
		Vector<Annotation> annots = saved.getPage(0).getAnnotations();
		// Exactly the twelve rows, in drawing order; the two squares on page 1 are not on page 0.
		assertEquals(tools.length, annots.size());
		for (int i = 0; i < tools.length; i++)
			assertEquals(tools[i][1], annots.get(i).getSubtype());
		assertEquals("Typed", annots.get(6).getContents());
		// The signature tool is expected to create an AcroForm field named Signature1.
		assertTrue(saved.getAcroForm().getField("Signature1") != null);

		PDFDocument document = viewer.getPageView(0).getPage().getDocument();
		// New document replaces the viewer's document with a different one-page document, 612
		// wide.
		bar.getIbNewDoc().performClick();
		PDFPage page = viewer.getPageView(0).getPage();
		assertNotSame(document, page.getDocument());
		assertEquals(1, page.getDocument().getPageCount());
		assertEquals(612, page.getDisplayWidth(), 0);
	}

	/**
	 * A line takes the settings chosen for its tool, not saved as defaults;
	 * a sticky highlight over text starts one tool after it.
	 */
	@Test
	public void toolsDrawWithTheirSettings() throws Exception {
		LineDrawingTool line = new LineDrawingTool(activity);
		// Settings go on the tool object itself, which is then started directly rather than from a
		// toolbar button.
		line.setInitBorderWidth(9);
		line.setInitBorderColor(Color.BLUE);
		line.setInitAlpha(100);
		viewer.startDrawingTool(line);
		drag(0, 20, 20, 80, 60);
		BaseAnnotation drawn = (BaseAnnotation) annots().get(0);
		assertEquals(9, drawn.getBorderWidth(), 0);
		assertEquals(Color.BLUE, drawn.getColor());
		assertEquals(100, drawn.getAlpha());

		// A one-element array, because the anonymous subclass can only capture an effectively
		// final variable.
		final int[] started = new int[1];
		// A viewer that counts startDrawingTool calls; it replaces the field, so drag and annots
		// then use it.
		viewer = new NotesViewer(activity) {
			@Override
			public void startDrawingTool(AnnotDrawingTool tool) {
				started[0]++;
				super.startDrawingTool(tool);
			}
		};
		activity.setContentView(viewer);
		viewer.open(file.getPath());
		HighlightAnnotSettings.IS_TOOL_STICKY = true;
		try {
			viewer.getToolbar().getIbToolHighlight().performClick();
			drag(0, 15, 85, 160, 120);
			assertEquals("Highlight", annots().get(0).getSubtype());
			// One start comes from the click and one more after the sticky highlight finishes.
			assertEquals(2, started[0]);
		} finally {
			HighlightAnnotSettings.IS_TOOL_STICKY = false;
		}
	}

	@Test
	public void selectionMovesResizesAndTakesProperties() throws Exception {
		AnnotationToolbar bar = viewer.getToolbar();
		// View pixels per page unit: a drag of 30 px moves the annotation by 30 / scale, e.g. 15
		// units at scale 2.
		float scale = viewer.getCurrentScale();
		bar.getIbToolLine().performClick();
		drag(0, 20, 20, 80, 60);
		// A tap on page 1 ends the line tool, so the next drag on page 0 acts on the selection.
		drag(1, 5, 5, 5, 5);
		// a tap selects the line, a drag moves it
		RectF line = annots().get(0).getRectangle();
		// (50,40) lies on the drawn segment from (20,20) to (80,60), since y = 20 + 30 × 40 / 60 =
		// 40; the drag moves the line by (30,10) px.
		drag(0, 50, 40, 80, 50);
		assertEquals(line.left + 30 / scale, annots().get(0).getRectangle().left, 0.01);
		assertEquals(line.bottom + 10 / scale, annots().get(0).getRectangle().bottom, 0.01);

		// a drawn square is selected: its lower right handle resizes it
		bar.getIbToolSquare().performClick();
		// No tap follows, so the new square stays selected with its handles showing.
		drag(0, 100, 100, 200, 180);
		BaseAnnotation square = (BaseAnnotation) annots().get(1);
		RectF r = square.getRectangle();
		// Starts 2 px inside the lower right corner (200,180) and moves (20,10); the left edge
		// must not change.
		drag(0, 198, 178, 218, 188);
		assertEquals(r.left, square.getRectangle().left, 0.01);
		assertEquals(r.right + 20 / scale, square.getRectangle().right, 0.01);
		assertEquals(r.bottom + 10 / scale, square.getRectangle().bottom, 0.01);

		// a double tap opens its properties
		drag(0, 150, 140, 150, 140);
		// Brings the next tap's down 160 ms after the first tap's up, instead of 1060 ms, so the
		// two taps count as a double tap.
		time -= 900;
		drag(0, 150, 140, 150, 140);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		Vector<EditText> fields = dialogFields();
		// Fields: red 0, green 300 (out of range), blue 0, width 20, opacity 40.
		fields.get(1).setText("0");
		fields.get(2).setText("300");
		fields.get(3).setText("0");
		fields.get(4).setText("20");
		fields.get(5).setText("40");
		// Green is clamped to 255, and the square takes the values while they are typed, before
		// the dialog is closed.
		assertEquals("255", fields.get(2).getText().toString());
		assertEquals(Color.GREEN, square.getColor());
		assertEquals(20, square.getBorderWidth(), 0);
		// 40 % of 255 is 102.
		assertEquals(102, square.getAlpha());
		dialog.dismiss();
		// Deselects, so the handles do not cover the sampled pixel.
		drag(1, 5, 5, 5, 5);
		// (190,105) lies on the top border of the resized square (about 100–218 by 100–188 px).
		int pixel = area(new RectF(190, 105, 191, 106)).getPixel(0, 0);
		assertEquals(255, Color.green(pixel));
		// Fits 40 % green over white: red = 255 × 0.6 = 153 and green stays 255; a tolerance of 3
		// allows for rounding in the blend.
		assertEquals(153, Color.red(pixel), 3);
	}
}
