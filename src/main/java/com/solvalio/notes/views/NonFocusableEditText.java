/*
 * An EditText that refuses focus from construction and reports itself as not editable by default.
 */
package com.solvalio.notes.views;

import android.content.Context;
import android.widget.EditText;

public class NonFocusableEditText extends EditText {

	public NonFocusableEditText(Context context) {
		super(context);
		setFocusable(false);
	}
	
	@Override
	public boolean getDefaultEditable(){
		return false;
	}

}
