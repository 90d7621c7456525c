/*
 * Shows a PDF document as a vertical list of page views under a scrolling annotation toolbar.
 * Touches from the pages go either to the active drawing tool or to annotation selection. These
 * paths share the open document, the scale fixed when it opens, one active tool and one selected
 * component. Starting a tool clears the selection, and a finished non-sticky tool hands its
 * annotation back through selectAnnotation. Pages call pressed and tapped, and the properties
 * dialog edits the selected annotation as each field changes.
 */
package com.solvalio.notes.viewer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.solvalio.android.pdf.PDFException;
import com.solvalio.android.pdf.annotations.Annotation;
import com.solvalio.android.pdf.annotations.base.BaseAnnotation;
import com.solvalio.android.pdfProcess.PDFDocument;
import com.solvalio.notes.R;
import com.solvalio.notes.views.AnnotationToolbar;
import com.solvalio.notes.views.RangeEditText;
import com.solvalio.notes.views.SmallRangeEditText;
import com.solvalio.notes.views.annotcomps.AnnotComponentMovable;
import com.solvalio.notes.views.annotcomps.ShapeComponent;
import com.solvalio.notes.views.annotcomps.drawingtools.AnnotDrawingTool;
import com.solvalio.notes.views.annotcomps.drawingtools.InkDrawingTool;
import com.solvalio.viewer.views.PDFPageView;
import com.solvalio.viewer.views.annotcomps.AnnotComponent;

import java.io.File;
import java.io.IOException;

/**
 * Shows the pages of a document, as wide as the screen, under the annotation
 * toolbar, and runs the drawing tools and the selection of annotations.
 */
public class NotesViewer extends FrameLayout {

	private final AnnotationToolbar m_Toolbar;

	/**
	 * Holds one PDFPageView per page in document order, so the child index equals the page index
	 * that getPageView relies on.
	 */
	private final LinearLayout m_Pages;

	/**
	 * Null until the first open succeeds; save does nothing while it is null.
	 */
	private PDFDocument m_Document;

	/**
	 * Screen pixels per point
	 */
	private float m_Scale = 1;

	/**
	 * The active drawing tool, or null. While it is set, every press and tap goes to it instead of
	 * to selection.
	 */
	private AnnotDrawingTool m_Tool;

	/**
	 * The one component showing the selected annotation on its page view, or null.
	 */
	private AnnotComponentMovable m_Selected;

	/**
	 * Builds a column: a horizontally scrolling toolbar above a vertically scrolling page list.
	 * open fills the list with pages.
	 */
	public NotesViewer(Context context) {
		super(context);
		LinearLayout column = new LinearLayout(context);
		column.setOrientation(LinearLayout.VERTICAL);
		HorizontalScrollView bar = new HorizontalScrollView(context);
		m_Toolbar = new AnnotationToolbar(context);
		bar.addView(m_Toolbar);
		column.addView(bar);
		ScrollView scroll = new ScrollView(context);
		m_Pages = new LinearLayout(context);
		m_Pages.setOrientation(LinearLayout.VERTICAL);
		m_Pages.setBackgroundColor(Color.GRAY);
		scroll.addView(m_Pages);
		column.addView(scroll);
		addView(column);
	}

	public Activity getActivity() {
		// Works only when the viewer was created with an Activity as its context, as NotesActivity
		// does; any other context fails the cast.
		return (Activity) getContext();
	}

	public AnnotationToolbar getToolbar() {
		return m_Toolbar;
	}

	public PDFPageView getPageView(int pageIndex) {
		return (PDFPageView) m_Pages.getChildAt(pageIndex);
	}

	/**
	 * @return the screen pixels per point of the pages
	 */
	public float getCurrentScale() {
		return m_Scale;
	}

	/**
	 * Shows the document of the file, scaled to the screen's width by its
	 * first page.
	 */
	public void open(String path) {
		// A failed load returns before anything is cleared, so the previous document, its pages
		// and the tool stay as they were.
		try {
			m_Document = new PDFDocument(path, null);
		} catch (PDFException e) {
			report(e);
			return;
		}
		// The old tool is finished and the selection dropped before the page views they sit on are
		// removed.
		clearDrawingTool();
		m_Selected = null;
		m_Pages.removeAllViews();
		// Only page 0's display width sets the scale, and that one value is then used for every
		// page.
		m_Scale = getResources().getDisplayMetrics().widthPixels / m_Document.getPage(0).getDisplayWidth();
		for (int i = 0; i < m_Document.getPageCount(); i++) {
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// The 4-pixel gap lets the list's grey background show between the pages.
			lp.bottomMargin = 4;
			m_Pages.addView(new PDFPageView(this, m_Document.getPage(i)), lp);
		}
	}

