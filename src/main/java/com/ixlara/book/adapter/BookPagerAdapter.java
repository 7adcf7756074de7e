package com.ixlara.book.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * ViewPager 的 adapter：每页就是 pages 中对应的 View。
 */
public class BookPagerAdapter extends PagerAdapter {

	public List<View> pages;

	public BookPagerAdapter(List pages) {
		this.pages = pages;
	}

	@Override
	public int getCount() {
		return pages == null ? 0 : pages.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page View itself as the key, so the key matches a page only
		// when it is that same View.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View page = pages.get(position);
		// 页面可能还挂在别的容器上（例如 notifyDataSetChanged 后重建），先摘下来
		if (page.getParent() instanceof ViewGroup && page.getParent() != container) {
			((ViewGroup) page.getParent()).removeView(page);
		}
		// Only adds the page when it has no parent, because adding a View that already has a
		// parent throws.
		if (page.getParent() == null) {
			container.addView(page);
		}
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
