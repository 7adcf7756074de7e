/*
 * Hosts two embedded activities as swipeable pages under one title bar: the chapter contents page
 * and the bookmark page. Each page is started through a LocalActivityManager, and that activity's
 * decor view is handed to a ViewPager. The contents page is added only when the launching extras
 * contain "curindex". A TextIndicator tab tap moves the pager, and BookContentsPageListener
 * follows pager changes. The back key or a touch outside the window finishes the host.
 */
package com.ixlara.book.activityComm;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.ixlara.book.R;
import com.ixlara.book.activityManager.BaseActivity;
import com.ixlara.book.adapter.BookPagerAdapter;
import com.ixlara.book.utils.ThemeResources;
import com.ixlara.book.views.OnTabSelectListener;
import com.ixlara.book.views.TextIndicator;

import java.util.ArrayList;
import java.util.List;

public class GroupBookContent extends BaseActivity implements
		OnTabSelectListener {

	private final String[] tabTitles = new String[] { "目录", "书签" };
	private ViewPager viewPager;
	boolean hasCurrentIndex;

	/**
	 * Starts (or resumes) the embedded activity under the given tag. The activity's window decor
	 * view is returned so it can become a ViewPager page.
	 */
	private View startTabActivity(String tag, Intent intent) {
		final Window window = localActivityManager.startActivity(tag, intent);

		final View view = window.getDecorView();
		return view;
	}

	private void closeActivity() {
		finish();
	}

	@Override
	public void applyTheme() {
		View wrapper = findViewById(R.id.titleLayout);
		wrapper.setBackgroundDrawable(ThemeResources.getInstance()
				.getDrawable2(0, false));

		TextView title = (TextView) wrapper.findViewById(R.id.title_text);
		title.setTextColor(ThemeResources.getInstance().palette[0]);

		Window window = getWindow();
		window.getDecorView().setBackgroundDrawable(
				ThemeResources.getInstance().getDrawable2(1));
	}

	private TextView titleView;
	private String bookName;

	@Override
	public void dispatchToTop(int action) {
		titleView.setText(bookName + "(共" + action + "章)");
		super.dispatchToTop(action);
	}

	@Override
	public void onTabSelected(int curTab, int oldTab) {

		if (curTab != oldTab) {
			viewPager.setCurrentItem(curTab);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.allcontent);

		// Passing true creates the manager in single mode, where only one embedded activity is
		// resumed at a time. dispatchCreate hands the saved state to the embedded activities.
		localActivityManager = new LocalActivityManager(this, true);
		localActivityManager.dispatchCreate(savedInstanceState);

		Bundle extra = getIntent().getExtras();
		// The presence of "curindex" decides whether the contents page exists. Without it the
		// pager holds only the bookmark page, at position 0.
		hasCurrentIndex = extra.containsKey("curindex");
		bookName = getIntent().getExtras().getString("simplefilename");
		titleView = (TextView) findViewById(R.id.title_text);
		titleView.setText(bookName);

		indicator = (TextIndicator) findViewById(R.id.indicator);
		indicator.setData(tabTitles, null, 0);
		indicator.setOnTabSelectListener(this);

		viewPager = (ViewPager) findViewById(R.id.view_pager);
		List<View> views = new ArrayList<View>();
		Intent intent;
		if (hasCurrentIndex) {
			intent = new Intent(this, Online_BookContentsManager.class);
			// Each embedded activity gets a copy of the full launch extras, so it reads the same
			// book fields.
			intent.putExtras(extra);
			views.add(startTabActivity("A", intent));
		}
		intent = new Intent(this, BookmarkManager.class);
		intent.putExtras(extra);
		views.add(startTabActivity("B", intent));
		BookPagerAdapter adapter = new BookPagerAdapter(views);
		viewPager.setAdapter(adapter);

		// currentTabIndex is static, so the tab chosen last time is reopened. The listener is
		// invoked by hand because attaching it does not report the page already showing.
		viewPager.setCurrentItem(currentTabIndex);

		BookContentsPageListener l = new BookContentsPageListener(this);
		viewPager.setOnPageChangeListener(l);
		l.onPageSelected(currentTabIndex);

		applyTheme();
	}

	@Override
	protected void onDestroy() {
		// Tags match those used in onCreate. Passing true finishes the embedded activities as well
		// as destroying them.
		localActivityManager.destroyActivity("A", true);
		localActivityManager.destroyActivity("B", true);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean hasReturn = false;

		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			closeActivity();
			hasReturn = true;
		}
		return hasReturn;
	}

	LocalActivityManager localActivityManager;
	/**
	 * Shared by every instance of this class and kept for the life of the process.
	 */
	static int currentTabIndex = 0;
	TextIndicator indicator;

	/**
	 * Touch other area close window
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean hasReturn = false;

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (isInsideWindow(event) == false) {
				closeActivity();
			} else {
				hasReturn = super.onTouchEvent(event);
			}
		} else {
			hasReturn = super.onTouchEvent(event);
		}
		return hasReturn;
	}
}
