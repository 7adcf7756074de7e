/*
 * Stops the reader's page flipping when its view is clicked, by calling stopFlip with false.
 */
package com.ixlara.book.activityComm;

import android.view.View;

class ReaderStopFlipListener implements View.OnClickListener {

	final TextReader reader;

	ReaderStopFlipListener(final TextReader reader) {
		this.reader = reader;
	}

	@Override
	public void onClick(final View v) {
		this.reader.stopFlip(false);
	}

}
