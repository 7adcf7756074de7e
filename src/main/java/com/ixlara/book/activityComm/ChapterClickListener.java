/*
 * Handles taps on the book detail chapter list. If the book already has a positive uniqueId, the
 * reader opens; otherwise the tapped chapter is requested online, but only when it has preview
 * text.
 */
package com.ixlara.book.activityComm;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Toast;

import com.ixlara.book.adapter.MultiTypeAdapter;
import com.ixlara.book.bookstore.BookChapter;

class ChapterClickListener implements OnItemClickListener 
{
    final Ydx_BsBookDetail_v2 owner;
    ChapterClickListener(Ydx_BsBookDetail_v2 v2){
        owner=v2;
    }
	@Override
	public void onItemClick(AdapterView adapterView, View view, int offset, long id)
	{
		// In this branch the tapped row is not used, so the reader opens whichever chapter was
		// tapped.
		if(owner.uniqueId>0)
			owner.openReader();
		else
		{
			MultiTypeAdapter adapter=(MultiTypeAdapter)owner.chapterListView.getWrappedAdapter();
			BookChapter chapter=(BookChapter)adapter.source.items.get(offset);
			// A null or empty preview shows a short toast asking the user to add the book to the
			// shelf first, and no chapters are requested.
			if(chapter.preview!=null && chapter.preview.length()>0)
				owner.requestChapters(owner.bookInfo.onlineType, chapter.chapterId, chapter.title, chapter.index);
			else
				Toast.makeText(owner, "本章不支持预览,请先加入书架", Toast.LENGTH_SHORT).show();							
		}
			
	}
}
