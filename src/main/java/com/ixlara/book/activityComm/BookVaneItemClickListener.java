/*
 * Forwards an adapter-view item click to the book vane, using the clicked position as the category
 * index and ignoring the view and id.
 */
package com.ixlara.book.activityComm;

import android.view.View;
import android.widget.AdapterView;

class BookVaneItemClickListener implements AdapterView.OnItemClickListener {
    final BookVane bookVane;

    BookVaneItemClickListener(BookVane bookVane) {
        this.bookVane = bookVane;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        bookVane.selectCategory(position);
    }
}
