/*
 * Shows a horizontal row of equal-width tab items inflated from a layout, with an optional
 * trailing "more" image button. populate builds the items and marks the initial selection. Clicks
 * go through onClick, which reports a refresh for the more button, switches tabs through
 * selectTab, or re-reports the current tab. The listener receives new and old positions, with -1
 * as the old position right after populate.
 */
package com.ixlara.book.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlara.book.R;
import com.ixlara.book.utils.UiUtils;

/**
 * 自定义标签栏。可通过监听器监听选中状态的变化。
 * 
 */
public class CustomTab extends LinearLayout implements View.OnClickListener {
	private int count;
	private int selected = 0;
	private PageSelectListener listener;
	private ImageView moreView;

	public CustomTab(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	public int getSelected() {
		return selected;
	}

	/**
	 * 选中标签。
	 */
	public void selectTab(int pos) {
		// Selecting the current tab does nothing and notifies no one; a repeated click is reported
		// by onClick instead.
		if (pos == selected) {
			return;
		}
		// The child index equals the tab position because populate adds the tab items first and in
		// order; the more button comes after them.
		View oldItem = getChildAt(selected);
		oldItem.setSelected(false);
		View newItem = getChildAt(pos);
		newItem.setSelected(true);
		int oldTab = selected;
		selected = pos;
		if (listener != null) {
			listener.onItemChanged(selected, oldTab);
		}
	}

	/**
	 * 设置监听器。
	 */
	public void setListener(PageSelectListener listener) {
		this.listener = listener;
	}

	/**
	 * 填充标签。
	 * 
	 * @param texts
	 *            标签上的文本
	 * @param images
	 *            标签上的图片。与texts数量相同，按索引对应。
	 * @param selectedTab
	 *            选中标签号
	 * @param moreImage
	 *            更多按钮上的图片
	 * @param isBbLayout
	 *            为true时使用另一种标签布局
	 */
	public void populate(String[] texts, int[] images, int selectedTab, int moreImage, boolean isBbLayout) {
		final Activity context = (Activity) getContext();
		LayoutInflater inflater = context.getLayoutInflater();
		// The selection is set before the loop so the matching item is created already selected;
		// the listener is told only at the end.
		selected = selectedTab;
		boolean haveTags = texts != null;
		boolean haveImages = images != null;
		// Text wins for the count. When texts is null, images must be given; when both are given,
		// images needs at least texts.length entries.
		count = haveTags ? texts.length : images.length;
		for (int i = 0; i < count; i++) {
			LinearLayout item;
			if (isBbLayout) {
				item = (LinearLayout) inflater.inflate(R.layout.custom_tab_item_bb, null);
			} else {
				item = (LinearLayout) inflater.inflate(R.layout.custom_tab_item, null);
			}
			// The tag holds the tab position that onClick reads back.
			item.setTag(i);
			item.setClickable(true);
			item.setOnClickListener(this);
			if (selected == i) {
				item.setSelected(true);
			} else {
				item.setSelected(false);
			}
			ImageView image = (ImageView) item.findViewById(R.id.custom_tab_item_image);
			if (haveImages) {
				image.setImageResource(images[i]);
			} else {
				image.setVisibility(View.GONE);
			}
			TextView text = (TextView) item.findViewById(R.id.custom_tab_item_text);
			if (haveTags) {
				text.setText(texts[i]);
			} else {
				text.setVisibility(View.GONE);
			}
			LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			params.weight = 1f;
			addView(item, params);
		}

		// 更多项目
		if (moreImage > 0) {
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.leftMargin = UiUtils.dpToPxWithContext(context, 2f);
			params.rightMargin = UiUtils.dpToPxWithContext(context, 4f);
			params.gravity = Gravity.CENTER_VERTICAL;
			moreView = new ImageView(context);
			// Integer.MAX_VALUE marks the more button so onClick can tell it apart from tab
			// positions.
			moreView.setTag(Integer.MAX_VALUE);
			moreView.setImageResource(moreImage);
			moreView.setOnClickListener(this);
			addView(moreView, params);
		}

		if (listener != null) {
			// An old position of -1 tells the listener that there was no previous selection.
			listener.onItemChanged(selected, -1);
		}
	}

	public int getCount() {
		return count;
	}

	@Override
	public void onClick(View v) {
		int selectedPos = (Integer) v.getTag();
		if (selectedPos == Integer.MAX_VALUE) {
			if (listener != null) {
				listener.onRefresh();
			}
		} else {
			if (selectedPos != selected) {
				selectTab(selectedPos);
			} else {
				if (listener != null) {
					// Clicking the tab that is already selected reports it with identical new and
					// old positions.
					listener.onItemChanged(selectedPos, selected);
				}
			}
		}
	}
}
