/*
 * Binds book chapters to rows of the online contents list. The instance built with a context and a
 * list acts as a factory: createHolder makes a fresh ContentsAdapter for each row. That holder
 * keeps the row's title and subtitle views and shares the same Online_BookContentsManager. bind
 * fills a row from a BookChapter, marks chapters whose file is already on disk and colours the
 * manager's selected row. onClick asks the manager to offer a redownload.
 */
package com.ixlara.book.activityComm;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ixlara.book.R;
import com.ixlara.book.adapter.ItemHolderBase;
import com.ixlara.book.bookstore.BookChapter;
import com.ixlara.book.utils.ThemeResources;
import com.ixlara.book.views.AlignedTextView;

import java.io.File;
import java.util.List;

class ContentsAdapter extends ItemHolderBase implements View.OnClickListener {
    final Online_BookContentsManager manager;
    private AlignedTextView titleView;
    private TextView subtitleView;

    public ContentsAdapter(Online_BookContentsManager contentsManager, Context context, List source) {
        super(context, source);
        manager = contentsManager;
    }

    public ContentsAdapter(Online_BookContentsManager contentsManager) {
        // Holder-only constructor with no context or data list, used for the per-row instances
        // made in createHolder.
        super(null, null);
        manager = contentsManager;
    }

    private boolean isChapterCached(int index) {
        // For a chapter whose index is 12, the path is bookFileKey followed by 12.ibe; the chapter
        // counts as downloaded only if that file exists.
        String path = manager.bookFileKey + index + ".ibe";
        File file = new File(path);
        return file.exists();
    }

    @Override
    public ItemHolderBase createHolder(View itemView, int viewType) {
        ContentsAdapter adapter = new ContentsAdapter(manager);
        adapter.titleView = (AlignedTextView)itemView.findViewById(R.id.chapter_title);
        // bind replaces this icon for each row according to the cache check.
        adapter.titleView.setIconDrawable(manager.markDrawable);
        adapter.subtitleView = (TextView)itemView.findViewById(R.id.subtitle);
        adapter.subtitleView.setTextColor(ThemeResources.getInstance().palette[4]);
        return adapter;
    }

    @Override
    public void bind(int position, Object item) {
        BookChapter novelItem = (BookChapter)item;
        // A non-empty parentName is put before the title with a space between them, so both show
        // on one title line.
        if (novelItem.parentName != null && novelItem.parentName.length() > 0) {
            titleView.setText(String.format("%s %s", new Object[]{novelItem.parentName, novelItem.title}));
        }
        else {
            titleView.setText(novelItem.title);
        }
        subtitleView.setText(novelItem.preview);
        // The chapter's own index, not the list position, names the cached file.
        boolean cached = isChapterCached(novelItem.index);
        titleView.setIconDrawable(cached ? manager.markDrawable : null);
        // Both branches give the same subtitle visibility; the cache check sets the downloaded
        // mark. A null preview would throw.
        if (cached) {
            if (novelItem.preview.length() <= 0) {
                subtitleView.setVisibility(View.GONE);
            }
            else {
                subtitleView.setVisibility(View.VISIBLE);
            }
        }
        else if (novelItem.preview.length() <= 0) {
            subtitleView.setVisibility(View.GONE);
        }
        else {
            subtitleView.setVisibility(View.VISIBLE);
        }
        // Only the manager's selected position gets palette[4] and every other row gets
        // palette[2], so rebinding a reused row clears an old highlight.
        if (position == manager.selectedPosition) {
            titleView.setTextColor(ThemeResources.getInstance().palette[4]);
        }
        else {
            titleView.setTextColor(ThemeResources.getInstance().palette[2]);
        }
    }

    @Override
    public void onClick(View view) {
        // The position comes from chapterList, so the clicked view must sit inside one of that
        // list's rows.
        int index = manager.chapterList.getPositionForView(view);
        manager.showRedownloadDialog(index);
    }
}
