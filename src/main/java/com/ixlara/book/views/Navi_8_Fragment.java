/*
 * Shows one bookstore home section as three stacked blocks filled from one list: a grid of cover
 * images two per row, a row of detailed book items, and an extra row handled by the superclass's
 * addMoreItems/updateMoreItems. onFinishInflate runs initViews, which finds the containers and
 * styles them. Each onDataLoaded then slices the list in order across the three blocks. It builds
 * child views on the first load that has books and rebinds those same views on later loads. Clicks
 * from the more link, covers, book items and their titles all arrive at the one onClick, which
 * picks a destination by the view's identity or type.
 */
package com.ixlara.book.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixlara.book.R;
import com.ixlara.book.activityComm.Activity_BookSet;
import com.ixlara.book.activityComm.Cmcc_BsGeneralBooksList;
import com.ixlara.book.activityComm.Ydx_BsBookDetail_v2;
import com.ixlara.book.activityManager.ActivityStack;
import com.ixlara.book.bookstore.BookMeta;
import com.ixlara.book.bookstore.BookMeta.MBookSimpleInfo;
import com.ixlara.book.image.ImageLoader;
import com.ixlara.book.utils.DeviceEnvironment;
import com.ixlara.book.utils.ThemeResources;
import com.ixlara.book.utils.UiUtils;

import java.util.List;

public class Navi_8_Fragment extends MNaviFragmentAbstract implements View.OnClickListener {

	private TextView titleView;
	private UnderlineTextView moreLink;
	private LinearLayout bookItemsRow;
	private LinearLayout gridContainer;

