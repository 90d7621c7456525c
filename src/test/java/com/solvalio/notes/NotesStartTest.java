package com.solvalio.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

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
 * J17: the app started on a PDF shows its first page under the toolbar. Run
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
			Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		return file;
	}

	/**
	 * @return the activity, as Android starts it to view the file
	 */
	static Activity start(File pdf) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(pdf));
		return Robolectric.buildActivity(NotesActivity.class, intent).setup().get();
	}

	static NotesViewer viewer(Activity activity) {
		return (NotesViewer) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	/**
	 * @return the window as it shows now
	 */
	static Bitmap shot(Activity activity) {
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		View window = activity.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(shot));
		return shot;
	}

	@Test
	public void start() throws Exception {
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
		int w = page.getWidth() - 10, h = Math.min(page.getHeight(), shot.getHeight() - at[1]);
		assertTrue(Bitmap.createBitmap(shot, at[0], at[1], w, h)
				.sameAs(Bitmap.createBitmap(page.getPage().getBitmap(page.getWidth(), page.getHeight(), true), 0, 0, w, h)));
	}
}
