/*
 * Shows a horizontal row of book covers with name and author, one equal-width cell per book, each
 * opening the book detail screen when tapped. bind takes a List of MBookSimpleInfo. The first call
 * inflates one cell per entry, and later calls rewrite the existing cells in place. initLayout
 * sets orientation and padding, from the plain constructor or after inflation.
 */
package com.ixlara.book.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlara.book.R;
import com.ixlara.book.activityComm.Ydx_BsBookDetail_v2;
import com.ixlara.book.activityManager.ActivityStack;
import com.ixlara.book.bookstore.BookMeta.MBookSimpleInfo;
import com.ixlara.book.bookstore.BookstoreApi;
import com.ixlara.book.image.ImageLoader;
import com.ixlara.book.utils.PluginManager;
import com.ixlara.book.utils.ThemeResources;
import com.ixlara.book.utils.UiUtils;

import java.util.List;

public class ListBookItem_CoverOnly extends MBaseListBookItemAbstract implements
		View.OnClickListener {

	public ListBookItem_CoverOnly(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ListBookItem_CoverOnly(Context context) {
		super(context);
		// Views built in code get no onFinishInflate call, so the layout setup runs here.
		initLayout();
	}

	public ListBookItem_CoverOnly(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private LinearLayout createItemView(MBookSimpleInfo item) {
		LinearLayout itemView = (LinearLayout) ((Activity) getContext()).getLayoutInflater().inflate(
				R.layout.mitem_list_book_coveronly_item, null);
		// Children are found by index, so the item layout must hold cover, name and author as its
		// first three children in that order.
		AutoNightImageView cover = (AutoNightImageView) itemView.getChildAt(0);
		TextView name = (TextView) itemView.getChildAt(1);
		TextView author = (TextView) itemView.getChildAt(2);
		name.setTextColor(ThemeResources.getInstance().palette[2]);
		author.setTextColor(ThemeResources.getInstance().palette[3]);
		// The book is stored on the cell so onClick can read it back.
		itemView.setTag(R.id.tag_book_info, item);
		itemView.setOnClickListener(this);
		name.setText(item.name);
		author.setText(item.author);
		// A non-empty big cover URL is used as is; otherwise a large-cover URL is built from
		// coverUrl. bigCoverUrl must not be null.
		if (item.bigCoverUrl.length() > 0)
			cover.setTag(R.id.tag_first, item.bigCoverUrl);
		else
			cover.setTag(R.id.tag_first, BookstoreApi.buildLargeCoverUrl(item.coverUrl));
		// tag_cover_mask carries whether PluginManager is enabled, set before display is called.
		cover.setTag(R.id.tag_cover_mask, PluginManager.getInstance().enabled);
		ImageLoader.getInstance().display(cover, true);
		return itemView;
	}

	private void initLayout() {
		setOrientation(HORIZONTAL);
		int paddingX = UiUtils.dpToPx(4f), paddingY = UiUtils.dpToPx(12f);
		setPadding(paddingX, paddingY, paddingX, paddingY);
	}

	/**
	 * 将新值更新到原有的子项上。
	 */
	private void updateItems(List items) {
		int childCount = getChildCount();
		// This loops over existing children, so items needs at least getChildCount() entries;
		// extra entries are ignored and no cells are added or removed.
		for (int i = 0; i < childCount; i++) {
			LinearLayout child = (LinearLayout) getChildAt(i);
			AutoNightImageView cover = (AutoNightImageView) child.getChildAt(0);
			TextView name = (TextView) child.getChildAt(1);
			TextView author = (TextView) child.getChildAt(2);
			MBookSimpleInfo item = (MBookSimpleInfo) items.get(i);
			child.setTag(R.id.tag_book_info, item);
			name.setText(item.name);
			author.setText(item.author);
			if (item.bigCoverUrl.length() > 0)
				cover.setTag(R.id.tag_first, item.bigCoverUrl);
			else
				cover.setTag(R.id.tag_first, BookstoreApi.buildLargeCoverUrl(item.coverUrl));
			cover.setTag(R.id.tag_cover_mask, PluginManager.getInstance().enabled);
			ImageLoader.getInstance().display(cover, true);
		}
	}

	/**
	 * 添加子项。
	 */
	private void addItems(List items) {
		int size = items.size();
		// An empty list adds nothing, so the next bind takes the addItems path again.
		if (size <= 0) {
			return;
		}
		for (int i = 0; i < size; i++) {
			LinearLayout itemView = createItemView((MBookSimpleInfo) items.get(i));
			LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
					LayoutParams.WRAP_CONTENT);
			// Weight 1 on every cell shares the row width equally among the books.
			params.weight = 1f;
			addView(itemView, params);
		}
	}

	@Override
	public void bind(int index, Object info) {
		List items = (List) info;
		// For example, a first bind with 3 books creates 3 cells, and a later bind with 5 books
		// updates only those 3.
		if (getChildCount() <= 0) {
			addItems(items);
		} else {
			updateItems(items);
		}

	}

	@Override
	public void onClick(View v) {
		// v is the tapped cell; its tag was set in createItemView or updateItems.
		MBookSimpleInfo item = (MBookSimpleInfo) v.getTag(R.id.tag_book_info);
		Bundle b = new Bundle();
		b.putParcelable("bookinfo", item);
		Intent i = new Intent(getContext(), Ydx_BsBookDetail_v2.class);
		i.putExtras(b);
		// The detail screen receives the book as a Parcelable under "bookinfo" and is started
		// through ActivityStack.
		ActivityStack.getInstance().startActivity(i);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initLayout();
	}

}
