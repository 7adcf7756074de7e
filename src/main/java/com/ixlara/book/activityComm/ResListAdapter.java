/*
 * Binds resource entries of type ResMeta.MResInfo to rows of ExtraReader's resource lists and
 * routes taps on a row's cover or download button back to ExtraReader. The instance built with a
 * context and a list makes per-row holders in createHolder, and each holder keeps one row's views.
 * bind stores everything onClick needs as view tags, so each tap carries its own data, and the
 * type of the R.id.id tag decides between a download and the picture browser.
 */
package com.ixlara.book.activityComm;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlara.book.R;
import com.ixlara.book.adapter.ItemHolderBase;
import com.ixlara.book.file.FileUtils;
import com.ixlara.book.image.ImageLoader;
import com.ixlara.book.resstore.ResMeta;
import com.ixlara.book.utils.ThemeResources;

import java.util.List;

class ResListAdapter extends ItemHolderBase implements View.OnClickListener {
    private ImageView coverView;
    private TextView titleView;
    private TextView authorView;
    private TextView publisherView;
    private TextView sizeLabelView;
    private TextView sizeView;
    private TextView countLabelView;
    private TextView countView;
    private TextView descriptionView;
    private Button downloadButton;
    final ExtraReader reader;

    public ResListAdapter(ExtraReader dataHolder, Context context, List source) {
        super(context, source);
        reader = dataHolder;
    }

    public ResListAdapter(ExtraReader dataHolder) {
        super(null, null);
        reader = dataHolder;
    }

    @Override
    public ItemHolderBase createHolder(View itemView, int viewType) {
        // The holder gets the shared reader; both click listeners are set to this factory
        // instance, whose onClick needs only reader and the clicked view's tags.
        ResListAdapter holder = new ResListAdapter(reader);

        holder.coverView = (ImageView)itemView.findViewById(R.id.cover);
        holder.coverView.setOnClickListener(this);

        holder.titleView = (TextView)itemView.findViewById(R.id.title);

        holder.authorView = (TextView)itemView.findViewById(R.id.author_label);
        holder.publisherView = (TextView)itemView.findViewById(R.id.publisher);

        holder.sizeLabelView = (TextView)itemView.findViewById(R.id.size_label);
        holder.sizeView = (TextView)itemView.findViewById(R.id.size);

        holder.countLabelView = (TextView)itemView.findViewById(R.id.count_label);
        holder.countView = (TextView)itemView.findViewById(R.id.count);

        holder.descriptionView = (TextView)itemView.findViewById(R.id.description);

        holder.downloadButton = (Button)itemView.findViewById(R.id.download);
        holder.downloadButton.setOnClickListener(this);

        return holder;
    }

    @Override
    public void bind(int position, Object obj) {
        ResMeta.MResInfo resourceInfo = (ResMeta.MResInfo)obj;

        titleView.setTextColor(ThemeResources.getInstance().palette[2]);
        // High-definition resources get a marker appended to the name.
        titleView.setText(resourceInfo.name + (resourceInfo.highDefinition?"【高清】":""));
        authorView.setTextColor(ThemeResources.getInstance().palette[3]);
        publisherView.setTextColor(ThemeResources.getInstance().palette[3]);
        publisherView.setText(resourceInfo.publisher);
        sizeLabelView.setTextColor(ThemeResources.getInstance().palette[3]);
        sizeView.setTextColor(ThemeResources.getInstance().palette[3]);
        sizeView.setText(FileUtils.formatSize(resourceInfo.fileSize));
        countLabelView.setTextColor(ThemeResources.getInstance().palette[3]);
        countView.setTextColor(ThemeResources.getInstance().palette[3]);
        // %d requires downloadCount to be an integer type, or String.format throws.
        countView.setText(String.format("%d次", resourceInfo.downloadCount));
        descriptionView.setTextColor(ThemeResources.getInstance().palette[3]);
        descriptionView.setText(resourceInfo.createTime);
        // Status 0 and STATUS_DOWNLOADING differ only in the label; any other status shows a
        // disabled grey button with the installed marker, on which onClick returns.
        if(resourceInfo.status == 0) {
            downloadButton.setEnabled(true);
            downloadButton.setTextColor(ThemeResources.getInstance().palette[2]);
            downloadButton.setText("下载");
            // altDownloadUrl is preferred unless it is missing, empty or the JSON text "null";
            // both branches must pick the same address, since ExtraReader finds the row by it.
            if (resourceInfo.altDownloadUrl==null || resourceInfo.altDownloadUrl.length()<=0 || resourceInfo.altDownloadUrl.equalsIgnoreCase("null"))
                downloadButton.setTag(R.id.item_title, resourceInfo.downloadUrl);
            else
                downloadButton.setTag(R.id.item_title, resourceInfo.altDownloadUrl);
            // Both tags must be Integers, since onClick casts them to int for onDownloadClick.
            downloadButton.setTag(R.id.id, resourceInfo.resType);
            downloadButton.setTag(R.id.type, resourceInfo.itemId);
        }
        else if (resourceInfo.status == ResMeta.MResInfo.STATUS_DOWNLOADING){
            downloadButton.setEnabled(true);
            downloadButton.setTextColor(ThemeResources.getInstance().palette[2]);
            downloadButton.setText("下载中");
            if (resourceInfo.altDownloadUrl==null || resourceInfo.altDownloadUrl.length()<=0 || resourceInfo.altDownloadUrl.equalsIgnoreCase("null"))
                downloadButton.setTag(R.id.item_title, resourceInfo.downloadUrl);
            else
                downloadButton.setTag(R.id.item_title, resourceInfo.altDownloadUrl);
            downloadButton.setTag(R.id.id, resourceInfo.resType);
            downloadButton.setTag(R.id.type, resourceInfo.itemId);
        }
        else {
            downloadButton.setEnabled(false);
            // Opaque grey in ARGB.
            downloadButton.setTextColor(0xffa0a0a0);
            downloadButton.setText("已安装");
            // Only item_title changes here, so a reused row keeps the id and type tags from an
            // earlier binding, but onClick returns on this marker before reading them.
            downloadButton.setTag(R.id.item_title, "intalled");
        }
        // The button keeps a reference to its row's cover view.
        downloadButton.setTag(R.id.view, coverView);
        coverView.setBackgroundDrawable(ThemeResources.getInstance().getDrawable2(21, new boolean[0]));
        coverView.setTag(R.id.item_title, resourceInfo.iconUrl);
        // ImageLoader reads the address to show from TAG_PIC.
        coverView.setTag(R.id.tag_first, resourceInfo.iconUrl);
        // On the cover, id holds the name and type holds hthumbUrl, which onClick passes to
        // openPictureBrowser when the id tag is a String.
        coverView.setTag(R.id.id, resourceInfo.name);
        coverView.setTag(R.id.type, resourceInfo.hthumbUrl);
        ImageLoader.getInstance().display(coverView, false);
    }

    @Override
    public void onClick(View view) {
        String name = (String)view.getTag(R.id.item_title);
        // Taps on an installed row's button do nothing.
        if (name.equals("intalled"))
            return;
        Object tag = view.getTag(R.id.id);
        // An Integer id tag takes the download path, a String id tag sends the name and thumbnail
        // address to the picture browser, and any other tag is ignored.
        if (tag instanceof Integer) {
            Object ttag = view.getTag(R.id.type);
            reader.onDownloadClick(view, ((Integer)tag).intValue(), name, ((Integer)ttag).intValue());
        } else if (tag instanceof String) {
            String stag = (String)view.getTag(R.id.type);
            reader.openPictureBrowser((String)tag, stag);
        }
    }
}
