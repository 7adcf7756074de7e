/*
 * List adapter for an index page in which each entry row has a rounded icon and a title, is
 * indented by level, and can have a full-width cover for media entries. An optional header at
 * position 0 and footer at position count - 1 show the fixed label instead of an entry. When a
 * header is present every entry row is shifted down by one, so getView subtracts one before
 * indexing items. The row count comes from the constructor rather than from items, getItem returns
 * null, and chapter-level rows after the first get a divider above them.
 */
package com.tordevio.dll.bookreader.indexpage;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tordevio.dll.bookreader.BookEntry;
import com.tordevio.dll.bookreader.BookReader;
import com.tordevio.dll.bookreader.RoundCornerImageView;
import com.tordevio.dll.bookreader.ResourceNames;

import java.util.List;

public class IndexAdapter extends BaseAdapter {
  Activity activity;
  BookReader reader;
  List items;
  boolean showCovers = false;
  boolean hasHeader = false;
  boolean hasFooter = false;
  String label;
  /**
   * Total rows reported by getCount, header and footer included.
   */
  int count;

  public IndexAdapter(Activity activity, BookReader reader, List items, boolean showCovers, boolean hasHeader, boolean hasFooter, String label, int count) {
    this.activity = activity;
    this.reader = reader;
    this.items = items;
    this.showCovers = showCovers;
    this.hasHeader = hasHeader;
    this.hasFooter = hasFooter;
    this.label = label;
    this.count = count;
  }

  /**
   * A divider with above false is pinned to the bottom of its parent and placed below the view
   * with id 3333.
   */
  private RelativeLayout createDivider(boolean above) {
    RelativeLayout divider = new RelativeLayout(this.activity);
    divider.setBackgroundColor(this.reader.dividerColor);
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, this.reader.dividerHeight);
    if(above) {
      params.addRule(10);
      // An above divider sits at the top of the item with a 10dp gap below it; getView places row
      // 3333 under it (id 3335).
      params.setMargins(0, 0, 0, this.dp(10));
    } else {
      params.addRule(12);
      params.addRule(3, 3333);
    }

    divider.setLayoutParams(params);
    return divider;
  }

  private RelativeLayout createItemView(int position) {
    BookEntry entry = (BookEntry)this.items.get(position);
    RelativeLayout layout = new RelativeLayout(this.activity);
    layout.setLayoutParams(new AbsListView.LayoutParams(-1, -2));
    int corner = this.dp(6);
    int margin = this.dp(10);
    RelativeLayout row = new RelativeLayout(this.activity);
    row.setLayoutParams(new RelativeLayout.LayoutParams(-1, -2));
    row.setId(3333);
    RoundCornerImageView iconView = new RoundCornerImageView(this.activity, corner);
    iconView.setId(3334);
    // Icons shrink by 5dp per level, so they are 40dp at level 0 and 30dp at level 2.
    int iconSize = this.dp(40 - entry.getLevel() * 5);
    RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(iconSize, iconSize);
    iconParams.addRule(9);
    iconParams.addRule(15);
    iconParams.setMargins(0, margin, margin, 0);
    iconView.setScaleType(ImageView.ScaleType.FIT_XY);
    row.addView(iconView, iconParams);
    TextView titleView = new TextView(this.activity);
    RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(-1, -2);
    titleParams.addRule(15);
    titleParams.addRule(1, 3334);
    row.addView(titleView, titleParams);
    layout.addView(row);
    // A cover is used only when covers are on and the entry has both a cover name and media. The
    // icon is then hidden (GONE) even if the bitmap fails to load.
    if(this.showCovers && entry.cover.length() > 0 && !entry.media.equals("")) {
      Bitmap bitmap = this.reader.loadBitmap("data/" + this.reader.getBookDir() + "/" + ResourceNames.toFileName(entry.cover));
      if(bitmap != null) {
        ImageView coverView = new ImageView(this.activity);
        int width = this.reader.screenWidth - this.dp(5) * 2;
        // The height keeps the aspect ratio and adds the corner size, which the bottom padding
        // then takes back, so the image keeps its ratio with a 6dp gap below it.
        int height = bitmap.getHeight() * width / bitmap.getWidth() + corner;
        RelativeLayout.LayoutParams coverParams = new RelativeLayout.LayoutParams(width, height);
        coverParams.addRule(14);
        coverParams.addRule(3, 3333);
        coverView.setLayoutParams(coverParams);
        coverView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        coverView.setImageBitmap(bitmap);
        coverView.setPadding(0, 0, 0, corner);
        layout.addView(coverView);
      }

      iconView.setVisibility(8);
    } else if(entry.icon.length() > 0) {
      this.reader.loadImage(iconView, entry.icon, false);
    }

    if(entry.getLevel() == 0) {
      titleView.setTextColor(this.reader.chapterTextColor);
      titleView.setTextSize((float) this.reader.chapterTextSize);
    } else {
      titleView.setTextColor(this.reader.sectionTextColor);
      titleView.setTextSize((float) this.reader.sectionTextSize);
    }

    titleView.setText(entry.title);
    int indent = this.dp(50);
    // Here level 0 has no indent and each level adds 50dp.
    layout.setPadding(entry.getLevel() * indent, 0, 0, 0);
    return layout;
  }

  /**
   * Converts dp to pixels by truncation, so at density 1.5 dp(5) is 7.
   */
  public int dp(int value) {
    float density = this.activity.getResources().getDisplayMetrics().density;
    return (int)((float)value * density);
  }

  public int getCount() {
    return this.count;
  }

  public Object getItem(int position) {
    return null;
  }

  public long getItemId(int position) {
    return (long)position;
  }

  public View getView(int position, View convertView, ViewGroup parent) {
    Object layout;
    TextView labelView;
    // Header and footer rows show the label in the chapter colour, 2 points larger. The header
    // gets a bottom-style divider and the footer a top-style one.
    if(position == 0 && this.hasHeader || position == this.count - 1 && this.hasFooter) {
      layout = new RelativeLayout(this.activity);
      AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(-1, -2);
      ((RelativeLayout)layout).setLayoutParams(layoutParams);
      labelView = new TextView(this.activity);
      RelativeLayout.LayoutParams labelParams = new RelativeLayout.LayoutParams(-1, -2);
      labelView.setLayoutParams(labelParams);
      labelView.setTextColor(this.reader.chapterTextColor);
      labelView.setTextSize((float)(this.reader.chapterTextSize + 2));
      labelView.setText(this.label);
      labelView.setPadding(this.dp(50), this.dp(10), 0, this.dp(10));
      ((RelativeLayout)layout).addView(labelView);
      RelativeLayout divider = this.createDivider(position != 0);
      ((RelativeLayout)layout).addView(divider);
    } else {
      // With a header, list position 1 maps to items[0].
      if(this.hasHeader) {
        --position;
      }

      layout = this.createItemView(position);
      // Each level-0 entry other than the first gets a top divider, and row 3333 is then
      // re-anchored below it so the two do not overlap.
      if(position > 0 && ((BookEntry)this.items.get(position)).getLevel() == 0) {
        RelativeLayout divider = this.createDivider(true);
        divider.setId(3335);
        ((RelativeLayout.LayoutParams)((RelativeLayout)layout).findViewById(3333).getLayoutParams()).addRule(3, 3335);
        ((RelativeLayout)layout).addView(divider);
      }
    }

    return (View)layout;
  }
}