	public Navi_8_Fragment(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Navi_8_Fragment(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Inflated without a parent, so the layout's root must be a Navi_BookDetailItem for the cast
	 * to hold. setTitleClickable(true) comes before setOnClickListener because the item passes the
	 * listener on to its title only when title clicks are already enabled; swapping the two leaves
	 * the title unclickable. A null book skips binding and the item stays GONE, which
	 * buildBookItems relies on for its padding slots.
	 */
	private RelativeLayout createBookItem(MBookSimpleInfo bookInfo) {
		Navi_BookDetailItem item = (Navi_BookDetailItem) ((Activity)getContext()).getLayoutInflater().inflate(R.layout.layout_book_item, null);
		item.setEndIconDrawable(endIconDrawable);
		item.setPrefix(prefix, prefixColor);
		item.setTitleClickable(true);
		item.setDisplayMode(1);
		item.setIconDrawable(iconDrawable);
		item.setOnClickListener(this);
		item.bindBook(bookInfo);
		if (bookInfo != null) {
			item.setVisibility(View.VISIBLE);
		} else {
			item.setVisibility(View.GONE);
		}

		return item;
	}

	/**
	 * Reapplies cover heights after the screen width changes, using the same formula as
	 * buildGridRows. Each row's ratio comes from the book tagged on its last visible cover, and
	 * the height is written to the first visibleCount children of the row.
	 */
	private void updateGridHeights() {
		for (int rowIndex = 0; rowIndex < gridItemCount / 2; rowIndex++) {
			AutoNightImageView child;
			float itemRatio = 0.5f;
			int visibleCount = 0;
			LinearLayout row = (LinearLayout) gridContainer.getChildAt(rowIndex);
			int count = row.getChildCount();
			for (int i = 0; i < count; i++) {
				child = (AutoNightImageView) row.getChildAt(i);
				if (child.getVisibility() == View.VISIBLE) {
					MBookSimpleInfo bookInfo = (MBookSimpleInfo) child.getTag(R.id.item_tag_key1);
					itemRatio = bookInfo.ratio;
					visibleCount++;
				}
			}
			// Example: on a 1080 px wide screen where 18 dp is 54 px, two visible covers with
			// ratio 0.5 give (1026 / 2) * 0.5 = 256 px each; one visible cover gives 513 px.
			if (visibleCount > 0) {
				// integer division of the usable width, then scaled by the item ratio
				int expectedItemHeight = (int) ((DeviceEnvironment.getDisplayMetrics2().widthPixels - UiUtils.dpToPxWithContext(getContext(),
							18.0f))
							/ visibleCount * itemRatio);
				for (int i = 0; i < visibleCount; i++) {
					LinearLayout.LayoutParams vlp = (LinearLayout.LayoutParams) row.getChildAt(i).getLayoutParams();
					vlp.height = expectedItemHeight;
				}
			}
		}
	}

	/**
	 * Rebinds existing grid cells in place. Book at index rowIndex*2+i goes into row rowIndex,
	 * column i, and cells past the list end or holding non-cover entries become INVISIBLE,
	 * keeping their space.
	 */
	private void bindGridBooks(List books) {
		// A null list counts as empty, which hides every cell.
		int count = books != null ? books.size() : 0;
		for (int rowIndex = 0; rowIndex < gridItemCount / 2; rowIndex++) {
			LinearLayout row = (LinearLayout) gridContainer.getChildAt(rowIndex);
			int visibleCount = row.getChildCount();
			for (int i = 0; i < visibleCount; i++) {
				AutoNightImageView item = (AutoNightImageView) row.getChildAt(i);
				if (rowIndex * 2 + i < count && ((MBookSimpleInfo) books.get(rowIndex * 2 + i)).bookId == 2147483646L) {
					item.setVisibility(View.VISIBLE);
					MBookSimpleInfo bookInfo = (MBookSimpleInfo) books.get(rowIndex * 2 + i);
					// The book on item_tag_key1 is what onClick and updateGridHeights read back;
					// the URL goes on tag_first before display is called with only the view.
					item.setTag(R.id.item_tag_key1, bookInfo);
					if (bookInfo.coverUrl != null && bookInfo.coverUrl.length() > 0) {
						item.setTag(R.id.tag_first, bookInfo.coverUrl);
						ImageLoader.getInstance().display(item, false);
					}
				} else {
					item.setVisibility(View.INVISIBLE);
				}
			}
		}
	}

	/**
	 * Builds the cover rows once. For every even index i it creates a horizontal row of two
	 * equal-weight cells for entries i and i+1, hiding (GONE) any cell with no entry or with a
	 * bookId other than 2147483646. An empty list creates nothing, so the next onDataLoaded builds
	 * again instead of rebinding.
	 */
	private void buildGridRows(List books) {
		int count = books.size();
		if (count > 0) {
			LinearLayout row;
			AutoNightImageView item;
			int visibleCount;
			float itemRatio;
			BookMeta.MBookSimpleInfo bookInfo;
			int expectedItemHeight;
			Activity context = (Activity) getContext();
			LinearLayout.LayoutParams vlp;
			LinearLayout.LayoutParams rlp;
			for (int i = 0; i < gridItemCount; i++) {
				if (i % 2 == 0) {
					itemRatio = 0.5f;
					visibleCount = 0;
					row = new LinearLayout(context);
					row.setOrientation(LinearLayout.HORIZONTAL);
					for (int j = 0; j < 2; j++) {
						item = new AutoNightImageView(context);
						item.setScaleType(ImageView.ScaleType.FIT_XY);
						item.setPadding(0, 0, 0, 0);
						item.setOnClickListener(this);
						if (i + j < count) {
							bookInfo = (BookMeta.MBookSimpleInfo) books.get(i + j);
							if (bookInfo.bookId == 2147483646L) {
								visibleCount++;
								itemRatio = bookInfo.ratio;
								item.setTag(R.id.item_tag_key1, bookInfo);
								if (bookInfo.coverUrl != null && bookInfo.coverUrl.length() > 0) {
									item.setTag(R.id.tag_first, bookInfo.coverUrl);
									ImageLoader.getInstance().display(item, false);
								}
							} else {
								item.setVisibility(View.GONE);
							}
						} else {
							item.setVisibility(View.GONE);
						}
						vlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						vlp.weight = 1;
						// The 6 dp gap is added only when the left cell is visible, so a lone
						// right cell starts flush.
						if (j == 1 && row.getChildAt(0).getVisibility() == View.VISIBLE) {
							vlp.leftMargin = UiUtils.dpToPxWithContext(getContext(), 6.0f);
						}
						row.addView(item, vlp);
					}

					// Without this the cells keep WRAP_CONTENT height; a row with no visible
					// covers is left that way.
					if (visibleCount > 0) {
						expectedItemHeight = (int) ((DeviceEnvironment.getDisplayMetrics2().widthPixels - UiUtils.dpToPxWithContext(getContext(),
									18.0f))
									/ visibleCount * itemRatio);
						for (int j = 0; j < visibleCount; j++) {
							vlp = (LinearLayout.LayoutParams) row.getChildAt(j).getLayoutParams();
							vlp.height = expectedItemHeight;
						}
					}

					rlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					gridContainer.addView(row, rlp);
				}
			}
		}
	}

	/**
	 * Creates exactly rowItemCount items and pads past the list end with hidden empty items, so
	 * updateBookItems can later address every slot by index. An empty slice creates none, leaving
	 * the row to be built on a later load.
	 */
	private void buildBookItems(List books) {
		int count = books.size();
		if (count > 0) {
			View item;
			for (int i = 0; i < rowItemCount; i++) {
				if (i < count) {
					item = createBookItem((MBookSimpleInfo) books.get(i));
				} else {
					item = createBookItem(null);
					item.setVisibility(View.GONE);
				}
				bookItemsRow.addView(item);
			}
		}
	}

	/**
	 * Rebinds the slots made by buildBookItems: slot i shows entry i, or is hidden when the slice
	 * is shorter.
	 */
	private void updateBookItems(List books) {
		int count = books != null ? books.size() : 0;
		Navi_BookDetailItem item;
		for (int i = 0; i < rowItemCount; i++) {
			item = (Navi_BookDetailItem) bookItemsRow.getChildAt(i);
			if (i < count) {
				item.setVisibility(View.VISIBLE);
				item.bindBook((MBookSimpleInfo) books.get(i));
			} else {
				item.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Must run after inflation (see onFinishInflate) because it looks up children by id. It ends
	 * with applyTheme while the grid is still empty.
	 */
	@Override
	protected void initViews() {
		super.initViews();
		titleView = (TextView) findViewById(R.id.home_navi_item_title);
		moreLink = (UnderlineTextView) findViewById(R.id.home_navi_item_link);
		moreLink.setUnderlineEnabled(false);
		moreLink.setClickable(true);
		moreLink.setOnClickListener(this);
		gridContainer = (LinearLayout) findViewById(R.id.home_navi_item_content);
		bookItemsRow = (LinearLayout) findViewById(R.id.home_navi_item_content2);
		moreItemContainer = (LinearLayout) findViewById(R.id.home_navi_item_content3);
		applyTheme();
	}

	@Override
	public void onPageSelected(int selectedIndex) {
		super.onPageSelected(selectedIndex);
	}

	@Override
	public void onDataLoaded(String groupName, int groupKey, List books, String groupUniqueKey) {
		// A null or empty list leaves the section showing whatever the last load bound.
		if (books == null) {
			return;
		}
		int count = books.size();
		if (count <= 0) {
			return;
		}
		// When the theme changed, this call restyles before binding the data.
		if (ThemeResources.currentTheme != themeVersion) {
			themeVersion = ThemeResources.currentTheme;
			applyTheme();
		}
		titleView.setText(groupName);
		// onClick reads this group key back from the link's tag to open the full list.
		moreLink.setTag(groupKey);
		// The list is cut in order: the first gridItemCount entries feed the covers, the next
		// rowItemCount the detailed items, and up to extraItemCount after that the extra row, with
		// each end clamped to count. For example, with gridItemCount 4, rowItemCount 3,
		// extraItemCount 2 and 8 books, the slices are 0–4, 4–7 and 7–8.
		int last = 0;
		last += gridItemCount;
		if (last > count) {
			last = count;
		}
		List flatItems = books.subList(0, last);
		// Views are built only while a container has no children; from then on the same views are
		// rebound.
		if (gridContainer.getChildCount() <= 0) {
			buildGridRows(flatItems);
		} else {
			bindGridBooks(flatItems);
		}
		int tmpTo = last + rowItemCount;
		if (tmpTo > count) {
			tmpTo = count;
		}
		flatItems = books.subList(last, tmpTo);
		last = tmpTo;
		if (bookItemsRow.getChildCount() <= 0) {
			buildBookItems(flatItems);
		} else {
			updateBookItems(flatItems);
		}
		tmpTo = last + extraItemCount;
		if (tmpTo > count) {
			tmpTo = count;
		}
		int extraCount = 0;
		if (last < count) {
			MBookSimpleInfo bookInfo;
			// subList is a view of books, so the removals below also take those entries out of the
			// caller's list.
			flatItems = books.subList(last, tmpTo);
			extraCount = flatItems.size();
			// keep only the tip entries for the extra row
			for (int i = extraCount - 1; i >= 0; i--) {
				bookInfo = (MBookSimpleInfo) flatItems.get(i);
				if (bookInfo.bookId != 2147483647L) {
					flatItems.remove(i);
				}
			}
		} else {
			// When no books are left over, null is handed on to the extra-row methods.
			flatItems = null;
		}
		if (moreItemContainer.getChildCount() <= 0) {
			addMoreItems(flatItems, this);
		} else {
			updateMoreItems(flatItems);
		}
	}

	@Override
	public void applyTheme() {
		super.applyTheme();
		gridContainer.setBackgroundDrawable(ThemeResources.getInstance().getDrawable2(57, false));
		bookItemsRow.setBackgroundDrawable(ThemeResources.getInstance().getDrawable2(57, false));
		if (moreItemContainer != null) {
			moreItemContainer.setBackgroundDrawable(ThemeResources.getInstance().getDrawable2(57, false));
		}
		titleView.setTextColor(ThemeResources.getInstance().palette[4]);
		moreLink.setTextColor(ThemeResources.getInstance().palette[4]);
		if (gridContainer.getChildCount() > 0) {
			AutoNightImageView item;
			LinearLayout row;
			int visibleCount;
			for (int rowIndex = 0; rowIndex < gridItemCount / 2; rowIndex++) {
				row = (LinearLayout) gridContainer.getChildAt(rowIndex);
				visibleCount = row.getChildCount();
				for (int i = 0; i < visibleCount; i++) {
					item = (AutoNightImageView) row.getChildAt(i);
					item.invalidate();
				}
			}
		}
		int count = bookItemsRow.getChildCount();
		Navi_BookDetailItem item2;
		for (int i = 0; i < count; i++) {
			item2 = (Navi_BookDetailItem) bookItemsRow.getChildAt(i);
			item2.applyTheme();
		}
	}

	@Override
	public void onClick(View v) {
		// The more link is tested first because it is also an UnderlineTextView and would
		// otherwise fall into the category branch below.
		if (v == moreLink) {
			// The tag is only set once data has been loaded.
			if (moreLink.getTag() == null) {
				return;
			}
			Bundle bundle = new Bundle();
			bundle.putInt("bookorgtype", 7);
			bundle.putString("booktypename", titleView.getText().toString());
			bundle.putInt("booktypekey", (Integer) moreLink.getTag());
			ActivityStack.getInstance().startActivity(Cmcc_BsGeneralBooksList.class, bundle);
		} else if (v instanceof UnderlineTextView) {
			String categoryKey = ((UnderlineTextView) v).getText().toString();
			Bundle bundle = new Bundle();
			bundle.putInt("bookorgtype", 3);
			bundle.putString("booktypename", categoryKey);
			Intent intent = new Intent(getContext(), Cmcc_BsGeneralBooksList.class);
			intent.putExtras(bundle);
			ActivityStack.getInstance().startActivity(intent);
		} else if (v instanceof AutoNightImageView) {
			MBookSimpleInfo bookInfo = (MBookSimpleInfo) v.getTag(R.id.item_tag_key1);
			openBookDetail(getContext(), bookInfo);
		} else if (v instanceof Navi_BookSetItem) {
			MBookSimpleInfo bookInfo = (MBookSimpleInfo) v.getTag(R.id.item_tag_key1);
			Bundle bundle = new Bundle();
			// bookSetId is narrowed to int for the bundle.
			bundle.putInt("default_intent_key", (int) bookInfo.bookSetId);
			bundle.putString("default_intent_key2", bookInfo.name);
			ActivityStack.getInstance().startActivity(Activity_BookSet.class, bundle);
		} else {
			// Any other view is a detailed book item carrying its book on item_tag_key1; entries
			// whose bookId is 2147483647 open nothing.
			MBookSimpleInfo bookInfo = (MBookSimpleInfo) v.getTag(R.id.item_tag_key1);
			if (bookInfo.bookId != 2147483647L) {
				Bundle bundle = new Bundle();
				bundle.putParcelable("bookinfo", bookInfo);
				ActivityStack.getInstance().startActivity(Ydx_BsBookDetail_v2.class, bundle);
			}
		}
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Cover heights depend on screen width, so they are recomputed here.
		updateGridHeights();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initViews();
	}
}
