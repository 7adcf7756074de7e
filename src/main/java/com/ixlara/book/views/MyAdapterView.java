package com.ixlara.book.views;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

/**
 * AdapterView 的拷贝：子类（MyAbsSpinner / MyGallery）用 Adapter 提供子视图，
 * 并通过 AdapterItem*Listener 通知点击、长按和选中变化。
 */
public abstract class MyAdapterView extends ViewGroup {

	public static final int ITEM_VIEW_TYPE_IGNORE = -1;

	public static final int ITEM_VIEW_TYPE_HEADER_OR_FOOTER = -2;

	public static final int INVALID_POSITION = -1;

	/**
	 * onSaveInstanceState treats any negative id as "no selection".
	 */
	public static final long INVALID_ROW_ID = Long.MIN_VALUE;

	/** 同步模式：按选中项同步 */
	static final int SYNC_SELECTED_POSITION = 0;

	/** 同步模式：按第一个可见项同步 */
	static final int SYNC_FIRST_POSITION = 1;

	/** 按 id 查找同步位置时最多花费的时间 */
	static final int SYNC_MAX_DURATION_MILLIS = 100;

	/** 第一个子视图对应的数据位置 */
	int firstPosition = 0;

	/**
	 * Top of the child recorded by rememberSyncState.
	 */
	int specificTop;

	/**
	 * Position where findSyncPosition starts its search for syncRowId.
	 */
	int syncPosition;

	/**
	 * INVALID_ROW_ID makes findSyncPosition give up immediately.
	 */
	long syncRowId = INVALID_ROW_ID;

	/**
	 * layoutHeight captured by rememberSyncState.
	 */
	long syncHeight;

	/** 数据变化后需要把选中项同步回 syncRowId */
	boolean needSync = false;

	/**
	 * Either SYNC_SELECTED_POSITION or SYNC_FIRST_POSITION.
	 */
	int syncMode;

	/**
	 * Height at the last onLayout.
	 */
	private int layoutHeight;

	/**
	 * Set by subclasses during layout; selectionChanged defers callbacks while it is true.
	 */
	boolean inLayout = false;

	AdapterItemSelectedListener onItemSelectedListener;

	AdapterItemClickListener onItemClickListener;

	AdapterItemLongClickListener onItemLongClickListener;

	/** 数据集已变化，下次布局时要重新处理 */
	boolean dataChanged;

	/**
	 * next* is the requested selection, which getSelectedPosition reports. selected* is what the
	 * last layout applied. They differ between setSelection and the next layout.
	 */
	int nextSelectedPosition = INVALID_POSITION;

	long nextSelectedRowId = INVALID_ROW_ID;

	int selectedPosition = INVALID_POSITION;

	long selectedRowId = INVALID_ROW_ID;

	private View emptyView;

	int itemCount;

	int oldItemCount;

	/**
	 * Values last reported to the listener; checkSelectionChanged compares against them.
	 */
	int oldSelectedPosition = INVALID_POSITION;

	long oldSelectedRowId = INVALID_ROW_ID;

	/**
	 * Focus states callers asked for; the real state is this combined with having items, and
	 * checkFocus reapplies it.
	 */
	private boolean desiredFocusableState;

	private boolean desiredFocusableInTouchModeState;

	private DelayedLayoutHandler selectionNotifier;

	/** 布局过程中屏蔽 requestLayout */
	boolean blockLayoutRequests = false;

	public MyAdapterView(Context context) {
		super(context);
	}

	public MyAdapterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyAdapterView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnItemClickListener(AdapterItemClickListener listener) {
		onItemClickListener = listener;
	}

	public final AdapterItemClickListener getOnItemClickListener() {
		return onItemClickListener;
	}

	/**
	 * 调用点击监听；有监听时返回 true
	 */
	public boolean performItemClick(View view, int position, long id) {
		if (onItemClickListener != null) {
			playSoundEffect(SoundEffectConstants.CLICK);
			onItemClickListener.onItemClick(this, view, position, id);
			return true;
		}
		return false;
	}

	public void setOnItemLongClickListener(AdapterItemLongClickListener listener) {
		if (!isLongClickable()) {
			setLongClickable(true);
		}
		onItemLongClickListener = listener;
	}

	public final AdapterItemLongClickListener getOnItemLongClickListener() {
		return onItemLongClickListener;
	}

	public void setOnItemSelectedListener(AdapterItemSelectedListener listener) {
		onItemSelectedListener = listener;
	}

	public final AdapterItemSelectedListener getOnItemSelectedListener() {
		return onItemSelectedListener;
	}

	public abstract Adapter getAdapter();

	public abstract View getSelectedView();

	public abstract void setSelection(int position);

	/**
	 * Children come only from the adapter, and subclasses add them with addViewInLayout.
	 */
	@Override
	public void addView(View child) {
		throw new UnsupportedOperationException("addView(View) is not supported in MyAdapterView");
	}

