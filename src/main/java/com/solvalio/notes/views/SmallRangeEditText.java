/*
 * An XML-inflatable number field that clamps typed values to the range 1 through 128.
 */
package com.solvalio.notes.views;

import android.content.Context;
import android.util.AttributeSet;

public class SmallRangeEditText extends RangeEditText{

	public SmallRangeEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		// With mMin at 1, an emptied field stays empty instead of being refilled with 0.
		mMin = 1;
		mMax = 128;
	}
}
