/*
 * Renders one bookstore section that features a single book in full (cover, title, author,
 * summary) above a row of compact book entries and an optional second group, and sends taps on any
 * of them to list, book-set or detail screens. onFinishInflate triggers initViews, which looks up
 * the child views, registers this object as their click listener and styles them. onDataLoaded
 * then binds a book list, using index 0 for the header and slices of the rest for the two groups.
 * Theme styling is reapplied whenever ThemeResources.currentTheme differs from the stored
 * themeVersion.
 */
package com.ixlara.book.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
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
import com.ixlara.book.image.ImageLoader;
import com.ixlara.book.utils.ThemeResources;
import com.ixlara.book.utils.UiUtils;

import java.util.ArrayList;
import java.util.List;

/*
 * 图文俱全的UI
 */
public class Navi_4_Fragment extends MNaviFragmentAbstract implements View.OnClickListener{
	/**
	 * Header row; its click opens the detail page of books.get(0), which onDataLoaded stores in its
	 * R.id.item_tag_key1 tag.
	 */
	private View headerView;
	private TextView titleText;
	private UnderlineTextView moreLink;
	private ImageView coverImage;
	private TextView bookTitle;
	private UnderlineTextView authorText;
	private AlignedTextView summaryText;
	/**
	 * Holds the compact rows; after the first non-empty bind it has exactly firstRowCount
	 * Navi_BookDetailItem children, which updateItems and applyTheme cast by position.
	 */
	private LinearLayout itemContainer;

	public Navi_4_Fragment(Context context,AttributeSet as){
		super(context,as);
	}
	public Navi_4_Fragment(Context context,AttributeSet as,int style){
		super(context,as,style);
	}


