/*
 * Works in two modes chosen by the source's sectioned flag. In sectioned mode items are
 * BaseItemState entries whose index picks a ViewHolderBase class from viewTypeMap. Holders are
 * created by reflection, inflate their own view and are kept in the view tag. Otherwise every row
 * uses one layout and a holder from the source's createHolder, and each holder is given the
 * selected position before binding. setViewTypeMap must be called before sectioned rows are drawn.
 */
package com.ixlara.book.adapter;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public class MultiTypeAdapter extends BaseAdapter
{
    public ItemHolderBase source = null;
    /**
     * Maps a view type number to the ViewHolderBase class for that type.
     */
    private  SparseArray viewTypeMap; 
    private LayoutInflater inflater;
    private int layoutRes;
    public int selectedPosition;

    public MultiTypeAdapter(ItemHolderBase source)
    {
        this(source, 0);                
    }
    
    public MultiTypeAdapter(ItemHolderBase source, int layoutRes)
    {
        selectedPosition = -1;
        
        this.layoutRes = layoutRes;
        this.source = source;
        if (this.source != null)
            this.inflater = LayoutInflater.from(this.source.context);        
    }
    
    public void setSelectedPosition(int selectedPosition)
    {
        this.selectedPosition = selectedPosition;
    }
    
    public void setViewTypeMap(SparseArray viewTypeMap)
    {
        this.viewTypeMap = viewTypeMap;
    }
    
    /**
     * The mapped class needs an accessible no-argument constructor; any failure is printed and
     * yields null.
     */
    private ViewHolderBase instantiateHolder(int type)
    {
        ViewHolderBase holder = null;
       
        try
        {
            holder = (ViewHolderBase)((Class)viewTypeMap.get(type)).newInstance();
         } catch (Exception e)
        {
            e.printStackTrace();
        }
        
        return holder;
    }
    
    public View getMultiTypeView(int i, View view, ViewGroup viewgroup)
    {
        int type = getItemViewType(i);
        BaseItemState state = (BaseItemState)getItem(i);
        
        if (view == null)
        {
            ViewHolderBase holder = instantiateHolder(type);
            if (holder != null)
            {
                view = holder.inflate(inflater, viewgroup, i);
                holder.bindData(state, i);
                view.setTag(holder); 
            }                        
        }
        else
        {
            ViewHolderBase holder = (ViewHolderBase)view.getTag();
            Class clazz = (Class)viewTypeMap.get(type);
            // A recycled holder is reused only when it is exactly the mapped class; otherwise a
            // fresh holder and view replace it.
            if (holder.getClass().equals(clazz))
            {
                holder.bindData(state, i);
            }
            else
            {
                holder = instantiateHolder(type);
                if (holder != null)
                {
                    view = holder.inflate(inflater, viewgroup, i);
                    holder.bindData(state, i);
                    view.setTag(holder);
                }
                
            }
        }
                
        return view;
    }    
    
    public View getSingleTypeView(int i, View view, ViewGroup viewgroup)
    {
        ItemHolderBase holder;
        
        if (view == null)
        {
            view = inflater.inflate(layoutRes, viewgroup, false);
            holder = source.createHolder(view, i);
            view.setTag(holder);            
        }
        else
        {
            holder = (ItemHolderBase)view.getTag();
        }
        
        Object value = getItem(i);
        // The selection is set before bind, so bind sees the current selection.
        holder.setSelectedPosition(selectedPosition);
        holder.bind(i, value);
        return view;
    }
    
    public Object getItem(int i)
    {
        if (source.sectioned)
            return source.sectionItems.get(i);
        else
            return source.items.get(i);
    }

    public int getCount()
    {
        if (source.sectioned)
            return source.sectionItems != null ? source.sectionItems.size() : 0;
        else
            return source.items != null ? source.items.size() : 0;
    }

    public long getItemId(int i)
    {
        return (long) i;
    }

    public int getViewTypeCount()
    {
        // Without a map there is one type. In sectioned mode each entry's index is used as its
        // type and must stay within 0 to this count minus one.
        return viewTypeMap == null ? 1 : viewTypeMap.size();
    }

    public boolean isEnabled(int position) 
    {
        if (source.sectioned)
        {
            BaseItemState data = (BaseItemState) source.sectionItems.get(position);
            // In sectioned mode each entry decides on its own whether its row is enabled.
            return data.isEnabled();
        }
        
        return true;
    }
    
    public int getItemViewType(int i)
    {
        if (source.sectioned)
        {
            BaseItemState data = (BaseItemState) source.sectionItems.get(i);
            return data.getIndex();
        }
        else return 0;
    }

    public View getView(int i, View view, ViewGroup viewgroup)
    {
        if (source.sectioned)
            return getMultiTypeView(i, view, viewgroup);
        else
            return getSingleTypeView(i, view, viewgroup);
    }

}
