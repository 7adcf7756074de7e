/*
 * Shows a titled grid of up to gridCapacity books in rows of three cells, each cell showing a
 * cover image, a name and, for book sets, a badge. onDataLoaded caps the incoming list at
 * gridCapacity items, builds the rows once with createBooks while the container is empty, and on
 * later loads rebinds the same views with updateBooks. Each bound cell carries its MBookSimpleInfo
 * under R.id.tag_data and the more link carries the bookType; onClick reads these tags to open a
 * book list, a book set or a book detail screen. initViews must run, via onFinishInflate, before
 * data arrives because it looks up the title, link and container views.
 */
package com.ixlara.book.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlara.book.R;
import com.ixlara.book.activityComm.Activity_BookSet;
import com.ixlara.book.activityComm.Cmcc_BsGeneralBooksList;
import com.ixlara.book.activityComm.Ydx_BsBookDetail_v2;
import com.ixlara.book.activityManager.ActivityStack;
import com.ixlara.book.bookstore.BookMeta.MBookSimpleInfo;
import com.ixlara.book.image.ImageLoader;
import com.ixlara.book.utils.ThemeResources;
import com.ixlara.book.utils.UiUtils;

import java.util.List;

public class Navi_6_Fragment extends MNaviFragmentAbstract implements View.OnClickListener{
	//显示标题
	private TextView titleView;
	//显示更多
	private UnderlineTextView moreLink;
	//容器布局
	private LinearLayout rowContainer;
	
