/*
 * Fills a book row with the title, author, status, category, intro, cover and view count of an
 * MBookSimpleInfo. createHolder works on a prototype instance. It looks up the row's child views,
 * applies theme palette colours and returns a new holder that bind later fills. A click listener
 * set on the prototype before createHolder is attached to each new holder's author view.
 */
package com.ixlara.book.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlara.book.R;
import com.ixlara.book.bookstore.BookMeta.MBookSimpleInfo;
import com.ixlara.book.image.ImageLoader;
import com.ixlara.book.utils.PluginManager;
import com.ixlara.book.utils.ThemeResources;
import com.ixlara.book.utils.UiUtils;
import com.ixlara.book.views.AlignedTextView;
import com.ixlara.book.views.UnderlineTextView;

import java.util.List;

public class BookInfoHolder extends ItemHolderBase {
    public BookInfoHolder() {
        super(null, null);
    }
    
    public BookInfoHolder(Context context, List items) {
        super(context, items);
    }
    
    @Override
    public ItemHolderBase createHolder(View view, int position) {
        BookInfoHolder holder = new BookInfoHolder();
        holder.coverView = (ImageView)view.findViewById(R.id.cover);
        holder.coverView.setBackgroundDrawable(ThemeResources.getInstance().getDrawable2(21));
        holder.nameView = (TextView)view.findViewById(R.id.title);
        holder.nameView.setTextColor(ThemeResources.getInstance().palette[2]);
        holder.authorView = (UnderlineTextView)view.findViewById(R.id.author);
        holder.authorView.setUnderlineEnabled(false);
        // Only a listener set before this call is attached, so setClickListener must come first.
        if (clickListener != null) {
            holder.authorView.setOnClickListener(clickListener);
        }
        holder.statusView = (TextView)view.findViewById(R.id.completed);
        holder.statusView.setTextColor(ThemeResources.getInstance().palette[4]);
        holder.categoryView = (TextView)view.findViewById(R.id.category);
        holder.categoryView.setTextColor(ThemeResources.getInstance().palette[3]);
        holder.introView = (AlignedTextView)view.findViewById(R.id.text);
        holder.introView.setLineSpacing(UiUtils.dpToPx(4.0F));
        holder.introView.setTextColor(ThemeResources.getInstance().palette[3]);
        holder.viewCountView = (TextView)view.findViewById(R.id.view_count);
        holder.viewCountView.setTextColor(ThemeResources.getInstance().palette[3]);
        return holder;
    }

    @Override
    public void bind(int position, Object data) {
        MBookSimpleInfo book = (MBookSimpleInfo)data;
        nameView.setText(book.name);
        authorView.setText(book.author);
        categoryView.setText(book.category);
        introView.setText(book.intro);
        // status must not be null. A status that begins with 完 shows 完本, and anything else shows
        // 连载.
        if (book.status.startsWith("完")) statusView.setText("完本");
        else statusView.setText("连载");
        // display receives only the view, so the cover URL and the plugin flag travel as tags and
        // must be set before it runs.
        coverView.setTag(R.id.tag_first, book.coverUrl);
        coverView.setTag(R.id.imgTag_NH, Boolean.valueOf(PluginManager.getInstance().enabled));
        ImageLoader.getInstance().display(coverView, true);
        
        long count = book.clickCount;
        // Counts above 100000 are shown in units of ten thousand, truncated: 123456 becomes 12万.
        // Exactly 100000 is still shown in full.
        if (count > 100000) {
            long hundreds = count / 10000;
            viewCountView.setText("浏览 " + hundreds + "万");
        } else {
            viewCountView.setText("浏览 " + count);
        }
    }
    
    public void setClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }

    private ImageView coverView;
    private TextView nameView;
    private UnderlineTextView authorView;
    private TextView statusView;
    private TextView categoryView;
    private TextView viewCountView;
    private AlignedTextView introView;
    private View.OnClickListener clickListener;
}
