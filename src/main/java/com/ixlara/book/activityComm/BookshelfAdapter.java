/*
 * List adapter for the bookshelf. Its data and its row binding both come from one ItemHolderBase:
 * the holder's items list is the data, and its createHolder and bind methods build and fill each
 * row. getView inflates one of the layouts by view type. It stores the new holder as the view's
 * tag and takes it back when a recycled view returns.
 */
package com.ixlara.book.activityComm;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.Map;

import com.ixlara.book.adapter.ItemHolderBase;

public class BookshelfAdapter extends BaseAdapter {
	final Bookshelf shelf;
	public ItemHolderBase holderFactory;
	private LayoutInflater inflater;
	private int folderLayoutRes;
	private int altLayoutRes;
	private int bookLayoutRes;

	public BookshelfAdapter(Bookshelf shelf, ItemHolderBase holder, int folderLayout, int altLayout, int bookLayout) {
		super();
		this.holderFactory = null;
		this.shelf = shelf;
		this.folderLayoutRes = folderLayout;
		this.altLayoutRes = altLayout;
		this.bookLayoutRes = bookLayout;
		this.holderFactory = holder;
		// The holder must already carry a non-null context for LayoutInflater.from.
		this.inflater = LayoutInflater.from(this.holderFactory.context);
	}

	@Override
	public int getCount() {
		return this.holderFactory.items.size();
	}

	@Override
	public Object getItem(int position) {
		return this.holderFactory.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		Map item = (Map) getItem(position);
		int fileType = ((Integer) item.get("file_type_raw")).intValue();
		// An item whose file_type_raw is -1 gets type 0 and the folder layout. Any other value
		// gets type 2 and the book layout. The map must hold an Integer under that key.
		return fileType == -1 ? 0 : 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup root) {
		ItemHolderBase holder;
		int viewType = getItemViewType(position);
		if (convertView == null) {
			switch (viewType) {
			case 0:
				convertView = this.inflater.inflate(this.folderLayoutRes, root, false);
				break;
			case 1:
				convertView = this.inflater.inflate(this.altLayoutRes, root, false);
				break;
			default:
				convertView = this.inflater.inflate(this.bookLayoutRes, root, false);
				break;
			}
			holder = this.holderFactory.createHolder(convertView, position);
			convertView.setTag(holder);
		} else {
			holder = (ItemHolderBase) convertView.getTag();
		}
		// bind runs for both new and recycled views, so it must reset everything a row shows.
		holder.bind(position, getItem(position));
		return convertView;
	}

	@Override
	public int getViewTypeCount() {
		// ListView keeps recycled views per type, so this count must exceed the largest type
		// getItemViewType returns.
		return 3;
	}
}
