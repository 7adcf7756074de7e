/*
 * Shows a row of book cover cells built from a list delivered through onDataEvent, and opens the
 * book detail screen when a cell is tapped. The first delivery inflates one cell per book; later
 * deliveries rebind the existing cells in list order, retagging each with its book and reloading
 * its cover. Each cell carries its MBookSimpleInfo under the R.id.device_id tag, which onClick
 * reads back to build the detail Intent.
 */
package com.ixlara.book.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixlara.book.R;
import com.ixlara.book.activityComm.Ydx_BsBookDetail_v2;
import com.ixlara.book.activityManager.ActivityStack;
import com.ixlara.book.bookstore.BookMeta.MBookSimpleInfo;
import com.ixlara.book.image.ImageLoader;
import com.ixlara.book.utils.UiUtils;

import java.util.List;

public class Navi_BookWithCover extends LinearLayout implements View.OnClickListener, DataEventListener {

	public Navi_BookWithCover(Context context, AttributeSet attrs) {

		super(context, attrs);
	}

	public Navi_BookWithCover(Context context, AttributeSet attrs, int defStyle) {

		super(context, attrs, defStyle);
	}

	private LinearLayout createBookItem(MBookSimpleInfo book) {

		// The cell is inflated with a null parent, so its layout params come from addBookItems;
		// the cast requires the view's Context to be an Activity.
		LinearLayout ll = (LinearLayout) ((Activity) getContext()).getLayoutInflater().inflate(R.layout.book_store_cell_mine, null);
		// The cover ImageView must be the cell's first child.
		ImageView cover = (ImageView) ll.getChildAt(0);
		ll.setTag(R.id.device_id, book);
		ll.setOnClickListener(this);
		// The cover URL reaches ImageLoader on the view's R.id.tag_first tag, set just before
		// display is called.
		cover.setTag(R.id.tag_first, book.coverUrl);
		ImageLoader.getInstance().display(cover, true);
		return ll;
	}

	@Override
	protected void onFinishInflate() {

		super.onFinishInflate();
		initViews();
	}

	private void initViews() {

		setupViews();
	}

	@Override
	public void onClick(View view) {

		// This listener serves every cell, and each cell holds the book last bound to it.
		MBookSimpleInfo book = (MBookSimpleInfo) view.getTag(R.id.device_id);

		Bundle bundle = new Bundle();
		bundle.putParcelable("bookinfo", book);
		Intent intent = new Intent(getContext(), Ydx_BsBookDetail_v2.class);
		intent.putExtras(bundle);

		// The book travels to the detail Activity parcelled under the "bookinfo" key.
		ActivityStack.getInstance().startActivity(intent);
	}

	private void setupViews() {

	}

	@SuppressWarnings("unchecked")
	@Override
	public void onDataEvent(int what, Object what2) {
		// Unchecked cast: the event object must be a List of MBookSimpleInfo; the event code is
		// ignored.
		List<MBookSimpleInfo> books = (List<MBookSimpleInfo>) what2;
		// First delivery builds the cells, later ones reuse them
		if (getChildCount() <= 0)
			addBookItems(books);
		else
			updateBookItems(books);
	}

	private void updateBookItems(List<MBookSimpleInfo> books) {

		// A null list rebinds nothing; list position i is bound to child i, so there must be at
		// least as many cells as books.
		int bLen = books != null ? books.size() : 0;
		for (int i = 0; i < bLen; i++) {
			LinearLayout ll = (LinearLayout) getChildAt(i);
			MBookSimpleInfo book = books.get(i);
			ll.setTag(R.id.device_id, book);
			ImageView cover = (ImageView) ll.getChildAt(0);
			cover.setTag(R.id.tag_first, book.coverUrl);
			ImageLoader.getInstance().display(cover, true);
		}
	}

	private void addBookItems(List<MBookSimpleInfo> books) {

		int bLen = books.size();
		if (bLen > 0) {
			// An 8dp gap below each cell, converted to pixels once for the whole loop.
			int gap = UiUtils.dpToPxWithContext(getContext(), 8.0F);
			for (int i = 0; i < bLen; i++) {
				LinearLayout ll = createBookItem(books.get(i));
				LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				lp.bottomMargin = gap;
				// Weight 1 on every cell shares the layout's spare space equally among the cells.
				lp.weight = 1;
				addView(ll, lp);
			}
		}
	}
}
