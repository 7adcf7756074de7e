/*
 * Shows a two-tab book section. Each tab is a BookListInfo passed to setBookTypes, and the
 * selected tab's items are split so the first rowCount books fill a row of cover cells and the
 * rest go to an embedded list. initViews, run from onFinishInflate, must finish before
 * setBookTypes, since that reads tabViews and the row and list views. selectedTab is shared by the
 * tab styling, showBooks and the more button; changing it restyles the old and new tab and rebinds
 * the books. Clicks on covers, list rows and the more button open detail or list screens through
 * ActivityStack.
 */
package com.ixlara.book.views;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlara.book.R;
import com.ixlara.book.activityComm.Cmcc_BsGeneralBooksList;
import com.ixlara.book.activityComm.Ydx_BsBookDetail_v2;
import com.ixlara.book.adapter.MultiTypeAdapter;
import com.ixlara.book.bookstore.BookListInfo;
import com.ixlara.book.bookstore.BookMeta.MBookSimpleInfo;
import com.ixlara.book.image.ImageLoader;
import com.ixlara.book.utils.ThemeResources;
import com.ixlara.book.activityManager.ActivityStack;

import java.util.List;

public class Navi_10_Fragment extends MNaviFragmentAbstract implements View.OnClickListener, AdapterView.OnItemClickListener {

	public Navi_10_Fragment(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Index into books of the tab whose items are shown; only 0 or 1 is ever assigned, matching
	 * tabViews.
	 */
	private int selectedTab = 0;
	private TextView[] tabViews;
	private int normalTextSize;
	private int selectedTextSize;
	
	private UnderlineTextView moreButton;
	private LinearLayout coverRow;
	private InnerNotScrollListView listView;
	
	/**
	 * The BookListInfo entries from the last setBookTypes call. Only the first two are ever shown
	 * as tabs.
	 */
	private List books;

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initViews();
	}

