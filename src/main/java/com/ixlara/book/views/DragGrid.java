/*
 * A GridView whose cells slide aside with animations while a floating copy of the dragged item
 * follows the finger in its own window. While dragView is set and dragPosition is not -1, move
 * events reposition that window. When no animation is running, they also shift the cells between
 * the drag origin and the cell under the finger. Release removes the window and refreshes the
 * SortableListAdapter. The column count is cached from setNumColumns because the shift math
 * depends on it, and each animation reports to a DragGridAnimationListener given this grid.
 */
package com.ixlara.book.views;

import android.content.Context;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.GridView;

import com.ixlara.book.adapter.SortableListAdapter;
import com.ixlara.book.utils.UiUtils;

/**
 * 支持拖动、动画的GridView。
 */
public class DragGrid extends GridView {
	private int columnCount;
	/**
	 * Extra pixels added to one cell size when sliding; initConfig converts only the x value from
	 * dp, so the y value stays a raw 15.
	 */
	private int animOffsetX = 15, animOffsetY = 15;
	private int touchOffsetX, touchOffsetY;
	private int itemWidth, itemHeight;
	/** 上一个动画的tag。 */
	String animationTag;

	/** 动画状态。 */
	boolean animating = false;
	private double scaleFactor = 1.2d;
	/** 拖动项在adapter中的位置 */
	public int dragPosition;
	public int downX;
	public int downY;
	public int lastX;
	public int lastY;
	/** 拖动项的放置目标位置。 */
	int dropPosition, originalPosition;
	/** 临时变量 */
	private int animPosition;

	private MotionEvent downEvent;
	private View dragView = null;
	private ViewGroup dragParent = null;
	private Vibrator vibrator;
	/** 窗口管理器 */
	private WindowManager windowManager = null;
	/** 窗口管理器的布局 */
	private WindowManager.LayoutParams windowParams = null;

	public DragGrid(Context context, AttributeSet attrs) {
		super(context, attrs);
		initConfig(context);
	}

	public DragGrid(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initConfig(context);
	}

	/**
	 * 更新拖动视图的位置。
	 * 
	 * @param x
	 *            x坐标。
	 * @param y
	 *            Y坐标
	 */
	private void updateDragView(int x, int y, int winRawX, int winRawY) {
		if (dragView != null) {
			windowParams.alpha = 0.6f;
			// Subtracting the touch offset keeps the same point of the floating view under the
			// finger. Raw screen coordinates are used because the view lives in its own window.
			windowParams.x = winRawX - touchOffsetX;
			windowParams.y = winRawY - touchOffsetY;
			windowManager.updateViewLayout(dragView, windowParams);
		}
	}

	private void removeDragView() {
		if (dragView != null) {
			// Setting dragView to null ends drag mode, so later touch events fall through to
			// normal GridView handling.
			windowManager.removeView(dragView);
			dragView = null;
		}
	}

	private void startDrag(int x, int y) {
		dropPosition = pointToPosition(x, y);
		SortableListAdapter adapter = (SortableListAdapter) getAdapter();
		// The adapter gets setSuppressHide(true) and is refreshed so every cell is rebound after
		// the drop.
		adapter.setSuppressHide(true);
		adapter.notifyDataSetChanged();
	}

	public int getColumnCount() {
		return columnCount;
	}