	@Override
	public void addView(View child, int index) {
		throw new UnsupportedOperationException("addView(View, int) is not supported in MyAdapterView");
	}

	@Override
	public void addView(View child, LayoutParams params) {
		throw new UnsupportedOperationException("addView(View, LayoutParams) is not supported in MyAdapterView");
	}

	@Override
	public void addView(View child, int index, LayoutParams params) {
		throw new UnsupportedOperationException("addView(View, int, LayoutParams) is not supported in MyAdapterView");
	}

	@Override
	public void removeView(View child) {
		throw new UnsupportedOperationException("removeView(View) is not supported in MyAdapterView");
	}

	@Override
	public void removeViewAt(int index) {
		throw new UnsupportedOperationException("removeViewAt(int) is not supported in MyAdapterView");
	}

	@Override
	public void removeAllViews() {
		throw new UnsupportedOperationException("removeAllViews() is not supported in MyAdapterView");
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// Stores the height for rememberSyncState; subclasses do the actual placing.
		layoutHeight = getHeight();
	}

	public int getSelectedPosition() {
		// Pending selection, so it reflects setSelection before layout has run.
		return nextSelectedPosition;
	}

	public long getSelectedItemId() {
		return nextSelectedRowId;
	}

	public Object getSelectedItem() {
		Adapter adapter = getAdapter();
		int selection = getSelectedPosition();
		if (adapter != null && adapter.getCount() > 0 && selection >= 0) {
			return adapter.getItem(selection);
		} else {
			return null;
		}
	}

	public int getCount() {
		return itemCount;
	}

