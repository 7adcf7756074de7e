package com.ixlara.book.activityComm;

import android.view.View;
import android.view.View.OnClickListener;

class BookDetailClickListener implements OnClickListener
{
    final Ydx_BsBookDetail_v2 owner;
    BookDetailClickListener(Ydx_BsBookDetail_v2 v2){
        owner=v2;
    }
	@Override
	public void onClick(View view)
	{

        // Passes false to toggleChapterOrder on every click, which loads the next page of chapters.
        owner.toggleChapterOrder(false);
	}
}
