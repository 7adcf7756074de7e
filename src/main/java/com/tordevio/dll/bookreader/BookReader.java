package com.tordevio.dll.bookreader;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tordevio.dll.bookreader.indexpage.AbstractUI;
import com.tordevio.dll.bookreader.indexpage.NormalUI;
import com.tordevio.dll.bookreader.indexpage.SubIndexPage;
import com.tordevio.dll.bookreader.indexpage.XbookUIMode1;
import com.tordevio.dll.bookreader.indexpage.XbookUIMode2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The single-book reader: reads the bundled book from assets data/<bookDir>/book.json, shows its
 * index in the UI mode the book names, and shows a chapter's text when an entry is opened; Back
 * returns from a chapter to the index.
 */
public class BookReader extends Activity {
  /** The folder of the bundled book under assets/data/. */
  public static final String BOOK_DIR = "fables";
  public static final String SETTINGS_FILE = "book.json";
  /** Optional intent extra naming a UI mode ("normal", "tabs" or "tiles") instead of the book's. */
  public static final String EXTRA_UI_MODE = "ui";

  // Book settings, read from book.json. Colours are ARGB, -1 where unset; sizes are pixels except
  // the text sizes, which are sp.
  public String title = "";
  public String uiMode = "normal";
  public String listStyle = "index";
  public boolean showCovers;
  public String label = "";
  public String labelPosition = "";
  public String backLabel = "< 返回";
  public boolean tileAlphaBackground;
  public boolean tileShowTitles = true;
  public int backgroundColor = -1;
  public String backgroundImage = "";
  public int titleTextColor = -16777216;
  public int titleTextSize = 22;
  public int chapterTextColor = -16777216;
  public int chapterTextSize = 18;
  public int sectionTextColor = -12303292;
  public int sectionTextSize = 16;
  public int subtitleTextColor = -7829368;
  public int subtitleTextSize = 13;
  public int dividerColor = -3355444;
  public int dividerHeight;
  public String coverType = "cover";
  public String coverAlign = "left";
  public int coverWidthPercent = 25;
  public String mediaCoverType = "cover";
  public String mediaCoverAlign = "center";
  public int mediaCoverWidthPercent = 60;
  public String videoIconImage = "";
  public int videoIconAlpha = 100;
  public String audioIconImage = "";
  public int audioIconAlpha = 100;
  public String itemBgImage = "";
  public String itemPressedBgImage = "";
  public int itemBgColor = -1;
  public int itemPressedBgColor = -1;
  public int headerHeight;
  public int itemSpacing;
  public int itemWidth = -1;
  public int itemHeight = -2;
  public int textColor = -16777216;
  public int textBgColor = -1;
  public int textSize = 18;

  public int screenWidth;
  public ImageCache imageCache;
  /** The top-level entries, each holding its children. */
  public List entries = new ArrayList();
  /** Every entry in reading order; an entry's chapter is its index here. */
  public List allEntries = new ArrayList();
  /** The sub-index page being shown, closed by Back. */
  public SubIndexPage openSubIndexPage;
  View indexView;
  View chapterView;
  int openedChapter = -1;
  Handler handler;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Feature 1 hides the title bar; it has to come before any setContentView.
    this.requestWindowFeature(1);
    this.handler = new Handler(Looper.getMainLooper());
    this.imageCache = new ImageCache(this.getAssets());
    this.screenWidth = this.getResources().getDisplayMetrics().widthPixels;
    String error = null;
    try {
      // A read or parse failure shows the message in place of the index, and nothing else is set
      // up.
      this.readBook(new JSONObject(this.readText("data/" + this.getBookDir() + "/" + SETTINGS_FILE)));
    } catch(IOException e) {
      error = "Cannot read data/" + this.getBookDir() + "/" + SETTINGS_FILE + ": " + e;
    } catch(JSONException e) {
      error = "Bad " + SETTINGS_FILE + ": " + e.getMessage();
    }

    if(error != null) {
      TextView errorView = new TextView(this);
      errorView.setText(error);
      this.setContentView(errorView);
      return;
    }

    // Applied after readBook, so the extra wins over the book's "ui".
    String mode = this.getIntent() == null ? null : this.getIntent().getStringExtra(EXTRA_UI_MODE);
    if(mode != null && mode.length() > 0) {
      this.uiMode = mode;
    }

