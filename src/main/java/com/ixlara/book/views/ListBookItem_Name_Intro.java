/*
 * Shows a single clickable book row with cover, name, author and description that opens the book
 * detail screen when tapped. Views are looked up once after inflation and themed immediately. bind
 * fills them from one MBookSimpleInfo and stores it as a tag that onClick reads back.
 */
package com.ixlara.book.views;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.ixlara.book.R;
import com.ixlara.book.activityComm.Ydx_BsBookDetail_v2;
import com.ixlara.book.activityManager.ActivityStack;
import com.ixlara.book.bookstore.BookMeta.MBookSimpleInfo;
import com.ixlara.book.image.ImageLoader;
import com.ixlara.book.utils.PluginManager;
import com.ixlara.book.utils.ThemeResources;

public class ListBookItem_Name_Intro extends MBaseListBookItemAbstract implements View.OnClickListener {
	private AutoNightImageView cover;
	private TextView nameView, introView;
	private AlignedTextView descriptionView;

	public ListBookItem_Name_Intro(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ListBookItem_Name_Intro(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private void initViews() {
		// Clicks anywhere on the row go to onClick.
		setOnClickListener(this);
		cover = (AutoNightImageView) findViewById(R.id.book_thumb);
		nameView = (TextView) findViewById(R.id.book_name);
		introView = (TextView) findViewById(R.id.book_intro);
		descriptionView = (AlignedTextView) findViewById(R.id.book_description);
		// applyTheme needs nameView, introView and descriptionView, so it runs after the lookups
		// and must not be called before onFinishInflate.
		applyTheme();
	}

	public void applyTheme() {
		setBackgroundDrawable(ThemeResources.getInstance().getDrawable2(32, false));
		// Palette index 2 colors the name and author, and index 3 colors the description.
		nameView.setTextColor(ThemeResources.getInstance().palette[2]);
		introView.setTextColor(ThemeResources.getInstance().palette[2]);
		descriptionView.setTextColor(ThemeResources.getInstance().palette[3]);
	}

	@Override
	public void bind(int index, Object info) {
		MBookSimpleInfo item = (MBookSimpleInfo) info;
		setTag(R.id.tag_book_info, item);
		nameView.setText(item.name);
		// introView shows the author; the intro text goes to descriptionView.
		introView.setText(item.author);
		descriptionView.setText(item.intro);
		// Unlike the cover-only row, the plain coverUrl is used directly.
		cover.setTag(R.id.tag_first, item.coverUrl);
		cover.setTag(R.id.tag_cover_mask, PluginManager.getInstance().enabled);
		ImageLoader.getInstance().display(cover, true);
	}

	@Override
	public void onClick(View v) {
		MBookSimpleInfo item = (MBookSimpleInfo) v.getTag(R.id.tag_book_info);
		Bundle b = new Bundle();
		b.putParcelable("bookinfo", item);
		Intent i = new Intent(getContext(), Ydx_BsBookDetail_v2.class);
		i.putExtras(b);
		ActivityStack.getInstance().startActivity(i);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initViews();
	}
}
