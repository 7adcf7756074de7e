/*
 * Builds and drives the grid of reading-setting choices that slides in at the top of a container.
 * The constructor inflates the grid, attaches it, animates it in and fills it. show later swaps
 * the label set when the type changes and plays a slide animation when showing or hiding. Type 0
 * selects six labels and any other value selects the last four. ReadSettingItemClickListener reads
 * type to map a tapped position to an item index.
 */
package com.ixlara.book.activityComm;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.ixlara.book.R;

import com.ixlara.book.adapter.MultiTypeAdapter;
import com.ixlara.book.utils.UiUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class ReadSettingPanel {

	final ReadInfoSetting setting;
	private GridView gridView;
	private RelativeLayout container;
	int type;
	/**
	 * This is the list handed to the item adapter; show refills this same object in place instead
	 * of replacing it.
	 */
	private List items;

	public ReadSettingPanel(ReadInfoSetting setting,
			RelativeLayout container, int type) {
		this.setting = setting;
		this.items = new ArrayList();
		this.type = type;
		this.container = container;
		this.gridView = (GridView) this.setting.getLayoutInflater().inflate(R.layout.setting_panel_light, null);
		this.gridView.setBackgroundResource(R.drawable.bg_panel);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// The negative margins pull the grid 8 dp above the container's top and 12 dp past each of
		// its sides.
		params.topMargin = UiUtils.dpToPxWithContext(setting, -8);
		params.leftMargin = UiUtils.dpToPxWithContext(setting, -12);
		params.rightMargin = UiUtils.dpToPxWithContext(setting, -12);
		this.container.addView(this.gridView, params);

		// The panel slides down from the top edge when it appears.
		final Animation animation = AnimationUtils.loadAnimation(setting,
				R.anim.up_to_down);
		this.gridView.startAnimation(animation);

		this.populateItems();
		this.bindItemClick();

	}

	private void populateItems() {
		// The labels are book name, chapter, battery, time, progress and none; the non-zero type
		// leaves out the first two.
		if (this.type == 0) {
			this.items.addAll(Arrays.asList("书名", "章节", "电量", "时间", "进度", "无"));
		} else {
			this.items.addAll(Arrays.asList("电量", "时间", "进度", "无"));
		}
		final ReadSettingItemAdapter holder = new ReadSettingItemAdapter(this,
				this.setting, this.items);
		final MultiTypeAdapter adapter = new MultiTypeAdapter(holder,
				R.layout.read_menu_item_light);
		// One column per label keeps all choices in a single row, for example six columns for type
		// 0.
		this.gridView.setNumColumns(this.items.size());
		this.gridView.setAdapter(adapter);
	}

	private void bindItemClick() {
		this.gridView
				.setOnItemClickListener(new ReadSettingItemClickListener(this));
	}

	public void show(boolean show, int type) {
		if (show) {
			this.gridView.setVisibility(View.VISIBLE);
			// Labels are rebuilt only when the type changes; showing again with the same type just
			// plays the slide-in animation again.
			if (type != this.type) {
				this.type = type;
				this.items.clear();
				if (this.type == 0) {
					this.items.addAll(Arrays.asList("书名", "章节", "电量", "时间",
							"进度", "无"));
				} else {
					this.items.addAll(Arrays.asList("电量", "时间", "进度", "无"));
				}
				// The adapter set in populateItems is reused, and notifyDataSetChanged makes it
				// redraw from the refilled list.
				final MultiTypeAdapter adapter = (MultiTypeAdapter) this.gridView
						.getAdapter();
				this.gridView.setNumColumns(this.items.size());
				adapter.notifyDataSetChanged();
			}
			final Animation animation = AnimationUtils.loadAnimation(
					setting, R.anim.up_to_down);
			this.gridView.startAnimation(animation);
		} else {
			// Hiding sets GONE first and then plays the upward slide.
			this.gridView.setVisibility(View.GONE);
			final Animation animation = AnimationUtils.loadAnimation(setting,
					R.anim.down_to_up);
			this.gridView.startAnimation(animation);
		}
	}

	/**
	 * Reports the grid's visibility, which after construction only show changes.
	 */
	public boolean isShowing() {
		return this.gridView.getVisibility() == View.VISIBLE;
	}

}
