/*
 * Lists user-ordered PagePosition entries, each drawn with an icon chosen from its offset and, in
 * the alternate layout, its text. moveItem and addItem change the list, refresh the view and
 * notify the OnDataChangedListener. Three rows are drawn invisible: a just-moved row, the last row
 * when lastVisible is false, and the row marked for deletion. Rows are inflated fresh on every
 * getView call, with no view reuse.
 */
package com.ixlara.book.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlara.book.R;
import com.ixlara.book.config.PagePosition;
import com.ixlara.book.utils.ReadMenuManager;

import java.util.List;

public class SortableListAdapter extends BaseAdapter
{
    private Context context;
    public List items;
    public int layoutMode;
    /**
     * Together with movedPosition, hides the moved row at its new spot; getView clears it the
     * first time it hides any row.
     */
    private boolean pendingMove;
    private int movedPosition;
    private OnDataChangedListener listener;
    boolean lastVisible;
    private boolean suppressHide;
    public int deletePosition;
  
    public SortableListAdapter(Context context, List items)
    {
        this.suppressHide = false;
        this.pendingMove = false;
        this.lastVisible = true;
        this.deletePosition = -1;
        this.context = context;
        this.items = items;
    }
    
    /**
     * Linear search comparing id with each entry's offset; returns the first match or null.
     */
    public PagePosition findItemById(int id)
    {
        PagePosition ret = null;

        if (items != null)
        {
            for (int i = 0; i < items.size(); i++)
            {
                PagePosition temp = (PagePosition) items.get(i);
                if (temp.offset == id)
                {
                    ret = temp;
                    break;
                }
            }
        }
        return ret;

    }
    
    /**
     * deletePosition must be a valid index here; it is reset to -1 afterwards.
     */
    public void deleteSelected()
    {
        items.remove(deletePosition);
        deletePosition = -1;
        notifyDataSetChanged();
    }
    
    /**
     * Inserts the item at its target first, then removes the original at the index it has after
     * the insert. E.g. [a,b,c,d] moving 0 to 2: add at 3 gives [a,b,c,a,d], remove 0 gives
     * [b,c,a,d]. Moving 3 to 1: add at 1 gives [a,d,b,c,d], remove 4 gives [a,d,b,c].
     */
    public void moveItem(int from, int to)
    {
        movedPosition = to;

        PagePosition item = getItemAt(from);
        if (from < to)
        {
            items.add(to + 1, item);
            items.remove(from);
        }
        else
        {
            items.add(to, item);
            items.remove(from + 1);
        }

        pendingMove = true;
        notifyDataSetChanged();
        if (listener != null)
            listener.onDataChanged();
    }

    public void setListener(OnDataChangedListener listener)
    {
        this.listener = listener;
    }
    
    public void addItem(PagePosition pos)
    {
        items.add(pos);
        notifyDataSetChanged();
        if (listener != null)
            listener.onDataChanged();
    }
    
    public void setLastVisible(boolean visible)
    {
        lastVisible = visible;
    }

    public PagePosition getItemAt(int i)
    {
        // Returns null for a null or empty list; otherwise indexes directly.
        return (items == null || items.size()==0)? null : (PagePosition) items.get(i);
    }

    public void setSuppressHide(boolean suppress)
    {
        suppressHide = suppress;
    }
    
    public void setDeletePosition(int deletePosition)
    {
        this.deletePosition = deletePosition;
        notifyDataSetChanged();
    }

    public int getCount()
    {
        return items == null ? 0 : items.size();
    }

    public Object getItem(int i)
    {
        return getItemAt(i);
    }

    public long getItemId(int i)
    {
        return (long) i;
    }

    public View getView(int i, View view, ViewGroup viewgroup)
    {
        PagePosition pos = (PagePosition) getItemAt(i);
        View ret;
        
        // layoutMode 0 shows only the icon; any other value uses the layout that adds the text
        // label.
        if (layoutMode == 0)
            ret = LayoutInflater.from(context).inflate(R.layout.sortable_item_proto, null);
        else
            ret = LayoutInflater.from(context).inflate(R.layout.sortable_item_proto3, null);
        
        ImageView icon = (ImageView)ret.findViewById(R.id.sortable_item_icon);
        icon.setImageResource(ReadMenuManager.getIconRes(pos.offset));
        if (layoutMode != 0)
        {
            TextView text = (TextView) ret.findViewById(R.id.sortable_item_text);
            text.setText(pos.content);            
        }
        
        // INVISIBLE rather than GONE, so a hidden row keeps its space in the list.
        if ((pendingMove && i == movedPosition && !suppressHide) || (!lastVisible && i == items.size() - 1) || (deletePosition == i))
        {
            ret.setVisibility(View.INVISIBLE);
            pendingMove = false;
        }
        
        return ret;
    }

}
