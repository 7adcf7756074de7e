/*
 * Creates and fills the two kinds of bookshelf rows: a public grid tile, whose root view id is
 * bookshelf_public_grid, and an ordinary book row. The instance handed to BookshelfAdapter acts as
 * a factory. createHolder stores the inflated view's id in viewType and looks up only that kind's
 * child views, and bind branches on the same id. The grid tile shows up to four covers from
 * shelf.coverUrls and an icon driven by a stored preference. The book row picks its cover from
 * several sources, shows reading progress in the style set by GlobalConfig.bookPercentStyle, and
 * sets the pin and new-content marks.
 */
package com.ixlara.book.activityComm;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.List;
import java.util.Map;

import com.ixlara.book.R;
import com.ixlara.book.adapter.ItemHolderBase;
import com.ixlara.book.background.PrefStore;
import com.ixlara.book.config.GlobalConfig;
import com.ixlara.book.config.LocalBookData;
import com.ixlara.book.config.RemoteConfig;
import com.ixlara.book.image.ImageLoader;
import com.ixlara.book.utils.ThemeResources;
import com.ixlara.book.views.VerticalTextView;

class BookshelfItemHolder extends ItemHolderBase {
	private ImageView coverView;
	private VerticalTextView titleView;
	private TextView progressView;
	private ImageView checkView;
	private ImageView statusView;
	private ImageView topView;
	private ImageView newBadgeView;
	private ImageView markView;
	/**
	 * Four slots for the grid tile's cover thumbnails. Only grid holders fill them.
	 */
	private ImageView[] gridCovers;
	private LinearLayout coverGrid;
	private ImageView welfareView;
	private ImageView emptyView;
	/**
	 * Root view id recorded by createHolder. It decides which view fields exist and which branch
	 * bind takes.
	 */
	int viewType;
	final Bookshelf shelf;

	public BookshelfItemHolder(Bookshelf shelf) {
		super(null, null);
		this.gridCovers = new ImageView[4];
		this.shelf = shelf;
	}

	public BookshelfItemHolder(Bookshelf shelf, Context ctx, List items) {
		super(ctx, items);
		this.gridCovers = new ImageView[4];
		this.shelf = shelf;
	}

	@Override
	public ItemHolderBase createHolder(View view, int layoutid) {
		BookshelfItemHolder vh = new BookshelfItemHolder(this.shelf);
		// The kind is read from the layout's root id, not from the layoutid argument.
		vh.viewType = view.getId();
		if (vh.viewType == R.id.bookshelf_public_grid) {
			vh.coverGrid = (LinearLayout) view.findViewById(R.id.book_item_grid);
			vh.gridCovers[0] = (ImageView) view.findViewById(R.id.book_item_icon1);
			vh.gridCovers[1] = (ImageView) view.findViewById(R.id.book_item_icon2);
			vh.gridCovers[2] = (ImageView) view.findViewById(R.id.book_item_icon3);
			vh.gridCovers[3] = (ImageView) view.findViewById(R.id.book_item_icon4);
			vh.welfareView = (ImageView) view.findViewById(R.id.welfare_new);
			vh.emptyView = (ImageView) view.findViewById(R.id.bookshelf_pub_empty);
		} else {
			vh.coverView = (ImageView) view.findViewById(R.id.item_cover);
			vh.titleView = (VerticalTextView) view.findViewById(R.id.downloaded_item_name);
			vh.progressView = (TextView) view.findViewById(R.id.downloaded_item_state);
			vh.checkView = (ImageView) view.findViewById(R.id.read_state_image);
			vh.statusView = (ImageView) view.findViewById(R.id.item_icon);
			vh.newBadgeView = (ImageView) view.findViewById(R.id.new_content_mark);
			vh.markView = (ImageView) view.findViewById(R.id.item_mini_mark);
			vh.topView = (ImageView) view.findViewById(R.id.item_top);
		}
		return vh;
	}

