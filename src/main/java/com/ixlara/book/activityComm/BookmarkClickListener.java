/*
 * Passes a tap on a bookmark row to BookmarkManager.openBookmark with the row position unchanged.
 */
package com.ixlara.book.activityComm;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

class BookmarkClickListener implements OnItemClickListener 
{
    final BookmarkManager owner;
    BookmarkClickListener(BookmarkManager o2){
        owner=o2;
    }
	@Override
	public void onItemClick(AdapterView adapterView, View view, int offset,long id) 
	{
		owner.openBookmark(offset);	
	}
}
