/*
 * Hosts one content panel just outside one edge of this LinearLayout and reveals it by scrolling
 * the whole layout, so the panel slides in over that edge. setContent runs openContent, which
 * measures the panel, attaches it with a negative margin equal to its size and derives the snap
 * thresholds. After that, onInterceptTouchEvent decides from the drag direction and the listener's
 * scroll target whether to take a gesture, handleDrag follows the finger at half speed, and on
 * release settleTo animates through the Scroller to the expanded or collapsed offset. Outcomes go
 * both to SlidePanelListener and, as MSG_EXPANDED or MSG_COLLAPSED, to ScrollLayoutHandler.
 */
package com.ixlara.book.views;

import android.content.Context;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Scroller;

public class ScrollableLinearLayout extends LinearLayout implements View.OnTouchListener {

	// side the content panel slides in from
	private static final int FROM_TOP = 10;
	private static final int FROM_BOTTOM = 11;
	private static final int FROM_RIGHT = 12;
	private static final int FROM_LEFT = 13;

	// how a horizontal drag may start
	private static final int DRAG_NONE = 0;
	private static final int DRAG_CONTENT = 1;
	private static final int DRAG_EDGE = 2;

	// targets for settleTo
	private static final int SETTLE_SWITCH = 1;
	private static final int SETTLE_EXPAND = 2;
	private static final int SETTLE_COLLAPSE = 3;

	// message codes sent to the handler
	private static final int MSG_COLLAPSED = 0;
	/**
	 * Both carry a Boolean in obj: openContent always sends true, settleTo sends whether the
	 * settle changed the state.
	 */
	private static final int MSG_EXPANDED = 1;

	// results of computeSnapMode
	private static final int SNAP_INVALID = -1;
	/**
	 * A ratio counts as inside only when strictly between 0 and 1; the default ratios of 1 are
	 * outside, which gives SNAP_CROSS.
	 */
	private static final int SNAP_NORMAL = 1;
	private static final int SNAP_CROSS = 2;
	private static final int SNAP_RELATIVE_CLOSE = 3;
	private static final int SNAP_RELATIVE_OPEN = 4;

	/**
	 * Receives the messages built in postMessage; created in init.
	 */
	private ScrollLayoutHandler handler;
	SlidePanelListener listener;
	/**
	 * When set, onTouchEvent hands every event to it instead of dragging the panel.
	 */
	TouchInterceptor touchInterceptor;

	private View contentView;
	/**
	 * Clamp limit for drags in pixels; openContent and setContentExtent keep it equal to extent.
	 */
	private int contentSize;
	/**
	 * Panel size along the slide axis in pixels; 0 until openContent runs, which lets setPeekRatio
	 * defer its conversion.
	 */
	private int extent;

	/**
	 * Snap limits in pixels, compared with the absolute scroll offset: settling expands once the
	 * offset passes closeThreshold and, when already expanded, also requires it to exceed extent
	 * minus openThreshold.
	 */
	private int openThreshold;
	private int closeThreshold;
	/**
	 * Pixels of the panel left showing while collapsed; collapsed offsets are plus or minus this
	 * value.
	 */
	private int peekOffset = 0;
	/**
	 * Fraction of extent held until extent is known; openContent converts it when peekOffset is
	 * still 0.
	 */
	private double peekRatio = 0.0;
	private int orientation = FROM_TOP;
	private int animDuration;
	/**
	 * Settled state; settleTo updates it only after posting its message, whose payload tells
	 * whether it changed.
	 */
	private boolean expanded;

	/**
	 * Set by setExpanded before its animation; while either is true, onInterceptTouchEvent takes
	 * nothing and onTouchEvent consumes events without moving the panel.
	 */
	boolean collapsing;
	boolean opening;

	/**
	 * When false the panel sits inline via resizeContent and drags are ignored; change it through
	 * setScrollEnabled so the layout is reapplied.
	 */
	private boolean scrollEnabled = true;
	/**
	 * Reset on each ACTION_DOWN in onInterceptTouchEvent and set by onTouch when a content
	 * descendant receives an event, which stops interception for the rest of that gesture.
	 */
	private boolean blocked = false;

	/**
	 * When true, onTouch clears blocked instead, so touches on content children never stop
	 * interception.
	 */
	private boolean touchLocked = false;
	/**
	 * When true, openContent measures the panel itself before reading its size.
	 */
	private boolean measureOnShow = true;
	/**
	 * When false, drag moves and SETTLE_SWITCH animations are skipped while settleTo still updates
	 * state and posts messages; SETTLE_EXPAND and SETTLE_COLLAPSE animate regardless.
	 */
	private boolean scrollToEnabled = true;

