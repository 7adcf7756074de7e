/*
 * Renders one book as a row with a title, a subtitle and an optional summary under a divider.
 * Owners set a display mode, prefix, icons and title clickability, then call bindBook. bindBook
 * fills the texts according to those settings and stores the book on item_tag_key1 for click
 * handlers. applyTheme restyles colours, background and padding, and bindBook runs it again
 * whenever the global theme counter has moved.
 */
package com.ixlara.book.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixlara.book.R;
import com.ixlara.book.activityComm.BookStore;
import com.ixlara.book.bookstore.BookMeta.MBookSimpleInfo;
import com.ixlara.book.utils.ThemeResources;
import com.ixlara.book.utils.UiUtils;

public class Navi_BookDetailItem extends RelativeLayout{

	private int displayMode;
	private Drawable iconDrawable;
	private View dividerView;
	private AlignedTextView summaryView;
	private UnderlineTextView titleView;
	private TextView subtitleView;
	private String prefix;
	private int prefixColor;
	private Drawable endIconDrawable;
	private boolean titleClickable;
	protected ColorStateList textColorList;
	/**
	 * Theme counter seen at the last styling; bindBook compares it to ThemeResources.currentTheme.
	 */
	private int themeVersion = ThemeResources.currentTheme;

	public Navi_BookDetailItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Navi_BookDetailItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Run from onFinishInflate, so the children exist before applyTheme styles them.
	 */
	private void initViews() {
		dividerView = findViewById(R.id.item_divider);
		subtitleView = (TextView) findViewById(R.id.item_subtitle);
		titleView = (UnderlineTextView) findViewById(R.id.item_title);
		titleView.setUnderlineEnabled(false);
		summaryView = (AlignedTextView) findViewById(R.id.item_summary);
		applyTheme();
	}

	/**
	 * Also resets the title colour to palette[10] and the padding to 10 dp by 8 dp.
	 */
	public void applyTheme() {
		summaryView.setHighlightTextColor(Color.WHITE);
		this.textColorList = UiUtils.createPressedColorStateList(ThemeResources.getInstance().palette[2], Color.WHITE);
		setBackgroundDrawable(ThemeResources.getInstance().getDrawable2(32, false));

		int padding2 = UiUtils.dpToPx(10.0f);
		int padding3 = UiUtils.dpToPx(8.0f);
		setPadding(padding2, padding3, padding2, padding3);
		dividerView.setBackgroundDrawable(ThemeResources.getInstance().getDrawable2(17, false));

		titleView.setTextColor(ThemeResources.getInstance().palette[10]);
		summaryView.setTextColor(ThemeResources.getInstance().palette[3]);
		subtitleView.setTextColor(ThemeResources.getInstance().palette[2]);

	}

	/**
	 * 0 shows the category as title, 1 the subtitle, and 2 the formatted rating with a category
	 * label put before the subtitle; any other value leaves the title text as it was.
	 */
	public void setDisplayMode(int mode) {
		displayMode = mode;
	}

	public void setIconDrawable(Drawable iconDrawable) {
		this.iconDrawable = iconDrawable;
	}

	/**
	 * Null is ignored. When the theme has changed since the last bind, this call restyles before
	 * the book is bound.
	 */
	public void bindBook(MBookSimpleInfo bookInfo) {
		if (bookInfo == null) {
			return;
		}
		if (ThemeResources.currentTheme != themeVersion) {
			themeVersion = ThemeResources.currentTheme;
			applyTheme();
		}
		int bookType = bookInfo.getType();
		this.setTag(R.id.item_tag_key1, bookInfo);
		// 专辑条目（见 MNaviFragmentAbstract.loadBookSets）没有详情页，不响应点击
		setEnabled(bookInfo.isEnabled());
		// An empty intro hides both the summary and its divider.
		if (bookInfo.intro != null && bookInfo.intro.length() > 0) {
			dividerView.setVisibility(View.VISIBLE);
			summaryView.setVisibility(View.VISIBLE);
			// Entries whose getType is Integer.MAX_VALUE get the prefix put before the intro with
			// prefixColor as highlight and no end icon; all other entries show the end icon
			// instead.
			if (bookType == Integer.MAX_VALUE && prefix != null) {
				summaryView.setDrawable((Drawable) null);
				summaryView.setHighlightBackgroundColor(prefixColor);
				summaryView.setSpacedChars(prefix.length(), 4);
				summaryView.setText(prefix + bookInfo.intro);
			} else {
				summaryView.setSpacedChars(0, 0);
				summaryView.setDrawable(endIconDrawable);
				summaryView.setText(bookInfo.intro);
			}
		} else {
			dividerView.setVisibility(View.GONE);
			summaryView.setVisibility(View.GONE);
		}
		
		// The subtitle uses the author, or the book name when there is no author. In mode 2 the
		// category alias comes first, with a fixed label when the category has no alias.
		subtitleView.setTextColor(ThemeResources.getInstance().palette[2]);
		if (bookInfo.author != null && bookInfo.author.length() > 0) {
			if (displayMode == 2) {
				subtitleView.setText(String.format("%s | %s", BookStore.categoryAliases.containsKey(bookInfo.category) ? BookStore.categoryAliases.get(bookInfo.category) : "综合", bookInfo.author));
			} else {
				subtitleView.setText(bookInfo.author);
			}
		} else {
			if (displayMode == 2) {
				subtitleView.setText(String.format("%s | %s", BookStore.categoryAliases.containsKey(bookInfo.category) ? BookStore.categoryAliases.get(bookInfo.category) : "综合", bookInfo.name));
			} else {
				subtitleView.setText(bookInfo.name);
			}
		}
		if (displayMode == 0) {
			titleView.setText(bookInfo.category);
		} else if (displayMode == 1) {
			titleView.setText(bookInfo.subtitle);
		} else if (displayMode == 2) {
			titleView.setText(MNaviFragmentAbstract.formatValue(bookInfo.rating, false));
		}
	}

	public void setPrefix(String prefix, int color) {
		this.prefix = prefix;
		this.prefixColor = color;
	}

	/**
	 * Call before setOnClickListener, which hands the listener to the title only if this is
	 * already true.
	 */
	public void setTitleClickable(boolean clickable) {
		this.titleClickable = clickable;
		if (this.titleClickable) {
			titleView.setTextColor(ThemeResources.getInstance().palette[10]);
		} else {
			titleView.setTextColor(ThemeResources.getInstance().palette[3]);
		}
	}

	public int getDisplayMode() {
		return displayMode;
	}

	public void setEndIconDrawable(Drawable endIconDrawable) {
		this.endIconDrawable = endIconDrawable;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initViews();
	}
	
	@Override
	public void setOnClickListener(OnClickListener l) {
		super.setOnClickListener(l);
		if (titleClickable) {
			titleView.setOnClickListener(l);
		}
	}

}
