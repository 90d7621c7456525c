/*
 * Starts NotesActivity with a view intent under Robolectric and checks the window as it is drawn.
 * start builds the activity for a file, viewer finds the NotesViewer as the content root's first
 * child, shot idles the main looper and draws the decor view into a bitmap, and swipe sends a
 * finger drag through the window. The tests compare regions of that screenshot with each page's
 * own bitmap, check that drags either edit a square annotation or scroll the pages, and check that
 * a missing file leaves an empty viewer.
 */
package com.solvalio.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.solvalio.android.pdfProcess.PDFDocument;
import com.solvalio.notes.viewer.NotesViewer;
import com.solvalio.viewer.views.PDFPageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * The app started on a PDF shows its first page under the toolbar. Run
 * with -Dpdf=file.pdf -Dshot=shot.png it shows that file and writes the
 * screenshot of its window.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NotesStartTest {

	/**
	 * @return a copy of the fixture, in a file
	 */
	static File fixture() throws Exception {
		File file = File.createTempFile("notes", ".pdf");
		file.deleteOnExit();
		try (InputStream in = NotesStartTest.class.getResourceAsStream("/pdf/hello.pdf")) {
			// The resource is copied to a real file because the activity is started on a file URI.
			Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		return file;
	}

	/**
	 * @return the activity, as Android starts it to view the file
	 */
	static Activity start(File pdf) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(pdf));
		// setup takes the activity through create, start and resume, so its views exist when it is
		// returned.
		return Robolectric.buildActivity(NotesActivity.class, intent).setup().get();
	}

	static NotesViewer viewer(Activity activity) {
		return (NotesViewer) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	/**
	 * @return the window as it shows now
	 */
	static Bitmap shot(Activity activity) {
		// Idling the main looper runs pending layout and posted work first, so the drawing shows
		// the settled window.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		View window = activity.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(shot));
		return shot;
	}

	/**
	 * Drags a finger over the window, as Android hands the touches on.
	 */
	static void swipe(Activity activity, float x1, float y1, float x2, float y2) {
		View window = activity.getWindow().getDecorView();
		// Eleven events 20 ms apart: a down, nine moves and an up; min(i, 9) / 9 reaches the end
		// point at the last move, so the up lands where the last move did.
		for (int i = 0; i <= 10; i++)
			window.dispatchTouchEvent(MotionEvent.obtain(0, i * 20, i == 0 ? MotionEvent.ACTION_DOWN
					: i < 10 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP, x1 + (x2 - x1) * Math.min(i, 9) / 9,
					y1 + (y2 - y1) * Math.min(i, 9) / 9, 0));
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void start() throws Exception {
		// Both properties are optional: without pdf the fixture is shown, and without shot no file
		// is written.
		String pdf = System.getProperty("pdf"), path = System.getProperty("shot");
		Activity activity = start(pdf == null ? fixture() : new File(pdf));
		Bitmap shot = shot(activity);
		if (path != null)
			try (FileOutputStream out = new FileOutputStream(path)) {
				shot.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		NotesViewer viewer = viewer(activity);
		int[] at = new int[2];
		View save = viewer.getToolbar().getIbSave();
		save.getLocationInWindow(at);
		// the save button's icon, above its word
		assertEquals(0xFF1565C0, shot.getPixel(at[0] + save.getWidth() / 2, at[1] + save.getHeight() / 2 - 8));
		// under it the first page, as the toolkit renders it: what the window shows of it, the
		// scroll bar aside
		PDFPageView page = viewer.getPageView(0);
		page.getLocationInWindow(at);
		assertTrue(at[1] >= save.getBottom());
		// Ten pixels are left off the width for the scroll bar, and the height is cut to what fits
		// in the window below the page's top.
		int w = page.getWidth() - 10, h = Math.min(page.getHeight(), shot.getHeight() - at[1]);
		assertTrue(Bitmap.createBitmap(shot, at[0], at[1], w, h)
				.sameAs(Bitmap.createBitmap(page.getPage().getBitmap(page.getWidth(), page.getHeight(), true), 0, 0, w, h)));
	}

	/**
	 * A drag that a tool or an annotation takes stays on the page; any other
	 * scrolls the pages, here of a file made by the toolkit, two Letter pages.
	 */
	@Test
	public void dragsScrollThePagesUnlessATouchIsTaken() throws Exception {
		PDFDocument letter = new PDFDocument();
		letter.appendNewPage(612, 792);
		letter.appendNewPage(612, 792);
		File file = File.createTempFile("letter", ".pdf");
		file.deleteOnExit();
		letter.saveCopy(file.getPath());
		Activity activity = start(file);
		NotesViewer viewer = viewer(activity);
		PDFPageView first = viewer.getPageView(0), second = viewer.getPageView(1);
		int[] at = new int[2], now = new int[2];
		first.getLocationInWindow(at);
		// With the square tool on, the first drag draws a square on the first page.
		viewer.getToolbar().getIbToolSquare().performClick();
		swipe(activity, 100, at[1] + 200, 200, at[1] + 100);
		RectF square = first.getPage().getAnnotations().get(0).getRectangle();
		// the square drawn is selected, and moves up under the finger
		swipe(activity, 150, at[1] + 150, 150, at[1] + 50);
		// The second drag starts inside the square and moves 100 pixels up; divided by the viewer
		// scale that is 100 / scale page units, and the bottom edge moves down by that much, so
		// the page's y axis points up.
		assertEquals(square.bottom - 100 / viewer.getCurrentScale(), first.getPage().getAnnotations().get(0).getRectangle().bottom, 0.01);
		first.getLocationInWindow(now);
		// The page has not moved, so the drag went to the annotation and not to scrolling.
		assertEquals(at[1], now[1]);
		// A 300 pixel drag up on empty page area scrolls the view, bringing the second page into
		// the window.
		swipe(activity, 250, at[1] + 300, 250, at[1]);
		Bitmap shot = shot(activity);
		second.getLocationInWindow(at);
		int w = second.getWidth() - 10, h = shot.getHeight() - at[1];
		// The second page must show at least 100 rows in the window for the comparison to mean
		// anything.
		assertTrue(h > 100);
		assertTrue(Bitmap.createBitmap(shot, at[0], at[1], w, h)
				.sameAs(Bitmap.createBitmap(second.getPage().getBitmap(second.getWidth(), second.getHeight(), true), 0, 0, w, h)));
	}

	/**
	 * Started on a file that is not there, the app shows an empty viewer,
	 * and Save does nothing.
	 */
	@Test
	public void saveWithoutADocumentDoesNothing() {
		// A path that does not exist gives no document, so Save has nothing to write and no page
		// view is made.
		Activity activity = start(new File("/no/such.pdf"));
		viewer(activity).getToolbar().getIbSave().performClick();
		assertNull(viewer(activity).getPageView(0));
	}
}
