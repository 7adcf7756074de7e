/*
 * Shows book entries in three row styles: detail rows, ranking rows and a cover row, chosen from
 * each item's class and type. Items come from an ItemHolderBase source. Each row view gets its
 * position and item through DataEventListener, so every row layout's root must implement it.
 * groupLeadingItems prepares data for this adapter by folding the first three books into one list
 * item, which is drawn as the cover row.
 */
package com.ixlara.book.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ixlara.book.R;
import com.ixlara.book.bookstore.BookMeta.MBookSimpleInfo;
import com.ixlara.book.views.DataEventListener;
import com.ixlara.book.views.Navi_BookWithCover;
import com.ixlara.book.views.Navi_BookWithDetail;
import com.ixlara.book.views.Navi_BookWithRanking;

import java.util.ArrayList;
import java.util.List;

public class BookListAdapter extends BaseAdapter
{
    public ItemHolderBase source = null;
    private LayoutInflater inflater;

    /**
     * With fewer than 3 items it returns the same list with each book's item type set. Otherwise
     * it returns a new list whose first element is a subList view of the first three books,
     * followed by the remaining books, e.g. 5 books give [[b0,b1,b2], b3, b4]. Only books from
     * index 3 onward get their item type set in that case.
     */
    static public List groupLeadingItems(List data, int collectType)
    {
        List ret;
        if (data.size() < 3)
        {            
            ret = data;
            
            for (int i = 0; i < ret.size(); i++)
            {
                MBookSimpleInfo info = (MBookSimpleInfo)ret.get(i);
                info.setItemType(collectType);
            }
        }
        else
        {
            ret = new ArrayList();

            List end = data.subList(0, 3);
            ret.add(end);

            for (int i = 3; i < data.size(); i++)
            {
                MBookSimpleInfo info = (MBookSimpleInfo)data.get(i);
                info.setItemType(collectType);
                ret.add(info);
            }
        }
        
        return ret;
    }
    
    
    public BookListAdapter(ItemHolderBase source)
    {
        this.source = source;
        inflater = LayoutInflater.from(this.source.context);
    }

    public Object getItem(int i)
    {
        return source.items.get(i);
    }

    public int getCount()
    {
        return source.items != null ? source.items.size() : 0;
    }

    public long getItemId(int i)
    {
        return (long) i;
    }

    public int getViewTypeCount()
    {
        return 3;
    }

    /**
     * A book of type 2 gives the ranking row (2) and any other book the detail row (0); anything
     * else, such as the grouped list, gives the cover row (1).
     */
    public int getItemViewType(int i)
    {
        Object obj = getItem(i);
        
        if (obj instanceof MBookSimpleInfo)
        {
            MBookSimpleInfo book = (MBookSimpleInfo)obj;
            if (book.getType() == 2)
                return 2;
            else
                return 0;
        }
        
        return 1;
    }

    @Override
    public void notifyDataSetChanged()
    {
        // Resets Navi_BookWithDetail's shared static state before the rows are redrawn.
        Navi_BookWithDetail.resetParity();
        super.notifyDataSetChanged();
    };
    
    public View getView(int i, View view, ViewGroup viewgroup)
    {
        int type = getItemViewType(i);
        // New views are inflated per type; a recycled view whose class does not match the needed
        // type is replaced by a fresh inflation instead of being reused.
        if (view == null)
        {
            switch (type)
            {
                case 0:
                    view = inflater.inflate(R.layout.book_with_detail, viewgroup, false);
                    break;

                case 1:
                    view = inflater.inflate(R.layout.book_with_cover, viewgroup, false);
                    break;

                case 2:
                    view = inflater.inflate(R.layout.book_with_ranking, viewgroup, false);
                    break;

                    
                default:
                    break;
            }

        }
        else if (type == 0 && !(view instanceof Navi_BookWithDetail))
        {
            view = inflater.inflate(R.layout.book_with_detail, viewgroup, false);
        }
        else if (type == 1 && !(view instanceof Navi_BookWithCover))
        {
            view = inflater.inflate(R.layout.book_with_cover, viewgroup, false);
        }
        else if (type == 2 && !(view instanceof Navi_BookWithRanking))
        {
            view = inflater.inflate(R.layout.book_with_ranking, viewgroup, false);
        }

        Object value = getItem(i);
        // This cast requires the root of every row layout to implement DataEventListener.
        DataEventListener listener = (DataEventListener)view;
        listener.onDataEvent(i, value);

        return view;
    }

}
