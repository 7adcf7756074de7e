/*
 * Shows one bookstore section as three groups cut from a single loaded list: a row of cover cells,
 * a list of detail rows, and extra entries handed to the inherited more-item helpers. onDataLoaded
 * slices the list using the inherited topItemCount, listItemCount and endItemCount. Each group
 * builds its views on the first non-empty load and rebinds them in place after that. Views are
 * looked up once in initViews, which onFinishInflate calls after the layout's children exist.
 * Every clickable child routes to onClick, which picks the screen to open from the clicked view
 * and the book stored in its item_tag_key1 tag.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixlara.book.R;
import com.ixlara.book.activityComm.Activity_BookSet;
import com.ixlara.book.activityComm.Cmcc_BsGeneralBooksList;
import com.ixlara.book.activityComm.Cmcc_BsRankingBooks;
import com.ixlara.book.activityComm.Ydx_BsBookDetail_v2;
import com.ixlara.book.activityManager.ActivityStack;
import com.ixlara.book.bookstore.BookMeta;
import com.ixlara.book.bookstore.BookMeta.MBookSimpleInfo;
import com.ixlara.book.image.ImageLoader;
import com.ixlara.book.utils.ThemeResources;
import com.ixlara.book.utils.UiUtils;

import java.util.List;

public class Navi_2_Fragment extends MNaviFragmentAbstract implements View.OnClickListener {
	private UnderlineTextView moreLink;
	private TextView titleView;
	
	private LinearLayout topContainer;
	/**
	 * Holds listItemCount Navi_BookDetailItem rows once a non-empty list segment has arrived, and
	 * updateBottomItems indexes them directly by position.
	 */
	private LinearLayout bottomContainer;

	public Navi_2_Fragment(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public Navi_2_Fragment(Context context, AttributeSet attrs) {
		super(context, attrs);
	}


	/**
	 * Builds one cover cell from si_book_item. Children must stay in the order cover, name,
	 * author, because the update and theme code find them by index 0, 1 and 2. Clicks are routed
	 * to onClick through the item_tag_key1 tag.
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
		author.setText(bookinfo.author);
		return itemView;
	}
	
	/**
	 * Configures a detail row with the inherited prefix and icons, display mode 0 and a clickable
	 * title. A null book still yields a row, hidden with GONE, so the container gets listItemCount
	 * children that updateBottomItems can index.
	 */
	private RelativeLayout createBookDetailItem(
			BookMeta.MBookSimpleInfo bookinfo) {
		//初始化书城首页书籍详情条目界面
		Navi_BookDetailItem itemView = (Navi_BookDetailItem) ((Activity) getContext())
				.getLayoutInflater().inflate(R.layout.si_book_detail_item, null);
		itemView.setEndIconDrawable(endIconDrawable);
		itemView.setPrefix((String) prefix, prefixColor);
		itemView.setTitleClickable(true);
		itemView.setDisplayMode(0);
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
	 * Adds one cell per book, each with weight 1 so the cells share the container's space, and a
	 * bottom margin of itemMargin converted from dp to pixels. An empty list adds nothing, so the
	 * next onDataLoaded takes this path again.
	 */
	private void addTopRow(List<MBookSimpleInfo> data) {
		int booksNum = data.size();
		if (booksNum > 0) {
			int margin = UiUtils.dpToPxWithContext(getContext(), this.itemMargin);
			for (int i = 0; i < booksNum; i++) {
				LinearLayout child = createBookItem(data.get(i));
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
						android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
				layoutParams.bottomMargin = margin;
				layoutParams.weight = 1;
				topContainer.addView(child, layoutParams);
			}
		}
		
	}
	
	/**
	 * Rebinds the existing cells in place. A later list longer than the first one only fills the
	 * cells that exist. Extra old cells keep their previous book.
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
			((TextView) child.getChildAt(2)).setText(bookInfo.author);
		}	
		
	}
	
	/**
	 * Adds exactly listItemCount rows whenever the segment is non-empty, and rows past the data
	 * become hidden placeholders. For example, with listItemCount 4 and 2 books, rows 0 and 1 show
	 * books and rows 2 and 3 are hidden. An empty segment adds no rows.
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
				}
				bottomContainer.addView(itemView);
			}
		}
	}
	
	/**
	 * Relies on addBottomItems having created listItemCount rows. It shows and rebinds the first
	 * count rows and hides the rest, so a null or empty list hides every row.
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
	 * The order matters here. applyTheme uses every container and text view, so all the
	 * findViewById lookups must finish before it runs.
	 */
	@Override
	protected void initViews() {
		super.initViews();
		// 处理子view的一些事件
		titleView = (TextView) findViewById(R.id.si_title);
		moreLink = (UnderlineTextView) findViewById(R.id.si_more_link);
		moreLink.setUnderlineEnabled(false);
		moreLink.setClickable(true);
		moreLink.setOnClickListener(this);
		bottomContainer = (LinearLayout) findViewById(R.id.si_booklist_container);
		moreItemContainer = (LinearLayout) findViewById(R.id.si_moreitem_container);
		topContainer = (LinearLayout) findViewById(R.id.si_book_item_container);
		applyTheme();
	}
	

	@Override
	public void onPageSelected(int type) {
		super.onPageSelected(type);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void onDataLoaded(String title, int type, List data, String extraInfo) {
		//设置顶部栏目
		if (data == null) {
			return;
		}
		// A null list returns above and an empty one returns below, so both leave every group
		// showing what the previous load bound.
		int itemSize = data.size(); 
		// When the theme has changed since the last apply, this call restyles the section before
		// binding the new data.
		if (itemSize<=0){
			return;
		}
		// themeVersion records the theme last applied here, so applyTheme runs once per theme
		// change and not on every load.
		if (ThemeResources.currentTheme != themeVersion) {
			themeVersion = ThemeResources.currentTheme;
			applyTheme();
		}
		titleView.setText(title);
		// onClick reads this tag back as an Integer and sends it as booktypekey.
		moreLink.setTag(type);
		//top
		int mark = 0;
		// top takes the first topItemCount books, or all of them if there are fewer. For example,
		// with topItemCount 3, listItemCount 4, endItemCount 2 and 8 books, top is indices 0 to 2.
		List<MBookSimpleInfo> top = data.subList(mark, mark+topItemCount > itemSize ? itemSize : mark+topItemCount);
		if (topContainer.getChildCount() <= 0){
			addTopRow(top);
		} else {
			updateTopRow(top);
		}
		//bottom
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
		List<MBookSimpleInfo> end = dataListLen >= itemSize  ? null : data.subList(dataListLen, showEndLen > itemSize ? itemSize : showEndLen);
		
		if (end != null) {
			// The loop walks backwards so each removal leaves the indices still to visit
			// unchanged, and only entries whose bookId equals Integer.MAX_VALUE survive. Because
			// end is a subList view, each removal also takes the entry out of data.
			for (int i = end.size()-1; i >= 0; i--) {
				if (end.get(i).bookId != 2147483647){
					end.remove(i);
				}
			}
		}
		
		// A null end is passed to the inherited helpers as is. The more-item container is filled
		// on first use and updated after that.
		if (moreItemContainer.getChildCount() <= 0) {
			addMoreItems(end, this);
		} else {
			updateMoreItems(end);
		}
	}

	@Override
	public void applyTheme() {
		super.applyTheme();
		topContainer.setBackgroundDrawable(ThemeResources.getInstance().getDrawable2(57, false));
		bottomContainer.setBackgroundDrawable(ThemeResources.getInstance().getDrawable2(57, false));
		if (moreItemContainer != null)
			moreItemContainer.setBackgroundDrawable(ThemeResources.getInstance().getDrawable2(57, false));
		int paddingLeft = UiUtils.dpToPx(2.0f);
		int paddingTop = UiUtils.dpToPx(8.0f);
		topContainer.setPadding(paddingLeft, paddingTop, paddingLeft, paddingTop);
		titleView.setTextColor(ThemeResources
				.getInstance().palette[4]);
		moreLink.setTextColor(ThemeResources
				.getInstance().palette[4]);
		// Recolours only the cells that already exist. On the call from initViews there are none
		// yet, and cells built later get the same palette entries in createBookItem.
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
		// The "more" link carries the section type as its tag, set in onDataLoaded. Clicking it
		// before any data has loaded does nothing.
		if (v == moreLink) {
			if (moreLink.getTag() == null) {
				return;
			}
			Bundle bundle = new Bundle();
			bundle.putInt("bookorgtype", 7);
			bundle.putString("booktypename", (String) (titleView.getText()
					.toString()));
			bundle.putInt("booktypekey", (Integer) moreLink.getTag());
			ActivityStack.getInstance().startActivity(Cmcc_BsGeneralBooksList.class, bundle);
		} else if (v instanceof UnderlineTextView) {
			String text = ((UnderlineTextView)v).getText().toString();
			Intent it = new Intent(getContext(), Cmcc_BsRankingBooks.class);
			it.putExtra("default_intent_key", true);
			it.putExtra("default_intent_key2", text);
			it.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			ActivityStack.getInstance().launchOnTop(it);
		} else if (v instanceof Navi_BookSetItem) {
			BookMeta.MBookSimpleInfo info = (BookMeta.MBookSimpleInfo) v
					.getTag(R.id.item_tag_key1);			
			Bundle bundle = new Bundle();
			bundle.putInt("default_intent_key", (int)info.bookSetId);
			bundle.putString("default_intent_key2", (String)info.name);
			
			ActivityStack.getInstance().startActivity(Activity_BookSet.class, bundle);
		} else {//如果点击的不是moreLinik，也不是书架，就是详细书籍
			// Cover cells and detail rows land here. A view with no book tag, or a book whose
			// bookId is Integer.MAX_VALUE, opens nothing.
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
		// This runs after the XML children are inflated, which the findViewById lookups in
		// initViews need.
		super.onFinishInflate();
		this.initViews();
	}

}
