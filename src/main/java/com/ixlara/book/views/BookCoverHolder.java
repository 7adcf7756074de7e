/*
 * Item holder for a book-cover row. The instance built with a context and list acts as the
 * factory: its createHolder styles a recycled row view and returns a new holder tied to the title,
 * author and cover children. bind then fills those children from a BookMeta.MBookSimpleInfo.
 */
package com.ixlara.book.views;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ixlara.book.R;
import com.ixlara.book.adapter.ItemHolderBase;
import com.ixlara.book.bookstore.BookMeta;
import com.ixlara.book.image.ImageLoader;
import com.ixlara.book.utils.PluginManager;
import com.ixlara.book.utils.ThemeResources;

import java.util.List;

class BookCoverHolder extends ItemHolderBase {

	private TextView titleView;
	private TextView authorView;
	private AutoNightImageView coverView;

    final Navi_9_Fragment fragment;
    public BookCoverHolder(final Navi_9_Fragment fragment){
        super(null, null);
        this.fragment = fragment;
    }

    public BookCoverHolder(final Navi_9_Fragment fragment, Context context, List list){
        super(context, list);
        this.fragment = fragment;
    }

	@Override
	public ItemHolderBase createHolder(View convertView, int viewType) {
        convertView.setBackgroundDrawable(ThemeResources.getInstance().getDrawable2(56, false));

        // Per-row holders use the fragment-only constructor, so they carry no context or list of
        // their own.
        BookCoverHolder holder = new BookCoverHolder(fragment);
        holder.titleView = (TextView) convertView.findViewById(R.id.content_view);
        holder.titleView.setTextColor(ThemeResources.getInstance().palette[2]);
        holder.authorView = (TextView) convertView.findViewById(R.id.summary_view);
        holder.authorView.setTextColor(ThemeResources.getInstance().palette[3]);
        holder.coverView = (AutoNightImageView) convertView.findViewById(R.id.icon_view);

        return holder;
    }

    @Override
    public void bind(int position, Object data) {
        // data must be a BookMeta.MBookSimpleInfo, or the cast throws ClassCastException.
        BookMeta.MBookSimpleInfo book = (BookMeta.MBookSimpleInfo)data;
        titleView.setText(book.name);
        authorView.setText("作者：" + book.author);

		// The cover URL and the plugin-enabled flag are stored as tags on the image view before
		// ImageLoader is asked to display it.
		coverView.setTag(R.id.tag_first, book.coverUrl);
        coverView.setTag(R.id.book_cover_night_view, Boolean.valueOf(PluginManager.getInstance().enabled));
        ImageLoader.getInstance().display(coverView, true); //书城
    }
}
