/*
 * Base for item holders. It keeps a context and either a flat item list or, in sectioned mode, a
 * section list.
 */
package com.ixlara.book.adapter;

import android.content.Context;

import java.util.List;

public abstract class ItemHolderBase implements ItemBinder {    
    public static ItemHolderBase create(Context context, List items) {
        // The default holder is a NullItemHolder in sectioned mode.
        return new NullItemHolder(context, items, true);
    }
    
    public ItemHolderBase(Context context, List items) {
        this.context = context;
        this.items = items;
        sectioned = false;
    }
    
    public ItemHolderBase(Context context, List items, boolean sectioned) {
        this.context = context;
        // In sectioned mode the list goes to sectionItems, and items stays null.
        if (sectioned) sectionItems = items;
        else this.items = items;
        this.sectioned = sectioned;
    }
    
    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }
    
    public Context context;
    public List items;
    public List sectionItems;
    public boolean sectioned;
    /**
     * Static, so setSelectedPosition on any holder changes the selection seen by every holder.
     */
    public static int selectedPosition = -1;
}
