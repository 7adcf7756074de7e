/*
 * Shows free promotions as a side list of promotion groups inside a sliding
 * ScrollableLinearLayout, next to a pull-to-refresh grid of the selected group's books under a
 * header. onResult routes by request id. 414 delivers the promotion list, which showPromotions
 * turns into the side list before loading the selected group. 415 delivers a page of books, which
 * showGroupBooks stores in that group's BookListInfo and regroups into grid rows. Each
 * BookListInfo caches its books, and an index change on the grid asks for the next page at an
 * offset equal to the books already held.
 */
package com.ixlara.book.activityComm;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlara.book.R;
import com.ixlara.book.activityManager.ActivityStack;
import com.ixlara.book.adapter.BookGridAdapter;
import com.ixlara.book.adapter.DataAdapter;
import com.ixlara.book.adapter.MultiTypeAdapter;
import com.ixlara.book.adapter.UnderlineTextHolder;
import com.ixlara.book.bookstore.BookListInfo;
import com.ixlara.book.bookstore.BookstoreApi;
import com.ixlara.book.config.ItemInfo;
import com.ixlara.book.utils.ThemeResources;
import com.ixlara.book.utils.UiUtils;
import com.ixlara.book.views.AlignedTextView;
import com.ixlara.book.views.IndexChangeListener;
import com.ixlara.book.views.NetRequestEmptyView;
import com.ixlara.book.views.PullToRefreshListView;
import com.ixlara.book.views.ScrollableLinearLayout;

import java.util.ArrayList;
import java.util.List;

public class Cmcc_BsDiscount extends BookstoreCmccBase implements IndexChangeListener{
	/**
	 * Index of the promotion group whose books are shown; display, paging and retries all read the
	 * group at this index.
	 */
	int selectedIndex = 0;
	ListView  innerListView;
	PullToRefreshListView listView;
	private AlignedTextView headerView;
	private NetRequestEmptyView emptyView;
	/**
	 * BookListInfo entries from the last promotion result; null until one arrives, which
	 * handleBackClick uses to choose what to retry.
	 */
	private List promotions;
	private void showPromotions(List paramList) {
		UnderlineTextHolder localTextHolder;
		MultiTypeAdapter localMultiTypeAdapter;
		// A null or empty list changes nothing, so the empty view keeps its current state.
		if(paramList!=null&&paramList.size()>0){
			View localView=(View)this.innerListView.getParent();
			// 0 is View.VISIBLE; the parent was hidden in onCreate.
			localView.setVisibility(0);
			setupScrollLayout();
			this.promotions=paramList;
			int i=this.promotions.size();
			List localArrayList = new ArrayList(); 
			for(int j=0;j<i;j++){
				BookListInfo localBookListInfo = (BookListInfo)this.promotions.get(j);
				// One side-list row per promotion, carrying its sortType and title.
				ItemInfo localItemInfo = new ItemInfo(localBookListInfo.sortType,localBookListInfo.title,-1);
				localArrayList.add(localItemInfo);
			}
			localTextHolder = new UnderlineTextHolder(this,localArrayList);
			localMultiTypeAdapter = new MultiTypeAdapter(localTextHolder,R.layout.underline_textview);
			// Highlights the current group so the side list matches the books shown.
			localMultiTypeAdapter.setSelectedPosition(this.selectedIndex);
			this.innerListView.setAdapter(localMultiTypeAdapter);
			// The selected group's items come from the promotion list itself when it carries them;
			// otherwise loadGroup requests the group's first page.
			loadGroup(this.selectedIndex);
		}
	}

