/*
 * Renders a bookstore section made of a header with an optional description, three fixed cover
 * slots and a list of compact book rows, and sends taps to list or detail screens. onFinishInflate
 * calls initViews to look up the views and apply the theme. onDataLoaded then fills slot k from
 * books.get(k) for up to three books and rebinds the rows from a slice starting at listStartIndex.
 * Each slot's container view carries its book as a tag so onClick can open that book's detail
 * page.
 */
package com.ixlara.book.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixlara.book.R;
import com.ixlara.book.activityComm.Cmcc_BsGeneralBooksList;
import com.ixlara.book.activityComm.Ydx_BsBookDetail_v2;
import com.ixlara.book.activityManager.ActivityStack;
import com.ixlara.book.bookstore.BookMeta;
import com.ixlara.book.image.ImageLoader;
import com.ixlara.book.utils.ThemeResources;
import com.ixlara.book.utils.UiUtils;

import java.util.List;

/*
 * 有封面,标题的无作者简介的UI
 */
public class Navi_5_Fragment  extends MNaviFragmentAbstract  implements View.OnClickListener{
	private TextView titleText;
	private UnderlineTextView moreLink;
	private AlignedTextView descriptionText;
	
	private ImageView firstCover;
	private TextView firstTitle;
	/**
	 * Shows the first book's intro text, set in onDataLoaded; the second and third counterparts
	 * work the same way.
	 */
	private TextView firstAuthor;
	
	private ImageView secondCover;
	private TextView secondTitle;
	private TextView secondAuthor;
	
	private ImageView thirdCover;
	private TextView thirdTitle;
	private TextView thirdAuthor;
	
	/**
	 * Holds itemsPerRow Navi_BookDetailItem children once a non-empty slice has been bound;
	 * updateItems and applyTheme cast each child by position.
	 */
	private LinearLayout itemContainer;
	
	public Navi_5_Fragment(Context context,AttributeSet as){
		super(context,as);
	}
	public Navi_5_Fragment(Context context,AttributeSet as,int style){
		super(context,as,style);
	}

