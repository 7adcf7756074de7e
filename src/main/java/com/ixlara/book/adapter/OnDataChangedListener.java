/*
 * Callback that SortableListAdapter fires after an item is moved or added.
 */
package com.ixlara.book.adapter;

public interface OnDataChangedListener
{
    public void onDataChanged();
}
