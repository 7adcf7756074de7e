/*
 * Expandable list adapter backed by a GroupedDataSource. Groups come from groupData, and a group's
 * children come from the list at the same index in childData. Each row view is inflated once from
 * a fixed layout, and the holder built by the source's createHolder is stored in the view tag.
 * Rows are rebound on every call, along with the selected group and child set through
 * setSelection.
 */
package com.ixlara.book.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import java.util.List;

public class GroupedExpandableAdapter extends BaseExpandableListAdapter
{
    private LayoutInflater inflater;
    public GroupedDataSource source = null;
    private int groupLayoutRes;
    private int childLayoutRes;
    /**
     * -1 means nothing is selected; both values are passed unchanged to every bind so holders can
     * compare them with their own positions.
     */
    private int selectedGroup = -1;
    private int selectedChild = -1;
    
    public void setSelection(int selectedGroup, int selectedChild)
    {
        this.selectedGroup = selectedGroup;
        this.selectedChild = selectedChild;
    }
    
    public GroupedExpandableAdapter(GroupedDataSource source, int groupLayoutRes, int childLayoutRes)
    {
        this.groupLayoutRes = groupLayoutRes;
        this.childLayoutRes = childLayoutRes;
        this.source = source;
        inflater = LayoutInflater.from(this.source.context);
    }    
    
    public Object getChild(int groupPosition, int childPosition)
    {
        List item = (List)this.source.childData.get(groupPosition);
        return item.get(childPosition);
    }

    public long getChildId(int groupPosition, int childPosition)
    {
        // Ids are simply positions, within the group for children and within the group list for
        // groups.
        return childPosition;
    }

    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup viewgroup)
    {
        RowHolderFactory holder;

        if (view == null)
        {
            view = inflater.inflate(childLayoutRes, viewgroup, false);
            // false marks a child row; the group path passes true, so one factory builds both
            // kinds. Group binds receive -1 as the child position.
            holder = this.source.createHolder(view, false);
            view.setTag(holder);
        }
        else
        {
            holder = (RowHolderFactory) view.getTag();
        }

        holder.bind(getChild(groupPosition, childPosition), false, groupPosition, childPosition, selectedGroup, selectedChild);

        return view;
    }

    public int getChildrenCount(int groupPosition)
    {
        List item = (List)this.source.childData.get(groupPosition);
        // A null child list counts as an empty group.
        return item == null ? 0 : item.size();
    }

    public Object getGroup(int groupPosition)
    {
        return this.source.groupData.get(groupPosition);
    }

    public int getGroupCount()
    {
        return this.source.groupData.size();
    }

    public long getGroupId(int groupPosition)
    {
        return groupPosition;
    }

    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup viewgroup)
    {
        GroupedDataSource holder;

        if (view == null)
        {
            view = inflater.inflate(groupLayoutRes, viewgroup, false);
            holder = this.source.createHolder(view, true);
            view.setTag(holder);
        }
        else
        {
            holder = (GroupedDataSource) view.getTag();
        }

        holder.bind(getGroup(groupPosition), true, groupPosition, -1, selectedGroup, selectedChild);
        return view;
    }

    public boolean hasStableIds()
    {
        return true;
    }

    public boolean isChildSelectable(int groupPosition, int childPosition)
    {
        return true;
    }
    
    
}
