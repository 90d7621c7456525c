package com.solvalio.notes.views;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import com.solvalio.viewer.util.TextUtil;

/**
 * Numeric field that clamps typed values into mMin..mMax, 0..100 by default.
 */
public class RangeEditText extends EditText implements TextWatcher{

	protected int mMin, mMax;

	public RangeEditText(Context context, int min, int max){
		super(context);
		setInputType(InputType.TYPE_CLASS_NUMBER);
		mMin = min;
		mMax = max;
		addTextChangedListener(this);
	}

	public RangeEditText(Context context, AttributeSet attrs) {
		super(context,attrs);
		setInputType(InputType.TYPE_CLASS_NUMBER);
		//set default range
		mMin = 0;
		mMax = 100;
		addTextChangedListener(this);
	}

	@Override
	public void afterTextChanged(Editable s){
		try{
			if (TextUtil.isEmpty(s.toString())){
				//an empty field shows 0 when the range starts at 0
				if(mMin == 0){
					// setText fires afterTextChanged again; "0" is then in range, so the recursion
					// stops.
					setText("" + mMin);
					setSelection(getText().length());
				}
			}

			else if(s.toString().startsWith("0") && s.toString().length() > 1){
				//remove leading zeroes like 01,02
				setText(s.subSequence(1, s.length()));
				setSelection(getText().length());
			}
			else{
				// Digits beyond int range throw NumberFormatException; the catch clamps them to mMax.
				int value = Integer.valueOf(s.toString());
				if (value < mMin){
					setText(String.valueOf(mMin));
					setSelection(getText().length());
				}
				if(value>mMax){
					setText(String.valueOf(mMax));
					setSelection(getText().length());
				}
			}
		}catch(NumberFormatException nfe){
			//text that is not a number is left as it is; digits beyond int range are above mMax
			if (s.toString().matches("\\d+")) {
				setText(String.valueOf(mMax));
				setSelection(getText().length());
			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {		

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}
}
