/*
 * Shows a paged grid of books for one listing, such as a category, tag or author, chosen by the
 * org type in the launching intent. onCreate and onNewIntent read orgType, typeName and typeKey,
 * set a title for the type and call loadBooks with a reset. loadBooks picks the BookstoreApi
 * request for the type. Each successful page is appended to books and the whole list is regrouped
 * into rows for the BookGridAdapter. Index changes and retries ask for more without a reset.
 */
package com.ixlara.book.activityComm;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlara.book.R;
import com.ixlara.book.adapter.BookGridAdapter;
import com.ixlara.book.adapter.DataAdapter;
import com.ixlara.book.bookstore.BookDetailInfo;
import com.ixlara.book.bookstore.BookstoreApi;
import com.ixlara.book.bookstore.StateCounter;
import com.ixlara.book.utils.ThemeResources;
import com.ixlara.book.views.IndexChangeListener;
import com.ixlara.book.views.NetRequestEmptyView;
import com.ixlara.book.views.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class Cmcc_BsGeneralBooksList  extends BookstoreCmccBase implements IndexChangeListener{
	/**
	 * Selects the request in loadBooks and the title prefix; Cmcc_BsBookCategory passes 4.
	 * Bundle.getInt gives 0 for a missing key, which gets the final title branch and no request.
	 */
	int orgType;
	String typeName;
	int typeKey;
	/**
	 * Every book received since the last reset; its size is the paging offset for types 7 and 8.
	 */
	private List books;
	PullToRefreshListView listView;
	private NetRequestEmptyView emptyView;

	/**
	 * Null or empty pages are ignored; otherwise all books are regrouped, so the grid shows the
	 * whole accumulated list.
	 */
	private void appendBooks(List paramList){
		if(paramList != null && paramList.size()>0 ){
			if(this.books==null){
				this.books=new ArrayList();
			}
			this.books.addAll(paramList);
			List list2;
			BookGridAdapter adapter1;
			list2=BookGridAdapter.groupIntoRows(this.books);
			adapter1=(BookGridAdapter)this.listView.getWrappedAdapter();
			if(adapter1!=null){
				adapter1.controller.items=list2;
				adapter1.notifyDataSetChanged();
			}else{
				DataAdapter adapter2=new DataAdapter(this,list2);
				BookGridAdapter adapter3=new BookGridAdapter(adapter2);
				listView.setAdapter(adapter3); 
			}
		}
	}
	/**
	 * Types 4, 5, 3 and 6 pass reset on to their request; types 1 and 2 request by tag name with
	 * no offset or reset; 7 and 8 send the current book count as offset; any other type sends
	 * nothing.
	 */
	private void loadBooks(boolean reset){
		BookGridAdapter listadapter;
		listadapter=(BookGridAdapter)this.listView.getWrappedAdapter();
		// A reset empties the adapter's rows in place and drops the books list, so paging starts
		// again from the first page.
		if(listadapter!=null&&reset){
			this.books=null;
			listadapter.controller.items.clear();
			listadapter.notifyDataSetChanged();
		}
		if(orgType==4){
			BookstoreApi.getInstance().requestCustomCategoryBooks(this.typeKey,reset,this);
		}else if(orgType==5){
			BookstoreApi.getInstance().requestAlbumDetail(this.typeKey, reset,this);
		}else if(orgType==2||orgType==1){
			BookstoreApi.getInstance().requestByTag(this.typeName,3,this);
		}else if(orgType==3){
			BookstoreApi.getInstance().requestByAuthor(this.typeName,reset,this);
		}else if(orgType==6){
			BookstoreApi.getInstance().requestAlbumSearch(this.typeKey, reset,this);
		}else if(orgType==7){
			// After a reset books is null here, so the offset is 0; otherwise it is the number
			// held, e.g. 20 when 20 books are shown.
			int m;
			if(books!=null){
				m=books.size();
			}else{
				m=0;
			}
			
			BookstoreApi.getInstance().requestRecommendById(this.typeKey,true,m,0,this);
		}else if(orgType==8){
			int m;
			if(books!=null){
				m=books.size();
			}else{
				m=0;
			}
			BookstoreApi.getInstance().requestBooksPage(1,this.typeKey,m,this);

		}
	}
	@Override
	public boolean onResult(int i, int j, Object k,Object... args) {
		// Stops the pull indicator before the result is examined.
		listView.onRefreshComplete();
		if(j==0){
			// A successful result with null data leaves the list as it is.
			if(k!=null){
				// A book list (type 5) answers with its BookDetailInfo, whose books are shown.
				appendBooks(k instanceof BookDetailInfo ? ((BookDetailInfo) k).books : (List) k);
			}
		}else{
			// Failures other than 0x80000000 toast a retry message over existing content, or show
			// the empty view's state 2 when the list is empty.
			if(j!=0x80000000){
				if(this.emptyView.getVisibility()!=0){
					String msg="获取数据失败，请重试";
					Toast.makeText(this,msg,Toast.LENGTH_SHORT).show();
				}else{
					this.emptyView.setState(2,new String[0]);
				}
			}else if(this.emptyView.getVisibility()!=0){
				String msg="~没有更多数据~";
				Toast.makeText(this,msg,Toast.LENGTH_SHORT).show();
			}else{
				this.emptyView.setState(0, new String[0]);
			}
		}
		return true;
	}
	@Override
	public boolean handleBackClick(View view){
		boolean b = super.handleBackClick(view);
		if(!b){
			// A retry keeps what is loaded and asks again without a reset.
			if(view==this.emptyView){
				boolean b2=false;
				this.loadBooks(b2);
			}
		}
		return true;
	}
	@Override
	public void onIndexChanged(int currIndex){
		this.loadBooks(false);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.bsgeneralbookslist);
		Intent localIntent=this.getIntent();
		Bundle localBundle=localIntent.getExtras();
		this.orgType=localBundle.getInt("bookorgtype");
		this.typeName=localBundle.getString("booktypename");
		this.typeKey=localBundle.getInt("booktypekey");
		PullToRefreshListView listview=(PullToRefreshListView) findViewById(R.id.listView);
		this.listView=listview;
		Drawable localDrawable = ThemeResources.getInstance().getDrawable2(17, new boolean[0]);
		this.listView.setDivider(localDrawable);
		this.listView.setIndexChangeListener(this);
		NetRequestEmptyView netrequest=(NetRequestEmptyView)findViewById(R.id.emptyview);
		this.emptyView=netrequest;
		emptyView.setOnRetryListener(this);
		this.listView.setEmptyView(emptyView);
		TextView bookTypeName=(TextView)findViewById(R.id.title_name);
		String s=typeName;
		// Title prefix by type; the final branch covers 7 and any type not listed.
		if(this.orgType==4){
			String title1="分类: "+s;
			bookTypeName.setText(title1);
		}else if(orgType==5){
			String title2="书单: "+s;
			bookTypeName.setText(title2);
		}else if(orgType==2||orgType==1){
			String title2="标签: "+s;
			bookTypeName.setText(title2);
		}else if(orgType==3){
			String title3="\""+s+"\"的全部作品";
			bookTypeName.setText(title3);
		}else if(orgType==6){
			String title5="特权书单";
			bookTypeName.setText(title5);
		}else if(orgType==8){
			String title6="品牌: "+s;
			bookTypeName.setText(title6);
		}else{
			String title4="专题: "+s;
			bookTypeName.setText(title4);
		}
		this.initViews();
		rightButton.setVisibility(View.INVISIBLE);
		boolean reset=true;
		// With no adapter yet, the reset skips the clearing step and only reaches the request with
		// reset set.
		this.loadBooks(reset);
	}
	@Override
	protected void onPause(){
		super.onPause();
		// StateCounter is reset only when the activity is finishing, not on an ordinary pause.
		if(isFinishing()){
			StateCounter.reset();
		}
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Bundle extras = intent.getExtras();
		// The screen is reused for a new type: the extras are read again and the list is reloaded
		// with a reset. Each type sets its title as in onCreate.
		this.orgType = extras.getInt("bookorgtype");
		this.typeName = extras.getString("booktypename");
		this.typeKey = extras.getInt("booktypekey");
		TextView textview = (TextView)findViewById(R.id.title_name);
		String bookTypeName = this.typeName;
		if(this.orgType == 4){
			String title = "分类: " + bookTypeName;
			textview.setText(title);
		}else if(this.orgType == 5){
			String title = "书单: "+bookTypeName;
			textview.setText(title);
		}else if(this.orgType == 2||this.orgType == 1){
			String title = "标签: "+bookTypeName;
			textview.setText(title);
		}else if(this.orgType == 3){
			// String.format with %s gives the same quoted-name title that onCreate builds by
			// concatenation.
			String title = "\"%s\"的全部作品";
			String s = String.format(title,new Object[]{bookTypeName});
			textview.setText(s);
		}else if(this.orgType == 6){
			String s = "特权书单";
			textview.setText(s);
		}else if(this.orgType == 8){
			String title = "品牌: "+bookTypeName;
			textview.setText(title);
		}else{
			String title = "专题: "+bookTypeName;
			textview.setText(title);
		}
		// The reset empties the existing grid and books, so the new type's pages do not mix with
		// the old ones.
		loadBooks(true);
		
	}
}
