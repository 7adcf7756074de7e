/*
 * Abstract holder of a context, a group list and a parallel list of per-group child lists;
 * subclasses supply row holders as a RowHolderFactory.
 */
package com.ixlara.book.adapter;

import android.content.Context;

import java.util.List;

public abstract class GroupedDataSource implements RowHolderFactory
{
    public Context context;
    public List  groupData;
    public List  childData;
    
    public GroupedDataSource(Context context, List groupData, List childData)
    {
        this.context = context;
        this.groupData = groupData;
        this.childData = childData;
    }

}
