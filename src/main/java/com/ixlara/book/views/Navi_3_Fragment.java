/*
 * Shows a bookstore section as a row of cover cells, a list of detail rows and extra entries
 * handed to the inherited more-item helpers, all cut from one loaded list. Each cover cell's third
 * line shows the book's clickCount through the inherited formatValue, and detail rows use display
 * mode 2 with a non-clickable title. onDataLoaded splits the list by the inherited item counts,
 * building each group on its first non-empty load and rebinding it afterwards. initViews runs from
 * onFinishInflate, so lookups happen once the layout exists. onClick opens the full section list,
 * a book set or a single book, depending on the clicked view.
 */
package com.ixlara.book.views;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixlara.book.R;
import com.ixlara.book.activityComm.Activity_BookSet;
import com.ixlara.book.activityComm.Cmcc_BsGeneralBooksList;
import com.ixlara.book.activityComm.Ydx_BsBookDetail_v2;
import com.ixlara.book.activityManager.ActivityStack;
import com.ixlara.book.bookstore.BookMeta;
import com.ixlara.book.bookstore.BookMeta.MBookSimpleInfo;
import com.ixlara.book.image.ImageLoader;
import com.ixlara.book.utils.ThemeResources;
import com.ixlara.book.utils.UiUtils;

import java.util.List;

public class Navi_3_Fragment extends MNaviFragmentAbstract implements View.OnClickListener {

	private UnderlineTextView moreLink;
	private TextView titleView;

