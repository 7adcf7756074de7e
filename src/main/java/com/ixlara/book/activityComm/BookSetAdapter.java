/*
 * Shows each MBookSimpleInfo of the book set list as a themed row with a name line, a second text
 * line and a rating view. The instance built with context and data serves the list. For each new
 * row view, createHolder makes a fresh instance and fills its view fields, and bind later writes
 * one book into them. That per-row instance comes from the one-argument constructor, so it holds
 * views but no data.
 */
package com.ixlara.book.activityComm;

import android.content.Context;
import android.view.View;

import com.ixlara.book.R;

import com.ixlara.book.adapter.ItemHolderBase;
import com.ixlara.book.bookstore.BookMeta.MBookSimpleInfo;
import com.ixlara.book.config.BookRecord;
import com.ixlara.book.utils.ThemeResources;
import com.ixlara.book.utils.UiUtils;
import com.ixlara.book.views.AlignedTextView;
import com.ixlara.book.views.Navi_BookWithRating;

import java.util.List;

class BookSetAdapter extends ItemHolderBase {
	
	private AlignedTextView nameView;
	private AlignedTextView authorView;
	private Navi_BookWithRating nav;

	private final Activity_BookSet bookSet;
	
	/**
	 * Holder constructor: it passes no context or data, because a row holder keeps only its views
	 * and the owning activity.
	 */
	public BookSetAdapter(final Activity_BookSet bookSet) {
		super(null,null);
		this.bookSet = bookSet;
	}

	public BookSetAdapter(final Activity_BookSet bookSet,final Context context, final List data) {
		super(context, data);
		this.bookSet = bookSet;
	}


	@Override
	public ItemHolderBase createHolder(final View itemView,
			final int position) {
		// The background and the 8 dp padding on each side are applied once when the row view gets
		// its holder, so bind never restyles the row.
		itemView.setBackgroundDrawable(ThemeResources.getInstance().getDrawable2(57, false));
		final int dp_8 = UiUtils.dpToPx(8);
		itemView.setPadding(dp_8, dp_8, dp_8, dp_8);
		
		// bookSet is handed on, so each row holder keeps the same owning activity as the list
		// instance.
		final BookSetAdapter holder = new BookSetAdapter(this.bookSet);
		holder.nameView = (AlignedTextView) itemView.findViewById(R.id.dlText);
		holder.nameView.setTextColor(ThemeResources.getInstance().palette[2]);
		holder.authorView = (AlignedTextView) itemView.findViewById(R.id.dlSolipsis);
		holder.authorView.setSpacedChars(1, 10);
		holder.authorView.setTextColor(ThemeResources.getInstance().palette[3]);
		holder.nav = (Navi_BookWithRating) itemView.findViewById(R.id.search_result_detail);
		
		return holder;
	}

	@Override
	public void bind(final int position, final Object item) {
		MBookSimpleInfo book = (MBookSimpleInfo) item;
		// A null or empty displayName falls back to author, so a book whose displayName is ""
		// shows its author in the name view.
		if (book.displayName != null && book.displayName.length() > 0) {
			this.nameView.setText(book.displayName);
		} else {
			this.nameView.setText(book.author);
		}
		this.authorView.setText(book.intro);
		// Record fields are filled from differently named book fields (timestamp from bookId, author
		// from coverUrl, progress from rating); the rating view reads them under the record names.
		BookRecord record = new BookRecord();
		// A new record is built on every bind rather than reused across rows.
		record.timestamp = book.bookId;
		record.title = book.name;
		record.author = book.coverUrl;
		record.path = book.fileName;
		record.progress = book.rating;
		record.status   = book.state;
		this.nav.bind(record);
	}

}