	public Navi_6_Fragment(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Navi_6_Fragment(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * 布局参数已经存在的情况下直接进行更新数据，而无需重新new布局
	 * @param books
	 */
	private void updateBooks(List<MBookSimpleInfo> books) {
		// A null list counts as empty, so every cell is hidden and every row collapses; rows are
		// read by index, so this relies on createBooks having already added the rows to
		// rowContainer.
		int listSize = books==null?0:books.size();
		for(int row = 0; row < gridCapacity/3; row++) {
			LinearLayout line = (LinearLayout)rowContainer.getChildAt(row);
			int child_num = line.getChildCount();
			boolean isHidden = true;
			for(int col = 0; col < child_num; col++) {
				ViewGroup rl = (ViewGroup)line.getChildAt(col);
				// row*3 + col is the flat index into books; e.g. with 4 books, row 1 col 0 is
				// index 3 and is shown, while cols 1 and 2 (indexes 4 and 5) become INVISIBLE,
				// which keeps their weight so the shown cell stays one third wide.
				if(row*3 + col < listSize) {
					rl.setVisibility(View.VISIBLE);
					//更新数据
					AutoNightImageView iv = (AutoNightImageView)rl.getChildAt(0);
					TextView title = (TextView)rl.getChildAt(1);
					TextView tv_hecheng = (TextView)rl.getChildAt(2);
					MBookSimpleInfo bi = (MBookSimpleInfo)books.get(row*3 + col);
					rl.setTag(R.id.tag_data, bi);
					// A null or empty displayName falls back to name.
					if(bi.displayName != null && bi.displayName.length() > 0) {
						title.setText(bi.displayName);
					}else {
						title.setText(bi.name);
					}
					// A bookId equal to Integer.MAX_VALUE marks a set: it gets the badge and a
					// fixed drawable instead of a loaded cover, and onClick sends it to
					// Activity_BookSet.
					if(bi.bookId == 2147483647L) {//是合辑
						tv_hecheng.setVisibility(View.VISIBLE);
						tv_hecheng.setText("\u5408\u8f91");
						tv_hecheng.setBackgroundColor(prefixColor);
						tv_hecheng.setTextColor(Color.WHITE);
						iv.setImageResource(R.drawable.ydx_bs_theme_bookshelf_item_bg_collected);
						isHidden = false;
					}else {
						tv_hecheng.setVisibility(View.GONE);
						// The cover URL is stored under R.id.tag_first for ImageLoader to read;
						// the big cover is used whenever it is non-empty.
						if(bi.bigCoverUrl != null && bi.bigCoverUrl.length() > 0) {
							iv.setTag(R.id.tag_first, bi.bigCoverUrl);
						}else
						{
							iv.setTag(R.id.tag_first, bi.coverUrl);
						}
						ImageLoader.getInstance().display(iv, true);
						isHidden = false;
					}
					
				}else {
					rl.setVisibility(View.INVISIBLE);
				}
			}//end for -- 填充一行三个item
			// Rows are made visible again explicitly because an earlier, shorter list may have
			// collapsed them.
			if(isHidden) {//说明这一行3个都要隐藏
				line.setVisibility(View.GONE);
			}else {
				line.setVisibility(View.VISIBLE);
			}
		}//end for -- 填充整个view
	}
	
	/**
	 * 动态创建VIEW
	 * @param books
	 */
	private void createBooks(List<MBookSimpleInfo> books) {
		// Called only while rowContainer has no children; an empty list adds nothing, so a later
		// load will still take this path.
		int listSize = books.size();
		if(listSize > 0) {
			LinearLayout.LayoutParams lp = null;
			Activity act = ((Activity)getContext());
			int dp12 = UiUtils.dpToPxWithContext(getContext(), spacingUnit*1.2f);
			for(int i = 0; i < gridCapacity; i++) {
				// A row is built each time i reaches a multiple of three, and i + col then indexes
				// that row's books; e.g. gridCapacity 6 builds rows at i = 0 and i = 3.
				if(i%3 == 0) {//创建一行
					LinearLayout line = new LinearLayout(act);
					line.setOrientation(LinearLayout.HORIZONTAL);
					boolean isHidden = true;
					for(int col = 0; col < 3; col++) {
						// Every cell is inflated and attached even without data, so updateBooks
						// can later fill it by position.
						ViewGroup rl = (ViewGroup)act.getLayoutInflater().inflate(R.layout.ydx_bs_theme_layout_6_item, null);
						//view静态属性初始化
						rl.setOnClickListener(this);
						// Weight 1 on each of the three cells splits the row width equally.
						lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						lp.weight = 1;
						line.addView(rl,lp);
						//动态view赋值
						if(i + col < listSize) {
							AutoNightImageView iv = (AutoNightImageView)rl.getChildAt(0);
							TextView title = (TextView)rl.getChildAt(1);
							TextView tv_hecheng = (TextView)rl.getChildAt(2);
							// Only cells that get data are given the palette colour here.
							// applyTheme recolours every title later.
							title.setTextColor(ThemeResources.getInstance().palette[3]);
							MBookSimpleInfo bi = (MBookSimpleInfo)books.get(i + col);
							rl.setTag(R.id.tag_data, bi);
							if(bi.displayName != null && bi.displayName.length() > 0) {
								title.setText(bi.displayName);
							}else {
								title.setText(bi.name);
							}
							if(bi.bookId == 2147483647L) {//是合辑
								tv_hecheng.setVisibility(View.VISIBLE);
								tv_hecheng.setText("\u5408\u8f91");
								tv_hecheng.setBackgroundColor(prefixColor);
								tv_hecheng.setTextColor(Color.WHITE);
								iv.setImageResource(R.drawable.ydx_bs_theme_bookshelf_item_bg_collected);
								isHidden = false;
							}else {
								tv_hecheng.setVisibility(View.GONE);
								if(bi.bigCoverUrl != null && bi.bigCoverUrl.length() > 0) {
									iv.setTag(R.id.tag_first, bi.bigCoverUrl);
								}else
								{
									iv.setTag(R.id.tag_first, bi.coverUrl);
								}
								ImageLoader.getInstance().display(iv, true);
								isHidden = false;
							}
						}else {
							rl.setVisibility(View.INVISIBLE);
						}//end if -- 如果还有可以显示的数据
					}//end for -- 创建1行，有三个item
					// A row with no data at all is collapsed; rows with data keep the default
					// visibility.
					if(isHidden) {
						line.setVisibility(View.GONE);
					}
					lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					// dp12 is spacingUnit times 1.2 in dp, applied as the gap below each row.
					lp.bottomMargin = dp12;
					rowContainer.addView(line, lp);
				}//end if -- 创建一行完成
			}//end for -- 一次性把gridCapacity个view全部创建完成
		}//end if -- 如果总的数据大于0
	}
	
	@Override
	protected void initViews() {
		super.initViews();
		// Runs from onFinishInflate, when the inflated children can be found by id; the applyTheme
		// call at the end colours header and container, while its cell loop is skipped because no
		// rows exist yet.
		titleView = (TextView)findViewById(R.id.tv_big_title);
		moreLink = (UnderlineTextView)findViewById(R.id.tv_more);
		moreLink.setUnderlineEnabled(false);
		moreLink.setClickable(true);
		moreLink.setOnClickListener(this);
		rowContainer = (LinearLayout) findViewById(R.id.ll_container);
		applyTheme();
	}

	@Override
	public void onPageSelected(int position) {
		super.onPageSelected(position);
	}
	
	@Override
	public void onDataLoaded(String pageName, int bookType, List dataList, String seckillUrl) {
		if(dataList == null) {
			return;
		}
		
		// An empty list leaves the current title, link tag and cells untouched.
		int listSize = dataList.size();
		if(listSize > 0) {
			// After a theme change, this call reapplies the theme before binding the data.
			if(ThemeResources.currentTheme != themeVersion) {
				themeVersion = ThemeResources.currentTheme;
				applyTheme();
			}
			titleView.setText(pageName);
			moreLink.setTag(bookType);
			
			int nextDataStartIndex = 0;
			// The list is capped at gridCapacity; e.g. with gridCapacity 6, ten items give
			// subList(0, 6) and four give subList(0, 4).
			int nextDataEndIndex = nextDataStartIndex + gridCapacity <= listSize?nextDataStartIndex + gridCapacity:listSize;
			final List<MBookSimpleInfo> newData = dataList.subList(nextDataStartIndex, nextDataEndIndex);
			// Rows are built only on the first non-empty load; later loads reuse the existing
			// views.
			if(rowContainer.getChildCount() > 0) {
				updateBooks(newData);
			}else {
				createBooks(newData);
			}
		}
	}
	
	@Override
	public void applyTheme() {
		super.applyTheme();
		//背景
		rowContainer.setBackgroundDrawable(ThemeResources.getInstance().getDrawable2(57, false));
		if(headerView != null)
		headerView.setBackgroundDrawable(ThemeResources.getInstance().getDrawable2(57, false));
		//padding
		int dp2 = UiUtils.dpToPx(2);
		int dp8 = UiUtils.dpToPx(8);
		rowContainer.setPadding(dp2, dp8, dp2, dp8);
		//标题
		titleView.setTextColor(ThemeResources.getInstance().palette[4]);
		moreLink.setTextColor(ThemeResources.getInstance().palette[4]);
		
		// Existing cells get their covers invalidated so they redraw, and titles get palette[3] as
		// at creation.
		if(rowContainer.getChildCount() > 0) {
			for(int row = 0; row < gridCapacity/3; row++) {
				LinearLayout line = (LinearLayout)rowContainer.getChildAt(row);
				int child_num = line.getChildCount();
				for(int col = 0; col < child_num; col++) {
					ViewGroup rl = (ViewGroup)line.getChildAt(col);
					
					AutoNightImageView bookImg = (AutoNightImageView)rl.getChildAt(0);
					bookImg.invalidate();
					
					TextView title = (TextView)rl.getChildAt(1);
					title.setTextColor(ThemeResources.getInstance().palette[3]);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		if(v == moreLink) {
			// The tag is the Integer bookType set in onDataLoaded; before that nothing opens.
			if (moreLink.getTag() == null) {
				return;
			}
			// Opens the list screen with the section's shown title and the bookType taken from the
			// link's tag.
			Bundle data = new Bundle();
			data.putInt("bookorgtype", 7);
			data.putString("booktypename", titleView.getText().toString());
			data.putInt("booktypekey", (Integer)moreLink.getTag());
			ActivityStack.getInstance().startActivity(Cmcc_BsGeneralBooksList.class, data);
		}else {
			// Any other click comes from a cell, which holds its book under R.id.tag_data once
			// bound.
			MBookSimpleInfo bi = (MBookSimpleInfo)v.getTag(R.id.tag_data);
			if(bi.bookId == 2147483647L){//如果是合辑
				Bundle data = new Bundle();
				// bookSetId is narrowed to int for this extra.
				data.putInt("default_intent_key", (int)bi.bookSetId);
				data.putString("default_intent_key2", bi.name);
				ActivityStack.getInstance().startActivity(Activity_BookSet.class, data);
			}else {
				Bundle data = new Bundle();
				data.putParcelable("bookinfo", bi);
				ActivityStack.getInstance().startActivity(Ydx_BsBookDetail_v2.class, data);
			}
		}
	}


	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initViews();
	}
	
}