    this.indexView = this.createIndexView();
    this.setContentView(this.indexView);
  }

  public String getBookDir() {
    return BOOK_DIR;
  }

  /** Builds the index page of the UI mode named by uiMode; unknown names give the plain list. */
  AbstractUI createIndexView() {
    AbstractUI ui;
    String mode = this.uiMode.trim();
    if(mode.equals("tabs")) {
      // Tabs and tiles get the top-level entries; the plain list gets every entry, flattened.
      ui = new XbookUIMode1(this, this, this.entries);
    } else if(mode.equals("tiles")) {
      ui = new XbookUIMode2(this, this, this.entries, this.tileAlphaBackground, this.tileShowTitles);
    } else {
      // A label is shown only when it is non-empty and placed at "header", "footer" or "both".
      boolean hasHeader = this.label.length() > 0 && (this.labelPosition.equals("header") || this.labelPosition.equals("both"));
      boolean hasFooter = this.label.length() > 0 && (this.labelPosition.equals("footer") || this.labelPosition.equals("both"));
      ui = new NormalUI(this, this, this.allEntries, this.listStyle.trim().equals("cover"), this.showCovers, hasHeader, hasFooter, this.label);
    }

    // An image that loads wins over backgroundColor; a colour of -1 leaves the view's own
    // background.
    BitmapDrawable background = this.backgroundImage.equals("") ? null : this.loadDrawable(this.backgroundImage, 0);
    if(background != null) {
      ui.setBackgroundDrawable(background);
    } else if(this.backgroundColor != -1) {
      ui.setBackgroundColor(this.backgroundColor);
    }

    return ui;
  }

  void readBook(JSONObject book) throws JSONException {
    // Missing keys keep the current value, so the field initialisers act as the defaults.
    this.title = book.optString("title", this.title);
    this.uiMode = book.optString("ui", this.uiMode);
    this.listStyle = book.optString("list", this.listStyle);
    this.showCovers = book.optBoolean("showCovers", this.showCovers);
    this.label = book.optString("label", this.label);
    this.labelPosition = book.optString("labelPosition", this.labelPosition);
    this.backLabel = book.optString("backLabel", this.backLabel);
    this.tileAlphaBackground = book.optBoolean("tileAlphaBackground", this.tileAlphaBackground);
    this.tileShowTitles = book.optBoolean("tileShowTitles", this.tileShowTitles);
    this.backgroundColor = this.readColor(book, "backgroundColor", this.backgroundColor);
    this.backgroundImage = book.optString("backgroundImage", this.backgroundImage);
    this.titleTextColor = this.readColor(book, "titleTextColor", this.titleTextColor);
    this.titleTextSize = book.optInt("titleTextSize", this.titleTextSize);
    this.chapterTextColor = this.readColor(book, "chapterTextColor", this.chapterTextColor);
    this.chapterTextSize = book.optInt("chapterTextSize", this.chapterTextSize);
    this.sectionTextColor = this.readColor(book, "sectionTextColor", this.sectionTextColor);
    this.sectionTextSize = book.optInt("sectionTextSize", this.sectionTextSize);
    this.subtitleTextColor = this.readColor(book, "subtitleTextColor", this.subtitleTextColor);
    this.subtitleTextSize = book.optInt("subtitleTextSize", this.subtitleTextSize);
    this.dividerColor = this.readColor(book, "dividerColor", this.dividerColor);
    // readSize uses fixed dp fallbacks rather than the current fields. For example, itemHeight
    // becomes 64 dp, not -2, when its key is missing.
    this.dividerHeight = this.readSize(book, "dividerHeight", 1);
    this.coverType = book.optString("coverType", this.coverType);
    this.coverAlign = book.optString("coverAlign", this.coverAlign);
    this.coverWidthPercent = book.optInt("coverWidthPercent", this.coverWidthPercent);
    this.mediaCoverType = book.optString("mediaCoverType", this.mediaCoverType);
    this.mediaCoverAlign = book.optString("mediaCoverAlign", this.mediaCoverAlign);
    this.mediaCoverWidthPercent = book.optInt("mediaCoverWidthPercent", this.mediaCoverWidthPercent);
    this.videoIconImage = book.optString("videoIconImage", this.videoIconImage);
    this.videoIconAlpha = book.optInt("videoIconAlpha", this.videoIconAlpha);
    this.audioIconImage = book.optString("audioIconImage", this.audioIconImage);
    this.audioIconAlpha = book.optInt("audioIconAlpha", this.audioIconAlpha);
    this.itemBgImage = book.optString("itemBgImage", this.itemBgImage);
    this.itemPressedBgImage = book.optString("itemPressedBgImage", this.itemPressedBgImage);
    this.itemBgColor = this.readColor(book, "itemBgColor", this.itemBgColor);
    this.itemPressedBgColor = this.readColor(book, "itemPressedBgColor", this.itemPressedBgColor);
    this.headerHeight = this.readSize(book, "headerHeight", 0);
    this.itemSpacing = this.readSize(book, "itemSpacing", 12);
    this.itemWidth = this.readSize(book, "itemWidth", -1);
    this.itemHeight = this.readSize(book, "itemHeight", 64);
    this.textColor = this.readColor(book, "textColor", this.textColor);
    this.textBgColor = this.readColor(book, "textBgColor", this.textBgColor);
    this.textSize = book.optInt("textSize", this.textSize);
    // Cleared first, so a second read neither duplicates entries nor shifts chapter numbers away
    // from 0.
    this.entries.clear();
    this.allEntries.clear();
    JSONArray list = book.optJSONArray("entries");
    if(list != null) {
      this.readEntries(list, 0, this.entries);
    }
  }

  /** Reads entries depth first, so each entry's chapter is its place in allEntries. */
  void readEntries(JSONArray list, int level, List into) throws JSONException {
    for(int index = 0; index < list.length(); ++index) {
      JSONObject item = list.getJSONObject(index);
      BookEntry entry = new BookEntry();
      entry.title = item.optString("title", "");
      entry.subtitle = item.optString("subtitle", "");
      entry.cover = item.optString("cover", "");
      entry.icon = item.optString("icon", "");
      entry.media = item.optString("media", "");
      entry.text = item.optString("text", "");
      entry.level = level;
      // Assigned before the children are read, so a parent's number is lower than those of all its
      // descendants.
      entry.chapter = this.allEntries.size();
      this.allEntries.add(entry);
      into.add(entry);
      JSONArray children = item.optJSONArray("children");
      if(children != null) {
        this.readEntries(children, level + 1, entry.children);
      }
    }
  }

  /** "#rrggbb" or "#aarrggbb"; "" means unset (-1). */
  int readColor(JSONObject book, String key, int fallback) {
    // The null default tells a missing key (keep the fallback) apart from an empty one (-1).
    String value = book.optString(key, null);
    if(value == null) {
      return fallback;
    }

    value = value.trim();
    if(value.length() == 0) {
      return -1;
    }

    try {
      // An unparsable colour keeps the fallback instead of failing the whole book.
      return Color.parseColor(value);
    } catch(IllegalArgumentException e) {
      return fallback;
    }
  }

  /** Sizes are given in dp; zero and the negative layout constants are kept as they are. */
  int readSize(JSONObject book, String key, int fallback) {
    // Example: 12 dp at density 1.5 gives 18 px, and 1 dp at 1.5 truncates to 1. The values -1 and
    // -2 match ViewGroup.LayoutParams MATCH_PARENT and WRAP_CONTENT.
    int value = book.optInt(key, fallback);
    if(value <= 0) {
      return value;
    }

    return (int)((float)value * this.getResources().getDisplayMetrics().density);
  }

  String readText(String assetPath) throws IOException {
    InputStream input = this.getAssets().open(assetPath);
    try {
      ByteArrayOutputStream output = new ByteArrayOutputStream();
      byte[] buffer = new byte[4096];
      int length;
      // read returns -1 at the end of the stream; with a non-empty buffer it never returns 0
      // before then.
      while((length = input.read(buffer)) > 0) {
        output.write(buffer, 0, length);
      }

      // Decoded once at the end, so a UTF-8 character split across two reads stays intact.
      return output.toString("UTF-8");
    } finally {
      input.close();
    }
  }

  /** path is a full asset path, e.g. data/<bookDir>/cover1.png. */
  public Bitmap loadBitmap(String path) {
    return this.imageCache.getBitmap(path);
  }

  /**
   * name is a resource name of the book (see ResourceNames); size 0 keeps the bitmap's own size,
   * a positive size scales it to size by size pixels. Returns null when the image cannot be read.
   */
  public BitmapDrawable loadDrawable(String name, int size) {
    Bitmap bitmap = this.loadBitmap("data/" + this.getBookDir() + "/" + ResourceNames.toFileName(name));
    if(bitmap == null) {
      return null;
    }

    if(size > 0) {
      // Scales to a square, ignoring the image's aspect ratio.
      bitmap = Bitmap.createScaledBitmap(bitmap, size, size, true);
    }

    return new BitmapDrawable(this.getResources(), bitmap);
  }

  /** Shows the named book image in view, as its background or else as its image. */
  public void loadImage(ImageView view, String name, boolean background) {
    BitmapDrawable drawable = this.loadDrawable(name, 0);
    if(drawable == null) {
      return;
    }

    if(background) {
      view.setBackgroundDrawable(drawable);
    } else {
      view.setImageDrawable(drawable);
    }
  }

  /** Runs callback on the main thread after the current event, so a released tile redraws first. */
  public void runCallback(Runnable callback) {
    this.handler.post(callback);
  }

  /** Shows the text of allEntries[chapter] in place of the index. */
  public void openChapter(int chapter) {
    // Chapters out of range are ignored, and the current view stays.
    if(chapter < 0 || chapter >= this.allEntries.size()) {
      return;
    }

    BookEntry entry = (BookEntry)this.allEntries.get(chapter);
    String text = "";
    // An entry with no text file, or with one that cannot be read, shows an empty body under its
    // title.
    if(entry.text.length() > 0) {
      try {
        text = this.readText("data/" + this.getBookDir() + "/" + entry.text);
      } catch(IOException e) {
        text = "";
      }
    }

    int padding = (int)(16.0F * this.getResources().getDisplayMetrics().density);
    ScrollView scrollView = new ScrollView(this);
    if(this.textBgColor != -1) {
      scrollView.setBackgroundColor(this.textBgColor);
    }

    LinearLayout layout = new LinearLayout(this);
    // Orientation 1 is vertical; gravity 17 centres the title and subtitle.
    layout.setOrientation(1);
    layout.setPadding(padding, padding, padding, padding);
    TextView titleView = new TextView(this);
    titleView.setTextColor(this.textColor);
    // The title is 4 sp larger than the body text.
    titleView.setTextSize((float)(this.textSize + 4));
    titleView.setGravity(17);
    titleView.setText(entry.title);
    titleView.setPadding(0, 0, 0, padding);
    // -1 and -2 give full width and a height that fits the content.
    layout.addView(titleView, new LinearLayout.LayoutParams(-1, -2));
    if(entry.subtitle.length() > 0) {
      TextView subtitleView = new TextView(this);
      subtitleView.setTextColor(this.subtitleTextColor);
      subtitleView.setTextSize((float)this.subtitleTextSize);
      subtitleView.setGravity(17);
      subtitleView.setText(entry.subtitle);
      subtitleView.setPadding(0, 0, 0, padding);
      layout.addView(subtitleView, new LinearLayout.LayoutParams(-1, -2));
    }

    TextView textView = new TextView(this);
    textView.setTextColor(this.textColor);
    textView.setTextSize((float)this.textSize);
    textView.setLineSpacing(0.0F, 1.3F);
    textView.setText(text);
    layout.addView(textView, new LinearLayout.LayoutParams(-1, -2));
    scrollView.addView(layout);
    this.chapterView = scrollView;
    this.openedChapter = chapter;
    this.setContentView(scrollView);
  }

  @Override
  public void onBackPressed() {
    // Back closes a chapter first, then an open sub-index page, and only then leaves the activity.
    // The kept index view is shown again, not rebuilt.
    if(this.chapterView != null) {
      this.chapterView = null;
      this.openedChapter = -1;
      this.setContentView(this.indexView);
    } else if(this.openSubIndexPage != null) {
      this.openSubIndexPage.close();
    } else {
      super.onBackPressed();
    }
  }
}