	public Navi_10_Fragment(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public void onPageSelected(int i) {
		super.onPageSelected(i);
		
	}

	@Override
	protected void initViews() {
		// The sizes go to setTextSize(float), so they are scaled pixel units, and the selected tab
		// is drawn 2 units larger.
		normalTextSize = 16;
		selectedTextSize = 18;
		tabViews = new TextView[2];
		tabViews[0] = (TextView)findViewById(R.id.lblMovieTab);
		tabViews[0].setOnClickListener(this);
		tabViews[1] = (TextView)findViewById(R.id.lblAnimationTab);
		tabViews[1].setOnClickListener(this);
			
		moreButton = (UnderlineTextView)findViewById(R.id.lblMore);
		moreButton.setUnderlineEnabled(false);
		moreButton.setClickable(true);
		moreButton.setOnClickListener(this);
	
		coverRow = (LinearLayout)findViewById(R.id.coverRow);
		listView = (InnerNotScrollListView)findViewById(R.id.list);
		listView.setOnItemClickListener(this);
		
		applyTheme();	
	}
		
	@SuppressWarnings("unchecked")
	@Override
	public void setBookTypes(List types) {
		// A null or empty list leaves the previous tabs and books in place.
		if(types == null || types.size() <= 0) return;
		
		int count = types.size();
		// After a theme switch this call restyles before binding the new list.
		if(ThemeResources.currentTheme != this.themeVersion){
			themeVersion = ThemeResources.currentTheme;
			applyTheme();
		}
		// Each new list resets the selection to the first tab. With a single entry the second tab
		// is GONE, so no click can move selectedTab to 1.
		selectedTab = 0;
		books = types;
		for(int i = 0; i < 2; i++){
			if(i < count){
				BookListInfo bk = (BookListInfo)books.get(i);
				tabViews[i].setText(bk.title);
				tabViews[i].setVisibility(VISIBLE);
			}
			else{
				tabViews[i].setVisibility(GONE);
			}
			if(i == selectedTab){
				tabViews[i].setTextColor(ThemeResources.getInstance().palette[4]);
				tabViews[i].setTextSize(selectedTextSize);
			}
			else{
				tabViews[i].setTextColor(ThemeResources.getInstance().palette[10]);
				tabViews[i].setTextSize(normalTextSize);
			}
		}
		
		showBooks();
	}
		
	@Override
	public void applyTheme() {
		((View)coverRow.getParent()).setBackgroundDrawable(ThemeResources.getInstance().getDrawable2(57, false));
		int i = 0;
		while(i < tabViews.length){
			if(i == selectedTab){
				tabViews[i].setTextColor(ThemeResources.getInstance().palette[4]);
				tabViews[i].setTextSize(selectedTextSize);
			}
			else{
				tabViews[i].setTextColor(ThemeResources.getInstance().palette[10]);
				tabViews[i].setTextSize(normalTextSize);
			}
			i++;
		}
		moreButton.setTextColor(ThemeResources.getInstance().palette[4]);
	}
	
	@Override
	public void onClick(View v) {
		if(v == moreButton){
			// Opens the full list for the selected tab's category, passing its title and its
			// sortType as the key.
			BookListInfo bookType = (BookListInfo)books.get(selectedTab);
			Bundle i = new Bundle();
			i.putInt("bookorgtype", 8);
			i.putString("booktypename", bookType.title);
			i.putInt("booktypekey", bookType.sortType);
			ActivityStack.getInstance().startActivity(Cmcc_BsGeneralBooksList.class, i);
		}
		else if(v instanceof LinearLayout){
			// Cover cells carry their book in the bookobj tag. A book whose bookId equals
			// Integer.MAX_VALUE opens nothing.
			MBookSimpleInfo book = (MBookSimpleInfo)v.getTag(R.id.bookobj);
			if(book.bookId == 2147483647L) return;
			Bundle i = new Bundle();
			i.putParcelable("bookinfo", book);
			ActivityStack.getInstance().startActivity(Ydx_BsBookDetail_v2.class, i);
		}
		else if(v == tabViews[0]){
			// Clicking the already selected tab does nothing. Otherwise the old tab is unstyled
			// before selectedTab moves, then the books are redrawn.
			if(selectedTab != 0){
				tabViews[selectedTab].setTextColor(ThemeResources.getInstance().palette[10]);
				tabViews[selectedTab].setTextSize(normalTextSize);
				selectedTab = 0;
				tabViews[selectedTab].setTextColor(ThemeResources.getInstance().palette[4]);
				tabViews[selectedTab].setTextSize(selectedTextSize);
				showBooks();
			}
		}
		else if(v == tabViews[1]){
			if(selectedTab != 1){
				tabViews[selectedTab].setTextColor(ThemeResources.getInstance().palette[10]);
				tabViews[selectedTab].setTextSize(normalTextSize);
				selectedTab = 1;
				tabViews[selectedTab].setTextColor(ThemeResources.getInstance().palette[4]);
				tabViews[selectedTab].setTextSize(selectedTextSize);
				showBooks();
			}
		}
	}
	
	private void showBooks(){
		// Example with rowCount 3: 7 items put items 0–2 in the cover row and 3–6 in the list,
		// while 2 items fill two cells, leave the third invisible and empty the list. A null or
		// empty items list returns before any view changes, so the previous tab's books stay
		// shown.
		BookListInfo booklist = (BookListInfo)books.get(selectedTab);
		if(booklist.items == null) return;
		
		int count = booklist.items.size();
		if(count <= 0) return;
		
		int l = 0;
		int r = l + rowCount;
		if(r > count) r = count;
		List ll = booklist.items.subList(l, r);
		if(coverRow.getChildCount() <= 0){///为空时填充
			fillRow(ll);
		}
		else{///否则刷新
			updateRow(ll);
		}
		// With count at or below rowCount the list is emptied, so no earlier tab's rows stay
		// visible.
		if(count > rowCount){
			l = rowCount;
			ll = booklist.items.subList(l, count);
			bindAdapter(ll);
		}
		else if(listView.getAdapter() != null){
			bindAdapter(booklist.items.subList(count, count));
		}
	}
	
	/**
	 * Inflates one cover cell whose first child is the ImageView; the cover URL goes in the
	 * tag_first tag for ImageLoader to read. A null info gives an invisible placeholder with no
	 * tag or click listener that still takes its share of the row. The cast needs the context to
	 * be an Activity.
	 */
	private LinearLayout createBookCell(MBookSimpleInfo info){
		LayoutInflater inflater = ((Activity)getContext()).getLayoutInflater();
		LinearLayout ll = (LinearLayout)inflater.inflate(R.layout.navi_10_book_cell, null);
		ImageView iv = (ImageView)ll.getChildAt(0);
		if(info != null){
			ll.setTag(R.id.bookobj, info);
			ll.setOnClickListener(this);
			
			iv.setTag(R.id.tag_first, info.bigCoverUrl);
			ImageLoader.getInstance().display(iv, true);
		}
		else{
			ll.setVisibility(INVISIBLE);
		}
		
		return ll;
	}
	
	/**
	 * Builds exactly rowCount cells, each with weight 1 so they share the row width equally. An
	 * empty list adds none, so the next call fills the row again.
	 */
	private void fillRow(List ll){
		LinearLayout col;
		int count = ll.size();
		int i = 0;
		if(count > 0){
			while(i < rowCount){
				if(i < count)
					col = createBookCell((MBookSimpleInfo)ll.get(i));
				else
					col = createBookCell(null);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				params.weight = 1;
				coverRow.addView(col, params);
				i++;
			}
		}
	}
	
	/**
	 * Reuses the rowCount cells made by fillRow, so the row must already hold that many children.
	 * Cells past the list size are hidden, not removed.
	 */
	private void updateRow(List ll){
		LinearLayout col;
		ImageView iv;
		int count = ll == null ? 0 : ll.size();
		int i = 0;
		while(i < rowCount){
			col = (LinearLayout)coverRow.getChildAt(i);
			if(i < count){
				col.setVisibility(VISIBLE);
				MBookSimpleInfo info = (MBookSimpleInfo)ll.get(i);
				// The tag changes and the click listener is set, since empty cells were created
				// without one.
				col.setTag(R.id.bookobj, info);
				col.setOnClickListener(this);
				
				iv = (ImageView)col.getChildAt(0);
				iv.setTag(R.id.tag_first, info.bigCoverUrl);
				ImageLoader.getInstance().display(iv, true);
			}
			else{
				col.setVisibility(INVISIBLE);
			}
			i++;
		}
	}
	
	@SuppressWarnings("unchecked")
	private void bindAdapter(List list){
		MultiTypeAdapter ta = (MultiTypeAdapter)listView.getAdapter();
		if(ta != null){
			ta.source.items = list;
			ta.notifyDataSetChanged();
		}
		else{
			BookTitleHolder holder = new BookTitleHolder(this, this.getContext(), list);
			ta = new MultiTypeAdapter(holder, R.layout.navi_11_book_row_2);
			listView.setAdapter(ta);
		}
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void onItemClick(AdapterView adapterView, View view, int position, long id) {
		// position indexes the adapter's items, which start after the cover row, so position 0 is
		// the book at index rowCount of the tab's list.
		MultiTypeAdapter ta = (MultiTypeAdapter)listView.getAdapter();
		MBookSimpleInfo item = (MBookSimpleInfo)ta.source.items.get(position);
		Bundle i = new Bundle();
		i.putParcelable("bookinfo", item);
		ActivityStack.getInstance().startActivity(Ydx_BsBookDetail_v2.class, i);
	}
}