	private LinearLayout topContainer;
	private LinearLayout bottomContainer;

	
	public Navi_3_Fragment(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public Navi_3_Fragment(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Builds one cover cell whose children are read by index: 0 is the cover, 1 the name and 2 the
	 * formatted clickCount, and updateTopRow and applyTheme depend on that order. The book goes
	 * into item_tag_key1 for onClick, and the cover URL into tag_first for ImageLoader.
	 */
	private LinearLayout createBookItem(BookMeta.MBookSimpleInfo bookinfo) {
		LinearLayout itemView = (LinearLayout) ((Activity) getContext())
				.getLayoutInflater()
				.inflate(R.layout.si_book_item, null);
		AutoNightImageView cover = ((AutoNightImageView) itemView.getChildAt(0));
		itemView.setTag(R.id.item_tag_key1, bookinfo);
		itemView.setOnClickListener(this);
		
		cover.setTag(R.id.tag_first, bookinfo.coverUrl);
		ImageLoader.getInstance().display(cover, true);
		TextView name = ((TextView) itemView.getChildAt(1));
		name.setTextColor(ThemeResources.getInstance().palette[2]);
		name.setText(bookinfo.name);
		TextView author = ((TextView) itemView.getChildAt(2));
		author.setTextColor(ThemeResources.getInstance().palette[3]);
		author.setText(formatValue(bookinfo.clickCount, true));
		return itemView;
	}

	/**
	 * Configures a detail row with the inherited prefix and icons, display mode 2 and a
	 * non-clickable title. A null book still produces a row, hidden, which keeps the container at
	 * listItemCount children.
	 */
	private RelativeLayout createBookDetailItem(
			BookMeta.MBookSimpleInfo bookinfo) {
		Navi_BookDetailItem itemView = (Navi_BookDetailItem) ((Activity) getContext())
				.getLayoutInflater().inflate(R.layout.si_book_detail_item, null);
		itemView.setEndIconDrawable(endIconDrawable);
		itemView.setPrefix((String) prefix, prefixColor);
		itemView.setTitleClickable(false);
		itemView.setDisplayMode(2);
		itemView.setIconDrawable(iconDrawable);
		itemView.setOnClickListener(this);
		itemView.bindBook(bookinfo);
		if (bookinfo != null)
			itemView.setVisibility(View.VISIBLE);
		else {
			itemView.setVisibility(View.GONE);
		}
		return itemView;
	}

	/**
	 * Adds one equally weighted cell per book with a bottom margin of itemMargin in dp. An empty
	 * list adds none, so the next load tries again.
	 */
	private void addTopRow(List<MBookSimpleInfo> data) {
		int booksNum = data.size();
		if (booksNum > 0) {
			int margin = UiUtils.dpToPxWithContext(getContext(), itemMargin);
			for (int i = 0; i < booksNum; i++) {
				LinearLayout child = createBookItem(data.get(i));
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						android.view.ViewGroup.LayoutParams.MATCH_PARENT,
						android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
				layoutParams.bottomMargin = margin;
				layoutParams.weight = 1;
				topContainer.addView(child, layoutParams);
			}
		}

	}
	
	/**
	 * Rebinds the existing cells in place, with the same third line as createBookItem. A list
	 * longer than the first one only fills the cells that exist.
	 */
	private void updateTopRow(List<MBookSimpleInfo> data) {
		int count = data != null ? Math.min(data.size(), topContainer.getChildCount()) : 0;
		for (int i = 0; i < count; i++) {
			LinearLayout child = (LinearLayout) topContainer.getChildAt(i);
			MBookSimpleInfo bookInfo = data.get(i);			
			child.setTag(R.id.item_tag_key1, bookInfo);
			ImageView cover = ((ImageView) child.getChildAt(0));
			cover.setTag(R.id.tag_first, bookInfo.coverUrl);
			ImageLoader.getInstance().display(cover, true);	
			((TextView) child.getChildAt(1)).setText(bookInfo.name);	
			((TextView) child.getChildAt(2)).setText(formatValue(bookInfo.clickCount, true));
		}	
		
	}
	/**
	 * Expects listItemCount rows from addBottomItems. Rows past the data are hidden rather than
	 * removed, so a later longer list can show them again. For example, with listItemCount 4 and 3
	 * books, rows 0 to 2 rebind and row 3 hides.
	 */
	private void updateBottomItems(List<MBookSimpleInfo> data) {
		int count = data != null ? data.size() : 0;
		for (int i = 0; i < listItemCount; i++) {
			Navi_BookDetailItem itemView = (Navi_BookDetailItem) bottomContainer
					.getChildAt(i);			
			if (i < count) {
				itemView.setVisibility(View.VISIBLE);
				itemView.bindBook(data.get(i));
			} else {
				itemView.setVisibility(View.GONE);
			}
		}
	}
	/**
	 * Creates the full set of listItemCount rows only when the segment has books. Otherwise
	 * nothing is added, and a later load creates the rows.
	 */
	private void addBottomItems(List<BookMeta.MBookSimpleInfo> data) {
		int dataCount = data.size();
		if (dataCount > 0) {
			for (int i = 0; i < listItemCount; i++) {
				RelativeLayout itemView;
				if (i < dataCount){
					itemView = createBookDetailItem(data.get(i));
				} else {
					itemView = createBookDetailItem(null);
					itemView.setVisibility(View.GONE);
				}
				bottomContainer.addView(itemView);
			}
		}
		
	}
	
	@Override
	protected void initViews() {
		super.initViews();
		titleView = (TextView) findViewById(R.id.si_title);
		moreLink = (UnderlineTextView) findViewById(R.id.si_more_link);
		moreLink.setUnderlineEnabled(false);
		moreLink.setClickable(true);
		moreLink.setOnClickListener(this);
		topContainer = (LinearLayout) findViewById(R.id.si_book_item_container);
		bottomContainer = (LinearLayout) findViewById(R.id.otheritem_rl);
		moreItemContainer = (LinearLayout) findViewById(R.id.si_moreitem_container);
		// applyTheme must follow these lookups because it touches every container and both text
		// views.
		applyTheme();
	}
	

	@Override
	public void onPageSelected(int type) {
		super.onPageSelected(type);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onDataLoaded(String title, int type, List data, String extraInfo) {
		// Null or empty data returns early, leaving the previous content on screen.
		if (data == null) {
			return;
		}
		int itemSize = data.size(); 
		if (itemSize<=0){
			return;
		}
		// Restyles only when the global theme differs from the one recorded at the last apply
		// here.
		if (ThemeResources.currentTheme != themeVersion) {
			themeVersion = ThemeResources.currentTheme;
			applyTheme();
		}
		titleView.setText(title);
		// Read back by onClick as the booktypekey Integer.
		moreLink.setTag(type);

		int mark = 0;
		// For example, with topItemCount 3, listItemCount 4, endItemCount 2 and 5 books: top is
		// indices 0 to 2, mark becomes 3, bottom is 3 to 4, and end is null because dataListLen 7
		// passes 5.
		List<MBookSimpleInfo> top = data.subList(mark, mark+topItemCount > itemSize ? itemSize : mark+topItemCount);
		if (topContainer.getChildCount() <= 0){
			addTopRow(top);
		} else {
			updateTopRow(top);
		}
	
		// Clamping keeps the subList start within the list when there are fewer books than
		// topItemCount.
		mark = Math.min(mark + topItemCount, itemSize);
		int bookListSize = listItemCount;
		// 不足 topItemCount 项时列表段为空
		List<MBookSimpleInfo> bottom = data.subList(mark, mark+bookListSize > itemSize ? itemSize : mark+bookListSize);
		//得到书籍专辑
		loadBookSets(bottom);
		if (bottomContainer.getChildCount() <= 0){//如果bottomContainer是空的
			addBottomItems(bottom);
		} else {//有内容，就更新内容
			updateBottomItems(bottom);
		}
	
		//end
		int showEndLen = endItemCount+bookListSize+mark;
		int dataListLen = mark+bookListSize;
		// end begins after a full listItemCount block, however many books bottom actually got.
		List<MBookSimpleInfo> end = dataListLen >= itemSize  ? null : data.subList(dataListLen, showEndLen > itemSize ? itemSize : showEndLen);
		
		if (end != null) {
			// The loop iterates backwards so each removal leaves unvisited indices unchanged, and
			// only entries with bookId equal to Integer.MAX_VALUE survive. Since end is a subList
			// view, the removals also change data.
			for (int i = end.size()-1; i >= 0; i--) {
				if (end.get(i).bookId != 2147483647){
					end.remove(i);
				}
			}
		}
		
		// The more-item container is filled on first use and updated afterwards, and a null end is
		// passed along either way.
		if (moreItemContainer.getChildCount() <= 0) {
			addMoreItems(end, this);
		} else {
			updateMoreItems(end);
		}
	}

	@Override
	public void applyTheme() {
		super.applyTheme();
		topContainer.setBackgroundDrawable(ThemeResources.getInstance()
				.getDrawable2(57, false));
		bottomContainer.setBackgroundDrawable(ThemeResources.getInstance()
				.getDrawable2(57, false));
		if (moreItemContainer != null)
			moreItemContainer.setBackgroundDrawable(ThemeResources.getInstance().getDrawable2(
					57, false));
		int paddingLeft = UiUtils.dpToPx(2.0f);
		int paddingTop = UiUtils.dpToPx(8.0f);
		topContainer.setPadding(paddingLeft, paddingTop, paddingLeft, paddingTop);
		titleView.setTextColor(ThemeResources
				.getInstance().palette[4]);
		moreLink.setTextColor(ThemeResources
				.getInstance().palette[4]);
		// Only cells that already exist are recoloured here, and new cells get the same palette
		// entries in createBookItem.
		int count = topContainer.getChildCount();
		for (int i = 0; i < count; i++) {
			LinearLayout child = (LinearLayout) topContainer.getChildAt(i);
			((TextView) child.getChildAt(1)).setTextColor(ThemeResources
					.getInstance().palette[2]);
			((TextView) child.getChildAt(2)).setTextColor(ThemeResources
					.getInstance().palette[3]);
		}

		count = bottomContainer.getChildCount();
		for (int i = 0; i < count; i++) {
			((Navi_BookDetailItem) bottomContainer.getChildAt(i))
					.applyTheme();
		}

	}

	@Override
	public void onClick(View v) {
		if (v == moreLink) {
			// The tag is only set once data has been loaded.
			if (moreLink.getTag() == null) {
				return;
			}
			Bundle bundle = new Bundle();
			bundle.putInt("bookorgtype", 7);
			bundle.putString("booktypename", (String) (titleView.getText()
					.toString()));
			bundle.putInt("booktypekey", (Integer) moreLink.getTag());
			ActivityStack.getInstance().startActivity(Cmcc_BsGeneralBooksList.class, bundle);
		} else if (v instanceof Navi_BookSetItem) {
			BookMeta.MBookSimpleInfo info = (BookMeta.MBookSimpleInfo) v
					.getTag(R.id.item_tag_key1);			
			Bundle bundle = new Bundle();
			bundle.putInt("default_intent_key", (int)info.bookSetId);
			bundle.putString("default_intent_key2", (String)info.name);
			ActivityStack.getInstance().startActivity(Activity_BookSet.class, bundle);
		} else {
			BookMeta.MBookSimpleInfo info = (BookMeta.MBookSimpleInfo) v
					.getTag(R.id.item_tag_key1);
			if (info != null && info.bookId != 2147483647) {
				Bundle bundle = new Bundle();
				bundle.putParcelable("bookinfo", info);
				ActivityStack.getInstance().startActivity(Ydx_BsBookDetail_v2.class, bundle);
			}
		}

	}
	@Override
	protected void onFinishInflate() {
		// Called once the XML children exist, so initViews can find them.
		super.onFinishInflate();
		this.initViews();
	}

}
