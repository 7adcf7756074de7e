/*
 * An ExpandableListView whose group clicks keep at most one group expanded and which reports
 * clicks through a ScrollStateListener. It registers itself as its own group-click, child-click
 * and collapse listener. performItemClick sets itemClicked and lets the base class dispatch to
 * those callbacks, which record selectedGroup, selectedChild and expandedGroup. It then reports
 * either a group click (child -1) or a child click.
 */
package com.ixlara.book.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

public class ExpandableListViewExt extends ExpandableListView implements ExpandableListView.OnChildClickListener,
		ExpandableListView.OnGroupClickListener, ExpandableListView.OnGroupCollapseListener {
	/**
	 * -1 means no group is known to be expanded.
	 */
	private int expandedGroup = -1;
	private int selectedGroup, selectedChild;
	private ScrollStateListener listener;
	private boolean itemClicked;

	public ExpandableListViewExt(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnGroupClickListener(this);
		setOnChildClickListener(this);
		setOnGroupCollapseListener(this);
	}

	public ExpandableListViewExt(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOnGroupClickListener(this);
		setOnChildClickListener(this);
		setOnGroupCollapseListener(this);
	}

	/**
	 * 设置默认展开的组。
	 */
	public void setExpandedGroup(int group) {
		this.expandedGroup = group;
		// Recording the group means the next click on another group collapses this one.
		expandGroup(group);
	}

	/**
	 * 设置监听器。
	 */
	public void setCallback(ScrollStateListener callback) {
		this.listener = callback;
	}

	@Override
	public boolean onChildClick(ExpandableListView arg0, View arg1, int group, int child, long arg4) {
		// 记住点击的项目
		selectedGroup = group;
		selectedChild = child;
		// 返回false，可将默认行为继续执行。
		return false;
	}

	@Override
	public boolean onGroupClick(ExpandableListView listView, View view, int group, long id) {
		// 记住点击的组
		selectedGroup = group;
		ExpandableListAdapter adapter = getExpandableListAdapter();
		// Groups without children ignore the click but still count as handled, so nothing expands.
		if (adapter.getChildrenCount(group) > 0) {
			if (isGroupExpanded(group)) {
				collapseGroup(group);
				expandedGroup = -1;
			} else {
				expandGroup(group);
				// For example, with group 1 open, clicking group 3 expands 3, collapses 1 and sets
				// expandedGroup to 3.
				if (expandedGroup != -1 && expandedGroup != group) {
					boolean clicked = itemClicked;
					// itemClicked is cleared around the collapse so onGroupCollapse does not
					// overwrite selectedGroup with the group being closed.
					itemClicked = false;
					collapseGroup(expandedGroup);
					itemClicked = clicked;
				}
				expandedGroup = group;

			}
		}
		// Returning true stops ExpandableListView's default expand and collapse, since both are
		// done above.
		return true;
	}

	@Override
	public void onGroupCollapse(int group) {
		// Only collapses that happen during a click update the state.
		if (itemClicked) {
			if (expandedGroup == group) {
				expandedGroup = -1;
			}
			selectedGroup = group;
		}
	}

	@Override
	public boolean performItemClick(View view, int position, long id) {
		itemClicked = true;
		boolean ret = super.performItemClick(view, position, id);
		if (listener != null) {
			// onGroupClick always returns true, so a true result follows a group click, and false
			// follows a child click whose handler returned false.
			if (ret) {
				// itemClicked is cleared only briefly during super.performItemClick while another group
				// is closed; a group click is still reported.
				if (itemClicked)
					listener.onScrollChanged(true, selectedGroup, -1);
			} else {
				listener.onScrollChanged(false, selectedGroup, selectedChild);
			}
		}
		return ret;
	}
}
