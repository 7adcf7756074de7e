/*
 * Serves both as the reading-list adapter and as the row holders it makes. createHolder themes a
 * row view and creates a new instance tied to the same Cmcc_BsReadingList. That instance uses the
 * one-argument constructor, which gives the base no context or items, and caches the row's child
 * views. bind then fills those cached views from a BookDetailInfo, so it must run on a holder
 * returned by createHolder.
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

class ReadingListAdapter extends ItemHolderBase {
	private AutoNightImageView coverImage;
	final Cmcc_BsReadingList list;
	private TextView titleView;
	private TextView countView;
	private View itemView;
	private AlignedTextView descriptionView;
	private DynamicTagLayout tagLayout;

	public ReadingListAdapter(Cmcc_BsReadingList list) {
		super(null, null);
		this.list = list;
	}

	public ReadingListAdapter(Cmcc_BsReadingList list, Context context,
			List list2) {
		super(context, list2);
		this.list = list;
	}

	@Override
	public ItemHolderBase createHolder(View view, int type) {
		view.setBackgroundDrawable(ThemeResources.getInstance()
				.getDrawable2(57, false));

		int padding = UiUtils.dpToPx(8.0F);
		view.setPadding(padding, padding, padding, padding);

		ReadingListAdapter holder = new ReadingListAdapter(this.list);
		holder.coverImage = (AutoNightImageView) view
				.findViewById(R.id.rb_cover);
		holder.coverImage
				.setBackgroundDrawable(ThemeResources.getInstance()
						.getDrawable2(21));

		holder.titleView = (TextView) view.findViewById(R.id.rb_name);
		holder.titleView.setTextColor(ThemeResources.getInstance().palette[2]);

		holder.countView = (TextView) view.findViewById(R.id.rb_book_count);
		holder.countView.setTextColor(ThemeResources.getInstance().palette[2]);

		holder.tagLayout = (DynamicTagLayout) view.findViewById(R.id.rb_tags);
		holder.tagLayout.setTagTextColor(ThemeResources.getInstance().palette[3]);

		holder.descriptionView = (AlignedTextView) view.findViewById(R.id.rb_description);
		holder.descriptionView.setLineSpacing(UiUtils.dpToPx(4.0F));
		holder.descriptionView.setTextColor(ThemeResources.getInstance().palette[3]);

		holder.itemView = view.findViewById(R.id.rb_item_root);
		holder.itemView.setBackgroundDrawable(ThemeResources.getInstance()
				.getDrawable2(17));

		return holder;
	}

	@Override
	public void bind(int position, Object data) {
		BookDetailInfo info = (BookDetailInfo) data;

		// Only the first character of the name is enlarged, to 22 density-independent pixels; 0x11
		// is Spanned.SPAN_INCLUSIVE_EXCLUSIVE. The name needs at least one character, since
		// setSpan throws when end 1 lies past an empty text.
		AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(22, true);
		Spannable spannable = new SpannableString(info.name);
		spannable.setSpan(sizeSpan, 0, 1, 0x11);
		titleView.setText(spannable);
		// pageNo is shown as the book count, e.g. 12 becomes (共12本).
		countView.setText("(共" + info.pageNo + "本)");

		// info.cover holds the keyword string that becomes the tag chips.
		String[] tags = Cmcc_BsReadingList.splitKeywords(info.cover);
		tagLayout.setTags(tags);
		descriptionView.setText(info.summary);

		// ImageLoader is given only the view, so its inputs go on the view first: info.author
		// under tag_first and the plugin-enabled flag under QR_CONTENT_WIDTH.
		coverImage.setTag(R.id.tag_first, info.author);
		coverImage.setTag(R.id.QR_CONTENT_WIDTH, Boolean.valueOf(PluginManager.getInstance().enabled));
		ImageLoader.getInstance().display(coverImage, true);
	}
}
