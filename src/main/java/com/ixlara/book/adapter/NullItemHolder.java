/*
 * Placeholder holder: createHolder returns no holder, and bind does nothing.
 */
package com.ixlara.book.adapter;

import android.content.Context;
import android.view.View;

import java.util.List;

class NullItemHolder extends ItemHolderBase {

    NullItemHolder(Context context, List items, boolean sectioned) {
        super(context, items, sectioned);
    }
    
    @Override
    public ItemHolderBase createHolder(View view, int position) {
        return null;
    }

    @Override
    public void bind(int position, Object data) {
        
    }
}
