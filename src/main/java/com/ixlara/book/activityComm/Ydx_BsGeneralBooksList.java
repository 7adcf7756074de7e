/*
 * Shows a pull-to-refresh grid of books for one listing, picked by the intent extras bookorgtype,
 * booktypename and booktypekey. onCreate and onNewIntent read the extras, set the title for the
 * type, and call loadBooks(true). Scrolling for more (onIndexChanged) or a retry on the empty view
 * calls loadBooks(false). For orgType 3, loadBooks asks BookstoreClient for the author's books,
 * with this activity as callback. Replies come back through onResult, which either reports a
 * failure or appends the books to the running list and regroups them into adapter rows.
 */
package com.ixlara.book.activityComm;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlara.book.R;
import com.ixlara.book.adapter.BookGridAdapter;
import com.ixlara.book.adapter.DataAdapter;
import com.ixlara.book.bookstore.BookstoreClient;
import com.ixlara.book.bookstore.SequenceCounter;
import com.ixlara.book.utils.ThemeResources;
import com.ixlara.book.views.IndexChangeListener;
import com.ixlara.book.views.NetRequestEmptyView;
import com.ixlara.book.views.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class Ydx_BsGeneralBooksList extends BookstoreCmccBase implements IndexChangeListener {
	int orgType;
	String typeName;
	int typeKey;
	private List books;
	
	PullToRefreshListView listView;
	private NetRequestEmptyView emptyView;

	/**
	 * 加载数据
	 */
	private void appendBooks(List books) {
		// A null or empty page is ignored, so the adapter and the accumulated list stay as they
		// are.
		if (books == null || books.size() <= 0) {
			return;
		}
		if (this.books == null) {
			this.books = new ArrayList();
		}
		this.books.addAll(books);
		// Rows are rebuilt from the whole accumulated list, not only the new page, so a partly
		// filled last row gets completed.
		List rowData = BookGridAdapter.groupIntoRows(this.books);
		BookGridAdapter adapter = (BookGridAdapter)listView.getWrappedAdapter();
		// The first successful load creates the adapter; later loads replace its rows in place and
		// notify.
		if (adapter != null) {
			adapter.controller.items = rowData;
			adapter.notifyDataSetChanged();
		} else {
			DataAdapter source = new DataAdapter(this, rowData);
			adapter = new BookGridAdapter(source);
			listView.setAdapter(adapter);
		}
	}
	
	private void loadBooks(boolean refresh) {
		BookGridAdapter adapter = (BookGridAdapter)listView.getWrappedAdapter();
		// A refresh clears the shown rows and drops the accumulated books, so the next appendBooks
		// starts from empty.
		if (adapter != null && refresh) {
			adapter.controller.items.clear();
			adapter.notifyDataSetChanged();
			books = null;
		}
		if (orgType == 4 || orgType == 5 || orgType == 2 || orgType == 1) {
			
		} else if (orgType == 3) {
			//请求特定作者的作品
			BookstoreClient.getInstance().getBooksByAuthor(typeName, refresh, this);
		} else if (orgType == 6) {
			//特权书单
		}
	}

	@Override
	public boolean onResult(int event, int index, Object object, Object... vars) {
		// The pull-to-refresh spinner is stopped on every reply, success or failure.
		listView.onRefreshComplete();
		// A nonzero index is a failure. Integer.MIN_VALUE means no more data: the empty view shows
		// state 0 if nothing is listed yet, otherwise a toast appears. Any other code shows state
		// 2 or a retry toast.
		if (index != 0) {
			if (index == Integer.MIN_VALUE) {
				if (emptyView.getVisibility() == View.VISIBLE) {
					emptyView.setState(0);
				} else {
					Toast.makeText(this, "~没有更多数据~", Toast.LENGTH_SHORT).show();
				}
			} else {
				if (emptyView.getVisibility() != View.VISIBLE) {
					Toast.makeText(this, "获取数据失败，请重试", Toast.LENGTH_SHORT).show();
				} else {
					emptyView.setState(2);
				}
			}
			return true;
		}
		if (object != null) {
			appendBooks((List)object);
		}
		return true;
	}
	
	@Override
	public boolean handleBackClick(View view) {
		if (super.handleBackClick(view)) {
			return true;
		}

		// The empty view's retry listener is this activity, so a retry click arrives here and
		// reloads without clearing.
		if (view == emptyView) {
			loadBooks(false);
		}
		return true;
	}

	@Override
	public void onIndexChanged(int index) {
		//请求新数据
		loadBooks(false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bscmcc_general_list);
		
		Bundle extras = getIntent().getExtras();
		// getInt returns 0 for a missing key, so a missing bookorgtype falls into the final else
		// branch: a topic title with load-more disabled.
		orgType = extras.getInt("bookorgtype");
		typeName = extras.getString("booktypename");
		typeKey = extras.getInt("booktypekey");
		
		listView = (PullToRefreshListView)findViewById(R.id.general_listview);
		listView.setDivider(ThemeResources.getInstance().getDrawable2(17));
		listView.setIndexChangeListener(this);
		
		emptyView = (NetRequestEmptyView)findViewById(R.id.emptyview);
		emptyView.setOnRetryListener(this);
		listView.setEmptyView(emptyView);
		
		TextView view = (TextView)findViewById(R.id.title_more_by_same_author);
		if (orgType == 4) {
			//分类列表
			view.setText("分类: " + typeName);
		} else if (orgType == 5) {
			//书单列表
			view.setText("书单: " + typeName);
		} else if (orgType == 2 || orgType == 1) {
			//标签
			view.setText("标签: " + typeName);
		} else if (orgType == 3) {
			//请求特定作者的作品
			view.setText(String.format("\"%s\"的全部作品", typeName));
		} else if (orgType == 6) {
			//特权书单
			view.setText("特权书单");
		} else {
			view.setText("专题: " + typeName);
			listView.setLoadMoreEnabled(false);
		}
		
		initViews();
		// rightButton is hidden only after initViews() has run.
		rightButton.setVisibility(View.INVISIBLE);

		loadBooks(true);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		Bundle extras = intent.getExtras();
		orgType = extras.getInt("bookorgtype");
		typeName = extras.getString("booktypename");
		typeKey = extras.getInt("booktypekey");
		
		TextView view = (TextView)findViewById(R.id.title_more_by_same_author);
		// Unlike onCreate, there is no fallback branch here, so an unknown type keeps the previous
		// title and load-more setting.
		if (orgType == 4) {
			//分类列表
			view.setText("分类: " + typeName);
		} else if (orgType == 5) {
			//书单列表
			view.setText("书单: " + typeName);
		} else if (orgType == 2 || orgType == 1) {
			//标签
			view.setText("标签: " + typeName);
		} else if (orgType == 3) {
			//请求特定作者的作品
			view.setText(String.format("\"%s\"的全部作品", typeName));
		} else if (orgType == 6) {
			//特权书单
			view.setText("特权书单");
		}
		
		loadBooks(true);
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		// The counter is reset only when the activity is finishing, not on an ordinary pause.
		if (this.isFinishing()) {
			SequenceCounter.reset();
		}
	}
}
