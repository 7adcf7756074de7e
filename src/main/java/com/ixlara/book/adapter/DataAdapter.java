/*
 * Concrete ItemHolderBase whose bind does nothing and which creates no holders; it carries items
 * plus a viewType and payload that NaviListAdapter reads.
 */
package com.ixlara.book.adapter;

import android.content.Context;
import android.view.View;

import java.util.List;

public class DataAdapter extends ItemHolderBase
{
    public  int viewType;
    public  Object payload;

    public DataAdapter()
    {
        super(null, null);      
    }

    public DataAdapter(Context context, List items)
    {
        super(context, items);
    }
     
    @Override
    public void bind(int position, Object value)
    {
    }
    
    @Override
    public ItemHolderBase createHolder(View view, int viewtype)
    {
        return null;
    }
}
