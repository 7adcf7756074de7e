package com.ixlara.book.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SpinnerAdapter;

import com.ixlara.book.sdk.R;

/**
 * AbsSpinner 的拷贝：持有 SpinnerAdapter，负责测量、回收子视图和设置选中项，
 * 具体的摆放由子类 layout 实现。
 */
public abstract class MyAbsSpinner extends MyAdapterView {

	SpinnerAdapter adapter;

	/**
	 * Specs from the last onMeasure; subclasses measure their children against them during layout,
	 * which runs after measuring.
	 */
	int heightMeasureSpec;
	int widthMeasureSpec;
	/**
	 * Minimum padding around the selection; onMeasure uses the larger of this and the view's own
	 * padding on each side.
	 */
	int selectionLeftPadding = 0;
	int selectionTopPadding = 0;
	int selectionRightPadding = 0;
	int selectionBottomPadding = 0;
	/**
	 * Effective padding, recomputed at the start of every onMeasure and read by layout code.
	 */
	final Rect spinnerPadding = new Rect();

	/**
	 * Views keyed by adapter position; get removes the entry, so each cached view is handed out at
	 * most once.
	 */
	final RecycleBin recycler = new RecycleBin();
	private AdapterDataObserver dataSetObserver;

	private Rect touchFrame;

	public MyAbsSpinner(Context context) {
		super(context);
		initAbsSpinner();
	}

	public MyAbsSpinner(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MyAbsSpinner(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAbsSpinner();

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.myAbsSpinnerAttrs, defStyle, 0);

		CharSequence[] entries = a.getTextArray(R.styleable.MyAbsSpinner_entries);
		if (entries != null) {
			ArrayAdapter<CharSequence> ad = new ArrayAdapter<CharSequence>(context,
					android.R.layout.simple_spinner_item, entries);
			ad.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			setAdapter(ad);
		}

		a.recycle();
	}

	/**
	 * setFocusable goes through MyAdapterView's override, which records the request but keeps the
	 * view unfocusable until there are items. ViewGroups skip their own drawing by default, so
	 * setWillNotDraw(false) lets this view draw.
	 */
	private void initAbsSpinner() {
		setFocusable(true);
		setWillNotDraw(false);
	}

	/**
	 * 换用新的 adapter：注销旧的观察者，重置列表并按新数据恢复选中项
	 */
	public void setAdapter(SpinnerAdapter adapter) {
		// Unregister before replacing the adapter, otherwise the old adapter keeps notifying this
		// view.
		if (null != this.adapter) {
			this.adapter.unregisterDataSetObserver(dataSetObserver);
			resetList();
		}

		this.adapter = adapter;

		oldSelectedPosition = INVALID_POSITION;
		oldSelectedRowId = INVALID_ROW_ID;

		if (this.adapter != null) {
			// checkFocus reads getAdapter(), so the new adapter must be assigned before this
			// block.
			oldItemCount = itemCount;
			itemCount = this.adapter.getCount();
			checkFocus();

			dataSetObserver = new AdapterDataObserver(this);
			this.adapter.registerDataSetObserver(dataSetObserver);

			// Select the first item, or INVALID_POSITION when the adapter is empty.
			int position = itemCount > 0 ? 0 : INVALID_POSITION;

			setSelectedPositionInt(position);
			setNextSelectedPositionInt(position);

			// An empty adapter has nothing to lay out, so the selection check is done here instead
			// of during layout.
			if (itemCount == 0) {
				checkSelectionChanged();
			}

		} else {
			checkFocus();
			resetList();
			checkSelectionChanged();
		}

		requestLayout();
	}

	/**
	 * 清空子视图和选中状态
	 */
	void resetList() {
		// Also clears needSync, so a pending restore by id is dropped.
		dataChanged = false;
		needSync = false;

		// removeAllViews is overridden to throw, so the in-layout variant of the superclass is
		// used.
		super.removeAllViewsInLayout();
		oldSelectedPosition = INVALID_POSITION;
		oldSelectedRowId = INVALID_ROW_ID;

		setSelectedPositionInt(INVALID_POSITION);
		setNextSelectedPositionInt(INVALID_POSITION);
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize;
		int heightSize;

		// For example, paddingLeft 8 and selectionLeftPadding 12 give 12.
		spinnerPadding.left = getPaddingLeft() > selectionLeftPadding ? getPaddingLeft() : selectionLeftPadding;
		spinnerPadding.top = getPaddingTop() > selectionTopPadding ? getPaddingTop() : selectionTopPadding;
		spinnerPadding.right = getPaddingRight() > selectionRightPadding ? getPaddingRight() : selectionRightPadding;
		spinnerPadding.bottom = getPaddingBottom() > selectionBottomPadding ? getPaddingBottom() : selectionBottomPadding;

		// Resolve a pending data change first, so the selected position below refers to the new
		// data.
		if (dataChanged) {
			handleDataChanged();
		}

		int preferredHeight = 0;
		int preferredWidth = 0;
		boolean needsMeasuring = true;

		int selectedPosition = getSelectedPosition();
		if (selectedPosition >= 0 && adapter != null && selectedPosition < adapter.getCount()) {
			// 用选中项的尺寸作为整体的期望尺寸
			View view = recycler.get(selectedPosition);
			if (view == null) {
				view = adapter.getView(selectedPosition, null, this);
			}

			if (view != null) {
				// The measured view is put back in the recycler so the next layout can reuse it
				// instead of asking the adapter again.
				recycler.put(selectedPosition, view);
			}

			if (view != null) {
				if (view.getLayoutParams() == null) {
					// Adapter views may have no layout params; requestLayout on this view is
					// suppressed while they are set mid-measure.
					blockLayoutRequests = true;
					view.setLayoutParams(generateDefaultLayoutParams());
					blockLayoutRequests = false;
				}
				measureChild(view, widthMeasureSpec, heightMeasureSpec);

				// Selected child plus padding; for example, a 100x40 child with padding left 8,
				// top 4, right 8, bottom 4 gives 116x48.
				preferredHeight = getChildHeight(view) + spinnerPadding.top + spinnerPadding.bottom;
				preferredWidth = getChildWidth(view) + spinnerPadding.left + spinnerPadding.right;

				needsMeasuring = false;
			}
		}

		if (needsMeasuring) {
			// 没有可测量的项时只算内边距
			preferredHeight = spinnerPadding.top + spinnerPadding.bottom;
			// Without a child, width gets the padding only when UNSPECIFIED; otherwise it falls
			// back to the suggested minimum.
			if (widthMode == MeasureSpec.UNSPECIFIED) {
				preferredWidth = spinnerPadding.left + spinnerPadding.right;
			}
		}

		preferredHeight = Math.max(preferredHeight, getSuggestedMinimumHeight());
		preferredWidth = Math.max(preferredWidth, getSuggestedMinimumWidth());

		heightSize = resolveSize(preferredHeight, heightMeasureSpec);
		widthSize = resolveSize(preferredWidth, widthMeasureSpec);

		setMeasuredDimension(widthSize, heightSize);
		this.heightMeasureSpec = heightMeasureSpec;
		this.widthMeasureSpec = widthMeasureSpec;
	}

