/*
 * Builds a screen of book categories, each shown as a colored title followed by a box of tappable
 * tags placed by hand in wrapped rows. onCreate hides the content, shows the empty view and asks
 * BookstoreApi for categories. onResult reveals the content and passes the list to showCategories,
 * which keeps it in categories so onConfigurationChanged can rebuild the rows for a new screen
 * width. handleBackClick opens Cmcc_BsGeneralBooksList when a tag is tapped, opens search for the
 * right button, and repeats the request when the empty view is clicked.
 */
package com.ixlara.book.activityComm;

import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlara.book.R;
import com.ixlara.book.activityManager.ActivityStack;
import com.ixlara.book.bookstore.BookstoreApi;
import com.ixlara.book.bookstore.ChapterGroup;
import com.ixlara.book.config.GlobalConfig;
import com.ixlara.book.utils.ThemeResources;
import com.ixlara.book.utils.UiUtils;
import com.ixlara.book.views.NetRequestEmptyView;

import java.util.List;
import java.util.Random;

/**
 * 分类书籍列表界面
 */
public class Publish_BsBookCategory extends BookstoreCmccBase {
	/**
	 * Last category list received; each element is a ChapterGroup whose items are ChapterGroup
	 * tags. It is reused when showCategories gets null.
	 */
	private List categories;
	private LinearLayout contentLayout;
	private NetRequestEmptyView emptyView;
	private Random random = new Random(0xff0000);
	private final int[] colors = new int[] { -7687939, -13615333, -6722134,
			-15710444, -10439491, -6086395, -9654244, -5477722, -11806833,
			-7160991, -12880281, -13673714, -14163799, -4320481, -13389135,
			-7041565 };

