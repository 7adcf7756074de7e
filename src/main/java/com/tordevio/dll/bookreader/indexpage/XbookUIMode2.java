/*
 * Index page that lays out every entry as a fixed-size tappable tile in a vertical scroll list,
 * with a title bar above it and a hidden SubIndexPage added first. The constructor runs
 * buildLayout only after setting the two flags, because buildLayout reads them. Each tile's look
 * comes from setItemBackground, which uses one of three sources: the entry's cached cover with
 * reduced alpha, a built-in rounded box, or the reader's configured images and colours.
 * TouchHighlightListener switches a tile between its pressed and normal looks and acts on release.
 */
package com.tordevio.dll.bookreader.indexpage;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tordevio.dll.bookreader.BookEntry;
import com.tordevio.dll.bookreader.BookReader;
import com.tordevio.dll.bookreader.ResourceNames;

import java.util.List;

public class XbookUIMode2 extends AbstractUI {
  boolean alphaBackground;
  boolean showTitles;

  public XbookUIMode2(Activity activity, BookReader bookReader, List list, boolean alphaBackground, boolean showTitles) {
    super(activity, bookReader, list);
    this.alphaBackground = alphaBackground;
    this.showTitles = showTitles;
    this.buildLayout();
  }

  // state 0 is the pressed look, state 1 the normal one
  void setItemBackground(TextView view, int state, BookEntry entry) {
    float radius;
    float[] radii;
    // With alphaBackground, the entry's cover is drawn at alpha 128 while pressed and fully opaque
    // otherwise.
    if(this.alphaBackground) {
      if(state == 0) {
        this.setCoverBackground(view, entry, 128);
      } else {
        this.setCoverBackground(view, entry, 255);
      }
    } else if(reader.itemBgImage.equals("") && reader.itemPressedBgImage.equals("") && reader.itemBgColor == -1 && reader.itemPressedBgColor == -1) {
      radius = this.dp(2);
      radii = new float[]{radius, radius, radius, radius, radius, radius, radius, radius};
      ShapeDrawable normalDrawable = new ShapeDrawable(new RoundRectShape(radii, new RectF(radius / 2.0F, radius / 2.0F, radius / 2.0F, radius / 2.0F), radii));
      normalDrawable.getPaint().setColor(-7829368);
      ShapeDrawable pressedDrawable = new ShapeDrawable(new RoundRectShape(radii, new RectF(radius / 2.0F, radius / 2.0F, radius / 2.0F, radius / 2.0F), radii));
      pressedDrawable.getPaint().setColor(Color.parseColor("#ff8000"));
      if(state == 0) {
        view.setBackgroundDrawable(pressedDrawable);
      } else if(state == 1) {
        view.setBackgroundDrawable(normalDrawable);
      }
    } else {
      BitmapDrawable drawable;
      if(state == 0) {
        // An empty image name means colour only, and an image that fails to load also falls back
        // to the colour.
        if(reader.itemPressedBgImage.equals("")) {
          view.setBackgroundColor(reader.itemPressedBgColor);
        } else {
          drawable = reader.loadDrawable(reader.itemPressedBgImage, 0);
          if(drawable != null) {
            view.setBackgroundDrawable(drawable);
            // When the pressed and normal images are the same file, halving the alpha to 128 is
            // the only thing that makes the pressed state visible.
            if(reader.itemPressedBgImage.equals(reader.itemBgImage)) {
              view.getBackground().setAlpha(128);
            }
          } else {
            view.setBackgroundColor(reader.itemPressedBgColor);
          }
        }
      } else if(state == 1) {
        if(reader.itemBgImage.equals("")) {
          view.setBackgroundColor(reader.itemBgColor);
        } else {
          drawable = reader.loadDrawable(reader.itemBgImage, 0);
          if(drawable != null) {
            view.setBackgroundDrawable(drawable);
          } else {
            view.setBackgroundColor(reader.itemBgColor);
          }
        }
      }
    }

  }

  /**
   * Reads only the image cache. If the cover is not cached, the view keeps whatever background it
   * already had.
   */
  private void setCoverBackground(TextView view, BookEntry entry, int alpha) {
    BookReader bookReader = this.reader;
    Bitmap bitmap = bookReader.imageCache.getBitmap("data/" + this.reader.getBookDir() + "/" + ResourceNames.toFileName(entry.cover));
    if(bitmap != null) {
      view.setBackgroundDrawable(new BitmapDrawable(bitmap));
      view.getBackground().setAlpha(alpha);
    }

  }

  public void buildLayout() {
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -1);
    this.setLayoutParams(params);
    this.setOrientation(1);
    this.setPadding(this.dp(5), 0, this.dp(5), 0);
    SubIndexPage page = new SubIndexPage(this.activity, this.reader, this.items);
    this.addView(page);
    // The SubIndexPage is added first but set to GONE, so it takes no space until it is shown.
    page.setVisibility(8);
    TextView titleView = new TextView(this.activity);
    titleView.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
    titleView.setGravity(17);
    titleView.setTextColor(this.reader.titleTextColor);
    titleView.setTextSize((float) this.reader.titleTextSize);
    titleView.setText(this.reader.title);
    int padding = this.dp(6);
    titleView.setPadding(padding, padding, padding, padding);
    this.addView(titleView);
    // A positive headerHeight hides the title, and the spacer below reserves that height instead.
    if(reader.headerHeight > 0) {
      titleView.setVisibility(8);
    }

    LinearLayout spacer = new LinearLayout(this.activity);
    // The spacer adds half the item spacing so the first tile has the same gap above it as the gap
    // between tiles. With spacing 20, each row gets 10 above and 10 below, so tiles are 20 apart
    // and the first tile sits headerHeight + 20 below the spacer's top.
    spacer.setLayoutParams(new LinearLayout.LayoutParams(-1, reader.headerHeight + reader.itemSpacing / 2));
    this.addView(spacer);
    ScrollView scrollView = new ScrollView(this.activity);
    scrollView.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
    LinearLayout listLayout = new LinearLayout(this.activity);
    listLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
    listLayout.setOrientation(1);

    for(int index = 0; index < this.items.size(); ++index) {
      BookEntry entry = (BookEntry)this.items.get(index);
      LinearLayout row = new LinearLayout(this.activity);
      row.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
      row.setGravity(17);
      TextView itemView = new TextView(this.activity);
      itemView.setLayoutParams(new ViewGroup.LayoutParams(this.reader.itemWidth, this.reader.itemHeight));
      // Each tile starts in the normal look, and its touch listener swaps the look later.
      this.setItemBackground(itemView, 1, entry);
      itemView.setGravity(17);
      itemView.setTextColor(this.reader.chapterTextColor);
      itemView.setTextSize((float) this.reader.chapterTextSize);
      // Without showTitles, the tile shows only its background.
      if(this.showTitles) {
        itemView.setText(entry.title);
      } else {
        itemView.setText("");
      }

      itemView.setOnTouchListener(new TouchHighlightListener(this, itemView, entry, index, page, titleView, spacer, scrollView));
      row.addView(itemView);
      row.setPadding(0, this.reader.itemSpacing / 2, 0, this.reader.itemSpacing / 2);
      listLayout.addView(row);
    }

    scrollView.addView(listLayout);
    this.addView(scrollView);
  }
}
