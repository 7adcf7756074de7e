/*
 * Wraps an inflated book cell showing a cover, title, star rating, score text and free tag, filled
 * from a BookRecord through bind. The constructors inflate the cell, find its child views and
 * apply theme colours, so bind and applyTheme can be called as soon as the view exists. Tapping
 * the view, which is clickable only when the record's status is above zero, turns the stored
 * record into an MBookSimpleInfo and opens the book detail screen.
 */
package com.ixlara.book.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixlara.book.R;
import com.ixlara.book.activityComm.Ydx_BsBookDetail_v2;
import com.ixlara.book.activityManager.ActivityStack;
import com.ixlara.book.bookstore.BookMeta.MBookSimpleInfo;
import com.ixlara.book.config.BookRecord;
import com.ixlara.book.image.ImageLoader;
import com.ixlara.book.utils.PluginManager;
import com.ixlara.book.utils.ThemeResources;
import com.ixlara.book.utils.UiUtils;

public class Navi_BookWithRating extends RelativeLayout implements View.OnClickListener {

	/**
	 * Record from the latest bind; while it is null, onClick does nothing.
	 */
	private BookRecord bookItem;

	private AutoNightImageView coverView;

	private ImageView freeTag;

	private RatingBar ratingBar;

	private TextView scoreView;

	private TextView subtitleView;

	private TextView titleView;

	public Navi_BookWithRating(Context context, AttributeSet attrs) {

		super(context, attrs);
		initViews(context);
	}

	public Navi_BookWithRating(Context context, AttributeSet attrs, int defStyle) {

		super(context, attrs, defStyle);
		initViews(context);
	}

	/**
	 * Reads the palette at call time, so calling it again after a theme change recolours the three
	 * texts; backgrounds are left as they are.
	 */
	public void applyTheme() {

		titleView.setTextColor(ThemeResources.getInstance().palette[2]);
		subtitleView.setTextColor(Color.WHITE);
		scoreView.setTextColor(ThemeResources.getInstance().palette[4]);
	}

	public void bind(BookRecord bookRecord) {

		bookItem = bookRecord;
		titleView.setText(bookItem.title);
		// progress feeds both the star rating and the score text.
		ratingBar.setRating(bookItem.progress);
		scoreView.setText(UiUtils.getRatingText(bookItem.progress));
		// A status above zero shows the free tag and enables clicks; zero or below hides the tag
		// and turns clicking off.
		if (bookItem.status > 0) {
			freeTag.setVisibility(View.VISIBLE);
			setClickable(true);
		} else {
			freeTag.setVisibility(View.GONE);
			setClickable(false);
		}

		// The cover's image key is taken from the record's author field; a null or empty value
		// falls back to the bundled default cover.
		String imgPath = bookItem.author;
		if (imgPath != null && imgPath.length() > 0) {
			coverView.setTag(R.id.tag_first, imgPath);
			// R.id.is_network_image carries the PluginManager enabled flag to ImageLoader along
			// with the key.
			coverView.setTag(R.id.is_network_image, Boolean.valueOf(PluginManager.getInstance().enabled));
			ImageLoader.getInstance().display(coverView, true);
		} else {
			coverView.setImageResource(R.drawable.default_book2);
		}
	}

	private void initViews(Context context) {

		setOnClickListener(this);
		// The cast requires an Activity Context; the cell is inflated without a parent and then
		// added as a child of this layout.
		LayoutInflater inflater = ((Activity) context).getLayoutInflater();
		View view = inflater.inflate(R.layout.navi_page_more_hotbooks_cell, null);
		view.setBackgroundDrawable(ThemeResources.getInstance().getDrawable2(56, false));

		coverView = (AutoNightImageView) view.findViewById(R.id.image);
		titleView = (TextView) view.findViewById(R.id.title);
		subtitleView = (TextView) view.findViewById(R.id.subtitle);
		scoreView = (TextView) view.findViewById(R.id.score);
		ratingBar = (RatingBar) view.findViewById(R.id.score_rating);
		freeTag = (ImageView) view.findViewById(R.id.free_tag);

		addView(view);
		applyTheme();
	}

	@Override
	public void onClick(View view) {

		// Builds a minimal MBookSimpleInfo: timestamp becomes bookId, path becomes coverUrl, and
		// status becomes its decimal string, so 1 becomes "1".
		if (bookItem != null) {
			MBookSimpleInfo book = new MBookSimpleInfo();
			book.bookId = bookItem.timestamp;
			book.name = bookItem.title;
			book.author = bookItem.author;
			book.coverUrl = bookItem.path;
			book.status = String.valueOf(bookItem.status);

			Bundle bundle = new Bundle();
			bundle.putParcelable("bookinfo", book);
			Intent intent = new Intent(getContext(), Ydx_BsBookDetail_v2.class);
			intent.putExtras(bundle);

			ActivityStack.getInstance().startActivity(intent);
		}
	}
}
