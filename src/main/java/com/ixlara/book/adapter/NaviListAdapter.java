/*
 * Drives the navigation screen with ten row styles plus an empty fallback. Each item is either a
 * BookListInfo or a list whose first entry is a BookListInfo, and that info's count modulo ten
 * picks the layout. Each layout root is used as an MNaviFragmentAbstract view. It first receives
 * the source's view type and payload, then either the whole list or the info's title, sort type,
 * items and author. The source is a DataAdapter, read for its items, viewType and payload.
 */
package com.ixlara.book.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ixlara.book.R;
import com.ixlara.book.bookstore.BookListInfo;
import com.ixlara.book.views.MNaviFragmentAbstract;
import com.ixlara.book.views.Navi_10_Fragment;
import com.ixlara.book.views.Navi_1_Fragment;
import com.ixlara.book.views.Navi_2_Fragment;
import com.ixlara.book.views.Navi_3_Fragment;
import com.ixlara.book.views.Navi_4_Fragment;
import com.ixlara.book.views.Navi_5_Fragment;
import com.ixlara.book.views.Navi_6_Fragment;
import com.ixlara.book.views.Navi_7_Fragment;
import com.ixlara.book.views.Navi_8_Fragment;
import com.ixlara.book.views.Navi_9_Fragment;
import com.ixlara.book.views.Navi_Empty_Fragment;

import java.util.List;

public class NaviListAdapter extends BaseAdapter 
{
    private LayoutInflater inflater;
    public DataAdapter source = null;
    public NaviListAdapter(DataAdapter source)
    {
        this.source = source;
        inflater = LayoutInflater.from(source.context);
    }
    
    public Object getItem(int i)
    {
        return source.items.get(i);
    }
    
    public int getCount()
    {
        return source.items.size();
    }
    
    public long getItemId(int i)
    {
        return (long)i;
    }
    
    public int getViewTypeCount()
    {
        // Ten types, one for each of navi_style_1 to navi_style_10.
        return 10;
    }
    
    public int getItemViewType(int i)
    {
        Object obj = getItem(i);
        
        if (obj instanceof List)
        {
            List list = (List)obj;
            BookListInfo info = (BookListInfo)list.get(0);
            // For a list item the first element's count decides the style, e.g. count 13 gives 13
            // % 10 = 3, which getView maps to navi_style_4; the list must not be empty.
            return info.count % getViewTypeCount();
        }
        
        BookListInfo info = (BookListInfo)obj;
        return info.count % getViewTypeCount();
    }   
    
    public View getView(int i, View view, ViewGroup viewgroup)
    {
        int type = getItemViewType(i);
  
        // For a new view, type 0 to 9 maps to navi_style_(type+1), and any other value falls to
        // navi_empty.
        if (view == null)
        {
            switch (type)
            {
                case 0:
                    view = inflater.inflate(R.layout.navi_style_1, viewgroup, false);
                    break;
                    
                case 1:
                    view = inflater.inflate(R.layout.navi_style_2, viewgroup, false);
                    break;
                    
                case 2:
                    view = inflater.inflate(R.layout.navi_style_3, viewgroup, false);
                    break;
             
                case 3:
                    view = inflater.inflate(R.layout.navi_style_4, viewgroup, false);
                    break;
                    
                case 4:
                    view = inflater.inflate(R.layout.navi_style_5, viewgroup, false);
                    break;
                    
                case 5:
                    view = inflater.inflate(R.layout.navi_style_6, viewgroup, false);
                    break;
                    
                case 6:
                    view = inflater.inflate(R.layout.navi_style_7, viewgroup, false);
                    break;
                    
                case 7:
                    view = inflater.inflate(R.layout.navi_style_8, viewgroup, false);
                    break;
                
                case 8:
                    view = inflater.inflate(R.layout.navi_style_9, viewgroup, false);
                    break;
                    
                case 9:
                    view = inflater.inflate(R.layout.navi_style_10, viewgroup, false);
                    break;
                // The modulo keeps non-negative counts within 0 to 9, so this branch only catches
                // other values.
                default:
                    view = inflater.inflate(R.layout.navi_empty, viewgroup, false);
                    break;
            }
        }
        else if (type == 0 && !(view instanceof Navi_1_Fragment) )

        {
            // Each style has its own view class; a recycled view of a different class is discarded
            // and the matching layout inflated, while a matching one is reused as is.
            view = inflater.inflate(R.layout.navi_style_1, viewgroup, false);
        }
        else if (type == 1 && !(view instanceof Navi_2_Fragment))
        {
            view = inflater.inflate(R.layout.navi_style_2, viewgroup, false);
        }
        else if (type == 2 && !(view instanceof Navi_3_Fragment))
        {
            view = inflater.inflate(R.layout.navi_style_3, viewgroup, false);
        }
        else if (type == 3 && !(view instanceof Navi_4_Fragment))
        {
            view = inflater.inflate(R.layout.navi_style_4, viewgroup, false);
        }
        else if (type == 4 && !(view instanceof Navi_5_Fragment))
        {
            view = inflater.inflate(R.layout.navi_style_5, viewgroup, false);
        }
        else if (type == 5 && !(view instanceof Navi_6_Fragment))
        {
            view = inflater.inflate(R.layout.navi_style_6, viewgroup, false);
        }
        else if (type == 6 && !(view instanceof Navi_7_Fragment))
        {
            view = inflater.inflate(R.layout.navi_style_7, viewgroup, false);
        }
        else if (type == 7 && !(view instanceof Navi_8_Fragment))
        {
            view = inflater.inflate(R.layout.navi_style_8, viewgroup, false);
        }
        else if (type == 8 && !(view instanceof Navi_9_Fragment))
        {
            view = inflater.inflate(R.layout.navi_style_9, viewgroup, false);
        }
        else if (type == 9 && !(view instanceof Navi_10_Fragment))
        {
            view = inflater.inflate(R.layout.navi_style_10, viewgroup, false);
        }
        else if (type >= 10 && !(view instanceof Navi_Empty_Fragment))
            view = inflater.inflate(R.layout.navi_empty, viewgroup, false);

        // Requires the root of every navi layout to be an MNaviFragmentAbstract.
        MNaviFragmentAbstract frag = (MNaviFragmentAbstract)view;
        // Every row, whatever its style, receives the source-wide view type and payload before its
        // content.
        frag.setViewType(source.viewType);        
        frag.setPayload(source.payload);
        
        Object obj = getItem(i);
        // Grouped items hand over the whole list; single items pass their fields one by one.
        if (obj instanceof List)
        {
            List list = (List)obj;
            frag.setBookList(list);
        }
        else
        {
            BookListInfo info = (BookListInfo)obj;
            frag.setContent(info.title, info.sortType, info.items, info.author);
        }
                
        return view;
    }

}
