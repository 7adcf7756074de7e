/*
 * Context-menu payload for an adapter item: the constructor stores the item's view, its position
 * and its row id in public, mutable fields.
 */
package com.ixlara.book.views;

import android.view.ContextMenu;
import android.view.View;

public class AdapterContextMenuInfo implements ContextMenu.ContextMenuInfo {

    public View targetView;

    public int position;
    
    public long id;
	    
	public AdapterContextMenuInfo(View targetView, int position, long id) {
		this.targetView = targetView;
		this.position = position;
		this.id = id;
	}
}
