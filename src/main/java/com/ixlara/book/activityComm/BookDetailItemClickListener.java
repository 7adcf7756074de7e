/*
 * Switches the book detail screen to a book tapped in its intro list and passes the current book's
 * priority to the new one.
 */
package com.ixlara.book.activityComm;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.ixlara.book.bookstore.BookMeta;

class BookDetailItemClickListener implements OnItemClickListener
{
    final Ydx_BsBookDetail_v2 owner;
    BookDetailItemClickListener(Ydx_BsBookDetail_v2 v2)
    {
        owner=v2;
    }
	@Override
	public void onItemClick(AdapterView adapterView, View view, int offset, long id)
	{
        BookMeta.MBookSimpleInfo si=(BookMeta.MBookSimpleInfo)owner.introListView.getItemAtPosition(offset);
        // Null rows and rows whose bookId is -1 are skipped, so tapping them does nothing.
        if(si!=null && si.bookId!=-1){
            si.priority= owner.bookInfo.priority;
            owner.onBookChanged(si);
        }
			
	}
}