	//构建一本书籍的view
	private RelativeLayout buildBookItem(BookMeta.MBookSimpleInfo book){
		// Requires an Activity context; the null root drops the layout's own root parameters,
		// which addItems replaces with explicit ones.
		LayoutInflater inflater = ((Activity)getContext()).getLayoutInflater();
		Navi_BookDetailItem item = (Navi_BookDetailItem) inflater.inflate(R.layout.navi_detail_item, null);
		item.setEndIconDrawable(endIconDrawable);
		item.setPrefix((String) prefix, prefixColor);
		item.setTitleClickable(true);
		item.setDisplayMode(1);
		item.setDisplayMode(displayMode);
		item.setOnClickListener(this);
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
		// Loops over itemsPerRow positions so surplus rows are hidden, not removed; with
		// itemsPerRow 3 and a one-book slice, rows 1 and 2 are hidden.
		for (int i = 0; i < itemsPerRow; i++) {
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
		int len = books.size();
		if (len > 0) {					
			// The spacing is converted to pixels once, outside the loop, and used as every row's
			// bottom margin.
			int paddingSpace = UiUtils.dpToPxWithContext(getContext(), itemSpacing);
			// Always creates itemsPerRow rows, hidden placeholders included, so updateItems can
			// reach each position; an empty slice creates none, leaving the next bind to call
			// addItems again.
			for (int i = 0; i < itemsPerRow; i++) {
				RelativeLayout item;
				if (i < len) {
					item = buildBookItem(books.get(i));
				} else {
					item = buildBookItem(null);
					item.setVisibility(View.GONE);
				}				
				// Rows fill the container's width and take their height from their content.
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.bottomMargin = paddingSpace;
				itemContainer.addView(item, lp);
			}
		}
	}
	@Override
	protected void initViews() {		
		super.initViews();		
		descriptionText = (AlignedTextView) findViewById(R.id.booksetsummary);
		// Caps the description at five lines with 7dp line spacing and makes it non-clickable.
		descriptionText.setLineLimit(5);
		descriptionText.setClickable(false);
		descriptionText.setLineSpacing(UiUtils.dpToPxWithContext(getContext(),7.0F));
		titleText = (TextView) findViewById(R.id.booksettitle);		
		moreLink = (UnderlineTextView) findViewById(R.id.booksetmoreBtn);
		moreLink.setUnderlineEnabled(false);
		moreLink.setOnClickListener(this);
		
		firstCover = (ImageView) findViewById(R.id.booksetfirstcover);
		firstTitle = (TextView) findViewById(R.id.booksetfirstbooktitle);
		firstAuthor = (TextView) findViewById(R.id.booksetfirstbooktitlez);
		
		secondCover = (ImageView) findViewById(R.id.booksetsecondcover);
		secondTitle = (TextView) findViewById(R.id.booksetsecondbooktitle);
		secondAuthor = (TextView) findViewById(R.id.booksetsecondbooktitlez);
		
		thirdCover = (ImageView) findViewById(R.id.booksetthirdcover);
		thirdTitle = (TextView) findViewById(R.id.booksetthirdbooktitle);
		thirdAuthor = (TextView) findViewById(R.id.booksetthirdbooktitlez);
		
		itemContainer = (LinearLayout) findViewById(R.id.booksetitemlist);
		// Themes the fixed views once at inflation; the row container has no children yet.
		applyTheme();
	}	
	@Override
	public void onPageSelected(int fontSize) {
		super.onPageSelected(fontSize);		
		// The description's drawable follows endIconDrawable, which buildBookItem also gives to
		// each row.
		descriptionText.setDrawable(endIconDrawable);	
	}
	@Override
	public void onDataLoaded(String headerText,int typeKey, List<BookMeta.MBookSimpleInfo> books, String summary) {
		if (books != null) {
			int len = books.size();
			if (len > 0) {
				// On a theme change the section is restyled before the data is bound.
				if (ThemeResources.currentTheme != themeVersion) {
					themeVersion = ThemeResources.currentTheme;
					applyTheme();						
				}
				//描述
				if (summary != null && summary.length() > 0) {
					// The description is hidden entirely when summary is null or empty, so earlier
					// text does not stay on screen.
					descriptionText.setVisibility(View.VISIBLE);
					descriptionText.setText(summary);
				} else {
					descriptionText.setVisibility(View.GONE);
				}
				titleText.setText(headerText);
				moreLink.setTag(typeKey);					
				// Each slot's clickable area is the title's parent view; tagging it with the book
				// and registering this as listener routes its taps to the final branch of onClick.
				BookMeta.MBookSimpleInfo bookInfo = books.get(0);
				((View) firstTitle.getParent()).setTag(R.id.item_tag_key1, bookInfo);
				((View) firstTitle.getParent()).setOnClickListener(this);
				firstTitle.setText(bookInfo.name);
				firstAuthor.setText(bookInfo.intro);
				// bigCoverUrl is preferred when non-empty; the chosen URL reaches the image only
				// through the R.id.tag_first tag, since display receives just the view.
				if(bookInfo.bigCoverUrl != null && bookInfo.bigCoverUrl.length() > 0){
					firstCover.setTag(R.id.tag_first, bookInfo.bigCoverUrl);
				}else{
					firstCover.setTag(R.id.tag_first, bookInfo.coverUrl);
				}
				ImageLoader.getInstance().display(firstCover, true);

				// The second and third slots are filled only when those books exist.
				if (len > 1) {
					// A slot with no book in this bind is left untouched and keeps its previous or
					// default content.
					bookInfo = books.get(1);
					((View)secondTitle.getParent()).setTag(R.id.item_tag_key1, bookInfo);
					((View)secondTitle.getParent()).setOnClickListener(this);
					secondTitle.setText(bookInfo.name);
					secondAuthor.setText(bookInfo.intro);

					if(bookInfo.bigCoverUrl != null && bookInfo.bigCoverUrl.length() > 0){
						secondCover.setTag(R.id.tag_first, bookInfo.bigCoverUrl);
					}else{
						secondCover.setTag(R.id.tag_first, bookInfo.coverUrl);
					}

					ImageLoader.getInstance().display(secondCover, true);
				}

				if (len > 2) {
					bookInfo = books.get(2);
					((View)thirdTitle.getParent()).setTag(R.id.item_tag_key1, bookInfo);
					((View)thirdTitle.getParent()).setOnClickListener(this);
					thirdTitle.setText(bookInfo.name);
					thirdAuthor.setText(bookInfo.intro);
					if(bookInfo.bigCoverUrl != null && bookInfo.bigCoverUrl.length() > 0){
						thirdCover.setTag(R.id.tag_first, bookInfo.bigCoverUrl);
					}else{
						thirdCover.setTag(R.id.tag_first, bookInfo.coverUrl);
					}
					ImageLoader.getInstance().display(thirdCover, true);
				}
				List<BookMeta.MBookSimpleInfo> subList;
				int startPoint = listStartIndex;
				// Both ends of the slice are clamped to len, so a start past the end yields an
				// empty list. Example: len 5, listStartIndex 3, itemsPerRow 4 gives endPoint 7
				// clamped to 5 and indices 3 and 4; with listStartIndex 6 both ends become 5.
				int endPoint = listStartIndex + itemsPerRow;
				if (endPoint > len) {
					endPoint = len;
				}
				if (startPoint > len) {
					startPoint = len;
				}
				// Nothing here keeps the slice from covering books 0 to 2, which the slots already
				// show; that depends on listStartIndex.
				subList = books.subList(startPoint, endPoint);
				// The first non-empty bind builds the rows; later binds rebind them.
				if (itemContainer.getChildCount() <= 0) {
					addItems(subList);
				} else {
					updateItems(subList);
				}
			}
		}
	}
	
	@Override
	public void applyTheme() {
		super.applyTheme();
		// Palette index 4 colours the header texts, 2 the slot titles and 3 the description and
		// slot intros.
		titleText.setTextColor(ThemeResources.getInstance().palette[4]);
		moreLink.setTextColor(ThemeResources.getInstance().palette[4]);
		descriptionText.setTextColor(ThemeResources.getInstance().palette[3]);
		firstTitle.setTextColor(ThemeResources.getInstance().palette[2]);
		secondTitle.setTextColor(ThemeResources.getInstance().palette[2]);
		thirdTitle.setTextColor(ThemeResources.getInstance().palette[2]);
		
		firstAuthor.setTextColor(ThemeResources.getInstance().palette[3]);
		secondAuthor.setTextColor(ThemeResources.getInstance().palette[3]);
		thirdAuthor.setTextColor(ThemeResources.getInstance().palette[3]);
		
		// Existing rows restyle themselves; none exist yet during the call from initViews.
		int count = itemContainer.getChildCount();
		for (int i = 0; i < count; i++) {
			Navi_BookDetailItem detailItem = (Navi_BookDetailItem) itemContainer.getChildAt(i);
			detailItem.applyTheme();
		}		
	}
	@Override
	public void onClick(View v) {
		// moreLink is an UnderlineTextView too, so it is tested before the instanceof branch that
		// would otherwise catch it.
		if(v == moreLink){
			// The tag is set by onDataLoaded, so clicking before any bind opens nothing.
			if (moreLink.getTag() == null) {
				return;
			}
			Bundle bundle = new Bundle();
			bundle.putInt("bookorgtype", 7);
			bundle.putString("booktypename",titleText.getText().toString());
			// onDataLoaded stored typeKey autoboxed, so the cast to Integer holds.
			bundle.putInt("booktypekey",  (Integer)moreLink.getTag());		
			ActivityStack.getInstance().startActivity(Cmcc_BsGeneralBooksList.class, bundle);			
		}else if(v instanceof UnderlineTextView){
			// Any other UnderlineTextView that reports its click here opens a list named after its
			// own text, launched on top through an explicit Intent.
			String bookName = ((UnderlineTextView)v).getText().toString();
			Bundle bundle = new Bundle();
			bundle.putInt("bookorgtype", 3);
			bundle.putString("booktypename",bookName);					
			Intent intent = new Intent(getContext(),Cmcc_BsGeneralBooksList.class);
			intent.putExtras(bundle);							
			ActivityStack.getInstance().launchOnTop(intent);
		}else{
			// Reached by the slot parents tagged in onDataLoaded and by the rows built in
			// buildBookItem; the book under R.id.item_tag_key1 goes to the detail page as a
			// Parcelable.
			BookMeta.MBookSimpleInfo bookInfo = (BookMeta.MBookSimpleInfo)v.getTag(R.id.item_tag_key1);
			Bundle bundle = new Bundle();
			bundle.putParcelable("bookinfo", bookInfo);	
			
			ActivityStack.getInstance().startActivity(Ydx_BsBookDetail_v2.class,bundle);
		}		
	}
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// initViews runs once all child views of this layout have been inflated, so its
		// findViewById lookups can find them.
		initViews();
	}	
}
