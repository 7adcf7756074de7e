/*
 * Builds and fills chapter rows for the book detail screen. A prototype instance creates one
 * holder per row through createHolder, which finds and colours that row's views, and bind then
 * writes the chapter title and its preview text.
 */
package com.ixlara.book.activityComm;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ixlara.book.R;
import com.ixlara.book.adapter.ItemHolderBase;
import com.ixlara.book.bookstore.BookChapter;

import java.util.List;

class ChapterHolder extends ItemHolderBase
{
	final Ydx_BsBookDetail_v2 owner;
	public ChapterHolder(Ydx_BsBookDetail_v2 v2,Context context,List classes) 
	{
		super(context,classes);
		owner=v2;
	}	
	/**
	 * Constructor used by createHolder for per-row holders; the base class receives a null context
	 * and a null class list.
	 */
	public ChapterHolder(Ydx_BsBookDetail_v2 v2){
		super(null,null);
		owner=v2;
	}

    private TextView titleView;
    private TextView authorView;
	@Override
	public ItemHolderBase createHolder(View view,int layout_id) 
	{
		// A new holder is returned instead of this one, so the prototype's own view fields stay
		// null and bind must not be called on it.
		ChapterHolder holder=new ChapterHolder(owner);
		holder.titleView=(TextView)view.findViewById(R.id.room_name);
		holder.titleView.setTextColor(com.ixlara.book.utils.ThemeResources.getInstance().palette[3]);
		holder.authorView=(TextView)view.findViewById(R.id.author_name);
		holder.authorView.setTextColor(com.ixlara.book.utils.ThemeResources.getInstance().palette[3]);
		
		return holder;		
	}
	@Override
	public void bind(int offset, Object data)
	{
		BookChapter bci=(BookChapter)data;

		// With a parent name the title reads parent name, a space, then the chapter title. For
		// example, "Vol 1" and "Ch 3" give "Vol 1 Ch 3".
		if(bci.parentName!=null)
		{
			titleView.setText(String.format("%s %s", bci.parentName,bci.title));
		}
		else
			titleView.setText(bci.title);
		
		authorView.setText(bci.preview);
	}

}
