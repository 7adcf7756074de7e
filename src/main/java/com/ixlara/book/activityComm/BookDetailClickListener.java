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

        // Passes false to readOrDownloadBook on every click.
        owner.readOrDownloadBook(false);
	}
}
