/*
 * Shows up to imageLinkCapacity cover images in rows of two, where only items whose bookId equals
 * 2147483646 get an image and other items leave their slot hidden. onDataLoaded caps the list at
 * imageLinkCapacity items, builds the rows once with createBooks while the container is empty, and
 * rebinds the same views with updateBooks on later loads. An image's height is the screen width
 * shared among its row's visible images, times the item's ratio, and adjustImageHeights recomputes
 * this after a configuration change. Clicks pass the book stored under R.id.tag_data to the
 * inherited openBookDetail.
 */
package com.ixlara.book.views;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixlara.book.R;
import com.ixlara.book.bookstore.BookMeta.MBookSimpleInfo;
import com.ixlara.book.image.ImageLoader;
import com.ixlara.book.utils.DeviceEnvironment;
import com.ixlara.book.utils.ThemeResources;
import com.ixlara.book.utils.UiUtils;

import java.util.List;

public class Navi_7_Fragment extends MNaviFragmentAbstract implements View.OnClickListener{
	//容器布局
	private LinearLayout rowContainer;

	public Navi_7_Fragment(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Navi_7_Fragment(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	//根据屏幕适配，动态修改图片高度
	private void adjustImageHeights() {
		// Rows that do not exist yet are skipped, so this does nothing before the first load.
		for(int row = 0; row < imageLinkCapacity/2; row++) {
			float imgRatio = 0.5f;//高宽比
			LinearLayout line = (LinearLayout)rowContainer.getChildAt(row);
			if(line == null) {
				continue;
			}
			int child_num = line.getChildCount();
			int visibleNum = 0;
			for(int col = 0; col < child_num; col++) {
				AutoNightImageView iv = (AutoNightImageView)line.getChildAt(col);
				if(iv.getVisibility() == View.VISIBLE) {
					MBookSimpleInfo bi = (MBookSimpleInfo)iv.getTag(R.id.tag_data);
					// The row uses the ratio of its last visible image; when none is visible no
					// height is changed.
					imgRatio = bi.ratio;
					visibleNum = visibleNum + 1;
				}
			}
			if(visibleNum > 0) {
				// Here 18dp is taken off the width before sharing it; e.g. width 1080 px, 18dp as
				// 54 px, two visible images and ratio 0.5 give 1026 / 2 = 513, times 0.5,
				// truncated to 256.
				int imageHeight = (int)(((DeviceEnvironment.getDisplayMetrics2().widthPixels - UiUtils.dpToPxWithContext(getContext(), 18)) / visibleNum) * imgRatio);
				for(int col = 0; col < child_num; col++) {
					View itemView = line.getChildAt(col);
					LinearLayout.LayoutParams lp = ((LinearLayout.LayoutParams)itemView.getLayoutParams());
					lp.height = imageHeight;
				}
			}
		}
	}
	
	/**
	 * 布局参数已经存在的情况下直接进行更新数据，而无需重新new布局
	 * @param books
	 */
	private void updateBooks(List<MBookSimpleInfo> books) {
		// A null list is treated as empty and hides every image; rows are read by index and are
		// assumed to exist from createBooks.
		int listSize = books==null?0:books.size();
		
		int dp10 = UiUtils.dpToPxWithContext(getContext(), spacingUnit*2);
		for(int row = 0; row < imageLinkCapacity/2; row++) {
			float imgRatio = 0.5f;//高宽比
			
			LinearLayout line = (LinearLayout)rowContainer.getChildAt(row);
			int visibleNum = 0;
			for(int col = 0; col < 2; col++) {
				AutoNightImageView iv = (AutoNightImageView)line.getChildAt(col);
				if(row*2 + col < listSize) {
					//更新数据
					MBookSimpleInfo bi = (MBookSimpleInfo)books.get(row*2 + col);
					// Only items with this bookId are shown; any other item hides its image just
					// like a missing item.
					if(bi.bookId == 2147483646L) {//是图书链接
						visibleNum = visibleNum + 1;
						imgRatio = bi.ratio;
						iv.setVisibility(View.VISIBLE);
						iv.setTag(R.id.tag_data, bi);
						// The image is loaded only when bigCoverUrl is non-empty; otherwise the
						// view is shown but no load starts here.
						if(bi.bigCoverUrl != null && bi.bigCoverUrl.length() > 0) {
							iv.setTag(R.id.tag_first, bi.bigCoverUrl);
							ImageLoader.getInstance().display(iv, false);
						}
						
					}else {
						iv.setVisibility(View.GONE);
					}
					
				}else {
					iv.setVisibility(View.GONE);
				}
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)iv.getLayoutParams();
				lp.weight = 1;
				// The second image gets a 6dp gap only when the first one is visible, so a lone
				// image has no offset.
				if(col >= 1 && line.getChildAt(0).getVisibility() == View.VISIBLE) {
					lp.leftMargin = UiUtils.dpToPxWithContext(getContext(), 6);
				}
			}//end for -- 填充一行两个item
			//调整ImageView高度
			if(visibleNum > 0) {
				// The integer width is divided first, then scaled; e.g. width 1080, ratio 0.5: one
				// visible image gives 540, two give 540 * 0.5 = 270.
				int imageHeight = (int)(DeviceEnvironment.getDisplayMetrics2().widthPixels/visibleNum * imgRatio);
				for(int col = 0; col < visibleNum; col++) {
					View itemView = line.getChildAt(col);
					LinearLayout.LayoutParams lp = ((LinearLayout.LayoutParams)itemView.getLayoutParams());
					lp.height = imageHeight;
				}
				// Rows are made visible again whenever they hold an image.
				line.setVisibility(View.VISIBLE);
			}
			//调整行间距
			LinearLayout.LayoutParams line_lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			if(row/2 > 0 && visibleNum > 0) {
				line_lp.topMargin = dp10;
			}
			
		}//end for -- 填充整个view
	}
	
	private void createBooks(List<MBookSimpleInfo> books) {
		int listSize = books.size();
		if(listSize > 0) {
			LinearLayout.LayoutParams lp = null;
			Activity act = ((Activity)getContext());
			//view容器中间间距
			int dp10 = UiUtils.dpToPxWithContext(getContext(), spacingUnit*2);
			// A row starts at every even i, and i + col indexes the books for its two images.
			for(int i = 0; i < imageLinkCapacity; i++) {
				if(i%2 == 0) {//创建一行
					float imgRatio = 0.5f;//高宽比
					int visibleNum = 0;
					LinearLayout line = new LinearLayout(act);
					line.setOrientation(LinearLayout.HORIZONTAL);
					for(int col = 0; col < 2; col++) {
						// Images are created and attached even when hidden, so updateBooks can
						// fill them by position later.
						AutoNightImageView iv = new AutoNightImageView(act);
						//view静态属性初始化
						iv.setScaleType(ImageView.ScaleType.FIT_XY);
						iv.setPadding(0, 0, 0, 0);
						iv.setOnClickListener(this);
						if(i + col < listSize) {//如果还有可以显示的数据
							//动态view赋值
							MBookSimpleInfo bi = (MBookSimpleInfo)books.get(i + col);
							if(bi.bookId == 2147483646L) {//是图书链接
								visibleNum = visibleNum + 1;
								imgRatio = bi.ratio;
								iv.setTag(R.id.tag_data, bi);
								if(bi.bigCoverUrl != null && bi.bigCoverUrl.length() > 0) {
									iv.setTag(R.id.tag_first, bi.bigCoverUrl);
									ImageLoader.getInstance().display(iv, false);
								}
							}else {
								iv.setVisibility(View.GONE);
							}
						}else {
							iv.setVisibility(View.GONE);
						}
						// Weight 1 on both images splits the row between the visible ones, since
						// GONE children take no space.
						lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						lp.weight = 1;
						if(col >= 1 && line.getChildAt(0).getVisibility() == View.VISIBLE) {
							lp.leftMargin = UiUtils.dpToPxWithContext(getContext(), 6);
						}
						line.addView(iv,lp);
					}//end for -- 创建1行，有2个item
					//动态调整高度
					if(visibleNum > 0) {
						int imageHeight = (int)(DeviceEnvironment.getDisplayMetrics2().widthPixels/visibleNum * imgRatio);
						// The same height is set on every child of the row, hidden ones included.
						for(int col = 0; col < line.getChildCount(); col++) {
							View itemView = line.getChildAt(col);
							LinearLayout.LayoutParams imgLP = ((LinearLayout.LayoutParams)itemView.getLayoutParams());
							imgLP.height = imageHeight;
						}
					}
					//行间距
					lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					// i/2 is the row index, so the first row and rows without a visible image get
					// no top gap; dp10 is twice spacingUnit in dp.
					if(i/2 > 0 && visibleNum > 0) {
						lp.topMargin = dp10;
					}
					rowContainer.addView(line, lp);
				}//end if -- 创建一行完成
			}//end for -- 全部创建完成
		}//end if -- 如果总的数据大于0
	}
	
	@Override
	protected void initViews() {
		super.initViews();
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
		
		// An empty list leaves the current images untouched.
		int listSize = dataList.size();
		if(listSize > 0) {
			if(ThemeResources.currentTheme != themeVersion) {
				themeVersion = ThemeResources.currentTheme;
				applyTheme();
			}
			int nextDataStartIndex = 0;
			// The list is capped at imageLinkCapacity; e.g. capacity 4 and six items give
			// subList(0, 4).
			int nextDataEndIndex = nextDataStartIndex + imageLinkCapacity <= listSize?nextDataStartIndex + imageLinkCapacity:listSize;
			final List<MBookSimpleInfo> newData = dataList.subList(nextDataStartIndex, nextDataEndIndex);
			
			// Rows are built only on the first non-empty load; later loads reuse them.
			if(rowContainer.getChildCount() > 0) {
				updateBooks(newData);
			}else {
				createBooks(newData);					
			}
			
		}
	}
	
	@Override
	public void applyTheme() {
		// Only invalidates the existing images so they redraw; no colours or backgrounds are set,
		// and before the first load there are no rows, so the call from initViews does nothing.
		if(rowContainer.getChildCount() > 0) {
			for(int row = 0; row < imageLinkCapacity/2; row++) {
				LinearLayout line = (LinearLayout)rowContainer.getChildAt(row);
				int child_num = line.getChildCount();
				for(int col = 0; col < child_num; col++) {
					View itemView = line.getChildAt(col);
					((AutoNightImageView)itemView).invalidate();
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Only bound images carry R.id.tag_data, and hidden images are GONE and get no clicks.
		MBookSimpleInfo bi = (MBookSimpleInfo)v.getTag(R.id.tag_data);
		openBookDetail(getContext(), bi);
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// A size or orientation change alters the screen width, so heights are recomputed from the
		// images currently visible.
		adjustImageHeights();
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// initViews runs once the inflated children can be found by id.
		initViews();
	}
	
}
