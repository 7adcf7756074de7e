/*
 * Renders MBookSimpleInfo entries as detailed rows with a cover, author, title, status, publisher,
 * description and click count. The list-backing instance creates a per-row holder for each new
 * view in createHolder. bind then writes one item's fields into that holder's views.
 */
package com.ixlara.book.activityComm;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlara.book.R;

import com.ixlara.book.adapter.ItemHolderBase;
import com.ixlara.book.bookstore.BookMeta.MBookSimpleInfo;
import com.ixlara.book.image.ImageLoader;
import com.ixlara.book.utils.PluginManager;
import com.ixlara.book.utils.ThemeResources;
import com.ixlara.book.utils.UiUtils;
import com.ixlara.book.views.AlignedTextView;
import com.ixlara.book.views.UnderlineTextView;

import java.util.List;

class RecommendBookInfoAdapter extends ItemHolderBase {

	private ImageView coverImage;
	private TextView authorView;
	private UnderlineTextView nameView;
	private TextView statusView;
	private TextView publisherView;
	private AlignedTextView descView;
	private TextView countView;

	private final RecommendForMe recommend;

	public RecommendBookInfoAdapter(final RecommendForMe recommend) {
		super(null, null);
		this.recommend = recommend;
	}

	public RecommendBookInfoAdapter(final RecommendForMe recommend,
			final Context context, final List data) {
		super(context, data);
		this.recommend = recommend;
	}

	@Override
	public ItemHolderBase createHolder(final View itemView,
			final int position) {
		// Colours are applied once per row view here, so bind only changes text and images.
		final RecommendBookInfoAdapter holder = new RecommendBookInfoAdapter(
				this.recommend);
		holder.coverImage = (ImageView) itemView
				.findViewById(R.id.book_detail_cover);
		holder.coverImage.setBackgroundDrawable(ThemeResources.getInstance()
				.getDrawable2(21));
		holder.authorView = (TextView) itemView
				.findViewById(R.id.book_detail_author);
		holder.authorView.setTextColor(ThemeResources.getInstance().palette[2]);
		holder.nameView = (UnderlineTextView) itemView
				.findViewById(R.id.book_detail_title);
		holder.nameView.setUnderlineEnabled(false);
		// Taps on the title go to the recommend screen itself, which serves as the click listener.
		holder.nameView.setOnClickListener(recommend);
		holder.statusView = (TextView) itemView
				.findViewById(R.id.book_detail_status);
		holder.statusView.setTextColor(ThemeResources.getInstance().palette[4]);
		holder.publisherView = (TextView) itemView
				.findViewById(R.id.book_detail_publisher);
		holder.publisherView.setTextColor(ThemeResources.getInstance().palette[3]);
		holder.descView = (AlignedTextView) itemView
				.findViewById(R.id.book_detail_description);
		holder.descView.setLineSpacing(UiUtils.dpToPx(4));
		holder.descView.setTextColor(ThemeResources.getInstance().palette[3]);
		holder.countView = (TextView) itemView
				.findViewById(R.id.book_detail_read_count);
		holder.countView.setTextColor(ThemeResources.getInstance().palette[3]);

		return holder;
	}

	@Override
	public void bind(final int position, final Object item) {
		final MBookSimpleInfo info = (MBookSimpleInfo) item;
		this.authorView.setText(info.author);
		this.nameView.setText(info.name);
		this.publisherView.setText(info.publisher);
		this.descView.setText(info.intro);
		// status must be non-null. A value starting with "完" shows "完本" (finished), and anything
		// else shows "连载" (serialised).
		if (info.status.startsWith("完")) {
			this.statusView.setText("完本");
		} else {
			this.statusView.setText("连载");
		}

		// The cover URL and the plugin flag are set as view tags before display, which takes only
		// the view and a flag.
		this.coverImage.setTag(R.id.tag_first, info.coverUrl);
		this.coverImage.setTag(R.id.hasCoverRule,
				PluginManager.getInstance().enabled);
		ImageLoader.getInstance().display(this.coverImage, true);

		long count = info.clickCount;
		String countText = "";
		// Counts above 100000 are shown in units of ten thousand
		if (count > 100000) {
			long _w = count / 10000;
			countText = _w + "万";
		} else {
			countText = count + "";
		}
		this.countView.setText(countText);

	}

}
