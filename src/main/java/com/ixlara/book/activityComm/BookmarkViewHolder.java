/*
 * Builds and fills rows of the BookmarkManager list, and turns a tap on a row's image into removal
 * of that bookmark. The instance made with a context and items works as a factory. createHolder
 * makes a fresh holder for each inflated row and sets up its views and theme colours. bind then
 * writes a DownloadRecord into those views.
 */
package com.ixlara.book.activityComm;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlara.book.R;
import com.ixlara.book.adapter.ItemHolderBase;
import com.ixlara.book.layout.DownloadRecord;
import com.ixlara.book.utils.ThemeResources;
import com.ixlara.book.views.AlignedTextView;

import java.math.BigDecimal;
import java.util.List;

class BookmarkViewHolder extends ItemHolderBase implements View.OnClickListener {
	private TextView chapterView;
	private TextView percentView;
	private AlignedTextView titleView;
	private TextView timeView;
	private ImageView menuButton;
	final BookmarkManager manager;

	public BookmarkViewHolder(BookmarkManager manager) {
		super(null, null);
		this.manager = manager;
	}

	public BookmarkViewHolder(BookmarkManager manager, Context ctx, List items) {
		super(ctx, items);
		this.manager = manager;
	}

	@Override
	public ItemHolderBase createHolder(View view, int layoutid) {
		BookmarkViewHolder vh = new BookmarkViewHolder(manager);
		vh.titleView = (AlignedTextView) view.findViewById(R.id.downloaded_item_name);
		vh.titleView.setTextColor(ThemeResources.getInstance().palette[2]);
		vh.percentView = (TextView) view.findViewById(R.id.downloaded_item_state);
		vh.percentView.setTextColor(ThemeResources.getInstance().palette[3]);
		vh.chapterView = (TextView) view.findViewById(R.id.downloaded_item_info);
		vh.chapterView.setTextColor(ThemeResources.getInstance().palette[3]);
		vh.timeView = (TextView) view.findViewById(R.id.downloaded_item_update);
		vh.timeView.setTextColor(ThemeResources.getInstance().palette[3]);
		vh.menuButton = (ImageView) view.findViewById(R.id.downloaded_item_logo);
		// The listener is this factory instance, not the new holder. onClick only needs the shared
		// manager and finds the row from the clicked view.
		vh.menuButton.setOnClickListener(this);
		return vh;
	}

	@Override
	public void bind(int position, Object info) {
		DownloadRecord item = (DownloadRecord) info;
		titleView.setText(item.chapterUrl);
		chapterView.setText(item.title);
		// Rounds to two decimals with mode 4 (half up), so 7.125 shows as "[7.13%]".
		BigDecimal bd = new BigDecimal(item.progress);
		bd = bd.setScale(2, 4);
		percentView.setText(String.format("[%s%%]", bd.toString()));
		// Shows the first 16 characters of filePath. The value must be at least 16 characters long
		// or substring throws.
		timeView.setText(item.filePath.substring(0, 16));
	}

	@Override
	public void onClick(View v) {
		// The position is looked up from the clicked view at click time, so it stays right after
		// rows are recycled.
		int pos = this.manager.listView.getPositionForView(v);
		this.manager.removeBookmark(pos);
	}
}