	/**
	 * Target passed to settleTo on ACTION_UP and ACTION_CANCEL.
	 */
	private int defaultState = SETTLE_SWITCH;
	private double startRatio = 1;
	private double endRatio = 1;
	/**
	 * flingRatio is the largest |dy|/|dx| accepted for side panels; edgeRatio is the smallest
	 * |dy|/|dx| accepted for top and bottom panels.
	 */
	private double flingRatio = 1, edgeRatio = 0.8;
	/**
	 * Width of the edge strip used by DRAG_EDGE: 40dp converted to pixels in init.
	 */
	private int edgeSize;
	/**
	 * With DRAG_EDGE a collapsed side panel only starts a drag within edgeSize of its edge; with
	 * DRAG_NONE a collapsed side panel never starts one.
	 */
	private int mode = DRAG_CONTENT;
	/**
	 * True from ACTION_DOWN until the finger moves touchSlop or more on either axis; onTouchEvent
	 * ignores moves while it is true.
	 */
	private boolean clickPending;

	public ScrollableLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * Builds a pooled message; any positive delay schedules it animDuration milliseconds later, so
	 * delay only chooses between delayed and immediate sending.
	 */
	private void postMessage(int what, Object obj, int delay) {
		Message msg = Message.obtain();
		msg.what = what;
		msg.obj = obj;

		if (delay > 0)
			handler.sendMessageDelayed(msg, animDuration);
		else
			handler.sendMessage(msg);
	}

