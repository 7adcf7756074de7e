package com.ixlara.book.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.ixlara.book.R;
import com.ixlara.book.activityComm.Activity_BookSet;
import com.ixlara.book.activityComm.Ydx_BsBookDetail_v2;
import com.ixlara.book.activityManager.ActivityStack;
import com.ixlara.book.bookstore.BookListInfo;
import com.ixlara.book.bookstore.BookMeta.MBookSimpleInfo;
import com.ixlara.book.utils.ThemeResources;

import java.util.List;

/**
 * 书城首页各栏目（navi_style_N 布局的根视图）的基类。
 * NaviListAdapter 通过 setViewType / setPayload / setBookList / setContent 传入数据，
 * 这里再分发给子类的钩子：onPageSelected（栏目类型）、setBookTypes（分组列表）、
 * onDataLoaded（一个栏目的书籍）、applyTheme（换肤）和 initViews（查找子视图）。
 */
public abstract class MNaviFragmentAbstract extends LinearLayout {

	/** 栏目类型：书友点评 */
	public static final int VIEW_TYPE_COMMENT = 1;

	/** 栏目类型：小编手札 */
	public static final int TYPE_EDITOR_NOTES = 2;

	/** 书籍专辑的 bookId */
	static final long BOOK_SET_ID = 2147483647L;

	/** 已应用的主题版本，与 ThemeResources.currentTheme 不同时需要重新换肤 */
	protected int themeVersion;

	/** 当前栏目类型（来自 DataAdapter.viewType） */
	protected int viewType;

	/** 摘要前缀（来自 DataAdapter.payload，如“ 小编手札 ”），没有时为 null */
	protected String prefix;

	/** 当前栏目类型的强调色：前缀高亮背景、专辑角标 */
	protected int prefixColor;

	/** 书籍条目的类型图标 */
	protected Drawable iconDrawable;

	/** 摘要末尾的图标 */
	protected Drawable endIconDrawable;

	/** Navi_BookDetailItem 的显示模式：0 分类，1 副标题，2 评分 */
	protected int displayMode = 0;

	/** 栏目标题行，子类可在 initViews 中设置，换肤时与内容用同一背景 */
	protected View headerView;

	/** 专辑行容器，由子类在 initViews 中找到 */
	protected LinearLayout moreItemContainer;

	/* 各栏目布局的条目数量 */
	/** Navi_1：表格前跳过的项数（第一本书放在头部） */
	protected int sectionOffset = 1;
	/** Navi_1：两列表格的格数 */
	protected int gridCount = 6;
	/** Navi_1：表格后专辑行的项数 */
	protected int extraCount = 2;
	/** Navi_2/3：顶部封面数 */
	protected int topItemCount = 3;
	/** Navi_2/3：详情列表行数 */
	protected int listItemCount = 3;
	/** Navi_2/3：末尾专辑项数 */
	protected int endItemCount = 2;
	/** Navi_4：第一行从第几项开始（第一本书放在头部） */
	protected int startIndex = 1;
	/** Navi_4：第一行项数 */
	protected int firstRowCount = 3;
	/** Navi_4：第二行（专辑）项数 */
	protected int secondRowCount = 2;
	/** Navi_5：列表从第几项开始 */
	protected int listStartIndex = 1;
	/** Navi_5：每行项数 */
	protected int itemsPerRow = 3;
	/** Navi_6：三列网格的格数 */
	protected int gridCapacity = 6;
	/** Navi_7：两列图片链接的个数 */
	protected int imageLinkCapacity = 4;
	/** Navi_8：两列封面格数 */
	protected int gridItemCount = 4;
	/** Navi_8：详情行项数 */
	protected int rowItemCount = 3;
	/** Navi_8：专辑行项数 */
	protected int extraItemCount = 2;
	/** Navi_10：封面行项数 */
	protected int rowCount = 3;

	/* 尺寸（dp） */
	protected float itemHeight = 36.0f;
	protected float itemSpacing = 6.0f;
	protected float itemMargin = 4.0f;
	protected float spacingUnit = 5.0f;

	public MNaviFragmentAbstract(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The theme at creation is recorded, so a view built under the current theme is not themed
		// again.
		themeVersion = ThemeResources.currentTheme;
	}

	public MNaviFragmentAbstract(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		themeVersion = ThemeResources.currentTheme;
	}

	/**
	 * 子类在 onFinishInflate 中调用，查找子视图后再调用 applyTheme
	 */
	protected void initViews() {
		themeVersion = ThemeResources.currentTheme;
	}

	/**
	 * 换肤：子类先调用 super 再重设各子视图的颜色和背景
	 */
	public void applyTheme() {
		themeVersion = ThemeResources.currentTheme;
	}

	public void setViewType(int type) {
		viewType = type;
		// viewType is set before the hook so subclasses can read it there.
		onPageSelected(type);
	}

	/**
	 * 按栏目类型选择强调色和图标；子类先调用 super 再使用它们
	 */
	public void onPageSelected(int type) {
		switch (type) {
		case VIEW_TYPE_COMMENT:
			// Comment and editor note columns get fixed accent colors; every other type uses
			// palette[4].
			prefixColor = 0xffe8813a;
			iconDrawable = getResources().getDrawable(R.drawable.head_comment);
			break;
		case TYPE_EDITOR_NOTES:
			prefixColor = 0xff748538;
			iconDrawable = getResources().getDrawable(R.drawable.head_desc);
			break;
		default:
			prefixColor = ThemeResources.getInstance().palette[4];
			iconDrawable = null;
			break;
		}
		// The end icon always matches the type icon and is null for other column types.
		endIconDrawable = iconDrawable;
	}