	public Animation createMoveAnimation(float xVal, float yVal) {
		// Offsets are fractions of the cell's own size, so an xVal of 1.0 moves a cell exactly one
		// width; fill-after keeps it at the end position once the 300 ms pass.
		TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, xVal, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, yVal);
		animation.setFillAfter(true);
		animation.setDuration(300);
		return animation;
	}

	public void handleDragMove(int x, int y) {
		int toPos = pointToPosition(x, y);
		// 如果没有找到项，或者还是拖动项，则不处理
		if (toPos == -1 || toPos == dragPosition) {
			return;
		}
		dropPosition = toPos;
		// Resetting to originalPosition means each move computes the shift from the drag origin,
		// not from the previous target.
		if (dragPosition != originalPosition) {
			dragPosition = originalPosition;
		}

		float xVal, yVal;
		int step;

		if (dragPosition != originalPosition && dragPosition == dropPosition) {
			step = 0;
		} else {
			// The step is signed. For example, with 4 columns and a drag from 2 to 5: cell 3 moves
			// left, cell 4 wraps from the start of row 1 to the end of row 0 (moveX=3, moveY=-1),
			// and cell 5 moves left.
			step = dropPosition - dragPosition;
		}

		if (step != 0) {
			int count = Math.abs(step);
			int moveX = 0;
			int moveY = 0;
			boolean changed = toPos != dragPosition;
			if (changed) {
				ViewGroup cell = (ViewGroup) getChildAt(dragPosition);
				// The dragged cell is hidden so only its floating copy is visible.
				cell.setVisibility(View.INVISIBLE);
				itemWidth = cell.getWidth();
				itemHeight = cell.getHeight();
				// For example, a 100 px wide cell with a 15 px offset gives an xVal of 1.15, which
				// is one cell width plus the gap.
				xVal = (float) animOffsetX / itemWidth + 1f;
				yVal = (float) animOffsetY / itemHeight + 1f;

				for (int i = 0; i < count; i++) {
					// 变大了
					if (step > 0) {
						animPosition = dragPosition + i + 1;
						if ((dragPosition / columnCount) == (animPosition / columnCount)) {
							moveX = -1;
							moveY = 0;
						} else {
							if ((animPosition % columnCount) == 0) {
								moveX = columnCount - 1;
								moveY = -1;
							} else {
								moveX = -1;
								moveY = 0;
							}
						}
					} else {
						// Moving backward mirrors this: a cell at the end of a row, where
						// (animPosition+1) divides by columnCount, wraps to the start of the next
						// row.
						animPosition = dragPosition - i - 1;
						if ((dragPosition / columnCount) == (animPosition / columnCount)) {
							moveX = 1;
							moveY = 0;
						} else {
							if (((animPosition + 1) % columnCount) == 0) {
								moveX = -(columnCount - 1);
								moveY = 1;
							} else {
								moveX = 1;
								moveY = 0;
							}
						}
					}

					ViewGroup va = (ViewGroup) getChildAt(animPosition);
					Animation animation = createMoveAnimation(xVal * moveX, yVal * moveY);
					va.startAnimation(animation);
					// Only the animation of the drop cell is recorded in animationTag for each
					// move.
					if (animPosition == dropPosition) {
						animationTag = animation.toString();
					}
					animation.setAnimationListener(new DragGridAnimationListener(this));
				}
			}
		}
	}

	/**
	 * 初始化。
	 */
	public void initConfig(Context context) {
		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		animOffsetX = UiUtils.dpToPxWithContext(context, animOffsetX);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Measuring with an effectively unbounded at-most height makes the grid take the full
		// height of all its rows instead of a limited height.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(
				Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean ret = true;
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			downX = (int) event.getX();
			lastX = (int) event.getX();
			downY = (int) event.getY();
			lastY = (int) event.getY();
			downEvent = event;
		}

		// Drag mode is active only while dragView is set and dragPosition is not -1; otherwise the
		// event gets normal GridView handling.
		if (dragView != null && dragPosition != -1) {
			int x = (int) event.getX();
			int y = (int) event.getY();

			switch (action) {
			case MotionEvent.ACTION_MOVE:
				updateDragView(x, y, (int) event.getRawX(), (int) event.getRawY());
				// Cell shifts are skipped while animating is true, so quick moves do not start
				// overlapping animations.
				if (!animating) {
					handleDragMove(x, y);
				}
				break;
			case MotionEvent.ACTION_UP:
				removeDragView();
				startDrag(x, y);
				break;
			}
		} else {
			ret = super.onTouchEvent(event);
		}

		return ret;
	}

	@Override
	public void setNumColumns(int numColumns) {
		super.setNumColumns(numColumns);
		// columnCount must be set through this method before a drag, because handleDragMove
		// divides by it.
		columnCount = numColumns;
	}
}