	/**
	 * Starts a document of one empty Letter page, in a new file of the app's
	 * files, which save writes back to.
	 */
	public void newDocument() {
		try {
			PDFDocument document = new PDFDocument();
			// 612 by 792 points is the US Letter size.
			document.appendNewPage(612, 792);
			// The file gets a unique name in the app's files directory. The blank document is
			// written there and then opened from it, so the open document always has a file that
			// save can write back to.
			File file = File.createTempFile("new", ".pdf", getContext().getFilesDir()); //$NON-NLS-1$ //$NON-NLS-2$
			document.saveCopy(file.getPath());
			open(file.getPath());
		} catch (PDFException | IOException e) {
			report(e);
		}
	}

	/**
	 * Writes the document back to its file, the drawing that is still going
	 * on included; with no document open, nothing.
	 */
	public void save() {
		if (m_Document == null)
			return;
		// The tool is finished first, or the strokes of an ink tool would be left out of the
		// written file.
		clearDrawingTool();
		try {
			m_Document.saveDocument();
			Toast.makeText(getContext(), R.string.saved, Toast.LENGTH_SHORT).show();
		} catch (PDFException | IOException e) {
			report(e);
		}
	}

	private void report(Exception e) {
		Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
	}

	/**
	 * Makes the tool the one the next touch on a page starts; the tool before
	 * it finishes and the selection ends.
	 */
	public void startDrawingTool(AnnotDrawingTool tool) {
		// Order matters: an ink tool is stopped while it is still m_Tool, and only then is it
		// replaced.
		clearDrawingTool();
		clearSelection();
		m_Tool = tool;
	}

	public void clearDrawingTool() {
		// ink waits for more strokes: what is drawn is finished now
		if (m_Tool instanceof InkDrawingTool)
			((InkDrawingTool) m_Tool).stopTool();
		m_Tool = null;
	}

	private void clearSelection() {
		// With nothing selected, only the field is reset.
		if (m_Selected != null)
			m_Selected.remove();
		m_Selected = null;
	}

	/**
	 * Selects the annotation on the page: a component over it shows it and
	 * moves it, and resizes those of the box kinds.
	 * 
	 * @return the component that shows the selection
	 */
	public AnnotComponent selectAnnotation(Annotation annot, int pageIndex) {
		// The old selection is removed first, so at most one selection component is ever shown.
		clearSelection();
		PDFPageView view = getPageView(pageIndex);
		// matches needs the whole subtype to equal one of the names, so "Square" matches and
		// "SquareX" does not. Every other subtype gets the plain movable component.
		m_Selected = annot.getSubtype().matches("Square|Circle|FreeText|Widget") ? new ShapeComponent(annot, view) //$NON-NLS-1$
				: new AnnotComponentMovable(annot, view);
		view.addView(m_Selected);
		return m_Selected;
	}

	/**
	 * A touch begins on a page: the drawing tool takes it, starting on that
	 * page if it has not started yet; without a tool the annotation under it
	 * is selected, or the selection ends where there is none.
	 * 
	 * @return the component that takes the rest of the touch, null for none
	 */
	public AnnotComponent pressed(PDFPageView view, MotionEvent ev) {
		if (m_Tool != null) {
			// start adds the tool to the touched page view, so a null parent means this is its
			// first touch; every later press goes to pressed.
			if (m_Tool.getParent() == null)
				m_Tool.start(view, ev);
			else
				m_Tool.pressed(ev);
			return m_Tool;
		}
		// Touch pixels are divided by the scale to get display units, and convPoint maps those to
		// page space. At scale 2, a touch at (200, 100) is looked up at display point (100, 50).
		PointF p = view.getPage().convPoint(ev.getX() / m_Scale, ev.getY() / m_Scale);
		Annotation annot = null;
		try {
			annot = view.getPage().intersectsAnnot(p.x, p.y);
		} catch (PDFException e) {
			report(e);
		}
		if (annot == null) {
			clearSelection();
			return null;
		}
		// The component is rebuilt only when the annotation hit is a different object from the one
		// already selected, so pressing the selection again keeps its component.
		if (m_Selected == null || m_Selected.getAnnot() != annot)
			selectAnnotation(annot, view.getPage().getPageIndex());
		// The same press is passed to the component that takes the rest of the touch.
		m_Selected.pressed(ev);
		return m_Selected;
	}