	//构建一本书籍的view
	private RelativeLayout buildBookItem(BookMeta.MBookSimpleInfo book){
		// The cast requires this view to be created with an Activity context. Inflating with a
		// null root drops the layout's own root parameters, so the container supplies default ones
		// when the item is added.
		LayoutInflater inflater = ((Activity)getContext()).getLayoutInflater();
		Navi_BookDetailItem item = (Navi_BookDetailItem) inflater.inflate(R.layout.navi_detail_item, null);
		item.setEndIconDrawable(endIconDrawable);
		item.setPrefix((String) prefix, prefixColor);
		item.setTitleClickable(true);
		item.setDisplayMode(1);
		item.setDisplayMode(displayMode);
		item.setOnClickListener(this);
		// bindBook runs even for a null book so a placeholder row is still built; the visibility
		// below then hides it.
		item.bindBook(book);
		if (book != null) {
			item.setVisibility(View.VISIBLE);
		} else {
			item.setVisibility(View.GONE);
		}
		return item;
	}
	//更新书籍的item信息
	private void updateItems(List<BookMeta.MBookSimpleInfo> books) {
		int len = books != null ? books.size() : 0;		
		// Walks a fixed firstRowCount positions, not the list length, so rows past the slice are
		// hidden rather than removed and the children from addItems are reused. Example:
		// firstRowCount 4 and a 2-book slice shows rows 0 and 1 and hides rows 2 and 3.
		for (int i = 0; i < firstRowCount; i++) {
			Navi_BookDetailItem item = (Navi_BookDetailItem) itemContainer.getChildAt(i);
			if (i < len) {
				item.setVisibility(View.VISIBLE);
				item.bindBook(books.get(i));
			} else {
				item.setVisibility(View.GONE);
			}
		}
	}
	//添加书籍的item信息
	private void addItems(List<BookMeta.MBookSimpleInfo> books) {
		// An empty slice creates no children, which leaves the container empty, so the next
		// onDataLoaded reaches addItems again instead of updateItems.
		int len = books.size();
		if (len > 0) {					
			// Always adds exactly firstRowCount rows, padding with hidden null-bound rows, so
			// updateItems can later reach every position with getChildAt.
			for (int i = 0; i < firstRowCount; i++) {
				RelativeLayout item;
				if (i < len) {
					item = buildBookItem(books.get(i));
				} else {
					item = buildBookItem(null);
					item.setVisibility(View.GONE);
				}
				itemContainer.addView(item);
			}
		}
	}
	@Override
	protected void initViews() {
		super.initViews();
		headerView = findViewById(R.id.booksetlayout);		
		headerView.setOnClickListener(this);
		titleText = (TextView) findViewById(R.id.booksettitle);
		moreLink =  (UnderlineTextView) findViewById(R.id.booksetmoreBtn);
		moreLink.setUnderlineEnabled(false);
		moreLink.setClickable(true);
		moreLink.setOnClickListener(this);
		coverImage = (ImageView) findViewById(R.id.booksetcover);
		bookTitle = (TextView) findViewById(R.id.booksetbooktitle);
		authorText = (UnderlineTextView) findViewById(R.id.booksetbookauthor);
		authorText.setUnderlineEnabled(false);
		// authorText is an UnderlineTextView, so its taps land in the UnderlineTextView branch of
		// onClick and open a list named after the author text.
		authorText.setOnClickListener(this);			
		summaryText = (AlignedTextView) findViewById(R.id.booksetsummary);
		summaryText.setSpacedChars(6, 4);
		itemContainer = (LinearLayout) findViewById(R.id.booksetitemcontainer);
		
		// moreItemContainer is not declared in this class; applyTheme checks it for null because
		// it may be absent from the layout.
		moreItemContainer = (LinearLayout) findViewById(R.id.booksetotheritemcontainer);
		// Styles the views once at inflation, before any data; the row container is still empty
		// here, so only the fixed views are themed.
		applyTheme();
	}
	@Override
	public void onPageSelected(int fontSize) {
		super.onPageSelected(fontSize);
		// The summary's highlight background uses prefixColor, the same colour buildBookItem
		// passes with the prefix to each row.
		summaryText.setHighlightBackgroundColor(prefixColor);
	}
	@Override
	public void onDataLoaded(String headerText,int typeKey,List<BookMeta.MBookSimpleInfo> books, String summary) {
		if (books != null) { 
			int len = books.size();
			if (len > 0) {
				// When the theme has changed, this call restyles the section before binding the
				// data.
				if (ThemeResources.currentTheme != themeVersion) {
					themeVersion = ThemeResources.currentTheme;
					applyTheme();						
				}
				titleText.setText(headerText);
				moreLink.setTag(typeKey);
				BookMeta.MBookSimpleInfo bookInfo = books.get(0);
				headerView.setTag(R.id.item_tag_key1,bookInfo);
				// A null or empty displayName falls back to name.
				if(bookInfo.displayName != null && bookInfo.displayName.length() > 0){
					bookTitle.setText(bookInfo.displayName);
				}else{
					bookTitle.setText(bookInfo.name);
				}
				authorText.setText(bookInfo.author);
				if (prefix != null) {
					summaryText.setText(prefix + bookInfo.intro);
				} else {
					summaryText.setText(bookInfo.intro);
				}
				// bigCoverUrl is preferred when non-empty, else coverUrl; the URL reaches the
				// image only through the R.id.tag_first tag, since display receives just the view.
				if(bookInfo.bigCoverUrl != null && bookInfo.bigCoverUrl.length() > 0){
					coverImage.setTag(R.id.tag_first, bookInfo.bigCoverUrl);
				}else{
					coverImage.setTag(R.id.tag_first, bookInfo.coverUrl);
				}
				ImageLoader.getInstance().display(coverImage, true);	
				int startPoint = startIndex;
				// Only the end of this slice is clamped to len. Example: len 10, startIndex 1,
				// firstRowCount 3 gives endPoint 4 and indices 1 to 3; with len 3 the end clamps
				// to 3 and the slice holds indices 1 and 2.
				int endPoint = startIndex + firstRowCount;
				if (endPoint > len) {
					endPoint = len;
				}
				// subList is a view backed by books, and the same slice goes both to loadBookSets
				// and to the row container.
				List<BookMeta.MBookSimpleInfo> subList =books.subList(startPoint, endPoint);
				loadBookSets(subList); 	
				// The first non-empty bind builds the rows; later binds rebind the existing ones.
				if (itemContainer.getChildCount() <= 0) {			
					addItems(subList);		
				} else {			
					updateItems(subList); 		
				}
				
				// The second group starts where the first slice ended and is clamped the same way:
				// len 10, endPoint 4, secondRowCount 4 gives indices 4 to 7.
				int secondEnd = endPoint +secondRowCount;
				if (secondEnd > len) {
					secondEnd = len;
				}
				List<BookMeta.MBookSimpleInfo> secondList = null;
				// When the first slice already reaches the end, secondList stays null and is
				// handed as null to addMoreItems or updateMoreItems.
				if(endPoint < len){
					// Copied into an ArrayList because the loop below removes elements, and
					// removing from a subList view would also remove them from books.
					secondList = new ArrayList<BookMeta.MBookSimpleInfo>(books.subList(endPoint, secondEnd));

					//只保留bookId为2147483647的书籍
					for(int i=secondList.size()-1;i>=0;i--){
						if(secondList.get(i).bookId != 2147483647L){
							secondList.remove(i);
						}
					}

				}
				
				// As with itemContainer, an empty container is built and a filled one is rebound.
				if (moreItemContainer != null) {
					if (moreItemContainer.getChildCount() <= 0) {			
						addMoreItems(secondList,this);		
					} else {			
						updateMoreItems(secondList); 		
					}
				}	
			}
		}
	}