	public void setPayload(Object payload) {
		// A non-String payload is shown by its toString.
		prefix = payload != null ? payload.toString() : null;
	}

	/**
	 * 一个条目是 BookListInfo 分组列表时调用
	 */
	public void setBookList(List list) {
		setBookTypes(list);
	}

	/**
	 * 分组列表的钩子；默认只显示第一个分组
	 */
	public void setBookTypes(List types) {
		if (types == null || types.size() <= 0)
			return;
		BookListInfo info = (BookListInfo) types.get(0);
		// Only the first group is shown; subclasses override to show more.
		onDataLoaded(info.title, info.sortType, info.items, info.author);
	}

	public void setContent(String title, int sortType, List items, String author) {
		onDataLoaded(title, sortType, items, author);
	}

	/**
	 * 栏目数据的钩子：title 栏目名，type 栏目类型键（“更多”用），data 书籍，extra 附加文字。
	 * 空栏目（Navi_Empty_Fragment）不显示任何内容。
	 */
	public void onDataLoaded(String title, int type, List<MBookSimpleInfo> data, String extra) {
	}

	/**
	 * 在 moreItemContainer 中为每个专辑建一个 Navi_BookSetItem；列表为空时隐藏容器
	 */
	protected void addMoreItems(List books, View.OnClickListener listener) {
		if (moreItemContainer == null)
			return;
		int count = books == null ? 0 : books.size();
		LayoutInflater inflater = LayoutInflater.from(getContext());
		for (int i = 0; i < count; i++) {
			// Inflated with the container for layout params but not attached; it is added only
			// after being bound.
			Navi_BookSetItem item = (Navi_BookSetItem) inflater.inflate(R.layout.navi_frame_bookset,
					moreItemContainer, false);
			item.setOnClickListener(listener);
			item.setBadgeColor(prefixColor);
			item.bindBook((MBookSimpleInfo) books.get(i));
			moreItemContainer.addView(item);
		}
		// Also covers an empty list, which hides the container.
		moreItemContainer.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
	}

	/**
	 * 复用已有的专辑条目重新绑定；条目不够时补建，多出的隐藏
	 */
	protected void updateMoreItems(List books) {
		if (moreItemContainer == null)
			return;
		int count = books == null ? 0 : books.size();
		int children = moreItemContainer.getChildCount();
		// Reused items keep their old listener. New ones get this view as listener only if it
		// implements OnClickListener, otherwise null.
		View.OnClickListener listener = this instanceof View.OnClickListener ? (View.OnClickListener) this : null;
		for (int i = 0; i < children; i++) {
			Navi_BookSetItem item = (Navi_BookSetItem) moreItemContainer.getChildAt(i);
			if (i < count) {
				item.setVisibility(View.VISIBLE);
				item.setBadgeColor(prefixColor);
				item.bindBook((MBookSimpleInfo) books.get(i));
			} else {
				item.setVisibility(View.GONE);
			}
		}
		if (count > children) {
			// Example: 2 children and 5 books add new items for books 2..4 after the reused ones.
			addMoreItems(books.subList(children, count), listener);
		}
		moreItemContainer.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
	}

	/**
	 * 标记列表中的专辑（bookId 为 Integer.MAX_VALUE）：它们在详情行里没有详情页可打开，
	 * 置为不可用，Navi_BookDetailItem 据此不响应点击
	 */
	protected void loadBookSets(List books) {
		if (books == null)
			return;
		for (int i = books.size() - 1; i >= 0; i--) {
			MBookSimpleInfo info = (MBookSimpleInfo) books.get(i);
			// Every item is reset, so a reused info that is not a book set is enabled again.
			info.setEnabled(info.bookId != BOOK_SET_ID);
		}
	}

	/**
	 * 打开书籍：专辑打开专辑页，其他打开详情页
	 */
	protected void openBookDetail(Context context, MBookSimpleInfo info) {
		if (info == null)
			return;
		Bundle bundle = new Bundle();
		if (info.bookId == BOOK_SET_ID) {
			// The book set page reads its id and name from these two keys.
			bundle.putInt("default_intent_key", (int) info.bookSetId);
			bundle.putString("default_intent_key2", info.name);
			ActivityStack.getInstance().startActivity(Activity_BookSet.class, bundle);
		} else {
			bundle.putParcelable("bookinfo", info);
			ActivityStack.getInstance().startActivity(Ydx_BsBookDetail_v2.class, bundle);
		}
	}

	/**
	 * 数值显示：count 为 true 时按人数/字数显示（超过一万用“万”），否则保留一位小数（评分）。
	 * value 可以是数字或数字字符串，无法解析时原样返回。
	 */
	public static String formatValue(Object value, boolean count) {
		if (value == null)
			return "";
		double v;
		if (value instanceof Number) {
			v = ((Number) value).doubleValue();
		} else {
			try {
				v = Double.parseDouble(value.toString().trim());
			} catch (NumberFormatException e) {
				// Unparsable text is returned unchanged.
				return value.toString();
			}
		}
		if (count) {
			if (v >= 10000) {
				// Example: 123456 gives "12.3万". Below 10000 the value is truncated, so 9999.9
				// gives "9999".
				return String.format("%.1f万", v / 10000);
			}
			return String.valueOf((long) v);
		}
		// Ratings keep one decimal: 8 gives "8.0". Without an explicit Locale, the decimal
		// separator follows the device locale.
		return String.format("%.1f", v);
	}
}
