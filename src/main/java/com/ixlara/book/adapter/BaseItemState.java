/*
 * Holds a list item's position index and enabled flag. They start at 0 and true, and either can be
 * changed freely.
 */
package com.ixlara.book.adapter;

public abstract class BaseItemState {
	public int index=0;
	protected boolean enabled=true;
	
	protected BaseItemState() {
	}
	
	public int getIndex() {
		return index;
	}
	public void setIndex(int index) {
		this.index = index;
	}
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	public boolean isEnabled() {
		return enabled;
	}
}