	@Override
	public void applyTheme() {
		super.applyTheme();
		summaryText.setHighlightTextColor(Color.WHITE);		
		// The same theme drawable 57 backs the header, the row container and, if present, the
		// second container.
		headerView.setBackgroundDrawable(ThemeResources.getInstance().getDrawable2(57, false));
		itemContainer.setBackgroundDrawable(ThemeResources.getInstance().getDrawable2(57, false));
		if(moreItemContainer != null){
			moreItemContainer.setBackgroundDrawable(ThemeResources.getInstance().getDrawable2(57, false));
		}	
		int paddingHorizontal = UiUtils.dpToPx(6.0F);		
		int paddingVertical = UiUtils.dpToPx(8.0F);
		// Padding is reapplied after the background because setting a background drawable can
		// replace a view's padding with the drawable's own padding.
		headerView.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
		titleText.setTextColor(ThemeResources.getInstance().palette[4]);
		moreLink.setTextColor(ThemeResources.getInstance().palette[4]);		
		bookTitle.setTextColor(ThemeResources.getInstance().palette[2]);
		summaryText.setTextColor(ThemeResources.getInstance().palette[3]);
		// Restyles rows already created; during the call from initViews there are none yet.
		int count = itemContainer.getChildCount();
		for (int i = 0; i < count; i++) {
			Navi_BookDetailItem detailItem = (Navi_BookDetailItem) itemContainer.getChildAt(i);
			detailItem.applyTheme();
		}		
	}
	@Override
	public void onClick(View v) 
	{		
		// moreLink is itself an UnderlineTextView, so it must be tested before the instanceof
		// branch below, or its taps would open the author-style list instead.
		if(v == moreLink){			
			// The tag is set by onDataLoaded, so tapping before any bind opens nothing.
			Object typeKeyTag = moreLink.getTag();
			if (typeKeyTag == null) {
				return;
			}
			Bundle bundle = new Bundle();
			bundle.putInt("bookorgtype", 7);
			bundle.putString("booktypename",titleText.getText().toString());
			// onDataLoaded stored typeKey autoboxed in the tag, so the cast back to Integer holds.
			bundle.putInt("booktypekey",  (Integer)typeKeyTag);
			ActivityStack.getInstance().startActivity(Cmcc_BsGeneralBooksList.class, bundle);			
		}else if(v instanceof UnderlineTextView){
			String bookName = ((UnderlineTextView)v).getText().toString();
			Bundle bundle = new Bundle();
			bundle.putInt("bookorgtype", 3);
			bundle.putString("booktypename",bookName);					
			// This branch builds an explicit Intent and goes through launchOnTop instead of
			// startActivity with a class.
			Intent intent = new Intent(getContext(),Cmcc_BsGeneralBooksList.class);
			intent.putExtras(bundle);							
			ActivityStack.getInstance().launchOnTop(intent);
		}else if(v instanceof Navi_BookSetItem){
		    BookMeta.MBookSimpleInfo book = (BookMeta.MBookSimpleInfo)v.getTag(R.id.item_tag_key1);
		    Bundle bundle = new Bundle();
		    bundle.putInt("default_intent_key",(int)book.bookSetId);
		    bundle.putString("default_intent_key2",book.name);		    
		    ActivityStack.getInstance().startActivity(Activity_BookSet.class,bundle);
		}else if(v.getId() == R.id.booksetlayout){
			BookMeta.MBookSimpleInfo bookInfo = (BookMeta.MBookSimpleInfo)v.getTag(R.id.item_tag_key1);
			Bundle bundle = new Bundle();
			bundle.putParcelable("bookinfo", bookInfo);		
			
			ActivityStack.getInstance().startActivity(Ydx_BsBookDetail_v2.class,bundle);
		}else{
			// bookId=2147483647的书不用跳转
			BookMeta.MBookSimpleInfo bookInfo = (BookMeta.MBookSimpleInfo)v.getTag(R.id.item_tag_key1);
			// A missing tag opens nothing, and the 2147483647 check mirrors the filter applied to
			// the second group in onDataLoaded.
			if(bookInfo != null ){
				if(bookInfo.bookId != 2147483647L){
					Bundle bundle = new Bundle();
					bundle.putParcelable("bookinfo", bookInfo);
					
					ActivityStack.getInstance().startActivity(Ydx_BsBookDetail_v2.class,bundle);
				}
			}

		}
	}
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// initViews runs here because the child views exist only once inflation of this view's
		// children is complete.
		initViews();
	}	
}