	/**
	 * Shows a page of books for the group at selectedIndex. A fresh list starts when there is no
	 * adapter yet, when loadGroup cleared its rows, or when rebuild is set; otherwise the page is
	 * appended to the group's items. The whole item list is regrouped into rows each time.
	 */
	private void showGroupBooks(List paramList, boolean rebuild) {
		if((paramList!=null) && (paramList.size()>0)){
			BookListInfo localBookListInfo = (BookListInfo)this.promotions.get(this.selectedIndex);
			BookGridAdapter adapter1=(BookGridAdapter)this.listView.getWrappedAdapter();
			boolean newlist=((adapter1==null) || (adapter1.controller.items==null)|| rebuild);
			if(newlist){
				// The header shows a fixed label followed by the group's author field, and the
				// grid returns to the top.
				this.headerView.setText(" 促销详情 "+localBookListInfo.author);
				this.listView.setSelection(0);
				localBookListInfo.items = paramList;
			}else{
				localBookListInfo.items.addAll(paramList);
			}
			List rows = BookGridAdapter.groupIntoRows(localBookListInfo.items);
			// An existing adapter stays in use and only its rows are swapped.
			if(adapter1!=null){
				adapter1.controller.items=rows;
				adapter1.notifyDataSetChanged();
			}else{
				DataAdapter dataAdapter = new DataAdapter(this,rows);
				adapter1=new BookGridAdapter(dataAdapter);
				this.listView.setAdapter(adapter1);
			}
		}
	}

	// Lets the listeners of this screen switch to another promotion group.
	static void selectGroup(Cmcc_BsDiscount discount, int index) {
		discount.loadGroup(index);
	}

	/**
	 * Requests from offset 0 on rebuild, else from the number of books held; 40 held books request
	 * from offset 40. Without rebuild, the group's items must already be non-null.
	 */
	private void loadGroupBooks(boolean rebuild) {
		BookListInfo localBookListInfo = (BookListInfo)this.promotions.get(this.selectedIndex);
		int i = rebuild ? 0 : localBookListInfo.items.size();
		BookstoreApi.getInstance().requestGroupBooks(1, localBookListInfo.sortType, i, false, this);
		// Moves the empty view to state 1 while the request runs.
		this.emptyView.setState(1, new String[0]);
	}

	/**
	 * Setting the grid's rows to null both empties the grid and makes the next showGroupBooks
	 * start a fresh list before the first page is requested.
	 */
	void loadGroup(final int index) {
		BookListInfo bookListInfo = (BookListInfo) this.promotions.get(index);
		if (bookListInfo.items != null) {
			showGroupBooks(bookListInfo.items,true);
			return;
		}
		BookGridAdapter adapter = (BookGridAdapter)this.listView.getWrappedAdapter();
		if (adapter != null) {
			adapter.controller.items = null;
			adapter.notifyDataSetChanged();
		}
		BookstoreApi.getInstance().requestGroupBooks(1, bookListInfo.sortType, 0, false, this);
		this.emptyView.setState(1, new String[0]);
	}

	private void setupScrollLayout() {
		ScrollableLinearLayout scrollLayout = (ScrollableLinearLayout)this.findViewById(R.id.scrollcontainer);
		scrollLayout.setListener(new DiscountAnchorProvider(this));
		scrollLayout.setPanelOrientation(13);
		scrollLayout.setPeekOffset(UiUtils.dpToPxWithContext(this, 4.0F));
		// The side list's parent becomes the sliding content of the scroll container.
		scrollLayout.setContent((View)this.innerListView.getParent(), true);
		scrollLayout.setRatios(0.3D,0.2D);
		scrollLayout.setAnimationDuration(400);
		scrollLayout.setScrollEnabled(true);
	}

	private void bindItemClick() {
		AdapterView.OnItemClickListener localOnItemClickListener = new DiscountItemClickListener(this);
		this.innerListView.setOnItemClickListener(localOnItemClickListener);
	}

