/*
 * Renders BookDetailInfo entries as themed list rows with a cover, title, count, tag list and
 * description. The instance built with context and data backs the list. createHolder styles each
 * new row view and returns a per-row instance holding its views, and bind fills those views from
 * one item.
 */
package com.ixlara.book.activityComm;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.TextView;

import com.ixlara.book.R;

import com.ixlara.book.adapter.ItemHolderBase;
import com.ixlara.book.bookstore.BookDetailInfo;
import com.ixlara.book.image.ImageLoader;
import com.ixlara.book.utils.PluginManager;
import com.ixlara.book.utils.ThemeResources;
import com.ixlara.book.utils.UiUtils;
import com.ixlara.book.views.AlignedTextView;
import com.ixlara.book.views.AutoNightImageView;
import com.ixlara.book.views.DynamicTagLayout;

import java.util.List;

class RecommendBookAdapter extends ItemHolderBase {

	private AutoNightImageView coverImage;
	private TextView titleView;
	private TextView countView;
	private DynamicTagLayout tagLayout;
	private AlignedTextView descView;
	private View coverBackground;

	private final RecommendForMe recommend;

	/**
	 * Holder constructor: no context or data, only the owning recommend screen.
	 */
	public RecommendBookAdapter(final RecommendForMe recommend) {
		super(null, null);
		this.recommend = recommend;
	}

	public RecommendBookAdapter(final RecommendForMe recommend,
			final Context context, final List data) {
		super(context, data);
		this.recommend = recommend;
	}

	@Override
	public ItemHolderBase createHolder(final View itemView,
			final int position) {
		// Background, padding, colours and line spacing are applied once per row view here, so
		// bind only sets content.
		itemView.setBackgroundDrawable(ThemeResources.getInstance()
				.getDrawable2(57, false));
		final int dp_8 = UiUtils.dpToPx(8);
		itemView.setPadding(dp_8, dp_8, dp_8, dp_8);
		final RecommendBookAdapter holder = new RecommendBookAdapter(
				this.recommend);
		holder.coverImage = (AutoNightImageView) itemView
				.findViewById(R.id.book_detail_cover);
		holder.coverImage.setBackgroundDrawable(ThemeResources.getInstance()
				.getDrawable2(21));
		holder.titleView = (TextView) itemView
				.findViewById(R.id.book_detail_name);
		holder.titleView.setTextColor(ThemeResources.getInstance().palette[2]);
		holder.countView = (TextView) itemView
				.findViewById(R.id.book_detail_count);
		holder.countView
				.setTextColor(ThemeResources.getInstance().palette[2]);
		holder.tagLayout = (DynamicTagLayout) itemView
				.findViewById(R.id.book_detail_tags);
		holder.tagLayout.setTagTextColor(ThemeResources.getInstance().palette[3]);
		holder.descView = (AlignedTextView) itemView
				.findViewById(R.id.book_detail_description);
		holder.descView.setLineSpacing(UiUtils.dpToPx(4));
		holder.descView.setTextColor(ThemeResources.getInstance().palette[3]);
		holder.coverBackground = itemView
				.findViewById(R.id.book_detail_cover_background);
		holder.coverBackground.setBackgroundDrawable(ThemeResources
				.getInstance().getDrawable2(17));
		return holder;
	}

	@Override
	public void bind(final int position, final Object item) {
		final BookDetailInfo book = (BookDetailInfo) item;
		// The first character of the title is drawn at 22 dip. book.name needs at least one
		// character, because setSpan over 0..1 throws on an empty string.
		final AbsoluteSizeSpan span = new AbsoluteSizeSpan(22, true);
		final Spannable title = new SpannableString(book.name);
		title.setSpan(span, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		this.titleView.setText(title);
		// pageNo is shown as the count; for example 12 gives "(共12本)", meaning 12 books in total.
		this.countView.setText("(共" + book.pageNo + "本)");
		// The tags come from splitting the cover field with Cmcc_BsReadingList.splitKeywords.
		final String[] tags = Cmcc_BsReadingList.splitKeywords(book.cover);
		this.tagLayout.setTags(tags);
		this.descView.setText(book.summary);

		// display receives only the view and a flag, so the author field and the plugin flag are
		// stored as view tags before it is called.
		this.coverImage.setTag(R.id.tag_first, book.author);
		this.coverImage.setTag(R.id.hasCoverRule,
				PluginManager.getInstance().enabled);
		ImageLoader.getInstance().display(this.coverImage, true);
	}

}