	/**
	 * Runs from the constructor; sets the 200 ms default duration and the platform touch slop,
	 * both replaceable through setters.
	 */
	private void init(Context context) {

		this.inflater = LayoutInflater.from(context);

		this.scroller = new Scroller(context);
		this.handler = new ScrollLayoutHandler(this);
		this.animDuration = 200;
		expanded = false;
		this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		edgeSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				40, context.getResources().getDisplayMetrics());

	}

	/**
	 * Measures the panel without a parent size: the width spec has size 0, so it is unconstrained
	 * unless lp.width is a fixed size, and the height is exact only for a positive lp.height,
	 * otherwise unspecified so the panel reports its natural height. Missing params count as
	 * MATCH_PARENT by WRAP_CONTENT.
	 */
	private void measureChild(View child) {
		ViewGroup.LayoutParams lp = child.getLayoutParams();
		if (lp == null) {
			lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, lp.width);
		int lpHeight = lp.height;
		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	/**
	 * Decides whether a drag of deltaX, deltaY pixels since ACTION_DOWN should move the panel. It
	 * first rejects drags along the wrong axis; while expanded it accepts any vertical drag, or a
	 * side drag against the opening direction; while collapsed it needs the opening direction and
	 * a scroll target with nothing left to scroll that way, so inner lists and scroll views keep
	 * their own scrolling.
	 */
	private boolean canScrollWith(int deltaY, int deltaX, boolean expandedState) {

		boolean scrollEnabled = false;

		if (FROM_TOP == orientation
				|| FROM_BOTTOM == orientation) {
			boolean fromTop = FROM_TOP == orientation ? true
					: false;
			// Rejects moves flatter than edgeRatio: with 0.8, dy 40 and dx 60 give about 0.67 and
			// are refused, while dx 0 gives infinity and passes.
			if ((double) Math.abs(deltaY) / Math.abs(deltaX) < edgeRatio)
				return false;
			if (expandedState)
				scrollEnabled = true;
			else {
				// A null target leaves scrollEnabled false, so a collapsed top or bottom panel
				// then never captures a drag.
				View target = getScrollTarget();

				if (null != target) {

					if (target instanceof AbsListView) {
						AbsListView list = (AbsListView) target;
						if (fromTop) {
							if (canScrollBy(deltaY)) {
								// The list must be empty or show its first item with that item's
								// top at or below the top padding before a downward pull opens the
								// panel.
								if(list.getChildCount()<= 0 || (list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop())) {
									scrollEnabled = true;
								}
							}

						} else {
							View lastChild = list.getChildAt(list.getChildCount() - 1);

							if (canScrollBy(deltaY)) {
								// Mirror of the top case: the last item must be visible and its
								// bottom within this layout's height minus the list's bottom
								// padding.
								if(list.getChildCount()<= 0 || (list.getLastVisiblePosition() == list.getCount() - 1 && lastChild.getBottom() <= getHeight() - list.getPaddingBottom())){
									scrollEnabled = true;
								}
							}

						}
					} else if (target instanceof ViewGroup) {

						if(target instanceof ScrollView){
							
							ScrollView sv = (ScrollView) target;
							if (fromTop) {
								if (canScrollBy(deltaY)) {
									if (sv.getScrollY() <= 0) {
										scrollEnabled = true;
									}
								}
							} else {
								// At the bottom once scrollY reaches the child's height minus the
								// view height plus both paddings, or when it has no child.
								if (canScrollBy(deltaY)
										&& (sv.getChildCount() == 0 || sv.getScrollY() >= sv.getChildAt(0).getHeight()
												- sv.getHeight() + sv.getPaddingTop() + sv.getPaddingBottom())) {
									scrollEnabled = true;
								}
							}
						}else{
							scrollEnabled = canScrollBy(deltaY);
						}
					} else {
						scrollEnabled = canScrollBy(deltaY);
					}
				} 
			}

		} else if (FROM_LEFT == orientation
				|| FROM_RIGHT == orientation) {
			// Side panels refuse moves steeper than flingRatio: with 1, dy 50 and dx 40 give 1.25
			// and are refused.
			if ((double) Math.abs(deltaY) / Math.abs(deltaX) > flingRatio)
				return false;
			// Expanded side panels capture only drags against the opening direction, that is, the
			// closing drag.
			if (expandedState)
				scrollEnabled = !canScrollBy(deltaX);
			else {

				boolean checkTarget;
				if (DRAG_EDGE == mode) {
					// only a touch that starts within the edge strip may drag the panel
					checkTarget = (FROM_LEFT != orientation || downRawX <= (getLeft() + edgeSize))
							&& (FROM_RIGHT != orientation || downRawX >= (getRight() - edgeSize));
				} else
					checkTarget = DRAG_NONE != mode;

				if (checkTarget) {
					View target = getScrollTarget();

					if (null != target) {

						if (target instanceof AbsListView) {
							scrollEnabled = canScrollBy(deltaX);
							

						} else if (target instanceof ViewGroup) {
							if (target instanceof ScrollView) {
								scrollEnabled = canScrollBy(deltaX);
							}else if(target instanceof ViewPager){
								ViewPager pager =(ViewPager)target;
								boolean scrollPager = true;
								// A ViewPager tagged with a non-zero Integer keeps horizontal
								// drags for itself; the tag must be an Integer or the cast throws
								// ClassCastException.
								if(pager.getTag()!= null && ((Integer)pager.getTag()).intValue() != 0){
									scrollPager =false;
								}
								scrollEnabled = canScrollBy(deltaX) && scrollPager;
							}else {
								scrollEnabled = canScrollBy(deltaX);
							}
						} else {
							scrollEnabled = canScrollBy(deltaX);
						}
					} 
				}
			}

		}
		
		return scrollEnabled;
	}

	/**
	 * Classifies the pair by whether each ratio lies strictly inside 0 to 1: 0.3 and 0.6 give
	 * SNAP_NORMAL, 0.3 and 1 give SNAP_RELATIVE_CLOSE, 1 and 0.6 give SNAP_RELATIVE_OPEN, and the
	 * default 1 and 1 give SNAP_CROSS.
	 */
	private int computeSnapMode(double start, double end) {
		int lockMode = SNAP_INVALID;

		if (0 < start && start < 1 && 0 < end && end < 1)
			lockMode = SNAP_NORMAL;
		else if ((0 >= start || start >= 1) && (0 >= end || end >= 1))
			lockMode = SNAP_CROSS;
		else if (0 < start && start < 1 && (0 >= end || end >= 1))
			lockMode = SNAP_RELATIVE_CLOSE;
		else if ((0 >= start || start >= 1) && 0 < end && end < 1)
			lockMode = SNAP_RELATIVE_OPEN;
		else
			lockMode = SNAP_INVALID;

		return lockMode;
	}

	/**
	 * Registers this as touch listener on the view and every descendant so onTouch sees any touch
	 * on the content; it replaces whatever listener those views had.
	 */
	private void setTouchListenerRecursive(View view) {
		view.setOnTouchListener(this);
		if (view instanceof ViewGroup) {
			int cnt = ((ViewGroup) view).getChildCount();

			for (int i = 0; i < cnt; i++) {
				View child = ((ViewGroup) view).getChildAt(i);

				if (child instanceof ViewGroup)
					setTouchListenerRecursive(child);
				else
					child.setOnTouchListener(this);
			}
		}
	}

	/**
	 * Measured size along the slide axis, so the panel must already be measured; an unknown
	 * orientation yields 0.
	 */
	private int getContentSize() {
		int size = 0;

		if (FROM_TOP == orientation
				|| FROM_BOTTOM == orientation)
			size = contentView.getMeasuredHeight();
		else if (FROM_LEFT == orientation
				|| FROM_RIGHT == orientation)
			size = contentView.getMeasuredWidth();
		return size;
	}

	/**
	 * Stops any running animation and reports where the current drag would land, using the same
	 * test as SETTLE_SWITCH in settleTo, without moving anything. Since the value sent is
	 * isShowing XOR expanded, a drag that would open reports onDragChanged(!expanded) and one that
	 * would close reports onOpenChanged(expanded).
	 */
	private void settle() {
		scroller.forceFinished(true);
		boolean isShowing = false;

		int current = dragOffset;

		if (FROM_TOP == orientation
				|| FROM_BOTTOM == orientation) {
			if (Math.abs(current) > closeThreshold
					&& (!expanded || Math.abs(current) > (extent - openThreshold))) {
				isShowing = true;
			}
		} else if (FROM_LEFT == orientation
				|| FROM_RIGHT == orientation)
			if (Math.abs(current) > closeThreshold
					&& (!expanded || Math.abs(current) > extent - openThreshold)) {
				isShowing = true;
			}

		if (isShowing)
			notifyScrollEnd(isShowing ^ expanded);
		else
			notifyOpenChanged(isShowing ^ expanded);

	}

	/**
	 * Example: a 300 px top panel gets closeThreshold 200 and openThreshold 100 and a top margin
	 * of -300 so it sits just above this layout; expanding scrolls to y = -300, which pulls it
	 * into view. Top and left panels go in at index 0 ahead of the other children; bottom and
	 * right panels are appended.
	 */
	private void openContent(boolean showExpanded) {

		if (measureOnShow)
			measureChild(contentView);
		setTouchListenerRecursive(contentView);
		contentSize = extent = this.getContentSize();
		closeThreshold = (int) ((double) extent * 2 / 3);
		openThreshold = extent - closeThreshold;

		// Converts a ratio stored before extent was known; a non-zero setPeekOffset value takes
		// precedence.
		if (peekOffset == 0)
			setPeekRatio(peekRatio);

		// Detaching from any previous parent keeps addView from throwing.
		if (null != contentView.getParent())
			((ViewGroup) contentView.getParent()).removeView(contentView);
		LayoutParams params = null;

		int dragBase = 0;
		int collapsedX = 0, collapsedY = 0, expandedX = 0, expandedY = 0;
		if (FROM_TOP == orientation) {

			params = new LayoutParams(LayoutParams.MATCH_PARENT,
					extent);
			((LinearLayout.LayoutParams) params).topMargin = -extent;
			((LinearLayout.LayoutParams) params).leftMargin = 0;
			this.addView(contentView, 0, params);

			dragBase = expandedY = -extent;
			collapsedY = -peekOffset;

		} else if (FROM_BOTTOM == orientation) {
			params = new LayoutParams(LayoutParams.MATCH_PARENT,
					extent);
			((LayoutParams) params).gravity = Gravity.BOTTOM;

			((LinearLayout.LayoutParams) params).bottomMargin = -extent;
			((LinearLayout.LayoutParams) params).leftMargin = 0;
			this.addView(contentView, params);

			dragBase = expandedY = extent;
			collapsedY = peekOffset;
		} else if (FROM_RIGHT == orientation) {
			params = new LayoutParams(extent,
					LayoutParams.MATCH_PARENT);

			params.gravity = Gravity.RIGHT;

			params.rightMargin = -extent;
			params.topMargin = 0;
			this.addView(contentView, params);

			dragBase = expandedX = extent;
			collapsedX = peekOffset;

		} else if (FROM_LEFT == orientation) {
			params = new LayoutParams(extent,
					LayoutParams.MATCH_PARENT);
			params.gravity = Gravity.LEFT;
			params.leftMargin = -extent;
			params.topMargin = 0;
			this.addView(contentView, 0, params);

			dragBase = expandedX = -extent;
			collapsedX = -peekOffset;

		}

		requestLayout();

		// An expanded start sets dragBase to the full offset so the next drag begins there; a
		// collapsed start scrolls only when a peek is set and leaves dragBase as it was.
		if (showExpanded) {
			expanded = true;
			this.dragBase = dragBase;
			scrollTo(expandedX, expandedY);
			postMessage(MSG_EXPANDED, Boolean.valueOf(true), 0);

		} else {
			if (peekOffset != 0)
				scrollTo(collapsedX, collapsedY);
			postMessage(MSG_COLLAPSED, Boolean.valueOf(true), 0);
		}
	}

	/**
	 * Puts the content back into normal layout with no negative margin and no scroll, used when
	 * sliding is disabled. A size of 0 keeps the current height, or the current width for side
	 * panels.
	 */
	private void resizeContent(int size) {
		LayoutParams params = (LayoutParams) contentView.getLayoutParams();

		if (0 == size)
			size = (FROM_RIGHT == orientation || FROM_LEFT == orientation) ? params.width : params.height;

		if (FROM_TOP == orientation) {
			params.topMargin = 0;
			params.height = size;
		} else if (FROM_BOTTOM == orientation) {
			params.bottomMargin = 0;
			params.height = size;
		} else if (FROM_RIGHT == orientation) {
			params.rightMargin = 0;
			params.width = size;
		} else if (FROM_LEFT == orientation) {
			params.leftMargin = 0;
			params.width = size;
		}

		requestLayout();
		scrollTo(0, 0);
	}

	/**
	 * Restores the sliding layout on the panel's existing params as openContent does, but without
	 * measuring, re-adding or recomputing extent and thresholds, then moves to the expanded or
	 * peek offset.
	 */
	private void applyExpandedLayout(boolean showExpanded) {
		LayoutParams params = (LayoutParams) contentView.getLayoutParams();

		int dragBase = 0;
		int collapsedX = 0, collapsedY = 0, expandedX = 0, expandedY = 0;
		if (FROM_TOP == orientation) {

			((LinearLayout.LayoutParams) params).topMargin = -extent;
			((LinearLayout.LayoutParams) params).leftMargin = 0;

			dragBase = expandedY = -extent;
			collapsedY = -peekOffset;

		} else if (FROM_BOTTOM == orientation) {
			params.gravity = Gravity.BOTTOM;

			((LinearLayout.LayoutParams) params).bottomMargin = -extent;
			((LinearLayout.LayoutParams) params).leftMargin = 0;

			dragBase = expandedY = extent;
			collapsedY = peekOffset;
		} else if (FROM_RIGHT == orientation) {

			params.gravity = Gravity.RIGHT;

			params.rightMargin = -extent;
			params.topMargin = 0;

			dragBase = expandedX = extent;
			collapsedX = peekOffset;

		} else if (FROM_LEFT == orientation) {
			params.gravity = Gravity.LEFT;
			params.leftMargin = -extent;
			params.topMargin = 0;

			dragBase = expandedX = -extent;
			collapsedX = -peekOffset;

		}

		requestLayout();

		if (showExpanded) {
			expanded = true;
			this.dragBase = dragBase;
			scrollTo(expandedX, expandedY);
			postMessage(MSG_EXPANDED, Boolean.valueOf(true), 0);

		} else {
			if (peekOffset != 0)
				scrollTo(collapsedX, collapsedY);
			postMessage(MSG_COLLAPSED, Boolean.valueOf(true), 0);
		}
	}

	/**
	 * Called when sliding is toggled: enabling reapplies the sliding layout in the current
	 * expanded state, disabling places the panel inline at its current size.
	 */
	private void applyState(boolean expand) {
		if (expand)
			applyExpandedLayout(expanded);
		else
			resizeContent(0);
	}

	/**
	 * True when delta points in the opening direction: positive for top and left panels (finger
	 * moving down or right), negative for bottom and right panels.
	 */
	private boolean canScrollBy(int delta) {
		boolean canScroll = false;
		if (FROM_TOP == orientation
				|| FROM_LEFT == orientation) {
			if (delta > 0)
				canScroll = true;
		} else if (FROM_BOTTOM == orientation
				|| FROM_RIGHT == orientation) {
			if (delta < 0)
				canScroll = true;
		}

		return canScroll;
	}

	/**
	 * View whose own scroll position decides whether a collapsed panel may take a drag; null
	 * without a listener.
	 */
	public View getScrollTarget() {

		return (null == listener) ? null : listener.getContentView();
	}

	/**
	 * Before openContent measures the panel (extent 0) the ratio is only stored; afterwards it
	 * becomes pixels only for values strictly between 0 and 1, e.g. extent 300 and 0.2 give
	 * peekOffset 60.
	 */
	public void setPeekRatio(double ratio) {
		if (extent == 0)
			peekRatio = ratio;
		else {
			if (0 < ratio && ratio < 1)
				peekOffset = (int) (extent * ratio);
		}
	}

	/**
	 * Turns ratios into pixel thresholds per computeSnapMode: with extent 300, 0.3 and 0.6 give
	 * closeThreshold 90 and openThreshold 180, while SNAP_CROSS keeps the current thresholds. With
	 * extent still 0 the computed thresholds are 0.
	 */
	public void setRatios(double start, double end) {
		startRatio = start;
		endRatio = end;

		int lockMode = this.computeSnapMode(startRatio, endRatio);

		switch (lockMode) {
		case SNAP_NORMAL:
			closeThreshold = (int) (extent * startRatio);
			openThreshold = (int) (extent * endRatio);
			break;
		case SNAP_CROSS:
			break;
		case SNAP_RELATIVE_CLOSE:
			closeThreshold = (int) (extent * startRatio);
			openThreshold = extent - closeThreshold;
			break;
		case SNAP_RELATIVE_OPEN:
			openThreshold = (int) (extent * endRatio);
			closeThreshold = extent - openThreshold;
			break;
		default:
		}
	}

	/**
	 * Needs setContent to have run first. Resizes the panel to ext pixels and re-derives
	 * thresholds; with sliding off it sits inline at that size, otherwise its negative margin
	 * follows the new size and an expanded panel jumps to the new full offset so it stays fully
	 * shown, while a collapsed one is not scrolled.
	 */
	public void setContentExtent(int ext) {
		this.extent = ext;
		this.contentSize = ext;

		setRatios(startRatio, endRatio);

		if (!scrollEnabled)
			resizeContent(ext);
		else {
			LayoutParams params = (LayoutParams) contentView.getLayoutParams();
			int scrollX = 0, scrollY = 0;
			if (FROM_TOP == this.orientation) {
				params.height = ext;
				params.topMargin = -extent;
				scrollY = -extent;
			} else if (FROM_BOTTOM == this.orientation) {
				params.height = ext;
				params.bottomMargin = -extent;
				scrollY = extent;
			} else if (FROM_RIGHT == this.orientation) {
				params.width = ext;
				params.rightMargin = -extent;
				scrollX = extent;
			} else if (FROM_LEFT == this.orientation) {
				params.width = ext;
				params.leftMargin = -extent;
				scrollX = -extent;
			}

			if (expanded) {
				// Only one of scrollX and scrollY is non-zero, so this picks the axis in use.
				dragBase = scrollY == 0 ? scrollX : scrollY;
				scrollTo(scrollX, scrollY);
			}
		}

	}

	/**
	 * Starts the Scroller only when scroll is true; computeScroll then applies its positions frame
	 * by frame.
	 */
	void startScroll(int startX, int startY, int deltaX, int deltaY, int duration, boolean scroll) {
		if (scroll) {
			scroller.startScroll(startX, startY, deltaX, deltaY, duration);
		}
	}

	/**
	 * Moves the panel at half the finger's travel from the down point, offset by dragBase and
	 * clamped between closed and fully open, then lets settle report the would-be result on every
	 * move.
	 */
	void handleDrag(MotionEvent event) {

		if (FROM_TOP == orientation) {
			// Example with dragBase 0 and no peek: pulling down 200 px gives currentY -200 and
			// dragOffset -100, scrolling the panel 100 px into view.
			int currentY = (int) (downY - event.getY());

			dragOffset = currentY / 2;
			dragOffset += dragBase;
			// Pushing past the closed position holds the panel at its peek offset and skips
			// settle.
			if (dragOffset > 0) {
				dragOffset = 0;
				dragOffset -= peekOffset;
				this.scrollIfEnabled(0, dragOffset);
				return;
			}

			if (currentY < 0)
				dragOffset -= peekOffset;

			// Never beyond the fully open offset, -contentSize.
			dragOffset = Math.max(dragOffset, contentSize * (-1));
			this.scrollIfEnabled(0, dragOffset);
		} else if (FROM_BOTTOM == orientation) {
			dragOffset = (int) (downY - event.getY());
			dragOffset /= 2;
			dragOffset += dragBase;
			// For bottom, right and left panels, pushing past closed resets the scroll to 0 and
			// skips settle.
			if (dragOffset <= 0) {
				dragOffset = 0;
				this.scrollIfEnabled(0, 0);
				return;
			}
			dragOffset += peekOffset;
			dragOffset = Math.min(dragOffset, contentSize * (1));
			this.scrollIfEnabled(0, dragOffset);
		} else if (FROM_RIGHT == orientation) {
			// Right panels open as the finger moves left, which makes downX minus x positive.
			dragOffset = (int) (downX - event.getX());

			dragOffset /= 2;
			dragOffset += dragBase;
			if (dragOffset <= 0) {
				dragOffset = 0;
				this.scrollIfEnabled(0, 0);
				return;
			}
			dragOffset += peekOffset;
			dragOffset = Math.min(dragOffset, contentSize * (1));
			this.scrollIfEnabled(dragOffset, 0);
		} else if (FROM_LEFT == orientation) {
			dragOffset = (int) (downX - event.getX());

			dragOffset /= 2;
			dragOffset += dragBase;
			if (dragOffset >= 0) {
				dragOffset = 0;
				this.scrollIfEnabled(0, 0);
				return;
			}
			dragOffset -= peekOffset;
			dragOffset = Math.max(dragOffset, contentSize * (-1));
			this.scrollIfEnabled(dragOffset, 0);
		}

		settle();

	}

	/**
	 * The panel must be set here before setContentExtent, setScrollEnabled or any drag, since they
	 * all read contentView.
	 */
	public void setContent(View content, boolean expand) {
		contentView = content;

		openContent(expand);
	}

	public void setListener(SlidePanelListener listener) {
		this.listener = listener;
	}

	/**
	 * Only a real change reapplies the layout.
	 */
	public void setScrollEnabled(boolean scen) {

		if (scrollEnabled != scen) {
			scrollEnabled = scen;
			applyState(scen);
		}
	}

	/**
	 * Animates from the current offset to the expanded offset (plus or minus extent) or the
	 * collapsed one (plus or minus peekOffset), with diff -1 for top and left and +1 for bottom
	 * and right. It then records the end offset as the next dragBase, posts the matching message
	 * after animDuration and only afterwards stores the new state.
	 */
	void settleTo(int direction) {
		boolean finalState = false;
		scroller.forceFinished(true);
		int current = dragOffset;
		int terminatedOffset = dragBase;
		if (FROM_TOP == orientation
				|| FROM_BOTTOM == orientation) {

			int diff = FROM_BOTTOM == orientation ? 1 : -1;

			// scroll distances towards the expanded and the collapsed position
			int expandDelta = diff * (extent - diff * current);
			int collapseDelta = -current + diff * peekOffset;
			// Example for a top panel with extent 300, no peek and current -120: expandDelta is
			// -180, ending at -300, and collapseDelta is 120, ending at 0.
			int terminatedY = diff * extent;
			switch (direction) {
			case SETTLE_SWITCH:

				// With openContent's thresholds of 200 and 100 for extent 300, a collapsed panel
				// expands only when pulled past 200 px, and an expanded one stays open only above
				// 200 px; anything less collapses.
				if (Math.abs(current) > closeThreshold)
					if (expanded)
						if (Math.abs(current) > (extent - openThreshold)) {
							startScroll(0, current, 0, expandDelta, animDuration, scrollToEnabled);
							terminatedOffset = terminatedY;
							finalState = true;
						} else {
							startScroll(0, current, 0, collapseDelta, animDuration, scrollToEnabled);
							terminatedOffset = 0;
							finalState = false;
						}
					else {
						startScroll(0, current, 0, expandDelta, animDuration, scrollToEnabled);
						terminatedOffset = terminatedY;
						finalState = true;
					}
				else {
					startScroll(0, current, 0, collapseDelta, animDuration, scrollToEnabled);
					terminatedOffset = 0;
					finalState = false;
				}

				break;
			case SETTLE_EXPAND:
				startScroll(0, current, 0, expandDelta, animDuration, true);
				terminatedOffset = terminatedY;
				finalState = true;

				break;
			case SETTLE_COLLAPSE:
				startScroll(0, current, 0, collapseDelta, animDuration, true);
				terminatedOffset = 0;
				finalState = false;
				break;
			}
		} else if (FROM_RIGHT == orientation
				|| FROM_LEFT == orientation) {

			// Same arithmetic along x, with right panels positive and left panels negative.
			int diff = FROM_RIGHT == orientation ? 1 : -1;

			int expandDelta = diff * (extent - diff * current);
			int collapseDelta = -current + diff * peekOffset;
			int terminatedX = diff * extent;

			switch (direction) {
			case SETTLE_SWITCH:

				if (Math.abs(current) > closeThreshold) {
					if (expanded) {
						if (Math.abs(current) > (extent - openThreshold)) {
							startScroll(current, 0, expandDelta, 0, animDuration, scrollToEnabled);
							terminatedOffset = terminatedX;
							finalState = true;
						} else {
							startScroll(current, 0, collapseDelta, 0, animDuration, scrollToEnabled);
							terminatedOffset = 0;
							finalState = false;
						}
					} else {
						startScroll(current, 0, expandDelta, 0, animDuration, scrollToEnabled);
						terminatedOffset = terminatedX;
						finalState = true;
					}
				} else {
					startScroll(current, 0, collapseDelta, 0, animDuration, scrollToEnabled);
					terminatedOffset = 0;
					finalState = false;
				}
				break;

			case SETTLE_EXPAND:
				startScroll(current, 0, expandDelta, 0, animDuration, true);
				terminatedOffset = terminatedX;
				finalState = true;

				break;
			case SETTLE_COLLAPSE:

				startScroll(current, 0, collapseDelta, 0, animDuration, true);
				terminatedOffset = 0;
				finalState = false;
				break;
			}

		}

		this.dragBase = terminatedOffset;
		dragOffset = terminatedOffset;

		// The Boolean is computed before expanded changes, so it tells the handler whether this
		// settle toggled the state.
		if (finalState)
			postMessage(MSG_EXPANDED,
					Boolean.valueOf(finalState ^ expanded), animDuration);
		else
			postMessage(MSG_COLLAPSED,
					Boolean.valueOf(finalState ^ expanded), animDuration);

		expanded = finalState;

		invalidate();
	}

	/**
	 * Drag moves go through here so scrollToEnabled can freeze them.
	 */
	void scrollIfEnabled(int x, int y) {
		if (scrollToEnabled) {
			scrollTo(x, y);
		}
	}

	/**
	 * Animates only when the requested state differs, setting collapsing or opening first so touch
	 * handling stays off during the animation.
	 */
	public void setExpanded(boolean expanded) {

		if (this.expanded) {
			if (!expanded) {
				collapsing = true;
				settleTo(SETTLE_COLLAPSE);
			}

		} else {
			if (expanded) {
				opening = true;
				settleTo(SETTLE_EXPAND);
			}

		}
	}

	public boolean isExpanded() {
		return expanded;
	}

	public void setAnimationDuration(int millis) {
		this.animDuration = millis;
	}

	/**
	 * 拖动距离小于 slop（像素）时不算拖动
	 */
	public void setTouchSlop(int slop) {
		this.touchSlop = slop;
	}

	/**
	 * 直接按像素设置收起/展开的吸附阈值；比例仍为默认值（不在 0~1 之间）时不会被 setContentExtent 覆盖
	 */
	public void setSnapThresholds(int close, int open) {
		this.closeThreshold = close;
		this.openThreshold = open;
	}

	void notifyOpenChanged(boolean show) {
		if (null != listener)
			listener.onOpenChanged(show);
	}

	/**
	 * Called while drawing; as long as the Scroller runs it applies the next position and
	 * invalidates to request another frame, which advances the settleTo animation.
	 */
	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			this.invalidate();
		}
	}

	/**
	 * Takes pixels directly; a non-zero value stops openContent from applying peekRatio, so set it
	 * before setContent to shape the initial scroll.
	 */
	public void setPeekOffset(int peek) {
		this.peekOffset = peek;
	}

	void notifyScrollEnd(boolean show) {
		if (null != listener)
			listener.onDragChanged(show);
	}

	/**
	 * Expects one of the FROM_* values, 10 to 13; layout and drag code read it throughout, so set
	 * it before setContent.
	 */
	public void setPanelOrientation(int flag) {
		this.orientation = flag;
	}

	private LayoutInflater inflater;

	private Scroller scroller;
	/**
	 * Scroll offset the panel rests at when a drag starts: 0 after a collapse, plus or minus
	 * extent when expanded.
	 */
	private int dragBase;
	/**
	 * Latest scroll offset from handleDrag or settleTo; settle and settleTo read it as the current
	 * position.
	 */
	private int dragOffset;
	private int touchSlop;
	/**
	 * Down point in this view's coordinates for handleDrag; the raw screen values below feed the
	 * slop and direction tests.
	 */
	private float downY = 0, downX = 0;
	private int downRawY, downRawX;

	/**
	 * Takes over a gesture only when sliding is on, no animation flag is set, the finger has moved
	 * touchSlop or more on an axis, canScrollWith accepts the direction and no content child has
	 * set blocked. Returning true routes the rest of the gesture to onTouchEvent.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {

		if (!this.scrollEnabled)
			return false;
		if (collapsing || opening)
			return false;

		boolean captured = false;

		int rawY = (int) ev.getRawY();
		int rawX = (int) ev.getRawX();
		switch (ev.getAction()) {

		// Clearing blocked here happens before the child receives the down event, so a child's
		// onTouch can set it again for this gesture.
		case MotionEvent.ACTION_DOWN: {
			downY = ev.getY();
			downX = ev.getX();

			downRawY = rawY;
			downRawX = rawX;
			blocked = false;
			clickPending = true;
			break;
		}

		case MotionEvent.ACTION_MOVE: {

			// Deltas span the whole gesture from the down point, not a single event.
			int totalDeltaY = rawY - downRawY;
			int totalDeltaX = rawX - downRawX;

			if (!(Math.abs(totalDeltaY) < touchSlop && Math
					.abs(totalDeltaX) < touchSlop)) {

				clickPending = false;
				boolean canScroll = canScrollWith(totalDeltaY, totalDeltaX, expanded);

				if (canScroll && !blocked)
					captured = true;
			}
		}

		}
		return captured;
	}

	/**
	 * Never consumes; it only records that a content descendant saw the event, which blocks
	 * interception unless touchLocked.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		if (touchLocked)
			blocked = false;
		else
			blocked = true;
		return false;
	}

	/**
	 * Consumes every event it sees: after interception, moves drive handleDrag, and release or
	 * cancel settles to defaultState.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (this.collapsing || opening)
			return true;
        
		if (!this.scrollEnabled) {
			return true;
		}

		// An installed interceptor takes all events and the down point is cleared.
		if (null != this.touchInterceptor) {
			downY =  downX = 0;
			return touchInterceptor.onInterceptTouch(event);
		}
		int deltaX, deltaY;
		switch (event.getAction()) {


		// Cancel falls through to the release handling.
		case MotionEvent.ACTION_CANCEL:

		case MotionEvent.ACTION_UP: {
			
			// settle reports the drag's outcome to the listener before settleTo animates and posts
			// the handler message.
			settle();
			downY =  downX = 0;
			settleTo(defaultState);

			break;
		}

		case MotionEvent.ACTION_MOVE: {

			// A gesture that reaches here without interception still waits for touchSlop before
			// the panel moves.
			if (clickPending) {

				deltaY = (int) (event.getRawY() - downRawY);
				deltaX = (int) (event.getRawX() - downRawX);
				if (Math.abs(deltaY) < touchSlop
						&& Math.abs(deltaX) < touchSlop)
					break;
				else
					clickPending = false;
			}

			this.handleDrag(event);
			break;
		}

		}
		
		return true;
	}

}
