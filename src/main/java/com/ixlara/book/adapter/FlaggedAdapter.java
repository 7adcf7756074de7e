package com.ixlara.book.adapter;

import android.widget.BaseAdapter;

/**
 * Base adapter with an editable flag for subclasses to read; the flag is off by default.
 */
public abstract class FlaggedAdapter extends BaseAdapter {
	protected boolean editable=false;

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

}
