/*
 * Item holder for a text-only book row. The context-and-list instance acts as the factory: its
 * createHolder styles the row and returns a holder tied to the title and summary views. bind
 * writes the category-prefixed title and the author.
 */
package com.ixlara.book.views;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ixlara.book.R;
import com.ixlara.book.activityComm.BookStore;
import com.ixlara.book.adapter.ItemHolderBase;
import com.ixlara.book.bookstore.BookMeta;
import com.ixlara.book.utils.ThemeResources;

import java.util.List;

class BookTitleHolder extends ItemHolderBase {

	private TextView titleView;
	private TextView summaryView;

    final Navi_10_Fragment fragment;
    public BookTitleHolder(final Navi_10_Fragment fragment){
        super(null, null);
        this.fragment = fragment;
    }

    public BookTitleHolder(final Navi_10_Fragment fragment, Context context, List list){
        super(context, list);
        this.fragment = fragment;
    }

	@Override
	public ItemHolderBase createHolder(View convertView, int viewType) {
        convertView.setBackgroundDrawable(ThemeResources.getInstance().getDrawable2(32, false));

        // Per-row holders are built with the fragment-only constructor and hold no context or
        // list.
        BookTitleHolder holder = new BookTitleHolder(fragment);
        holder.titleView = (TextView) convertView.findViewById(R.id.content_view);
        holder.titleView.setTextColor(ThemeResources.getInstance().palette[2]);
        holder.summaryView = (TextView) convertView.findViewById(R.id.summary_view);
        holder.summaryView.setTextColor(ThemeResources.getInstance().palette[3]);

        return holder;
    }

    @Override
    public void bind(int position, Object data) {
        BookMeta.MBookSimpleInfo book = (BookMeta.MBookSimpleInfo)data;
		// The title is "category alias | name", using displayName when it is non-null and
		// non-empty. A category missing from BookStore.categoryAliases gets the fixed fallback
		// label, so a book named Foo with no displayName and an unlisted category shows "综合 |
		// Foo".
		if(book.displayName != null && book.displayName.length() > 0){
			titleView.setText(String.format("%s | %s",
					 BookStore.categoryAliases.containsKey(book.category) ? (String) BookStore.categoryAliases.get(book.category) : "综合", book.displayName));
		}else{
			titleView.setText(String.format("%s | %s",
					 BookStore.categoryAliases.containsKey(book.category) ? (String) BookStore.categoryAliases.get(book.category) : "综合", book.name));
		}
        summaryView.setText(book.author);
    }
}
