/*
 * Contract for grouped-data holders: create per orientation, then bind using two coordinate pairs
 * compared for selection.
 */
package com.ixlara.book.adapter;

import android.view.View;

interface RowHolderFactory {
    public GroupedDataSource createHolder(View layout, boolean horizontalOrientated);
    public void bind(Object data, boolean horizontalOrientated, int row, int column, int i, int j);
}