	/**
	 * Rebuilds contentLayout from scratch. A null argument reuses the stored list. With no stored
	 * list, or an empty one, nothing is removed, so the old views stay on screen.
	 */
	private void showCategories(List cagetories) {
		int margin = UiUtils.dpToPxWithContext(this, 5);
		int count = 0;
		if (cagetories == null) {
			count = this.categories != null ? this.categories.size() : 0;
		} else {
			count = cagetories.size();
			this.categories = cagetories;
		}
		if (count > 0) {
			contentLayout.removeAllViews();
			int displayHeight = UiUtils.dpToPxWithContext(this, 30);
			int textSize = getResources().getDimensionPixelSize(
					R.dimen.bs_books_more_type_title_textsize);

			ColorStateList textColor;

			// Tag text uses palette[3] and a second color from createPressedColorStateList; night
			// mode changes only that second color.
			if (GlobalConfig.nightMode) {
				textColor = UiUtils
						.createPressedColorStateList(
								ThemeResources.getInstance().palette[3],
								0xffd4ca94);
			} else {
				textColor = UiUtils.createPressedColorStateList(
						ThemeResources.getInstance().palette[3], Color.WHITE);
			}
			for (int i = 0; i < count; i++) {
				ChapterGroup classify = (ChapterGroup) this.categories.get(i);
				// category title view
				TextView titleView = new TextView(this);
				titleView.setText(classify.title);
				titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						textSize);
				// The category's bookId picks the title color and the small icon on its left: 3
				// and 2 each have their own pair, and every other value shares a third.
				if (classify.bookId == 3) {
					titleView.setTextColor(0xff946a19);
					titleView.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.cate_text_small_green, 0, 0, 0);
				} else if (classify.bookId == 2) {
					titleView.setTextColor(0xff9e458a);
					titleView.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.cate_text_small_yellow, 0, 0, 0);
				} else {
					titleView.setTextColor(0xff458789);
					titleView.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.cate_text_small_fengniu, 0, 0, 0);
				}
				contentLayout.addView(titleView);

				// category tags
				FrameLayout frameLayout = new FrameLayout(this);
				frameLayout.setBackgroundResource(R.drawable.sorttag_frame_bg);
				int padding = UiUtils.dpToPxWithContext(this, 2);
				// y is the top of the current row and starts 3px down. It grows by displayHeight
				// on each wrap and later sets the box height.
				int y = 3;
				int line = 0; // index of the first tag in the current line
				int prevLine = 0; // index of the first tag in the previous line
				// Rows wrap at the display width minus contentLayout's horizontal padding, so the
				// limit changes when the screen rotates.
				int maxWidth = this.getResources().getDisplayMetrics().widthPixels
						- contentLayout.getPaddingLeft()
						- contentLayout.getPaddingRight();

				int tagCount = classify.items.size();
				int j = 0;
				// x is the left edge for the next tag, and rightOffset becomes that tag's right
				// edge.
				int x = margin;
				int rightOffset = margin;
				for (; j < tagCount; j++) {
					ChapterGroup cagetory = (ChapterGroup) classify.items.get(j);
					TextView button = new TextView(this);
					// The tag's status is stored under cmcc_booktypekey; handleBackClick reads it
					// back as an Integer.
					button.setTag(R.id.cmcc_booktypekey, cagetory.status);
					button.setSingleLine(true);
					button.setClickable(true);
					button.setOnClickListener(this);
					button.setGravity(Gravity.CENTER);
					button.setBackgroundResource(R.drawable.sorttag_bg);
					button.setText(cagetory.title);
					button.setTextColor(textColor);
					button.setTextSize(TypedValue.COMPLEX_UNIT_PX,
							textSize);
					FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
							FrameLayout.LayoutParams.WRAP_CONTENT, displayHeight);
					lp.gravity = Gravity.LEFT | Gravity.TOP;
					// Adds the measured text width, rounded up, plus padding on both sides.
					// rightOffset was reset to x after the previous tag, so the sum is this tag's
					// right edge.
					rightOffset += ((int) Math.ceil(button.getPaint()
							.measureText(cagetory.title)) + padding * 2);
					// The tag stays on this row only if its right edge leaves at least margin
					// before maxWidth.
					if (rightOffset <= maxWidth - margin) {
						// still in one line
						lp.leftMargin = x;
						lp.topMargin = y;
						x = rightOffset + margin;
					} else {
						// enter next line, spread the unused space of the finished line over its tags
						unusedSpacing: {
							// cnt is one less than the number of tags on the finished row (indices
							// line to j-1). Tag k moves right by (k-line)*spacing, so the first
							// tag stays put and the last moves by the whole unused width. For
							// example, 4 tags with 30px unused give cnt 3, spacing 10, and shifts
							// of 10, 20 and 30. A row with a single tag is left unchanged.
							int cnt = j - 1 - line;
							if (cnt <= 0)
								break unusedSpacing;
							// x is the last tag's right edge plus margin, so the unused width is
							// measured up to maxWidth minus margin.
							int unused = maxWidth - margin - x;
							float spacing = 1.0f * unused / cnt;
							if (spacing <= 0.0f)
								break unusedSpacing;
							for (int k = line + 1; k < j; ++k) {
								final View child = frameLayout.getChildAt(k);
								FrameLayout.LayoutParams clp = (FrameLayout.LayoutParams) child
										.getLayoutParams();
								clp.leftMargin += ((k - line) * spacing);
								child.setLayoutParams(clp);
							}
						}
						// spacing done

						prevLine = line;
						// The wrapped tag starts the new row. If the very first tag (j = 0) is
						// already too wide, it also comes here, which leaves the first row empty.
						line = j;
						y += displayHeight;
						lp.leftMargin = margin;
						lp.topMargin = y;
						// rightOffset - x is the wrapped tag's width including padding, so the
						// next tag starts that width plus 10 plus margin from the left.
						x = rightOffset - x + 10 + margin;
					}
					rightOffset = x;

					frameLayout.addView(button, lp);
				}

				// 如果最后一行的个数小于等于上一行个数，则自动对齐上一行，
				int lastLineCount = j - line;
				int prevLineCount = line - prevLine;
				if (lastLineCount <= prevLineCount) {
					// Each last-row tag after the first is pushed right to at least the left edge
					// of the tag in the same column of the previous row, and never pulled left.
					// The first tag already sits at margin, like the one above it.
					for (int k = line + 1; k < j; ++k) {
						int x0 = k;

						View child = frameLayout.getChildAt(k);
						FrameLayout.LayoutParams clp = (FrameLayout.LayoutParams) frameLayout
								.getChildAt(prevLine + (x0 - line)).getLayoutParams();
						int lineBeginX = clp.leftMargin;

						clp = (FrameLayout.LayoutParams) child.getLayoutParams();
						int xlp = clp.leftMargin;
						if (xlp < lineBeginX) {
							int dimen = lineBeginX;
							clp.leftMargin = dimen;
							child.setLayoutParams(clp);
						}
					}
				}

				LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT, y + displayHeight + 3);
				ll.bottomMargin = UiUtils.dpToPxWithContext(this, 20);
				ll.topMargin = UiUtils.dpToPxWithContext(this, 6);
				frameLayout.setLayoutParams(ll);
				contentLayout.addView(frameLayout);
			}
		}
	}

	@Override
	public boolean onResult(int responseCode, int status, Object content,
			Object... arg) {
		// Any nonzero status keeps the content hidden and sets the empty view to state 2. Clicking
		// the empty view later repeats the request through handleBackClick.
		if (status != 0) {
			emptyView.setState(2, new String[0]);
		} else {
			((View) contentLayout.getParent()).setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
			showCategories((List) content);
		}
		return true;
	}

	@Override
	public boolean handleBackClick(View view) {
		// The base class sees the click first; this code acts only when the base returns false.
		if (!super.handleBackClick(view)) {
			// Category tags are TextViews with this as their click listener. Their text and stored
			// key go to the list screen together with bookorgtype 4.
			if (view instanceof TextView) {
				String booktypename = ((TextView) view).getText().toString();
				int booktypekey = (Integer) ((TextView) view)
						.getTag(R.id.cmcc_booktypekey);
				Bundle args = new Bundle();
				args.putInt("bookorgtype", 4);
				args.putString("booktypename", booktypename);
				args.putInt("booktypekey", booktypekey);
				ActivityStack.getInstance().launchClassOnTop(Cmcc_BsGeneralBooksList.class, args);
			} else if (view == rightButton) {
				ActivityStack.getInstance().startNewOnTop(Cmcc_BsGoSearch.class);
			} else if (view == emptyView) {
				BookstoreApi.getInstance().requestCustomCategories(this, 2);
			}
		}
		return true;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Rebuilds with the stored list, because maxWidth depends on the current display width.
		showCategories(null);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.bs_book_category);
		TextView tv = (TextView) findViewById(R.id.bs_text);
		tv.setText("图书出版");

		contentLayout = (LinearLayout) findViewById(R.id.bs_content);
		((View) contentLayout.getParent()).setVisibility(View.GONE);
		emptyView = (NetRequestEmptyView) findViewById(R.id.nrsv);
		emptyView.setVisibility(View.VISIBLE);
		emptyView.setOnRetryListener(this);

		initViews();
		// networking
		BookstoreApi.getInstance().requestCustomCategories(this, 2);

	}

}
