/*
 * Feeds the recommend screen's bannerList to a banner view, using one of two layouts per entry.
 * getItemViewType picks the layout for each entry. getView inflates that layout when no view is
 * offered for reuse, then fills in the image and title, plus the description for text banners.
 */
package com.ixlara.book.activityComm;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlara.book.R;

import com.ixlara.book.config.BannerBook;
import com.ixlara.book.image.ImageLoader;
import com.ixlara.book.views.AlignedTextView;

class RecommendListAdapter extends BaseAdapter {

	final RecommendForMe recommend;

	RecommendListAdapter(final RecommendForMe recommend) {
		this.recommend = recommend;
	}

	@Override
	public int getCount() {
		return this.recommend.bannerList.size();
	}

	@Override
	public Object getItem(int position) {
		return this.recommend.bannerList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		final BannerBook banner = (BannerBook) this.recommend.bannerList.get(position);
		// Example: an imageUrl of 8 or more characters gives type 0, the image layout. A null
		// imageUrl, or one of 7 characters or fewer, gives type 1, the cover-and-text layout.
		return (banner.imageUrl != null && banner.imageUrl.length() > 7) ? 0
				: 1;
	}

	@Override
	public int getViewTypeCount() {
		// Two types, matching the values 0 and 1 that getItemViewType returns.
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final int viewType = getItemViewType(position);
		// A layout is inflated only when no view is offered for reuse; a reused view must be of
		// the same type for the lookups below to fit.
		if (convertView == null) {
			if (viewType == 0) {
				convertView = LayoutInflater.from(this.recommend).inflate(
						R.layout.recommend_item_image, null);
			} else {
				convertView = LayoutInflater.from(this.recommend).inflate(
						R.layout.recommend_item_text, null);
			}
		}

		BannerBook banner = (BannerBook) this.recommend.bannerList.get(position);

		if (viewType == 0) {
			final ImageView imageView = (ImageView) convertView
					.findViewById(R.id.bmpadsImg);
			imageView.setTag(R.id.tag_first, banner.imageUrl);
			// Image banners load imageUrl with the flag false, while text banners load coverUrl
			// with true.
			ImageLoader.getInstance().display(imageView, false);
			final TextView titleView = (TextView) convertView
					.findViewById(R.id.bmpadsTitle);
			titleView.setText(banner.title);
			// Both layouts hide the title mask and draw the title in opaque white.
			convertView.findViewById(R.id.bmpadsTitleMask).setVisibility(
					View.GONE);
			titleView.setTextColor(0xffffffff);
		} else {
			final ImageView imageView = (ImageView) convertView
					.findViewById(R.id.bmpadsImg);
			imageView.setTag(R.id.tag_first, banner.coverUrl);
			ImageLoader.getInstance().display(imageView, true);
			final AlignedTextView descView = (AlignedTextView) convertView
					.findViewById(R.id.bmpadsDesc);
			descView.setSpacedChars(1);
			descView.setText(banner.description);
			final TextView titleView = (TextView) convertView
					.findViewById(R.id.bmpadsTitle);
			titleView.setText(banner.title);
			convertView.findViewById(R.id.bmpadsTitleMask).setVisibility(
					View.GONE);
			titleView.setTextColor(0xffffffff);
		}
		return convertView;
	}

}
