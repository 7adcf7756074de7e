/*
 * Touching the value field focuses it, selects all its text so typing replaces it, and opens the
 * soft keyboard.
 */
package com.ixlara.book.activityComm;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.ixlara.book.views.MyEditText;

class EditTextTouchListener implements View.OnTouchListener {
	private final MyEditText editText;
	final TextReader reader;

	EditTextTouchListener(TextReader reader, MyEditText editText) {
		this.reader = reader;
		this.editText = editText;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		editText.requestFocus();
		editText.selectAll();
		InputMethodManager imm = (InputMethodManager) reader.getSystemService(Activity.INPUT_METHOD_SERVICE);
		imm.showSoftInput(editText, 0);
		// Returning true consumes the touch, so the view's own touch handling does not run.
		return true;
	}
}