	int getChildHeight(View child) {
		return child.getMeasuredHeight();
	}

	int getChildWidth(View child) {
		return child.getMeasuredWidth();
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	void recycleAllViews() {
		final int childCount = getChildCount();
		final MyAbsSpinner.RecycleBin recycleBin = recycler;
		final int position = firstPosition;

		// 所有子视图放入回收站
		for (int i = 0; i < childCount; i++) {
			View v = getChildAt(i);
			int index = position + i;
			// Child i holds adapter position firstPosition + i.
			recycleBin.put(index, v);
		}
	}

	/**
	 * 跳到 position；animate 为 true 且目标已在屏幕上时滚动过去
	 */
	public void setSelection(int position, boolean animate) {
		// Animate only if the target is among the attached children; for example, firstPosition 3
		// with 4 children covers 3 to 6.
		boolean shouldAnimate = animate && firstPosition <= position
				&& position <= firstPosition + getChildCount() - 1;
		setSelectionInt(position, shouldAnimate);
	}

	@Override
	public void setSelection(int position) {
		// Only records the target; the move happens on the next layout pass.
		setNextSelectedPositionInt(position);
		requestLayout();
		invalidate();
	}

	void setSelectionInt(int position, boolean animate) {
		if (position != oldSelectedPosition) {
			// Layout requests are blocked while the subclass lays out, so layout is not
			// re-entered.
			blockLayoutRequests = true;
			int delta = position - selectedPosition;
			setNextSelectedPositionInt(position);
			layout(delta, animate);
			blockLayoutRequests = false;
		}
	}

	abstract void layout(int delta, boolean animate);

	@Override
	public View getSelectedView() {
		if (itemCount > 0 && selectedPosition >= 0) {
			// getChildAt returns null when the selection is not attached.
			return getChildAt(selectedPosition - firstPosition);
		} else {
			return null;
		}
	}

	@Override
	public void requestLayout() {
		if (!blockLayoutRequests) {
			super.requestLayout();
		}
	}

	@Override
	public SpinnerAdapter getAdapter() {
		return adapter;
	}

	@Override
	public int getCount() {
		return itemCount;
	}

	/**
	 * 返回坐标所在项的位置，不在任何子视图上时返回 INVALID_POSITION
	 */
	public int pointToPosition(int x, int y) {
		Rect frame = touchFrame;
		if (frame == null) {
			touchFrame = new Rect();
			frame = touchFrame;
		}

		final int count = getChildCount();
		// Scanned from the last child, so the top-most overlapping child wins. Invisible children
		// are skipped.
		for (int i = count - 1; i >= 0; i--) {
			View child = getChildAt(i);
			if (child.getVisibility() == View.VISIBLE) {
				child.getHitRect(frame);
				if (frame.contains(x, y)) {
					return firstPosition + i;
				}
			}
		}
		return INVALID_POSITION;
	}

	/**
	 * 按位置缓存移出屏幕的子视图
	 */
	class RecycleBin {
		private final SparseArray<View> scrapHeap = new SparseArray<View>();

		public void put(int position, View v) {
			scrapHeap.put(position, v);
		}

		View get(int position) {
			View result = scrapHeap.get(position);
			if (result != null) {
				scrapHeap.delete(position);
			}
			return result;
		}

		void clear() {
			final SparseArray<View> scrapHeap = this.scrapHeap;
			final int count = scrapHeap.size();
			for (int i = 0; i < count; i++) {
				final View view = scrapHeap.valueAt(i);
				// Views still held here were detached; removeDetachedView finishes removing them
				// before the map is emptied.
				if (view != null) {
					removeDetachedView(view, true);
				}
			}
			scrapHeap.clear();
		}
	}
}
