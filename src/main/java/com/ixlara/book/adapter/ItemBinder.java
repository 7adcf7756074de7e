/*
 * Contract for item holders: createHolder builds a holder from a row layout, and bind fills it
 * with one item.
 */
package com.ixlara.book.adapter;

import android.view.View;

interface ItemBinder {
    public ItemHolderBase createHolder(View layout, int style);
    public void bind(int type, Object data);
}
