/*
 * Extends the viewer's Toolbar with file and annotation-tool buttons. initViews builds one button
 * per tool, sets their layout params and hides the inherited zoom buttons. addViews then places
 * the buttons in the bar: save and new-document are inserted near the front, and the tool buttons
 * are appended after whatever the base class added. The getIb* getters hand out those same
 * instances typed as ImageButton, and they return null until initViews has run.
 */
package com.solvalio.notes.views;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.solvalio.notes.views.buttons.CircleToolButton;
import com.solvalio.notes.views.buttons.FreeHighlightToolButton;
import com.solvalio.notes.views.buttons.FreetextToolButton;
import com.solvalio.notes.views.buttons.HighlightToolButton;
import com.solvalio.notes.views.buttons.InkToolButton;
import com.solvalio.notes.views.buttons.LineToolButton;
import com.solvalio.notes.views.buttons.NewDocToolButton;
import com.solvalio.notes.views.buttons.NoteToolButton;
import com.solvalio.notes.views.buttons.SaveToolButton;
import com.solvalio.notes.views.buttons.SignatureToolButton;
import com.solvalio.notes.views.buttons.SquareToolButton;
import com.solvalio.notes.views.buttons.StrikethroughToolButton;
import com.solvalio.notes.views.buttons.TypewriterToolButton;
import com.solvalio.notes.views.buttons.UnderlineToolButton;
import com.solvalio.viewer.views.Toolbar;
import com.solvalio.viewer.views.buttons.ToolbarButton;

public class AnnotationToolbar extends Toolbar {

	/**
	 * Every button field stays null until initViews assigns it; addViews and the getters read the
	 * fields afterwards.
	 */
	private ToolbarButton saveButton;

	private ToolbarButton newDocButton;

	private ToolbarButton signatureButton;

	private ToolbarButton noteButton;

	private ToolbarButton lineButton;

	private ToolbarButton circleButton;

	private ToolbarButton squareButton;

	private ToolbarButton strikethroughButton;

	private ToolbarButton highlightButton;

	private ToolbarButton underlineButton;

	private ToolbarButton typewriterButton;

	private ToolbarButton freeHighlightButton;

	private ToolbarButton freetextButton;

	private ToolbarButton inkButton;

	/**
	 * Only forwards the context; the buttons are built in initViews, not here.
	 */
	public AnnotationToolbar(Context context) {
		super(context);
	}

	@Override
	protected void initViews(Context context) {
		// Must run first, because the zoom lines below call setVisibility on the inherited
		// buttons, which would throw if they were still null.
		super.initViews(context);
		saveButton = new SaveToolButton(context);
		newDocButton = new NewDocToolButton(context);
		squareButton = new SquareToolButton(context);
		circleButton = new CircleToolButton(context);
		lineButton = new LineToolButton(context);
		inkButton = new InkToolButton(context);
		noteButton = new NoteToolButton(context);
		freetextButton = new FreetextToolButton(context);
		typewriterButton = new TypewriterToolButton(context);
		highlightButton = new HighlightToolButton(context);
		freeHighlightButton = new FreeHighlightToolButton(context);
		strikethroughButton = new StrikethroughToolButton(context);
		underlineButton = new UnderlineToolButton(context);
		signatureButton = new SignatureToolButton(context);
		
		// One WRAP_CONTENT params object is handed to each button listed below, rather than a
		// fresh one per button.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		saveButton.setLayoutParams(lp);
		newDocButton.setLayoutParams(lp);
		squareButton.setLayoutParams(lp);
		circleButton.setLayoutParams(lp);
		lineButton.setLayoutParams(lp);
		inkButton.setLayoutParams(lp);
		noteButton.setLayoutParams(lp);				
		freetextButton.setLayoutParams(lp);
		typewriterButton.setLayoutParams(lp);
		strikethroughButton.setLayoutParams(lp);
		underlineButton.setLayoutParams(lp);
		signatureButton.setLayoutParams(lp);
		
		// GONE removes the zoom buttons from the layout entirely, whereas INVISIBLE would keep
		// their space.
		ImageButton zoomIn = getIbZoomIn();
		zoomIn.setVisibility(View.GONE);
		
		
		ImageButton zoomOut = getIbZoomOut();
		zoomOut.setVisibility(View.GONE);
		

	}
	
	@Override
	protected void addViews(){
		// Base views go in first so that the indexed inserts below have positions to land on;
		// addView at index 1 needs at least one child already present, or ViewGroup throws
		// IndexOutOfBoundsException.
		super.addViews();
		// Inserting at index 1 shifts the existing children right; new-document then goes at index
		// 2, directly after save.
		addView(saveButton, 1);
		addView(newDocButton, 2);
		// Without an index, each tool button is appended, so this sequence fixes their order at
		// the end of the bar.
		addView(squareButton);
		addView(circleButton);
		addView(lineButton);
		addView(inkButton);
		addView(noteButton);
		addView(freetextButton);
		addView(typewriterButton);
		addView(freeHighlightButton);
		addView(highlightButton);
		addView(strikethroughButton);
		addView(underlineButton);
		addView(signatureButton);
	}
	
	/**
	 * Each getter returns a ToolbarButton field widened to ImageButton, which is the same instance
	 * that addViews placed in the bar.
	 */
	public ImageButton getIbNewDoc() {
		return newDocButton;
	}
	
	public ImageButton getIbSave(){
		return saveButton;
	}
	
	public ImageButton getIbToolCircle(){
		return circleButton;
	}
	
	public ImageButton getIbToolFreeHighlight(){
		return freeHighlightButton;
	}
	
	public ImageButton getIbToolFreetext(){
		return freetextButton;
	}
	
	public ImageButton getIbToolHighlight(){
		return highlightButton;
	}
	
	public ImageButton getIbToolInk(){
		return inkButton;
	}
	
	public ImageButton getIbToolLine(){
		return lineButton;
	}
	
	public ImageButton getIbToolNote(){
		return noteButton;
	}
	
	public ImageButton getIbToolSignature(){
		return signatureButton;
	}
	
	public ImageButton getIbToolSquare(){
		return squareButton;
	}
	
	public ImageButton getIbToolStrikethrough(){
		return strikethroughButton;
	}
	
	public ImageButton getIbToolTypewriter(){
		return typewriterButton;
	}
	
	public ImageButton getIbToolUnderline(){
		return underlineButton;
	}
	
	/**
	 * Overridden only to return the inherited field directly; initViews uses both zoom getters to
	 * hide those buttons.
	 */
	@Override
	public ImageButton getIbZoomIn(){
		return ibZoomIn;
	}
	
	@Override
	public ImageButton getIbZoomOut(){
		return ibZoomOut;
	}
	
}
