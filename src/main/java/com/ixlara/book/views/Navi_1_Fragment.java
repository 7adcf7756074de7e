/*
 * Shows one book section. The first book of the loaded list fills a header with cover, title,
 * author and description, a slice after it fills a two-column grid of title cells, and a further
 * slice feeds the extra item container. onDataLoaded drives the whole fill: on the first call it
 * builds the grid and extra items, and on later calls it rebinds those existing views. applyTheme
 * restyles the built views, and layoutGridCells repositions grid cells once the real width is
 * known. Clicks open a book's detail, a book set or the full category list through ActivityStack.
 */
package com.ixlara.book.views;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils.TruncateAt;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixlara.book.R;
import com.ixlara.book.activityComm.Activity_BookSet;
import com.ixlara.book.activityComm.Cmcc_BsGeneralBooksList;
import com.ixlara.book.activityComm.Ydx_BsBookDetail_v2;
import com.ixlara.book.activityManager.ActivityStack;
import com.ixlara.book.bookstore.BookMeta.MBookSimpleInfo;
import com.ixlara.book.image.ImageLoader;
import com.ixlara.book.utils.DeviceEnvironment;
import com.ixlara.book.utils.ThemeResources;
import com.ixlara.book.utils.UiUtils;

import java.util.List;

public class Navi_1_Fragment extends MNaviFragmentAbstract implements View.OnClickListener{
	
	private UnderlineTextView moreButton;
	private TextView typeView;
	
	private View headerView;
	private ImageView coverImage;
	private TextView titleView;
	private TextView authorView;
	private AlignedTextView descView;
		
	/**
	 * Cells are placed by left and top margins rather than by a layout manager, so a width change
	 * needs them repositioned by layoutGridCells.
	 */
	private FrameLayout gridLayout;
	
