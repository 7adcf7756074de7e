package com.ixlara.book.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlara.book.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 下拉刷新、上拉加载更多的 ListView。
 * 头部（pulltorefresh_head）和底部（pulltorefresh_foot）不是 ListView 的 header/footer 行，
 * 而是画在列表上下的内边距里，所以点击回调里的 position 和 getCount() 都只算数据行。
 * 下拉松手或滑到底部时调用 IndexChangeListener.onIndexChanged（参数为期望新数据开始的行号，
 * 下拉为 0），请求结束后调用方要调用 onRefreshComplete()。
 */
public class PullToRefreshListView extends ListView {

	/** 状态：松开即可刷新 */
	private static final int RELEASE_TO_REFRESH = 0;
	/** 状态：下拉中 */
	private static final int PULL_TO_REFRESH = 1;
	/** 状态：正在刷新 */
	private static final int REFRESHING = 2;
	/** 状态：空闲 */
	private static final int DONE = 3;

	/** 手指移动距离与头部露出高度之比 */
	private static final int RATIO = 3;

	private View headView;
	private ImageView headArrow;
	private View headProgress;
	private TextView headTips;
	private TextView headLastUpdated;
	private int headHeight;

	private View footView;
	private ImageView footArrow;
	private View footProgress;
	private TextView footTips;
	private int footHeight;

	/** XML 或调用方设置的上下内边距，头部/底部露出的高度加在它们之上 */
	private int basePaddingTop;
	private int basePaddingBottom;
	private int headOffset;
	private int footOffset;

	private int state;
	private boolean loadingMore;
	private boolean loadMoreEnabled;

	/** 本次触摸从列表顶端开始，可以下拉 */
	private boolean recording;
	private int startY;
	/** 用户拖动过列表，滑到底时才自动加载，避免布局时反复请求 */
	private boolean userScrolled;

	private ListAdapter wrappedAdapter;
	private IndexChangeListener indexChangeListener;

	public PullToRefreshListView(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		basePaddingTop = getPaddingTop();
		basePaddingBottom = getPaddingBottom();
		headOffset = 0;
		footOffset = 0;
		state = DONE;
		loadMoreEnabled = true;

		LayoutInflater inflater = LayoutInflater.from(context);

		headView = inflater.inflate(R.layout.pulltorefresh_head, null);
		headArrow = (ImageView) headView.findViewById(R.id.head_arrowImageView);
		headProgress = headView.findViewById(R.id.head_progressBar);
		headTips = (TextView) headView.findViewById(R.id.head_tipsTextView);
		headLastUpdated = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);

		footView = inflater.inflate(R.layout.pulltorefresh_foot, null);
		footArrow = (ImageView) footView.findViewById(R.id.foot_arrowImageView);
		footProgress = footView.findViewById(R.id.foot_progressBar);
		footTips = (TextView) footView.findViewById(R.id.foot_tipsTextView);
		footView.findViewById(R.id.foot_lastUpdatedTextView).setVisibility(View.GONE);

		headProgress.setVisibility(View.GONE);
		footProgress.setVisibility(View.VISIBLE);
		footArrow.setVisibility(View.GONE);
		footTips.setText("正在加载...");