	@Override
	public boolean onResult(int i,int j,Object k,Object... args) {
		// Stops the pull-to-refresh indicator for every result, before the id is checked.
		listView.onRefreshComplete();
		if(i==414){
			if(j==0){
				showPromotions((List)k);
			}else{
				emptyView.setState(2,new String[0]);
			}
		}else if(i==415){
			if(j==0){
				showGroupBooks((List)k,false);
			}else if(j==0x80000000){
				if(this.emptyView.getVisibility()!=0){
					String msg="~没有更多数据~";
					Toast.makeText(this,msg,Toast.LENGTH_SHORT).show();
				}else{
					this.emptyView.setState(0, new String[0]);
				}
			}else{
				// Other failures toast a retry message over existing content, or show the empty
				// view's state 2 when the list is empty.
				if(this.emptyView.getVisibility()!=0){
					String msg="获取数据失败，请重试";
					Toast.makeText(this,msg,Toast.LENGTH_SHORT).show();
				}else{
					this.emptyView.setState(2, new String[0]);
				}
			}
		}
		return true;
	}
	@Override
	public boolean handleBackClick(View view){
		if(!super.handleBackClick(view)){
			if(view==this.rightButton){
				ActivityStack localActivityStack=ActivityStack.getInstance();
				Class localClass=Cmcc_BsGoSearch.class;
				localActivityStack.startNewOnTop(localClass);
			}else if(view==this.emptyView){
				// Before any promotion list has arrived, a retry asks for the navigation data
				// again; after that it reloads the selected group from offset 0.
				if(this.promotions==null){
					BookstoreApi localBookstoreApi=BookstoreApi.getInstance();
					int i=1;
					localBookstoreApi.requestChoiceNavigation(i,false,this);
				}else{
					this.loadGroupBooks(true);
				}
			}
		}
		return true;
	}
	@Override
	public void onIndexChanged(int infoIndex){
		// Each index change asks for the next page of the selected group, which showGroupBooks
		// appends.
		this.loadGroupBooks(false);
	}
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bsdiscount);
		TextView localTextView=(TextView) findViewById(R.id.title_name);
		localTextView.setText("免费促销 每日更新");
		ListView mListView1=(ListView) findViewById(R.id.promotions);
		this.innerListView=mListView1;
		View mView1=(View) innerListView.getParent();
		mView1.setVisibility(View.GONE);
		PullToRefreshListView listView1=(PullToRefreshListView) findViewById(R.id.detail_lv);
		this.listView=listView1;
		// The header is added before any adapter is set on the list.
		AlignedTextView headerview1=this.createHeaderView();
		listView1.addHeaderView(headerview1);
		Drawable localDrawable=ThemeResources.getInstance().getDrawable2(17, new boolean[0]);
		listView1.setDivider(localDrawable);
		listView1.setIndexChangeListener(this);
		NetRequestEmptyView emptyview=(NetRequestEmptyView) findViewById(R.id.emptyview);
		this.emptyView=emptyview;
		emptyView.setOnRetryListener(this);
		// The list shows the empty view while it has no rows; onResult checks that view's
		// visibility to tell an empty list from one with content.
		listView1.setEmptyView(emptyView);
		initViews();
		bindItemClick();
		BookstoreApi.getInstance().requestGroupBooks(0,0, 0,false, this);
	}
	/**
	 * Builds the header and keeps it in headerView, which showGroupBooks updates for each new
	 * group.
	 */
	private AlignedTextView createHeaderView(){
		headerView=new AlignedTextView(this);
		headerView.setLineSpacing(UiUtils.dpToPxWithContext(this, 6.0F));
		headerView.setMaxLines(3);
		headerView.setBackgroundResource(R.drawable.bsdiscount_topbg);
		headerView.setLayoutParams(new AbsListView.LayoutParams(-1,-2));
		headerView.setTextColor(ThemeResources.getInstance().palette[3]);
		headerView.setTextSizeDp(16f);
		headerView.setHighlightTextColor(-1);
		headerView.setHighlightBackgroundColor(-1714747384);
		headerView.setClickable(true);
		int i=UiUtils.dpToPxWithContext(this, 8.0F);
		int j=UiUtils.dpToPxWithContext(this, 12.0F);
		headerView.setPadding(i, j, i, j);
		headerView.setSpacedChars(6);
		return headerView;
	}
}
