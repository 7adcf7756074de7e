/*
 * Shows the reading-setting labels as grid cells, one holder per cell view, each keeping that
 * cell's TextView.
 */
package com.ixlara.book.activityComm;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ixlara.book.R;

import com.ixlara.book.adapter.ItemHolderBase;

import java.util.List;

class ReadSettingItemAdapter extends ItemHolderBase {

	private TextView textView;

	private final ReadSettingPanel panel;

	/**
	 * Holder constructor: only the panel is kept, with no context or data.
	 */
	public ReadSettingItemAdapter(final ReadSettingPanel panel) {
		super(null, null);
		this.panel = panel;
	}

	public ReadSettingItemAdapter(final ReadSettingPanel panel,
			final Context context, final List data) {
		super(context, data);
		this.panel = panel;
	}

	@Override
	public ItemHolderBase createHolder(final View itemView,
			final int position) {
		final ReadSettingItemAdapter holder = new ReadSettingItemAdapter(
				this.panel);
		holder.textView = (TextView) itemView
				.findViewById(R.id.setting_panel_item_text);
		return holder;
	}

	@Override
	public void bind(final int position, final Object item) {
		// The text colour is set on every bind, so recycled cells always carry it.
		this.textView
				.setTextColor(-2725599);
		// Items must be Strings; any other type fails this cast.
		this.textView.setText((String) item);
	}

}