	public Navi_1_Fragment(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public Navi_1_Fragment(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
		
	@Override
	public void onPageSelected(int i) {
		super.onPageSelected(i);
		
		// prefixColor comes from the base class; it is read again on every index change to keep the
		// description highlight in step.
		descView.setHighlightBackgroundColor(prefixColor);
	}

	@Override
	protected void initViews() {
		super.initViews();

		headerView = findViewById(R.id.frameLayout1);
		headerView.setOnClickListener(this);
		
		typeView = (TextView)findViewById(R.id.lblMovieTab);
		
		moreButton = (UnderlineTextView)findViewById(R.id.lblMore);
		moreButton.setUnderlineEnabled(false);
		moreButton.setClickable(true);
		moreButton.setOnClickListener(this);
		
		coverImage = (ImageView)findViewById(R.id.imgPianHeadCover);
		titleView = (TextView)findViewById(R.id.lblProgramName);
		authorView = (TextView)findViewById(R.id.lblAuthor);
		descView = (AlignedTextView)findViewById(R.id.lblDesc);
		descView.setSpacedChars(6, 4);
		
		gridLayout = (FrameLayout)findViewById(R.id.gridLayout);
		// This is the container that addMoreItems and updateMoreItems fill in onDataLoaded.
		moreItemContainer = (LinearLayout)findViewById(R.id.listContainer);
		
		applyTheme();
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void onDataLoaded(String string, int i, List list, String hightlightText) {
		// A null or empty list returns at once and leaves everything shown before unchanged.
		if(list == null) return;
		
		int count = list.size();
		if(count <= 0) return;
		
		// After a theme switch this call restyles before binding the data.
		if(ThemeResources.currentTheme != this.themeVersion){
			themeVersion = ThemeResources.currentTheme;
			applyTheme();
		}
		
		// The category key i is kept in the more button's tag, where onClick reads it back.
		typeView.setText(string);
		moreButton.setTag(i);
		
		int l = 0;
		int r = 0;
		/***填充图片和描述***/
		MBookSimpleInfo info = (MBookSimpleInfo)list.get(0);
		// The header shows the first item. displayName wins over name when it is non-empty, and
		// bigCoverUrl wins over coverUrl.
		headerView.setTag(R.id.item_tag_key1, info);
		
		if(info.displayName != null && info.displayName.length() > 0){
			titleView.setText(info.displayName);
		}
		else{
			titleView.setText(info.name);
		}
		authorView.setText(info.author);
		// The base class's prefix, when set, is put before the intro text.
		if(this.prefix != null)
			descView.setText(prefix + info.intro);
		else
			descView.setText(info.intro);
		
		if(info.bigCoverUrl != null && info.bigCoverUrl.length() > 0){
			coverImage.setTag(R.id.tag_first, info.bigCoverUrl);
		}
		else{
			coverImage.setTag(R.id.tag_first, info.coverUrl);
		}
		ImageLoader.getInstance().display(coverImage, true);
		
		/***填充表格中除第一个项目外的其他项目***/
		List ll;
		// Example with sectionOffset 1, gridCount 6 and 9 items: the grid gets items 1–6. r is
		// capped at count, so a short list gives a shorter slice.
		l = sectionOffset;
		r = l + gridCount;
		if(r > count) r = count;
		ll = list.subList(l, r);
		if(gridLayout.getChildCount() <= 0){///为空时填充
			fillGrid(ll);
		}
		else{///否则刷新
			refreshGrid(ll);
		}
		
		///填充书香样式中的内容
		l = sectionOffset + gridCount;
		// Continuing the example, the extra slice runs from 7 to min(7 + extraCount, 9). Entries
		// whose bookId is not Integer.MAX_VALUE are removed, walking backward so a removal doesn't
		// shift entries still to be checked. When the start is past the list, null is passed
		// instead.
		r = l + extraCount;
		if(r > count) r = count;
		if(l < count){
			ll = list.subList(l, r);
			int i1 = ll.size();
			for(int j = i1 - 1; j >= 0; j--){
				if(((MBookSimpleInfo)ll.get(j)).bookId != 2147483647L){
					ll.remove(j);
				}
			}
		}
		else{
			ll = null;
		}
		// The first load builds the extra items with this fragment as click listener; later loads
		// update them in place.
		if(moreItemContainer.getChildCount() <= 0){
			addMoreItems(ll, this);
		}
		else{
			updateMoreItems(ll);
		}
	}
	
	@Override
	public void applyTheme() {
		super.applyTheme();
		
		descView.setHighlightTextColor(-1);
		// Backgrounds and colors applied at build time are set again here, so a theme switch
		// reaches them.
		headerView.setBackgroundDrawable(ThemeResources.getInstance().getDrawable2(57, false));
		gridLayout.setBackgroundDrawable(ThemeResources.getInstance().getDrawable2(57, false));
		// moreItemContainer is set in initViews after super.initViews(), which can call applyTheme
		// earlier, so it may still be null here.
		if(moreItemContainer != null)
			moreItemContainer.setBackgroundDrawable(ThemeResources.getInstance().getDrawable2(57, false));
		int a = UiUtils.dpToPx(6.0F);
		int b = UiUtils.dpToPx(8.0F);
		headerView.setPadding(a, b, a, b);
			
		typeView.setTextColor(ThemeResources.getInstance().palette[4]);
		moreButton.setTextColor(ThemeResources.getInstance().palette[4]);
		
		titleView.setTextColor(ThemeResources.getInstance().palette[2]);
		authorView.setTextColor(ThemeResources.getInstance().palette[2]);
		descView.setTextColor(ThemeResources.getInstance().palette[3]);
		
		// Grid cells got their title color and background in fillGrid, so they are restyled here
		// as well.
		int count = gridLayout.getChildCount();
		ViewGroup col;
		for(int i = 0; i < count; i++){
			col = (ViewGroup)gridLayout.getChildAt(i);
			((TextView)col.getChildAt(0)).setTextColor(ThemeResources.getInstance().palette[3]);
			col.setBackgroundDrawable(ThemeResources.getInstance().getDrawable2(32, false));
		}
	}

	@Override
	public void onClick(View view) {
		if(view == moreButton){
			// The tag is only set once data has been loaded.
			if (moreButton.getTag() == null) {
				return;
			}
			Bundle bundle = new Bundle();
			bundle.putInt("bookorgtype", 7);
			bundle.putString("booktypename", typeView.getText().toString());
			int i = (Integer)moreButton.getTag();
			bundle.putInt("booktypekey", i);
			ActivityStack.getInstance().startActivity(Cmcc_BsGeneralBooksList.class, bundle);
		}
		else if(view instanceof Navi_BookSetItem){
			MBookSimpleInfo info = (MBookSimpleInfo)view.getTag(R.id.item_tag_key1);
			Bundle bundle = new Bundle();
			bundle.putInt("default_intent_key", (int)info.bookSetId);
			bundle.putString("default_intent_key2", info.name);
			ActivityStack.getInstance().startActivity(Activity_BookSet.class, bundle);
		}
		else if(view.getId() == R.id.frameLayout1 || view instanceof RelativeLayout){
			MBookSimpleInfo info = (MBookSimpleInfo)view.getTag(R.id.item_tag_key1);
			Bundle bundle = new Bundle();
			bundle.putParcelable("bookinfo", info);
			ActivityStack.getInstance().startActivity(Ydx_BsBookDetail_v2.class, bundle);
		}
	}
	
	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		// The refresh is posted 500 ms later instead of being run inside this callback.
		FragmentRefreshTask refreshTask = new FragmentRefreshTask(this);
		postDelayed(refreshTask, 500);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initViews();
	}
	
	/**
	 * 按当前宽度把表格中的项目重新排成两列
	 */
	final void layoutGridCells(){
		// Rows are spaced by itemHeight plus itemSpacing, both converted to pixels. A cell's left
		// margin is either 0 or itemWidth plus 8dp.
		if(gridLayout == null) 
			return;
		int count = gridLayout.getChildCount();
		if(count <= 0) return;
		
		Context context = getContext();
		int width = gridLayout.getWidth();
		int height = UiUtils.dpToPxWithContext(context, itemHeight);
		int lSpace = UiUtils.dpToPxWithContext(context, 8.0F);
		int tSpace = UiUtils.dpToPxWithContext(context, itemSpacing);
		int colCount = 2;
		
		int l = 0;
		int t = 0;
		count = count - count % colCount;//保证数量为2的倍数
		// Example: a width of 1080 and an 8dp gap of 24 px give itemWidth (1080 - 24) / 2 = 528,
		// so the right cell starts at 552.
		int itemWidth = (width - 0 - lSpace * (colCount - 1)) / colCount;
		// Each pass places a pair: the loop's i and the ++i inside. The even count keeps that
		// second index in range, and an odd last child keeps its old position.
		for(int i = 0; i < count; i++){
			View child = gridLayout.getChildAt(i);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(itemWidth, height);
			params.gravity = Gravity.LEFT | Gravity.TOP;
			params.leftMargin = l;
			params.topMargin = t;
			child.setLayoutParams(params);
			
			child = gridLayout.getChildAt(++i);
			params = new FrameLayout.LayoutParams(itemWidth, height);
			params.gravity = Gravity.LEFT | Gravity.TOP;
			l += itemWidth + lSpace;
			params.leftMargin = l;
			params.topMargin = t;
			child.setLayoutParams(params);
			
			l = 0;
			t += height + tSpace;
		}
	}
	
	private void fillGrid(List ll){
		RelativeLayout col;
		TextView title;
		MBookSimpleInfo info;
		FrameLayout.LayoutParams params;
		
		int count = ll.size();
		if(count <= 0) return;
		
		Context context = getContext();
		int width = gridLayout.getWidth();
		// Before the first layout pass the width is 0, so it is estimated as the screen width less
		// the grid's margins and padding. The cast needs the grid's layout params to be
		// LinearLayout ones.
		if(width <= 0){
			LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams)gridLayout.getLayoutParams();
			width = (DeviceEnvironment.getDisplayMetrics2().widthPixels
					- params2.leftMargin
					- params2.rightMargin
					- (gridLayout.getPaddingLeft() + gridLayout.getPaddingRight()));
		}
		int height = UiUtils.dpToPxWithContext(context, itemHeight);
		int fontSize = this.getResources().getDimensionPixelSize(R.dimen.textSize13);
		int lSpace = UiUtils.dpToPxWithContext(context, 8.0F);
		int colCount = 2;
		
		int l = 0;
		int t = 0;
		count = count - count % colCount;//保证数量为2的倍数
		int itemWidth = (width - 0 - lSpace * (colCount - 1)) / colCount;
		int i = 0;
		// Adds gridCount cells, two per row, which refreshGrid later expects to find. Cells past
		// the even-trimmed count are GONE, so for example 5 items show 4. Rows here advance by
		// height alone, while layoutGridCells adds itemSpacing.
		while(i < gridCount){
			col = new RelativeLayout(context);
			col.setGravity(Gravity.CENTER);
			col.setBackgroundDrawable(ThemeResources.getInstance().getDrawable2(32, false));
			col.setOnClickListener(this);
			title = new TextView(context);
			col.addView(title);
			title.setSingleLine(true);
			title.setEllipsize(TruncateAt.END);
			title.setTextColor(ThemeResources.getInstance().palette[3]);
			title.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
			if(i < count){
				info = (MBookSimpleInfo)ll.get(i);
				col.setTag(R.id.item_tag_key1, info);
				if(info.displayName != null && info.displayName.length() > 0)
					title.setText(info.displayName);
				else
					title.setText(info.name);
			}
			else{
				col.setVisibility(GONE);
			}
			params = new FrameLayout.LayoutParams(itemWidth, height);
			params.gravity = Gravity.LEFT | Gravity.TOP;
			params.leftMargin = l;
			params.topMargin = t;
			gridLayout.addView(col, params);
			
			// With an odd gridCount the last row holds only a left cell.
			if(++i >= gridCount) 
				continue;
			
			col = new RelativeLayout(context);
			col.setGravity(Gravity.CENTER);
			col.setBackgroundDrawable(ThemeResources.getInstance().getDrawable2(32, false));
			col.setOnClickListener(this);
			title = new TextView(context);
			col.addView(title);
			title.setSingleLine(true);
			title.setEllipsize(TruncateAt.END);
			title.setTextColor(ThemeResources.getInstance().palette[3]);
			title.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
			if(i < count){
				info = (MBookSimpleInfo)ll.get(i);
				col.setTag(R.id.item_tag_key1, info);
				if(info.displayName != null && info.displayName.length() > 0)
					title.setText(info.displayName);
				else
					title.setText(info.name);
			}
			else{
				col.setVisibility(GONE);
			}
			params = new FrameLayout.LayoutParams(itemWidth, height);
			params.gravity = Gravity.LEFT | Gravity.TOP;
			l += itemWidth + lSpace;
			params.leftMargin = l;
			params.topMargin = t;
			gridLayout.addView(col, params);
			
			i++;
			l = 0;
			t += height;
		}
		t += 0;
	}
	
	private void refreshGrid(List ll){
		// Needs the gridCount cells made by fillGrid. Unlike fillGrid it does not trim an odd
		// count, so 5 items show 5 cells here.
		int count = ll == null ? 0 : ll.size();
		RelativeLayout col;
		TextView title;
		MBookSimpleInfo info;
		int i = 0;
		while(i < gridCount){
			col = (RelativeLayout)gridLayout.getChildAt(i);
			title = (TextView)col.getChildAt(0);
			if(i < count){
				// 0 is View.VISIBLE.
				col.setVisibility(0);
				info = (MBookSimpleInfo)ll.get(i);
				col.setTag(R.id.item_tag_key1, info);
				if(info.displayName != null && info.displayName.length() > 0)
					title.setText(info.displayName);
				else
					title.setText(info.name);
			}
			else{
				col.setVisibility(GONE);
			}
			i++;
		}
	}
}
