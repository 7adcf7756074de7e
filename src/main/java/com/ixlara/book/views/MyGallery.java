package com.ixlara.book.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Transformation;

import com.ixlara.book.sdk.R;

/**
 * Gallery 的拷贝：横向滚动、选中项居中，另外支持自动轮播（横幅）和统一设置子项尺寸。
 */
public class MyGallery extends MyAbsSpinner implements GestureDetector.OnGestureListener {

	/** 自动轮播的默认间隔（毫秒） */
	private static final long DEFAULT_AUTO_SCROLL_INTERVAL = 4000;

	/** 子项之间的间距 */
	private int spacing = 0;

	/** 滚动到位（居中）动画的时长 */
	int animationDuration = 400;

	/** 未选中项的透明度 */
	private float unselectedAlpha;

	/** 当前布局中最左边子项的左边界 */
	private int leftMost;

	/** 当前布局中最右边子项的右边界 */
	private int rightMost;

	private int gravity;

	private GestureDetector gestureDetector;

	/** 按下时所在项的位置 */
	private int downTouchPosition;

	/** 按下时所在的子视图 */
	private View downTouchView;

	private GalleryFlingRunnable flingRunnable = new GalleryFlingRunnable(this);

	private boolean shouldCallbackOnUnselectedItemClick = true;

	private boolean receivedInvokeKeyDown;

	private AdapterContextMenuInfo contextMenuInfo;

	/** 当前选中的子视图 */
	private View selectedChild;

	/** 正在滚动（惯性滑动或滚动到位） */
	boolean scrolling;

	/** 本次滑动已到达边界，需要停止 */
	boolean edgeReached;

	/** 惯性滑动碰到两端时停下（只生效一次） */
	boolean stopAtEdge;

	/** 已经提交了 GalleryResetTask，尚未执行 */
	boolean resetPending;

	/** 滚动结束后要居中的位置，-1 表示居中离中心最近的项 */
	int settleTarget = -1;

	/** 惯性滑动时当作按下位置的项（向左为第一项，向右为最后一项） */
	int edgePosition;

	/** 到最后一项后按键/轮播是否回到第一项 */
	private boolean wrapAround;

	/** 子项统一宽高，0 表示使用子视图自己的布局参数 */
	private int itemWidth;
	private int itemHeight;

	/** 正在触摸 */
	private boolean touching;

	private boolean autoScrollEnabled;

	private long autoScrollInterval = DEFAULT_AUTO_SCROLL_INTERVAL;

	private final GalleryAutoScrollHandler autoScrollHandler = new GalleryAutoScrollHandler(this);

	public MyGallery(Context context) {
		this(context, null);
	}

	public MyGallery(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MyGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		gestureDetector = new GestureDetector(context, this);
		gestureDetector.setIsLongpressEnabled(true);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.myGalleryAttrs, defStyle, 0);

		int index = a.getInt(R.styleable.MyGallery_gravity, -1);
		if (index >= 0) {
			setGravity(index);
		} else {
			gravity = Gravity.CENTER_VERTICAL;
		}

		int duration = a.getInt(R.styleable.MyGallery_animationDuration, -1);
		if (duration > 0) {
			setAnimationDuration(duration);
		}

		int space = a.getDimensionPixelOffset(R.styleable.MyGallery_spacing, 0);
		setSpacing(space);

		float alpha = a.getFloat(R.styleable.MyGallery_unselectedAlpha, 0.5f);
		setUnselectedAlpha(alpha);

		a.recycle();