	@Override
	public void bind(int position, Object info) {
		if (this.viewType == R.id.bookshelf_public_grid) {
			// A null or empty coverUrls list hides the grid and the icon and shows the empty
			// placeholder.
			if (this.shelf.coverUrls != null && this.shelf.coverUrls.size() > 0) {
				this.emptyView.setVisibility(View.GONE);
				this.coverGrid.setVisibility(View.VISIBLE);
				// show at most four covers, hide the unused slots
				int i = 0;
				// Fills slots 0 to 3 from the first URLs, storing each URL as a tag for
				// ImageLoader. With two URLs, slots 0 and 1 load and the next loop hides slots 2
				// and 3.
				while (i < this.shelf.coverUrls.size() && i <= 3) {
					this.gridCovers[i].setVisibility(View.VISIBLE);
					this.gridCovers[i].setBackgroundResource(R.drawable.recommend_cover_bg);
					String url = (String) this.shelf.coverUrls.get(i);
					this.gridCovers[i].setTag(R.id.tag_first, url);
					ImageLoader.getInstance().display(this.gridCovers[i], false);
					++i;
				}
				// INVISIBLE keeps the hidden slots' space, so the grid keeps its shape.
				while (i < 4) {
					this.gridCovers[i].setVisibility(View.INVISIBLE);
					++i;
				}
				// The icon follows the stored welfarenew preference and stays hidden when it is
				// unset.
				final boolean welfareNew = LocalBookData.getPrefBoolean("welfarenew", false);
				if (welfareNew) {
					welfareView.setVisibility(View.VISIBLE);
				} else {
					welfareView.setVisibility(View.GONE);
				}
			} else {
				this.coverGrid.setVisibility(View.GONE);
				this.welfareView.setVisibility(View.GONE);
				this.emptyView.setVisibility(View.VISIBLE);
			}
		} else {
			Map item = (Map) info;
			// 书名显示在封面上, 没有封面图时也能认出是哪本书
			this.titleView.setText((String) item.get("file_name"));
			// cover_path must be non-null. An empty string means no cover and leads to the default
			// cover.
			String coverUri = (String) item.get("cover_path");
			// The tag is cleared first so a recycled view does not keep the previous row's cover
			// URL for the loader.
			this.coverView.setTag(R.id.tag_first, "");
			if (coverUri.length() > 0) {
				int coverType = ((Integer) item.get("cover_type")).intValue();
				// For a remote cover, cover_type 0 still shows the default. Any other type loads
				// the image.
				if (coverUri.startsWith("http://")) {
					if (coverType == 0) {
						// Default cover rule, repeated in each branch: style 0 uses a theme
						// drawable, and any other style picks a coloured thumb by the item's
						// colorfulcover index.
						if (GlobalConfig.bookDefaultCoverStyle == 0) {
							Drawable drawable = ThemeResources.getInstance().getDrawable2(7, new boolean[0]);
							this.coverView.setImageDrawable(drawable);
						} else {
							int coloridx = ((Integer) item.get("colorfulcover")).intValue();
							this.coverView.setImageDrawable(ThemeResources.getDefaultThumb(coloridx));
						}
					} else {
						// Blanks the image so a recycled view does not show the last book's cover
						// while the new one loads.
						this.coverView.setImageDrawable((Drawable) null);
						this.coverView.setTag(R.id.tag_first, coverUri);
						this.coverView.setTag(R.id.tag_second, ImageLoader.coverDir);
						// A cover PrefStore reports as stored tries the loader's cache, then
						// PrefStore. Other covers show a cached copy first when downSmallCover is
						// set, then the loader fetches.
						if (PrefStore.isStoredCover(coverUri)) {
							if (!ImageLoader.getInstance().showFromCache(this.coverView)) {
								PrefStore.loadStoredCover(coverUri, this.coverView);
							}
						} else {
							if (RemoteConfig.downSmallCover) {
								ImageLoader.getInstance().showFromCache(this.coverView);
							}
							ImageLoader.getInstance().display(this.coverView, false);
						}
					}
				} else if (!new File(coverUri).exists()) {
					long uniqueid = ((Long) item.get("uniqueid")).longValue();
					String coverPath = "";
					LocalBookData.updateBookCover(uniqueid, coverType, "");
					item.put("cover_path", coverPath);
					if (GlobalConfig.bookDefaultCoverStyle == 0) {
						Drawable drawable = ThemeResources.getInstance().getDrawable2(7, new boolean[0]);
						this.coverView.setImageDrawable(drawable);
					} else {
						int coloridx = ((Integer) item.get("colorfulcover")).intValue();
						this.coverView.setImageDrawable(ThemeResources.getDefaultThumb(coloridx));
					}
				} else if (coverType == 0) {
					if (GlobalConfig.bookDefaultCoverStyle == 0) {
						Drawable drawable = ThemeResources.getInstance().getDrawable2(7, new boolean[0]);
						this.coverView.setImageDrawable(drawable);
					} else {
						int coloridx = ((Integer) item.get("colorfulcover")).intValue();
						this.coverView.setImageDrawable(ThemeResources.getDefaultThumb(coloridx));
					}
				} else {
					// An existing local cover is shown only from the loader's cache. On a miss the
					// default is drawn and no load starts here.
					this.coverView.setTag(R.id.tag_first, coverUri);
					this.coverView.setTag(R.id.tag_second, ImageLoader.coverDir);
					if (!ImageLoader.getInstance().showFromCache(this.coverView)) {
						if (GlobalConfig.bookDefaultCoverStyle == 0) {
							Drawable drawable = ThemeResources.getInstance().getDrawable2(7, new boolean[0]);
							this.coverView.setImageDrawable(drawable);
						} else {
							int coloridx = ((Integer) item.get("colorfulcover")).intValue();
							this.coverView.setImageDrawable(ThemeResources.getDefaultThumb(coloridx));
						}
					}
				}
			} else {
				if (GlobalConfig.bookDefaultCoverStyle == 0) {
					Drawable drawable = ThemeResources.getInstance().getDrawable2(7, new boolean[0]);
					this.coverView.setImageDrawable(drawable);
				} else {
					int coloridx = ((Integer) item.get("colorfulcover")).intValue();
					this.coverView.setImageDrawable(ThemeResources.getDefaultThumb(coloridx));
				}
			}
			this.progressView.setTextColor(ThemeResources.getInstance().palette[9]);
			// A missing read_percentage_raw counts as 0.
			Double pct = (Double) item.get("read_percentage_raw");
			if (pct == null) {
				pct = Double.valueOf(0.0);
			}
			// Below 0.009 the row counts as unread and shows the icon without text. From 0.009 up
			// to under 1 the text is "1%", so a barely started book never shows 0%. From 1 up only
			// the integer part is shown, so 45.8 becomes "45%".
			if (pct.doubleValue() < 0.009) {
				this.statusView.setImageDrawable(
						ThemeResources.getInstance().getDrawable2(26, new boolean[0]));
				this.statusView.setVisibility(View.VISIBLE);
				this.progressView.setVisibility(View.GONE);
			} else {
				String progress;
				if (pct.doubleValue() < 1.0) {
					progress = "1%";
				} else {
					progress = String.format("%d%%", pct.intValue());
				}
				// Style 1 and the default both show icon and text, each with its own icon. Style 2
				// hides the text and uses the unread icon.
				if (GlobalConfig.bookPercentStyle == 1) {
					this.statusView.setImageDrawable(
							ThemeResources.getInstance().getDrawable2(31, new boolean[0]));
					this.statusView.setVisibility(View.VISIBLE);
					this.progressView.setVisibility(View.VISIBLE);
					this.progressView.setText(progress);
				} else if (GlobalConfig.bookPercentStyle == 2) {
					this.progressView.setVisibility(View.GONE);
					this.statusView.setVisibility(View.VISIBLE);
					this.statusView.setImageDrawable(
							ThemeResources.getInstance().getDrawable2(26, new boolean[0]));
				} else {
					this.statusView.setImageDrawable(
							ThemeResources.getInstance().getDrawable2(13, new boolean[0]));
					this.statusView.setVisibility(View.VISIBLE);
					this.progressView.setVisibility(View.VISIBLE);
					this.progressView.setText(progress);
				}
			}
			// check_type holds a drawable resource id that is set directly.
			this.checkView.setImageResource(((Integer) item.get("check_type")).intValue());
			final Integer topIdx = (Integer) item.get("top");
			// Only top == 1 shows the pin mark. Null or any other value clears it.
			if (topIdx == null || topIdx.intValue() != 1) {
				this.topView.setImageDrawable((Drawable) null);
			} else {
				this.topView.setImageResource(R.drawable.item_top_selector);
			}
			// havenew must be present, or unboxing throws.
			if (((Boolean) item.get("havenew")).booleanValue()) {
				this.newBadgeView.setVisibility(View.VISIBLE);
				this.newBadgeView.setImageResource(R.drawable.new_chapter_mark_selector);
			} else {
				this.newBadgeView.setVisibility(View.GONE);
			}
		}
	}
}
