package com.ixlara.book.activityComm;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.GridView;
import com.ixlara.book.adapter.SortableListAdapter;

/**
 * Ends a swap animation between the top menu and the bottom menu, and keeps reader.menuAnimating
 * true from animation start to animation end.
 */
class ViewSwapAnimationListener implements Animation.AnimationListener {
	final TextReader reader;
	private final ViewGroup group;
	private final View view;
	private final GridView gridView;
	
	/** 初始化 */
	ViewSwapAnimationListener(TextReader reader,ViewGroup group,View view,GridView gridView) {
		this.reader = reader;
		this.group = group;
		this.view = view;
		this.gridView = gridView;
	}
	
	@Override
	public void onAnimationEnd(Animation animation) {
		//动画结束，与footer交换
		group.removeView(view);	// 移除动画view
		
		//swap
		SortableListAdapter viewAdp = (SortableListAdapter)reader.topMenu.getAdapter();
		SortableListAdapter footerAdp = (SortableListAdapter)reader.bottomMenu.getAdapter();
		
		// The source grid decides the direction. The destination shows its last item, and the
		// source then drops its selected items.
		if(gridView == reader.topMenu){	// view -> footer
			footerAdp.setLastVisible(true);
			footerAdp.notifyDataSetChanged();
			viewAdp.deleteSelected();	// 删除view数据
		}
		else{	// footer -> view
			viewAdp.setLastVisible(true);
			viewAdp.notifyDataSetChanged();
			footerAdp.deleteSelected();		// 删除footer数据
		}
		
		// 动画结束
		reader.menuAnimating = false;
	}

	@Override
	public void onAnimationRepeat(Animation animation) {}

	@Override
	public void onAnimationStart(Animation animation) {
		// 开始执行动画
		reader.menuAnimating = true;
	}

}