		// 选中项最后绘制，避免被右边的项盖住；未选中项按 unselectedAlpha 半透明
		setChildrenDrawingOrderEnabled(true);
		setStaticTransformationsEnabled(true);
	}

	public void setCallbackOnUnselectedItemClick(boolean shouldCallback) {
		shouldCallbackOnUnselectedItemClick = shouldCallback;
	}

	public void setAnimationDuration(int animationDurationMillis) {
		animationDuration = animationDurationMillis;
	}

	public void setSpacing(int spacing) {
		this.spacing = spacing;
	}

	public void setUnselectedAlpha(float unselectedAlpha) {
		this.unselectedAlpha = unselectedAlpha;
	}

	public void setGravity(int gravity) {
		if (this.gravity != gravity) {
			this.gravity = gravity;
			requestLayout();
		}
	}

	/**
	 * 强制下次布局重新向 adapter 取所有子视图（选中状态等外观变化后调用）
	 */
	public void setForceUpdate(boolean force) {
		dataChanged = force;
		if (force) {
			requestLayout();
			invalidate();
		}
	}

	/**
	 * 统一设置子项宽高（可用 MATCH_PARENT），布局在下一帧重做
	 */
	public void setItemSize(int width, int height) {
		itemWidth = width;
		itemHeight = height;
		post(new GalleryLayoutTask(this));
	}

	/**
	 * GalleryLayoutTask 调用：按新的子项尺寸重新布局
	 */
	void performDelayedLayout() {
		if (itemCount > 0) {
			dataChanged = true;
			requestLayout();
			invalidate();
		}
	}

	/**
	 * 停止滚动并在下一帧清空子视图，之后按原选中项重新布局（横竖屏切换时调用）
	 */
	public void resetLayout() {
		flingRunnable.stopAndFinish(false);
		if (!resetPending) {
			resetPending = true;
			post(new GalleryResetTask(this));
		}
	}

	/**
	 * 清空子视图；数据还在时保留原选中项，等下次布局重新取子视图
	 */
	@Override
	void resetList() {
		int keep = selectedPosition;
		super.resetList();
		if (itemCount > 0) {
			if (keep < 0 || keep >= itemCount) {
				keep = 0;
			}
			setNextSelectedPositionInt(keep);
			requestLayout();
		}
	}

	public void setWrapAround(boolean wrapAround) {
		this.wrapAround = wrapAround;
	}

	/**
	 * 从当前选中项开始自动轮播
	 */
	public void startAutoScroll() {
		autoScrollEnabled = true;
		pauseAutoScroll();
	}

	/**
	 * 选中 position 后每隔 interval 毫秒轮播到下一项
	 */
	public void startAutoScroll(int position, long interval) {
		autoScrollInterval = interval;
		if (position >= 0 && position < itemCount) {
			setSelection(position);
		}
		startAutoScroll();
	}

	public void stopAutoScroll() {
		autoScrollEnabled = false;
		autoScrollHandler.removeMessages(0);
	}

	/**
	 * 触摸或滚动中暂不轮播
	 */
	boolean isAutoScrollPaused() {
		return touching || scrolling;
	}

	/**
	 * 重新计时：等一个间隔后再轮播下一项
	 */
	void pauseAutoScroll() {
		autoScrollHandler.removeMessages(0);
		if (autoScrollEnabled) {
			autoScrollHandler.sendEmptyMessageDelayed(0, autoScrollInterval);
		}
	}

	/**
	 * 轮播到下一项；滚动结束时（onFinishedMovement）再计时下一次
	 */
	void scrollToNext() {
		if (!moveNext()) {
			pauseAutoScroll();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		autoScrollHandler.removeMessages(0);
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		t.clear();
		t.setAlpha(child == selectedChild ? 1.0f : unselectedAlpha);
		return true;
	}

	@Override
	protected int computeHorizontalScrollExtent() {
		return 1;
	}

	@Override
	protected int computeHorizontalScrollOffset() {
		return selectedPosition;
	}

	@Override
	protected int computeHorizontalScrollRange() {
		return itemCount;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

		inLayout = true;
		layout(0, false);
		inLayout = false;
	}

	/**
	 * 所有子视图横向移动 deltaX，移出的回收，空出的补上，并把最靠近中心的项设为选中
	 */
	void trackMotionScroll(int deltaX) {
		if (getChildCount() == 0) {
			return;
		}

		boolean toLeft = deltaX < 0;

		int limitedDeltaX = getLimitedMotionScrollAmount(toLeft, deltaX);
		if (limitedDeltaX != deltaX) {
			// 到头了，停止惯性滑动
			flingRunnable.stopAndFinish(false);
			onFinishedMovement();
		}

		offsetChildrenLeftAndRight(limitedDeltaX);

		detachOffScreenChildren(toLeft);

		if (toLeft) {
			fillToGalleryRight();
		} else {
			fillToGalleryLeft();
		}

		recycler.clear();

		setSelectionToCenterChild();

		invalidate();
	}

	int getLimitedMotionScrollAmount(boolean motionToLeft, int deltaX) {
		int extremeItemPosition = motionToLeft ? itemCount - 1 : 0;
		View extremeChild = getChildAt(extremeItemPosition - firstPosition);

		if (extremeChild == null) {
			return deltaX;
		}

		int extremeChildCenter = getCenterOfView(extremeChild);
		int galleryCenter = getCenterOfGallery();

		if (motionToLeft) {
			if (extremeChildCenter <= galleryCenter) {
				return 0;
			}
		} else {
			if (extremeChildCenter >= galleryCenter) {
				return 0;
			}
		}

		int centerDifference = galleryCenter - extremeChildCenter;

		return motionToLeft ? Math.max(centerDifference, deltaX) : Math.min(centerDifference, deltaX);
	}

	private void offsetChildrenLeftAndRight(int offset) {
		for (int i = getChildCount() - 1; i >= 0; i--) {
			getChildAt(i).offsetLeftAndRight(offset);
		}
	}

	private int getCenterOfGallery() {
		return (getWidth() - getPaddingLeft() - getPaddingRight()) / 2 + getPaddingLeft();
	}

	private static int getCenterOfView(View view) {
		return view.getLeft() + view.getWidth() / 2;
	}

	/**
	 * 回收完全移出左边（toLeft）或右边的子视图
	 */
	private void detachOffScreenChildren(boolean toLeft) {
		int numChildren = getChildCount();
		int firstPosition = this.firstPosition;
		int start = 0;
		int count = 0;

		if (toLeft) {
			final int galleryLeft = getPaddingLeft();
			for (int i = 0; i < numChildren; i++) {
				final View child = getChildAt(i);
				if (child.getRight() >= galleryLeft) {
					break;
				} else {
					count++;
					recycler.put(firstPosition + i, child);
				}
			}
		} else {
			final int galleryRight = getWidth() - getPaddingRight();
			for (int i = numChildren - 1; i >= 0; i--) {
				final View child = getChildAt(i);
				if (child.getLeft() <= galleryRight) {
					break;
				} else {
					start = i;
					count++;
					recycler.put(firstPosition + i, child);
				}
			}
		}

		detachViewsFromParent(start, count);

		if (toLeft) {
			this.firstPosition += count;
		}
	}

	/**
	 * 把 target（-1 时为选中项）滚动到中心；已经居中时结束本次移动
	 */
	void scrollIntoSlots(int target) {
		if (getChildCount() == 0) {
			onFinishedMovement();
			return;
		}
		View child = null;
		if (target >= 0) {
			child = getChildAt(target - firstPosition);
		}
		if (child == null) {
			child = selectedChild;
		}
		if (child == null) {
			onFinishedMovement();
			return;
		}

		int selectedCenter = getCenterOfView(child);
		int targetCenter = getCenterOfGallery();

		int scrollAmount = targetCenter - selectedCenter;
		if (scrollAmount != 0) {
			flingRunnable.scrollBy(scrollAmount);
		} else {
			onFinishedMovement();
		}
	}

	private void onFinishedMovement() {
		scrolling = false;
		settleTarget = -1;
		invalidate();
		// 移动结束后重新计时轮播
		if (autoScrollEnabled && !touching) {
			pauseAutoScroll();
		}
	}

	/**
	 * 选中跨过中心线的子项（没有则选离中心最近的）
	 */
	private void setSelectionToCenterChild() {
		View selView = selectedChild;
		if (selectedChild == null)
			return;

		int galleryCenter = getCenterOfGallery();

		if (selView.getLeft() <= galleryCenter && selView.getRight() >= galleryCenter) {
			return;
		}

		int closestEdgeDistance = Integer.MAX_VALUE;
		int newSelectedChildIndex = 0;
		for (int i = getChildCount() - 1; i >= 0; i--) {
			View child = getChildAt(i);

			if (child.getLeft() <= galleryCenter && child.getRight() >= galleryCenter) {
				newSelectedChildIndex = i;
				break;
			}

			int childClosestEdgeDistance = Math.min(Math.abs(child.getLeft() - galleryCenter),
					Math.abs(child.getRight() - galleryCenter));
			if (childClosestEdgeDistance < closestEdgeDistance) {
				closestEdgeDistance = childClosestEdgeDistance;
				newSelectedChildIndex = i;
			}
		}

		int newPos = firstPosition + newSelectedChildIndex;

		if (newPos != selectedPosition) {
			setSelectedPositionInt(newPos);
			setNextSelectedPositionInt(newPos);
			checkSelectionChanged();
		}
	}

	/**
	 * 以选中项为中心重新摆放所有子视图
	 */
	@Override
	void layout(int delta, boolean animate) {
		int childrenLeft = spinnerPadding.left;
		int childrenWidth = getRight() - getLeft() - spinnerPadding.left - spinnerPadding.right;

		if (dataChanged) {
			handleDataChanged();
		}

		if (itemCount == 0) {
			resetList();
			return;
		}

		if (nextSelectedPosition >= 0) {
			setSelectedPositionInt(nextSelectedPosition);
		}

		recycleAllViews();

		detachAllViewsFromParent();

		rightMost = 0;
		leftMost = 0;

		firstPosition = selectedPosition;
		View sel = makeAndAddView(selectedPosition, 0, 0, true);

		int selectedOffset = childrenLeft + (childrenWidth / 2) - (sel.getWidth() / 2);
		sel.offsetLeftAndRight(selectedOffset);

		fillToGalleryRight();
		fillToGalleryLeft();

		recycler.clear();

		invalidate();
		checkSelectionChanged();

		dataChanged = false;
		needSync = false;
		setNextSelectedPositionInt(selectedPosition);

		updateSelectedItemMetadata();
	}

	private void fillToGalleryLeft() {
		int itemSpacing = spacing;
		int galleryLeft = getPaddingLeft();

		View prevIterationView = getChildAt(0);
		int curPosition;
		int curRightEdge;

		if (prevIterationView != null) {
			curPosition = firstPosition - 1;
			curRightEdge = prevIterationView.getLeft() - itemSpacing;
		} else {
			curPosition = 0;
			curRightEdge = getRight() - getLeft() - getPaddingRight();
			edgeReached = true;
		}

		while (curRightEdge > galleryLeft && curPosition >= 0) {
			prevIterationView = makeAndAddView(curPosition, curPosition - selectedPosition, curRightEdge, false);

			firstPosition = curPosition;

			curRightEdge = prevIterationView.getLeft() - itemSpacing;
			curPosition--;
		}
	}

	private void fillToGalleryRight() {
		int itemSpacing = spacing;
		int galleryRight = getRight() - getLeft() - getPaddingRight();
		int numChildren = getChildCount();
		int numItems = itemCount;

		View prevIterationView = getChildAt(numChildren - 1);
		int curPosition;
		int curLeftEdge;

		if (prevIterationView != null) {
			curPosition = firstPosition + numChildren;
			curLeftEdge = prevIterationView.getRight() + itemSpacing;
		} else {
			firstPosition = curPosition = itemCount - 1;
			curLeftEdge = getPaddingLeft();
			edgeReached = true;
		}

		while (curLeftEdge < galleryRight && curPosition < numItems) {
			prevIterationView = makeAndAddView(curPosition, curPosition - selectedPosition, curLeftEdge, true);

			curLeftEdge = prevIterationView.getRight() + itemSpacing;
			curPosition++;
		}
	}

	/**
	 * 取 position 的子视图（数据未变时优先用回收的）并放到 x 处；fromLeft 表示 x 是左边界
	 */
	private View makeAndAddView(int position, int offset, int x, boolean fromLeft) {
		View child;

		if (!dataChanged) {
			child = recycler.get(position);
			if (child != null) {
				int childLeft = child.getLeft();

				rightMost = Math.max(rightMost, childLeft + child.getMeasuredWidth());
				leftMost = Math.min(leftMost, childLeft);

				setUpChild(child, offset, x, fromLeft);

				return child;
			}
		}

		child = adapter.getView(position, null, this);

		setUpChild(child, offset, x, fromLeft);

		return child;
	}

	private void setUpChild(View child, int offset, int x, boolean fromLeft) {
		ViewGroup.LayoutParams lp = child.getLayoutParams();
		if (lp == null) {
			lp = generateDefaultLayoutParams();
		}
		// 设置了统一尺寸时覆盖子视图自己的宽高
		if (itemWidth != 0 || itemHeight != 0) {
			lp = new ViewGroup.LayoutParams(itemWidth != 0 ? itemWidth : lp.width,
					itemHeight != 0 ? itemHeight : lp.height);
		}

		addViewInLayout(child, fromLeft ? -1 : 0, lp, true);

		child.setSelected(offset == 0);

		int childHeightSpec = ViewGroup.getChildMeasureSpec(heightMeasureSpec,
				spinnerPadding.top + spinnerPadding.bottom, lp.height);
		int childWidthSpec = ViewGroup.getChildMeasureSpec(widthMeasureSpec,
				spinnerPadding.left + spinnerPadding.right, lp.width);

		child.measure(childWidthSpec, childHeightSpec);

		int childLeft;
		int childRight;

		int childTop = calculateTop(child, true);
		int childBottom = childTop + child.getMeasuredHeight();

		int width = child.getMeasuredWidth();
		if (fromLeft) {
			childLeft = x;
			childRight = childLeft + width;
		} else {
			childLeft = x - width;
			childRight = x;
		}

		child.layout(childLeft, childTop, childRight, childBottom);
	}

	private int calculateTop(View child, boolean duringLayout) {
		int myHeight = duringLayout ? getMeasuredHeight() : getHeight();
		int childHeight = duringLayout ? child.getMeasuredHeight() : child.getHeight();

		int childTop = 0;

		switch (gravity) {
		case Gravity.TOP:
			childTop = spinnerPadding.top;
			break;
		case Gravity.CENTER_VERTICAL:
			int availableSpace = myHeight - spinnerPadding.bottom - spinnerPadding.top - childHeight;
			childTop = spinnerPadding.top + (availableSpace / 2);
			break;
		case Gravity.BOTTOM:
			childTop = myHeight - spinnerPadding.bottom - childHeight;
			break;
		}
		return childTop;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean retValue = gestureDetector.onTouchEvent(event);

		int action = event.getAction();
		if (action == MotionEvent.ACTION_UP) {
			onUp();
		} else if (action == MotionEvent.ACTION_CANCEL) {
			onCancel();
		}

		return retValue;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		if (downTouchPosition >= 0) {
			scrollToChild(downTouchPosition - firstPosition);

			if (shouldCallbackOnUnselectedItemClick || downTouchPosition == selectedPosition) {
				performItemClick(downTouchView, downTouchPosition, adapter.getItemId(downTouchPosition));
			}

			return true;
		}

		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// 惯性滑动碰到两端就停下，不再回弹
		stopAtEdge = true;
		flingRunnable.fling((int) -velocityX);
		return true;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		trackMotionScroll(-1 * (int) distanceX);
		return true;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		touching = true;
		autoScrollHandler.removeMessages(0);

		flingRunnable.stopAndFinish(false);

		downTouchPosition = pointToPosition((int) e.getX(), (int) e.getY());

		if (downTouchPosition >= 0) {
			downTouchView = getChildAt(downTouchPosition - firstPosition);
			downTouchView.setPressed(true);
		}

		return true;
	}

	void onUp() {
		touching = false;
		if (flingRunnable.scroller.isFinished()) {
			scrollIntoSlots(settleTarget);
		}

		dispatchUnpress();
	}

	void onCancel() {
		onUp();
	}

	@Override
	public void onLongPress(MotionEvent e) {
		if (downTouchPosition < 0) {
			return;
		}

		performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
		long id = getItemIdAtPosition(downTouchPosition);
		dispatchLongPress(downTouchView, downTouchPosition, id);
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	private void dispatchPress(View child) {
		if (child != null) {
			child.setPressed(true);
		}

		setPressed(true);
	}

	private void dispatchUnpress() {
		for (int i = getChildCount() - 1; i >= 0; i--) {
			getChildAt(i).setPressed(false);
		}

		setPressed(false);
	}

	@Override
	public void dispatchSetSelected(boolean selected) {
		// 不把选中状态传给所有子视图，只有选中项是 selected
	}

	@Override
	protected void dispatchSetPressed(boolean pressed) {
		if (selectedChild != null) {
			selectedChild.setPressed(pressed);
		}
	}

	@Override
	protected ContextMenuInfo getContextMenuInfo() {
		return contextMenuInfo;
	}

	@Override
	public boolean showContextMenuForChild(View originalView) {
		final int longPressPosition = getPositionForView(originalView);
		if (longPressPosition < 0) {
			return false;
		}

		final long longPressId = adapter.getItemId(longPressPosition);
		return dispatchLongPress(originalView, longPressPosition, longPressId);
	}

	@Override
	public boolean showContextMenu() {
		if (isPressed() && selectedPosition >= 0) {
			int index = selectedPosition - firstPosition;
			View v = getChildAt(index);
			return dispatchLongPress(v, selectedPosition, selectedRowId);
		}

		return false;
	}

	private boolean dispatchLongPress(View view, int position, long id) {
		boolean handled = false;

		if (onItemLongClickListener != null) {
			handled = onItemLongClickListener.onItemLongClick(this, view, position, id);
		}

		if (!handled) {
			contextMenuInfo = new AdapterContextMenuInfo(view, position, id);
			handled = super.showContextMenuForChild(this);
		}

		if (handled) {
			performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
		}

		return handled;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {

		case KeyEvent.KEYCODE_DPAD_LEFT:
			if (movePrevious()) {
				playSoundEffect(SoundEffectConstants.NAVIGATION_LEFT);
			}
			return true;

		case KeyEvent.KEYCODE_DPAD_RIGHT:
			if (moveNext()) {
				playSoundEffect(SoundEffectConstants.NAVIGATION_RIGHT);
			}
			return true;

		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:
			receivedInvokeKeyDown = true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER: {

			if (receivedInvokeKeyDown) {
				if (itemCount > 0) {
					dispatchPress(selectedChild);
					dispatchUnpress();

					int selectedIndex = selectedPosition - firstPosition;
					performItemClick(getChildAt(selectedIndex), selectedPosition,
							adapter.getItemId(selectedPosition));
				}
			}

			receivedInvokeKeyDown = false;

			return true;
		}
		}

		return super.onKeyUp(keyCode, event);
	}

	/**
	 * 选中前一项；在第一项且允许回绕时跳到最后一项
	 */
	boolean movePrevious() {
		if (itemCount > 0 && selectedPosition > 0) {
			return scrollToChild(selectedPosition - firstPosition - 1);
		} else if (wrapAround && itemCount > 1) {
			setSelection(itemCount - 1, true);
			return true;
		}
		return false;
	}

	/**
	 * 选中后一项；在最后一项且允许回绕时跳回第一项
	 */
	boolean moveNext() {
		if (itemCount > 0 && selectedPosition < itemCount - 1) {
			return scrollToChild(selectedPosition - firstPosition + 1);
		} else if (wrapAround && itemCount > 1) {
			setSelection(0, true);
			// 直接重新布局，不会有滚动结束回调，这里重新计时轮播
			pauseAutoScroll();
			return true;
		}
		return false;
	}

	private boolean scrollToChild(int childPosition) {
		View child = getChildAt(childPosition);

		if (child != null) {
			settleTarget = firstPosition + childPosition;
			int distance = getCenterOfGallery() - getCenterOfView(child);
			flingRunnable.scrollBy(distance);
			return true;
		}

		// 子项占满宽度时相邻项还没摆出来：按选中项的宽度滚过去，滚动中会补上相邻项
		int position = firstPosition + childPosition;
		if (selectedChild != null && position >= 0 && position < itemCount) {
			settleTarget = position;
			int step = selectedChild.getWidth() + spacing;
			flingRunnable.scrollBy(position > selectedPosition ? -step : step);
			return true;
		}

		return false;
	}

	@Override
	void setSelectedPositionInt(int position) {
		super.setSelectedPositionInt(position);

		updateSelectedItemMetadata();
	}

	private void updateSelectedItemMetadata() {
		View oldSelectedChild = selectedChild;

		View child = selectedChild = getChildAt(selectedPosition - firstPosition);
		if (child == null) {
			return;
		}

		child.setSelected(true);
		child.setFocusable(true);

		if (hasFocus()) {
			child.requestFocus();
		}

		if (oldSelectedChild != null && oldSelectedChild != child) {
			oldSelectedChild.setSelected(false);
			oldSelectedChild.setFocusable(false);
		}
	}

	@Override
	protected int getChildDrawingOrder(int childCount, int i) {
		int selectedIndex = selectedPosition - firstPosition;

		if (selectedIndex < 0 || selectedIndex >= childCount) {
			return i;
		}

		if (i == childCount - 1) {
			return selectedIndex;
		} else if (i >= selectedIndex) {
			return i + 1;
		} else {
			return i;
		}
	}

	@Override
	protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);

		if (gainFocus && selectedChild != null) {
			selectedChild.requestFocus(direction);
		}
	}
}