	/**
	 * A tap on a page goes to the drawing tool; without one, a double tap
	 * opens the properties of the selected annotation.
	 */
	public void tapped(MotionEvent ev, boolean twice) {
		// With a tool, a double tap goes only to doubleTap and not to singleTap as well; without a
		// tool, single taps do nothing.
		if (m_Tool != null && twice)
			m_Tool.doubleTap(ev);
		else if (m_Tool != null)
			m_Tool.singleTap(ev);
		else if (twice && m_Selected != null)
			initAnnotPropsDialog(m_Selected, false).show();
	}

	/**
	 * @return the dialog of the annotation's properties: its text, colour,
	 *         border width and opacity (percent), each change shown at once
	 */
	public Dialog initAnnotPropsDialog(final AnnotComponentMovable component, boolean isNew) {
		final BaseAnnotation annot = component.getAnnot();
		Context c = getContext();
		GridLayout form = new GridLayout(c);
		form.setColumnCount(2);
		final EditText text = field(form, R.string.text, new EditText(c), annot.getContents() == null ? "" : annot.getContents()); //$NON-NLS-1$
		text.setEms(10);
		final EditText red = field(form, R.string.red, new RangeEditText(c, 0, 255), Color.red(annot.getColor()));
		final EditText green = field(form, R.string.green, new RangeEditText(c, 0, 255), Color.green(annot.getColor()));
		final EditText blue = field(form, R.string.blue, new RangeEditText(c, 0, 255), Color.blue(annot.getColor()));
		// The field shows the border width rounded to a whole number, so a width of 1.5 shows as
		// 2, and any edit to any field writes 2 back.
		final EditText width = field(form, R.string.width, new SmallRangeEditText(c, null), Math.round(annot.getBorderWidth()));
		// Alpha is shown as a percentage: a stored 128 shows as round(128 × 100 / 255) = 50.
		final EditText alpha = field(form, R.string.alpha, new RangeEditText(c, null), Math.round(annot.getAlpha() * 100 / 255f));
		TextWatcher apply = new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				// Every change re-applies all six fields, not just the edited one; the text is
				// written even when a number field is incomplete.
				annot.setContents(text.getText().toString());
				try {
					// The fields are applied in order and stop at the first that fails to parse.
					// An empty width field keeps the new colour but skips width and alpha.
					annot.setColor(Color.rgb(Integer.parseInt(red.getText().toString()), Integer.parseInt(green.getText().toString()),
							Integer.parseInt(blue.getText().toString())));
					annot.setBorderWidth(Integer.parseInt(width.getText().toString()));
					// Converting back, 50 gives round(50 × 255 / 100) = 128, so a value survives
					// the round trip; 100 gives 255.
					annot.setAlpha(Math.round(Integer.parseInt(alpha.getText().toString()) * 255 / 100f));
				} catch (NumberFormatException e) {
					// a number being typed anew changes nothing yet
				}
				// The component is redrawn even when parsing failed, so at least the new text
				// shows.
				component.invalidate();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		};
		for (EditText field : new EditText[] { text, red, green, blue, width, alpha })
			field.addTextChangedListener(apply);
		// OK has no listener and only closes the dialog, because every change is already applied
		// and nothing undoes it. isNew only picks the title.
		return new AlertDialog.Builder(c).setTitle(isNew ? R.string.new_annot : R.string.annot_props).setView(form)
				.setPositiveButton(android.R.string.ok, null).create();
	}

	/**
	 * Adds a labelled field to the form.
	 * 
	 * @return the field, showing the value
	 */
	private EditText field(GridLayout form, int label, EditText field, Object value) {
		// The grid has two columns and views flow left to right, so each label and its field make
		// up one row.
		TextView name = new TextView(getContext());
		name.setText(label);
		form.addView(name);
		field.setText(String.valueOf(value));
		form.addView(field);
		return field;
	}
}