	/**
	 * 返回 view（或其子孙）所在项的位置，不在列表中时返回 INVALID_POSITION
	 */
	public int getPositionForView(View view) {
		View listItem = view;
		try {
			View v;
			// Walk up to the direct child of this view. A parent that is not a View raises
			// ClassCastException, and a detached view reaches null; both mean the view is not in
			// this list.
			while (!(v = (View) listItem.getParent()).equals(this)) {
				listItem = v;
			}
		} catch (ClassCastException e) {
			return INVALID_POSITION;
		} catch (NullPointerException e) {
			return INVALID_POSITION;
		}

		final int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			if (getChildAt(i).equals(listItem)) {
				return firstPosition + i;
			}
		}
		return INVALID_POSITION;
	}

	public int getFirstVisiblePosition() {
		return firstPosition;
	}

	public int getLastVisiblePosition() {
		return firstPosition + getChildCount() - 1;
	}

	public void setEmptyView(View emptyView) {
		this.emptyView = emptyView;
		final Adapter adapter = getAdapter();
		final boolean empty = ((adapter == null) || adapter.isEmpty());
		updateEmptyStatus(empty);
	}

	public View getEmptyView() {
		return emptyView;
	}

	boolean isInFilterMode() {
		return false;
	}

	@Override
	public void setFocusable(boolean focusable) {
		final Adapter adapter = getAdapter();
		final boolean empty = adapter == null || adapter.getCount() == 0;

		// Remembers the request; the view is only really focusable while there are items. Turning
		// it off also turns off focusable-in-touch-mode.
		desiredFocusableState = focusable;
		if (!focusable) {
			desiredFocusableInTouchModeState = false;
		}

		super.setFocusable(focusable && (!empty || isInFilterMode()));
	}

	@Override
	public void setFocusableInTouchMode(boolean focusable) {
		final Adapter adapter = getAdapter();
		final boolean empty = adapter == null || adapter.getCount() == 0;

		// Turning it on also marks the view as wanting to be focusable.
		desiredFocusableInTouchModeState = focusable;
		if (focusable) {
			desiredFocusableState = true;
		}

		super.setFocusableInTouchMode(focusable && (!empty || isInFilterMode()));
	}

	/**
	 * 数据为空时不可获得焦点，并切换空视图
	 */
	void checkFocus() {
		final Adapter adapter = getAdapter();
		final boolean empty = adapter == null || adapter.getCount() == 0;
		final boolean focusable = !empty || isInFilterMode();
		super.setFocusableInTouchMode(focusable && desiredFocusableInTouchModeState);
		super.setFocusable(focusable && desiredFocusableState);
		if (emptyView != null) {
			updateEmptyStatus((adapter == null) || adapter.isEmpty());
		}
	}

	private void updateEmptyStatus(boolean empty) {
		if (isInFilterMode()) {
			empty = false;
		}

		// With an empty view set, this view goes GONE and the empty view is shown; without one,
		// this view stays visible.
		if (empty) {
			if (emptyView != null) {
				emptyView.setVisibility(View.VISIBLE);
				setVisibility(View.GONE);
			} else {
				setVisibility(View.VISIBLE);
			}

			// 数据为空时强制布局一次，避免残留旧的子视图
			if (dataChanged) {
				this.onLayout(false, getLeft(), getTop(), getRight(), getBottom());
			}
		} else {
			if (emptyView != null) {
				emptyView.setVisibility(View.GONE);
			}
			setVisibility(View.VISIBLE);
		}
	}

	public Object getItemAtPosition(int position) {
		Adapter adapter = getAdapter();
		return (adapter == null || position < 0) ? null : adapter.getItem(position);
	}

	public long getItemIdAtPosition(int position) {
		Adapter adapter = getAdapter();
		return (adapter == null || position < 0) ? INVALID_ROW_ID : adapter.getItemId(position);
	}

	@Override
	public void setOnClickListener(OnClickListener l) {
		throw new RuntimeException("Don't call setOnClickListener for an MyAdapterView. "
				+ "You probably want setOnItemClickListener instead");
	}

	@Override
	protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
		// Only this view's own state is saved and restored; children are rebuilt from the adapter.
		dispatchFreezeSelfOnly(container);
	}

	@Override
	protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
		dispatchThawSelfOnly(container);
	}

	/**
	 * 保存选中项的 id 和位置；AdapterDataObserver 在数据失效时调用它
	 */
	@Override
	public Parcelable onSaveInstanceState() {
		Parcelable superState = super.onSaveInstanceState();
		SavedState ss = new SavedState(superState);
		ss.selectedId = getSelectedItemId();
		// The position is kept only together with a valid, non-negative id.
		if (ss.selectedId >= 0) {
			ss.position = getSelectedPosition();
		} else {
			ss.position = INVALID_POSITION;
		}
		return ss;
	}

	/**
	 * 恢复选中项：下次布局时按保存的 id 同步
	 */
	@Override
	public void onRestoreInstanceState(Parcelable state) {
		if (!(state instanceof SavedState)) {
			super.onRestoreInstanceState(state);
			return;
		}
		SavedState ss = (SavedState) state;

		super.onRestoreInstanceState(ss.getSuperState());

		if (ss.selectedId >= 0) {
			// Restore is deferred: the next layout looks the id up near the saved position.
			dataChanged = true;
			needSync = true;
			syncRowId = ss.selectedId;
			syncPosition = ss.position;
			syncMode = SYNC_SELECTED_POSITION;
			requestLayout();
		}
	}

	void selectionChanged() {
		// Nothing happens without a listener.
		if (onItemSelectedListener != null) {
			if (inLayout || blockLayoutRequests) {
				// 布局中不能回调，等布局完成后再通知
				if (selectionNotifier == null) {
					selectionNotifier = new DelayedLayoutHandler(this);
				}
				selectionNotifier.post(selectionNotifier);
			} else {
				fireOnSelected();
			}
		}
	}

	void fireOnSelected() {
		if (onItemSelectedListener == null)
			return;

		int selection = this.getSelectedPosition();
		// Uses the pending selection; a negative one reports onNothingSelected.
		if (selection >= 0) {
			View v = getSelectedView();
			onItemSelectedListener.onItemSelected(this, v, selection,
					getAdapter().getItemId(selection));
		} else {
			onItemSelectedListener.onNothingSelected(this);
		}
	}

	@Override
	protected boolean canAnimate() {
		return super.canAnimate() && itemCount > 0;
	}

	/**
	 * Expects itemCount to be updated already. Tries the remembered id first, then the current
	 * position. When nothing is found, every selection field is cleared.
	 */
	void handleDataChanged() {
		final int count = itemCount;
		boolean found = false;

		if (count > 0) {
			int newPos;

			// 先按 id 找回原来的选中项
			if (needSync) {
				needSync = false;

				newPos = findSyncPosition();
				if (newPos >= 0) {
					int selectablePos = lookForSelectablePosition(newPos, true);
					// In this class lookForSelectablePosition returns its argument unchanged.
					if (selectablePos == newPos) {
						setNextSelectedPositionInt(newPos);
						found = true;
					}
				}
			}
			if (!found) {
				// 找不到就保持原位置（越界时取最后一项）
				newPos = getSelectedPosition();

				// For example, selection 7 with 5 items becomes 4; a negative selection becomes 0.
				if (newPos >= count) {
					newPos = count - 1;
				}
				if (newPos < 0) {
					newPos = 0;
				}

				int selectablePos = lookForSelectablePosition(newPos, true);
				if (selectablePos < 0) {
					selectablePos = lookForSelectablePosition(newPos, false);
				}
				if (selectablePos >= 0) {
					setNextSelectedPositionInt(selectablePos);
					checkSelectionChanged();
					found = true;
				}
			}
		}
		if (!found) {
			selectedPosition = INVALID_POSITION;
			selectedRowId = INVALID_ROW_ID;
			nextSelectedPosition = INVALID_POSITION;
			nextSelectedRowId = INVALID_ROW_ID;
			needSync = false;
			checkSelectionChanged();
		}
	}

	/**
	 * 选中项的位置或 id 改变时通知监听
	 */
	void checkSelectionChanged() {
		if ((selectedPosition != oldSelectedPosition) || (selectedRowId != oldSelectedRowId)) {
			// old* is updated after notifying, so the same change is not reported twice.
			selectionChanged();
			oldSelectedPosition = selectedPosition;
			oldSelectedRowId = selectedRowId;
		}
	}

	/**
	 * 在 syncPosition 附近查找 id 为 syncRowId 的项，找不到返回 INVALID_POSITION
	 */
	int findSyncPosition() {
		int count = itemCount;

		if (count == 0) {
			return INVALID_POSITION;
		}

		long idToMatch = syncRowId;
		int seed = syncPosition;

		if (idToMatch == INVALID_ROW_ID) {
			return INVALID_POSITION;
		}

		// Clamp the seed into 0 to count - 1.
		seed = Math.max(0, seed);
		seed = Math.min(count - 1, seed);

		// The search is capped at SYNC_MAX_DURATION_MILLIS of uptime.
		long endTime = SystemClock.uptimeMillis() + SYNC_MAX_DURATION_MILLIS;

		long rowId;
		int first = seed;
		int last = seed;
		boolean next = false;
		boolean hitFirst;
		boolean hitLast;

		Adapter adapter = getAdapter();
		if (adapter == null) {
			return INVALID_POSITION;
		}

		// Searches outward from the seed, alternating after and before: seed 5 checks 5, 4, 6, 3,
		// 7, and so on. Once one end is hit, it continues only on the other side.
		while (SystemClock.uptimeMillis() <= endTime) {
			rowId = adapter.getItemId(seed);
			if (rowId == idToMatch) {
				return seed;
			}

			hitLast = last == count - 1;
			hitFirst = first == 0;

			if (hitLast && hitFirst) {
				break;
			}

			if (hitFirst || (next && !hitLast)) {
				last++;
				seed = last;
				next = false;
			} else if (hitLast || (!next && !hitFirst)) {
				first--;
				seed = first;
				next = true;
			}
		}

		return INVALID_POSITION;
	}

	int lookForSelectablePosition(int position, boolean lookDown) {
		return position;
	}

	void setSelectedPositionInt(int position) {
		selectedPosition = position;
		// For a negative position, the id becomes INVALID_ROW_ID.
		selectedRowId = getItemIdAtPosition(position);
	}

	void setNextSelectedPositionInt(int position) {
		nextSelectedPosition = position;
		nextSelectedRowId = getItemIdAtPosition(position);
		// 布局前先记下要同步的项
		if (needSync && syncMode == SYNC_SELECTED_POSITION && position >= 0) {
			syncPosition = position;
			syncRowId = nextSelectedRowId;
		}
	}

	/**
	 * 记下当前选中项（或第一个可见项），数据变化后据此恢复位置
	 */
	void rememberSyncState() {
		// Nothing is remembered while there are no children.
		if (getChildCount() > 0) {
			needSync = true;
			syncHeight = layoutHeight;
			if (selectedPosition >= 0) {
				View v = getChildAt(selectedPosition - firstPosition);
				syncRowId = nextSelectedRowId;
				syncPosition = nextSelectedPosition;
				if (v != null) {
					specificTop = v.getTop();
				}
				syncMode = SYNC_SELECTED_POSITION;
			} else {
				View v = getChildAt(0);
				Adapter adapter = getAdapter();
				// Uses INVALID_ROW_ID when firstPosition is outside the adapter.
				if (firstPosition >= 0 && firstPosition < adapter.getCount()) {
					syncRowId = adapter.getItemId(firstPosition);
				} else {
					syncRowId = INVALID_ROW_ID;
				}
				syncPosition = firstPosition;
				if (v != null) {
					specificTop = v.getTop();
				}
				syncMode = SYNC_FIRST_POSITION;
			}
		}
	}

	/**
	 * 保存的选中状态
	 */
	static class SavedState extends BaseSavedState {
		/**
		 * writeToParcel and the Parcel constructor must keep the same order: id, then position.
		 */
		long selectedId;
		int position;

		SavedState(Parcelable superState) {
			super(superState);
		}

		private SavedState(Parcel in) {
			super(in);
			selectedId = in.readLong();
			position = in.readInt();
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			super.writeToParcel(out, flags);
			out.writeLong(selectedId);
			out.writeInt(position);
		}

		public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
			public SavedState createFromParcel(Parcel in) {
				return new SavedState(in);
			}

			public SavedState[] newArray(int size) {
				return new SavedState[size];
			}
		};
	}
}