		measureExtra(headView, getResources().getDisplayMetrics().widthPixels);
		measureExtra(footView, getResources().getDisplayMetrics().widthPixels);
		headHeight = headView.getMeasuredHeight();
		footHeight = footView.getMeasuredHeight();
	}

	private static void measureExtra(View view, int width) {
		view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		wrappedAdapter = adapter;
		super.setAdapter(adapter);
	}

	/**
	 * 返回调用方传给 setAdapter 的 adapter（没设置过时为 null）
	 */
	public ListAdapter getWrappedAdapter() {
		return wrappedAdapter;
	}

	public void setIndexChangeListener(IndexChangeListener listener) {
		indexChangeListener = listener;
	}

	/**
	 * 关闭后滑到底部不再加载下一页
	 */
	public void setLoadMoreEnabled(boolean enabled) {
		loadMoreEnabled = enabled;
		if (!enabled && loadingMore) {
			onLoadMoreComplete();
		}
	}

	/**
	 * 请求结束（成功或失败）：收起头部和底部
	 */
	public void onRefreshComplete() {
		if (state == REFRESHING) {
			headLastUpdated.setText("最近更新: " + new SimpleDateFormat("MM-dd HH:mm").format(new Date()));
		}
		state = DONE;
		changeHeaderViewByState();
		setHeadOffset(0);
		onLoadMoreComplete();
	}

	/**
	 * 加载更多结束（例如已没有更多数据）：收起底部
	 */
	public void onLoadMoreComplete() {
		loadingMore = false;
		setFootOffset(0);
	}

	@Override
	public void setPadding(int left, int top, int right, int bottom) {
		basePaddingTop = top;
		basePaddingBottom = bottom;
		super.setPadding(left, top + headOffset, right, bottom + footOffset);
	}

	private void setHeadOffset(int offset) {
		if (offset == headOffset)
			return;
		headOffset = offset;
		super.setPadding(getPaddingLeft(), basePaddingTop + headOffset, getPaddingRight(), getPaddingBottom());
	}

	private void setFootOffset(int offset) {
		if (offset == footOffset)
			return;
		footOffset = offset;
		super.setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), basePaddingBottom + footOffset);
	}

	/**
	 * 第一行完整地显示在顶端
	 */
	private boolean isAtTop() {
		if (getFirstVisiblePosition() != 0)
			return false;
		View first = getChildAt(0);
		return first == null || first.getTop() >= getPaddingTop();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (isAtTop() && state != REFRESHING) {
				recording = true;
				startY = (int) event.getY();
			}
			break;

		case MotionEvent.ACTION_MOVE: {
			userScrolled = true;
			int y = (int) event.getY();
			if (!recording && isAtTop() && state != REFRESHING) {
				recording = true;
				startY = y;
			}
			if (recording && state != REFRESHING) {
				int offset = (y - startY) / RATIO;
				if (offset > 0 && indexChangeListener != null) {
					int newState = offset >= headHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH;
					if (newState != state) {
						state = newState;
						changeHeaderViewByState();
					}
					setHeadOffset(offset);
					// 下拉时由头部处理，不让列表滚动
					return true;
				} else if (state != DONE) {
					state = DONE;
					changeHeaderViewByState();
					setHeadOffset(0);
				}
			}
			break;
		}

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (recording && state != REFRESHING) {
				if (state == RELEASE_TO_REFRESH && event.getAction() == MotionEvent.ACTION_UP) {
					state = REFRESHING;
					changeHeaderViewByState();
					setHeadOffset(headHeight);
					recording = false;
					indexChangeListener.onIndexChanged(0);
					return true;
				} else if (state != DONE) {
					state = DONE;
					changeHeaderViewByState();
					setHeadOffset(0);
					recording = false;
					return true;
				}
			}
			recording = false;
			break;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * AbsListView 每次滚动后都会调用；用户滑到最后一行时加载下一页
	 */
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		checkLoadMore();
	}

	private void checkLoadMore() {
		if (!userScrolled || !loadMoreEnabled || loadingMore || state == REFRESHING
				|| indexChangeListener == null || wrappedAdapter == null)
			return;
		int count = getCount();
		if (count <= 0 || getLastVisiblePosition() < count - 1)
			return;
		View last = getChildAt(getChildCount() - 1);
		if (last == null || last.getBottom() > getHeight() - getPaddingBottom())
			return;
		userScrolled = false;
		loadingMore = true;
		// 先通知再露出底部，调用方此时读到的 getCount() 仍是数据行数
		indexChangeListener.onIndexChanged(count);
		if (loadingMore) {
			setFootOffset(footHeight);
			setSelection(count - 1);
		}
	}

	private void changeHeaderViewByState() {
		switch (state) {
		case RELEASE_TO_REFRESH:
			headArrow.setVisibility(View.VISIBLE);
			headProgress.setVisibility(View.GONE);
			headArrow.setImageResource(R.drawable.up_arrow);
			headTips.setText("松开刷新");
			break;
		case PULL_TO_REFRESH:
		case DONE:
			headArrow.setVisibility(View.VISIBLE);
			headProgress.setVisibility(View.GONE);
			headArrow.setImageResource(R.drawable.down_arrow);
			headTips.setText("下拉刷新");
			break;
		case REFRESHING:
			headArrow.setVisibility(View.GONE);
			headProgress.setVisibility(View.VISIBLE);
			headTips.setText("正在刷新...");
			break;
		}
		measureExtra(headView, getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		measureExtra(headView, w);
		measureExtra(footView, w);
	}

	/**
	 * 头部画在上内边距露出的部分里，底部画在最后一行下方
	 */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (headOffset > 0) {
			canvas.save();
			int top = basePaddingTop;
			canvas.clipRect(0, top, getWidth(), top + headOffset);
			canvas.translate(0, top + headOffset - headHeight);
			headView.draw(canvas);
			canvas.restore();
		}
		if (footOffset > 0 && getLastVisiblePosition() >= getCount() - 1) {
			View last = getChildAt(getChildCount() - 1);
			int top = last != null ? last.getBottom() : getPaddingTop();
			canvas.save();
			canvas.clipRect(0, top, getWidth(), top + footOffset);
			canvas.translate(0, top);
			footView.draw(canvas);
			canvas.restore();
		}
	}
}
