/*
 * Renders a book chapter onto a SurfaceView, as turned pages or as a continuous scroll. Text lines
 * come from a PageLayout and are drawn into one of two off-screen bitmaps, selected by mFrontPage
 * and mBackPage, and the front one is then posted to the surface. During a turn, frames are built
 * from both bitmaps: a Scroller drives them through computeScroll, or the finger drives them
 * through drawDragFrame. The reading position lives in mPositions. A stack of earlier positions
 * lets backward turns return to exact page starts, and layoutPage and findPageStart decide where
 * pages break. Header and footer slots show titles, battery, time or progress according to
 * GlobalConfig.paddingConfig codes, and auto reading, text selection, a generated cover page and
 * tap handling are built on the same buffers.
 */
package com.ixlara.book.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.text.TextPaint;
import android.text.format.Time;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Scroller;

import com.ixlara.book.R;
import com.ixlara.book.activityComm.TextReader;
import com.ixlara.book.bookstore.BookMeta;
import com.ixlara.book.config.GlobalConfig;
import com.ixlara.book.image.ImageLoader;
import com.ixlara.book.layout.BookItem;
import com.ixlara.book.layout.ChapterDownloader;
import com.ixlara.book.layout.PageLayout;
import com.ixlara.book.layout.ReadPosition;
import com.ixlara.book.utils.DeviceEnvironment;
import com.ixlara.book.utils.StringUtils;
import com.ixlara.book.utils.ThemeResources;
import com.ixlara.book.utils.UiUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.Stack;

public class BookPageView
  extends SurfaceView
  implements SurfaceHolder.Callback
{
  /**
   * Bounds of the cover image frame, refreshed each time a horizontal or vertical cover is drawn;
   * isInCover tests touch points against the last bounds stored here.
   */
  private Rect mHitRect;
  /**
   * Seconds shown in the footer countdown during auto read type 2; startAutoRead loads it with the
   * speed setting plus one, and onCountdownFinished reloads it with the plain setting.
   */
  int mCountdownSeconds;
  /**
   * Pixels added per auto-read tick, computed as (130 - speed setting) / 120 * 2; a setting of 10
   * gives 2.0 px, a setting of 120 gives about 0.17 px.
   */
  private float mAutoScrollStep;
  private SurfaceHolder mSurHolder;
  private PageLayout mLayout;
  /**
   * Page background image. When mBackgroundDrawable is null it is stretched over mPageRect;
   * otherwise the tiled drawable made from it is drawn instead.
   */
  Bitmap mBackgroundBitmap;
  private BitmapDrawable mBackgroundDrawable;
  private int mCountdownColor;
  private int mStatusColor;
  private int mLinkColor;
  /**
   * Two off-screen pages, each as wide as the whole surface including the edge strip; mFrontPage
   * and mBackPage index into this array and into mBitmapPainter.
   */
  Bitmap[] mBitmaps;
  private Canvas[] mBitmapPainter;
  /**
   * Cached strip of stacked page edges, mEdgeWidth by mViewHeight; drawPageEdge rebuilds it when
   * its size no longer matches or mDirtyPages[2] is set.
   */
  private Bitmap mEdgeBitmap;
  private Canvas mEdgeCanvas;
  /**
   * Set when a forward move finds the chapter already fully shown. While it is true, drags draw
   * frames toward the boundary message instead of scrolling, and the gesture ends through
   * leaveBoundary.
   */
  public boolean mAtEnd;
  /**
   * Furthest start line allowed when scrolling forward. Together with mLastTopOffset, it stops
   * scrolling once the chapter's last line rests at the bottom; computeLastTop fills both.
   */
  private int mLastTopLine;
  private float mLastTopOffset;
  private BoundsListener mTurnListener;
  private TextPaint mFadePaint;
  private TextPaint mStatusPaint;
  private double mProgress;
  private String mTimeText;
  private float mFooterBaseline;
  private GradientDrawable mEdgeShadow;
  /**
   * Extra space added after every line so that a nearly full page reaches the bottom edge;
   * layoutPage resets it to 0 and recomputes it for each page.
   */
  private float mExtraLineGap;
  private int mLineGap;
  private int mParagraphGap;
  /**
   * Multiplier applied to mLineGap to get mParagraphGap, kept so that setLineGap can rescale the
   * paragraph gap when the line gap changes.
   */
  private float mParagraphGapScale;
  private int mSectionGap;
  private int mTextDescent;
  /**
   * Space kept free below the last line: the body font descent, plus 4 px when an underline style
   * from 1 to 4 is active; set by setTextSize.
   */
  private float mBottomReserve;
  private int mStatusTextSize;
  private int mBatteryTextSize;
  private int mBatteryHeight;
  /**
   * Current footer height, 0 while the footer is hidden; mFooterFullHeight keeps the size from
   * setStatusTextSize so refreshFooter can restore it and the battery can be centered in it.
   */
  private int mFooterHeight;
  private int mFooterFullHeight;
  /**
   * Current header height, 0 while hidden; mHeaderFullHeight keeps the size from setStatusTextSize
   * so refreshHeader can restore it and the header baseline is centered in the full height.
   */
  private int mHeaderHeight;
  private int mHeaderFullHeight;
  /**
   * Last scroller y already turned into scrolling; computeScroll uses the difference from it as
   * the next mPendingScroll during a fling.
   */
  private float mFlingLast;
  /**
   * Scroll distance in pixels not yet applied to the layout; positive values move toward the
   * chapter end. drawScrollPage calls applyPendingScroll, which turns it into a new start line and
   * mFirstLineOffset and then clears it.
   */
  float mPendingScroll;
  /**
   * Vertical offset of the first drawn line from the top of the text area; negative values push
   * that line partly above the top, so scrolling can stop in the middle of a line.
   */
  float mFirstLineOffset;
  public boolean mAtStart;
  private float mChapterTitleWidth;
  /**
   * Whether the cover was showing when the current drag started; onFlipTouch uses it to return to
   * the cover when a forward drag is too short.
   */
  public boolean mCoverOnDragStart;
  public boolean mShowingCover;
  public int mEdgeWidth;
  /**
   * Estimated number of body lines per page from updateLinesPerPage; isNearChapterStart and
   * isNearChapterEnd measure their distances in pages with it.
   */
  public int mNumberOfLinesInPage;
  /**
   * Drives page-turn animations, cover slides and flings; computeScroll reads its current position
   * on each frame while it is running.
   */
  Scroller mScroller;
  PageCurlRenderer mCurlRenderer;
  /**
   * False when a backward drag could not prepare a page, which only happens while the cover is
   * shown; move events then draw nothing and lifting the finger does no turn.
   */
  boolean mDragEnabled;
  boolean mDragging;
  /**
   * Direction of the current drag, fixed at the first move event: true when the finger is left of
   * the point where it went down.
   */
  boolean mDragForward;
  /**
   * Animation state read by computeScroll: 1 during a fling, 2 during a page-turn animation, 3
   * during a cover slide, 0 when idle.
   */
  int mScrollState;
  GradientDrawable mShadowDrawableHorizontal;
  GradientDrawable mShadowDrawableVertical;
  private Handler mAutoReadHandler;
  private boolean mAutoReading;
  /**
   * Distance covered by auto reading. In roll mode it is the y down to which the next page is
   * revealed; in scroll mode it is a counter that triggers a progress report after each full view
   * height.
   */
  private float mScrollOffset;
  private boolean mAutoReadPaused;
  /**
   * Top band of the screen that already shows the next page in roll mode; its top and sides stay
   * fixed and only its bottom moves on each tick.
   */
  private Rect mClipRect = new Rect();
  /**
   * Cover layout: -1 until the first cover is drawn, then 0 (horizontal) or 1 (vertical), picked
   * at random and kept for the life of this view.
   */
  private int mCoverStyle = -1;
  public int mPaddingLeft = 12;
  public int mPaddingTop = 6;
  public int mPaddingBottom = 10;
  private int mTextColor = -16777216;
  private int mBackgroundColor = -1;
  /**
   * Fill color for alternate-line shading (underline style 5); setBackgroundBitmap and
   * setPageColor derive it from the page background.
   */
  private int mColorLineShade = -1329281852;
  /**
   * 0 means no underline, 1 to 3 dashed underlines with different path effects, 4 an underline
   * drawn with no path effect, and 5 shaded alternate lines instead of underlines.
   */
  private int mUnderlineStyle = 0;
  private boolean mHasTitle = false;
  /**
   * Reused for every rule and underline so that no path is allocated per line; each user rewinds
   * it before adding segments.
   */
  private Path mLinePath = new Path();
  private PathEffect mUnderlineEffectNarrow = new DashPathEffect(new float[] { 8.0F, 5.0F, 8.0F, 5.0F }, 1.0F);
  private PathEffect mUnderlineEffectWide = new DashPathEffect(new float[] { 2.0F, 5.0F, 2.0F, 5.0F }, 1.0F);
  private PathEffect mUnderlineEffectDouble = new DashPathEffect(new float[] { 2.0F, 5.0F, 20.0F, 5.0F, 2.0F }, 1.0F);
  /**
   * Entries 0 and 1 mean that page bitmap still needs the edge strip drawn; entry 2 means the
   * strip itself must be rebuilt. Background and edge-size changes set all three.
   */
  private boolean[] mDirtyPages = new boolean[3];
  /**
   * Text page area, from 0,0 to mViewWidth by mViewHeight; backgrounds are clipped to it, so the
   * edge strip to its right survives page repaints.
   */
  private Rect mPageRect = new Rect();
  /**
   * Index of the bitmap holding the page to show. Turns flip it with ++x % 2, so 0 becomes 1 and 1
   * becomes 0. mBackPage keeps the old page, and equal indexes mean there is nothing to animate.
   */
  int mFrontPage = 0;
  int mBackPage = 0;
  /**
   * Created on the first image and reset for each later one, so no matrix is allocated per drawn
   * image.
   */
  private Matrix mMatrix = null;
  /**
   * Current position: start line, end line (-1 until a layout finds it), and an index and ratio
   * for one line drawn with a shortened height, as for an image cut at the bottom.
   */
  private ReadPosition mPositions = new ReadPosition();
  /**
   * Position saved before the last backward page preparation; cancelDragTurn restores it when a
   * backward drag is abandoned.
   */
  private ReadPosition mPreviousPosition = new ReadPosition();
  /**
   * Earlier positions, pushed by forward turns outside scroll mode and popped by backward turns,
   * so going back lands on the exact earlier page start. Every layout change clears it, because
   * the stored line indexes would no longer match.
   */
  private Stack mStack = new Stack<>();
  /**
   * Index one past the last line drawn, or -1 when unknown; nextPage starts the next page from it,
   * and drawPage reports progress when it changes.
   */
  private int mVisibleLineCount = -1;
  /**
   * Character offset of the first line, recorded by createBuffers or setJumpToPosition; the next
   * full rebuild in surfaceChanged jumps back to it. Integer.MIN_VALUE means there is no pending
   * jump.
   */
  private int mJumpToPosition = Integer.MIN_VALUE;
  /**
   * When true, renderPage draws a whole page even in read mode 1, as page turns and auto roll
   * need; scroll gestures set it back to false.
   */
  boolean mPagedDraw = false;
  /**
   * Chapter boundary line found on the last drawn page; Integer.MIN_VALUE forces onChapterLine to
   * refresh the title on the next draw.
   */
  private int mChapterLine = Integer.MIN_VALUE;
  private Handler mStatusHandler = null;
  /**
   * False after frames were drawn straight to the surface, so the front bitmap no longer matches
   * the screen; nextPage and updateProgress redraw the bitmap before using it.
   */
  private boolean mBufferValid = true;
  /**
   * Set by the first full rebuild in surfaceChanged; until then computeScroll does nothing.
   */
  private boolean mSurfaceReady = false;
  PointF mGestureOrigin = new PointF();
  /**
   * Selection as character indexes within its first and last lines; the two line numbers are
   * stored relative to mPositions.start. A character index of -1 means there is no selection.
   */
  private int mSelStartChar = -1;
  private int mSelStartLine = -1;
  private int mSelEndChar = -1;
  private int mSelEndLine = -1;
  private StringBuilder mProgressText = new StringBuilder(10);
  private int mBatteryLevel = 100;
  /**
   * Battery outline and tip for header and footer; emptying them makes drawStatusBars recompute
   * their geometry on its next call.
   */
  private Rect mHeaderBatteryRect = new Rect();
  private Rect mHeaderBatteryTip = new Rect();
  private Rect mFooterBatteryRect = new Rect();
  private Rect mFooterBatteryTip = new Rect();
  private float mHeaderBaseline = 0.0F;
  private Time mTime = new Time();
  private String mChapterTitle = "";
  private String mChapterTitleShown = "";
  private int[] mChapterInfo = new int[2];
  private String mBookTitle = "";
  /**
   * Direction of the last page move; it picks the animation direction and the boundary message,
   * and selects the title refresh rule in onChapterLine.
   */
  private boolean mForward = true;
  /**
   * mViewWidth is the text page width and mFullWidth the surface width; the difference between
   * them is the page-edge strip.
   */
  public int mViewWidth;
  public int mFullWidth;
  public int mViewHeight;
  /**
   * 0 normally; -1 lets surfaceChanged accept a height change even when that change equals the
   * navigation bar height.
   */
  public int mSurfaceState;

  /**
   * The given sizes are used only until surfaceChanged reports the real surface size.
   */
  public BookPageView(Context context, int viewWidth, int viewHeight) {
    super(context);
    this.mViewWidth = viewWidth;
    mFullWidth = viewWidth;
    this.mViewHeight = viewHeight;
    mSurfaceState = 0;
    init();
  }

  private void init() {
    // All drawing goes through the surface holder's canvas, so the view is marked as not drawing
    // itself.
    setWillNotDraw(true);
    mScroller = new Scroller(getContext());
    // Must run before the PageLayout is built, because it sets mViewWidth, which the layout width
    // is computed from.
    updateEdgeWidth(false);
    mCurlRenderer = new PageCurlRenderer(this);
    mSurHolder = getHolder();
    mSurHolder.addCallback(this);
    mSurHolder.setFormat(4);
    mBitmaps = new Bitmap[2];
    mBitmapPainter = new Canvas[2];
    mTime.setToNow();
    mTimeText = mTime.format("%H:%M");
    // Header and footer heights are still 0 at this point; setStatusTextSize later shrinks the
    // page height when the bars are shown.
    mLayout = new PageLayout(mViewWidth - mPaddingLeft * 2, mViewHeight - mPaddingTop - mPaddingBottom - mFooterHeight - mHeaderHeight);
    mStatusPaint = new TextPaint();
    mStatusPaint.setAntiAlias(true);
    mStatusPaint.setTypeface(null);
  }

  /**
   * Repaints only the header and footer bands of the front bitmap and then posts it; the text is
   * not laid out again.
   */
  final void refreshStatus() {
    redrawStatusBars();
    showFrontPage();
  }

  private boolean shouldShowCover() {
    // The cover page is drawn from the book info, so there is none without it.
    if (((TextReader) getContext()).getBookInfo() == null) {
      return false;
    }
    // For book types 4 and 5 the cover goes with the downloader's page 0; for other types it
    // appears once the reader has reached the chapter start.
    int bookType = ((TextReader) getContext()).getBookType();
    return bookType != 4 && bookType != 5 ? mAtStart : ChapterDownloader.getInstance().getCurrentPage() == 0;
  }

  // Fits the book title and chapter title into the header slots that show them.
  private boolean fitStatusTexts() {
    boolean fitted;
    // Header slot codes: padTop is the left slot and padBottom the right one; 0 is book title, 1
    // chapter title, 2 battery, 3 time, 4 progress, 5 empty. Each branch trims the titles for one
    // pair of codes.
    if (mHeaderHeight > 0) {
      // Both titles share the header with 30 px between them, and the chapter title is served
      // first. Example: 300 px available, book title 120, chapter title 200. Since 180 < 200, the
      // book title is cut to 100 px and the chapter title keeps 200. A chapter title of 300 px or
      // more empties the book title.
      if (GlobalConfig.paddingConfig.padTop == 0 && GlobalConfig.paddingConfig.padBottom == 1) {
        int available = mViewWidth - mPaddingLeft * 2 - 30;
        mBookTitle = ((TextReader) getContext()).bookTitle;
        mChapterTitleWidth = mStatusPaint.measureText(mChapterTitle);
        float bookTitleWidth = mStatusPaint.measureText(mBookTitle);
        if (available - bookTitleWidth < mChapterTitleWidth) {
          float room = available - mChapterTitleWidth;
          if (room <= 0.0F) {
            mBookTitle = "";
            mChapterTitleWidth = available;
          } else {
            int count = mStatusPaint.breakText(mBookTitle, true, room, null);
            mBookTitle = mBookTitle.substring(0, count);
          }
        } else {
          // Both titles fit, so the chapter title may use all the width the book title leaves.
          mChapterTitleWidth = available - bookTitleWidth;
        }
        int count = mStatusPaint.breakText(mChapterTitle, true, mChapterTitleWidth, null);
        mChapterTitleShown = mChapterTitle.substring(0, count);
      } else if (GlobalConfig.paddingConfig.padTop == 1 && GlobalConfig.paddingConfig.padBottom == 0) {
        int available = mViewWidth - mPaddingLeft * 2 - 30;
        mBookTitle = ((TextReader) getContext()).bookTitle;
        mChapterTitleWidth = mStatusPaint.measureText(mChapterTitle);
        float bookTitleWidth = mStatusPaint.measureText(mBookTitle);
        if (available - bookTitleWidth < mChapterTitleWidth) {
          float room = available - mChapterTitleWidth;
          if (room <= 0.0F) {
            mBookTitle = "";
            mChapterTitleWidth = available;
          } else {
            int count = mStatusPaint.breakText(mBookTitle, true, room, null);
            mBookTitle = mBookTitle.substring(0, count);
          }
        } else {
          mChapterTitleWidth = available - bookTitleWidth;
        }
        int count = mStatusPaint.breakText(mChapterTitle, true, mChapterTitleWidth, null);
        mChapterTitleShown = mChapterTitle.substring(0, count);
      } else if (GlobalConfig.paddingConfig.padTop == 0 && GlobalConfig.paddingConfig.padBottom == 0) {
        int available = mViewWidth - mPaddingLeft * 2 - 30;
        mBookTitle = ((TextReader) getContext()).bookTitle;
        int count = mStatusPaint.breakText(mBookTitle, true, available / 2, null);
        mBookTitle = mBookTitle.substring(0, count);
      } else if (GlobalConfig.paddingConfig.padTop == 1 && GlobalConfig.paddingConfig.padBottom == 1) {
        int available = mViewWidth - mPaddingLeft * 2 - 30;
        int count = mStatusPaint.breakText(mChapterTitle, true, available / 2, null);
        mChapterTitleShown = mChapterTitle.substring(0, count);
      } else if (GlobalConfig.paddingConfig.padTop == 0 && GlobalConfig.paddingConfig.padBottom == 5) {
        int available = mViewWidth - mPaddingLeft * 2;
        mBookTitle = ((TextReader) getContext()).bookTitle;
        int count = mStatusPaint.breakText(mBookTitle, true, available, null);
        mBookTitle = mBookTitle.substring(0, count);
      } else if (GlobalConfig.paddingConfig.padTop == 1 && GlobalConfig.paddingConfig.padBottom == 5) {
        int available = mViewWidth - mPaddingLeft * 2;
        int count = mStatusPaint.breakText(mChapterTitle, true, available, null);
        mChapterTitleShown = mChapterTitle.substring(0, count);
      } else if (GlobalConfig.paddingConfig.padTop == 5 && GlobalConfig.paddingConfig.padBottom == 0) {
        int available = mViewWidth - mPaddingLeft * 2;
        mBookTitle = ((TextReader) getContext()).bookTitle;
        int count = mStatusPaint.breakText(mBookTitle, true, available, null);
        mBookTitle = mBookTitle.substring(0, count);
      } else if (GlobalConfig.paddingConfig.padTop == 5 && GlobalConfig.paddingConfig.padBottom == 1) {
        int available = mViewWidth - mPaddingLeft * 2;
        int count = mStatusPaint.breakText(mChapterTitle, true, available, null);
        mChapterTitleShown = mChapterTitle.substring(0, count);
      } else if (GlobalConfig.paddingConfig.padTop == 0 && GlobalConfig.paddingConfig.padBottom >= 2 && GlobalConfig.paddingConfig.padBottom <= 4) {
        // The other slot shows battery, time or progress; three times the width of one sample
        // glyph is reserved for it.
        int reserved = (int) mStatusPaint.measureText("\u56fd") * 3;
        int available = mViewWidth - mPaddingLeft * 2 - reserved;
        mBookTitle = ((TextReader) getContext()).bookTitle;
        int count = mStatusPaint.breakText(mBookTitle, true, available, null);
        mBookTitle = mBookTitle.substring(0, count);
      } else if (GlobalConfig.paddingConfig.padTop == 1 && GlobalConfig.paddingConfig.padBottom >= 2 && GlobalConfig.paddingConfig.padBottom <= 4) {
        int reserved = (int) mStatusPaint.measureText("\u56fd") * 3;
        int available = mViewWidth - mPaddingLeft * 2 - reserved;
        int count = mStatusPaint.breakText(mChapterTitle, true, available, null);
        mChapterTitleShown = mChapterTitle.substring(0, count);
      } else if (GlobalConfig.paddingConfig.padTop >= 2 && GlobalConfig.paddingConfig.padTop <= 4 && GlobalConfig.paddingConfig.padBottom == 0) {
        int reserved = (int) mStatusPaint.measureText("\u56fd") * 3;
        int available = mViewWidth - mPaddingLeft * 2 - reserved;
        mBookTitle = ((TextReader) getContext()).bookTitle;
        int count = mStatusPaint.breakText(mBookTitle, true, available, null);
        mBookTitle = mBookTitle.substring(0, count);
      } else if (GlobalConfig.paddingConfig.padTop >= 2 && GlobalConfig.paddingConfig.padTop <= 4 && GlobalConfig.paddingConfig.padBottom == 1) {
        int reserved = (int) mStatusPaint.measureText("\u56fd") * 3;
        int available = mViewWidth - mPaddingLeft * 2 - reserved;
        int count = mStatusPaint.breakText(mChapterTitle, true, available, null);
        mChapterTitleShown = mChapterTitle.substring(0, count);
      }
      // Returns true whenever the header is visible, even if no branch matched the slot codes.
      fitted = true;
    } else {
      fitted = false;
    }
    return fitted;
  }

  private void updateChapterTitle() {
    // While the end state is set, the title already shown is kept.
    if (!mAtEnd) {
      String title = ((TextReader) getContext()).getChapterTitle(mChapterInfo);
      if (title != null) {
        mChapterTitleShown = title;
      } else {
        mChapterTitleShown = "";
      }
      // The full title is kept in mChapterTitle; fitStatusTexts then cuts mChapterTitleShown from
      // it to the width its slot allows.
      mChapterTitle = mChapterTitleShown;
      fitStatusTexts();
    }
  }

  // True when a header or footer slot shows changing data (battery, time, progress).
  private boolean needsStatusRedraw() {
    // The header part looks for codes 2 to 4 in either header slot. The footer part is broader: it
    // holds when any footer slot is not 5 (empty). Each part also requires its bar to be enabled.
    return GlobalConfig.topReadInfo && (GlobalConfig.paddingConfig.padTop >= 2 && GlobalConfig.paddingConfig.padTop <= 4
        || GlobalConfig.paddingConfig.padBottom >= 2 && GlobalConfig.paddingConfig.padBottom <= 4) || GlobalConfig.bottomReadInfo
        && (GlobalConfig.paddingConfig.padLeft != 5 || GlobalConfig.paddingConfig.padRight != 5 || GlobalConfig.paddingConfig.padExtra != 5);
  }

  private void redrawStatusBars() {
    if (!mShowingCover) {
      // Only the front bitmap is touched; the back page gets fresh status bars when it is next
      // rendered in full.
      Canvas canvas = mBitmapPainter[mFrontPage];
      if (canvas != null && needsStatusRedraw()) {
        canvas.save();
        // The two clips are joined with UNION, so background and status texts are repainted in the
        // top and bottom bands only and the text between them stays.
        canvas.clipRect(0, mViewHeight - mFooterHeight, mViewWidth, mViewHeight);
        canvas.clipRect(0.0F, 0.0F, mViewWidth, mHeaderHeight, Region.Op.UNION);
        if (mBackgroundDrawable != null) {
          mBackgroundDrawable.setBounds(mPageRect);
          mBackgroundDrawable.draw(canvas);
        } else if (mBackgroundBitmap != null) {
          canvas.drawBitmap(mBackgroundBitmap, null, mPageRect, null);
        } else {
          canvas.drawColor(mBackgroundColor);
        }
        drawStatusBars(canvas);
        canvas.restore();
      }
    }
  }

  // Finds the topmost line from which the rest of the chapter still fills one page.
  private void computeLastTop() {
    float height = this.mBottomReserve;
    float available = mViewHeight - mHeaderHeight - mPaddingTop - mPaddingBottom - mFooterHeight - mLayout.fontSize * 2;
    int size = mLayout.lines.size();
    int index = size - 1;
    float gap = 0.0F;
    for (; index >= 0; index--) {
      BookItem item = (BookItem) mLayout.lines.get(index);
      if (index != size - 1) {
        gap = (item.selected ? mParagraphGap : mLineGap) + (item.isSectionStart() ? mSectionGap : 0);
      }
      height += gap;
      if (height > available) {
        index++;
        break;
      }
      height += item.scaleY;
    }
    if (index < 0) {
      mLastTopLine = 0;
      mLastTopOffset = 0.0F;
    } else {
      mLastTopLine = index;
      mLastTopOffset = available - (height - gap);
    }
  }

  /**
   * Converts mPendingScroll into a new start line and first-line offset by walking the lines in
   * the scroll direction, adding heights, gaps and mExtraLineGap until the distance is used up.
   * Nothing happens when there is no pending scroll.
   */
  private void applyPendingScroll() {
    int found = 1;
    int newStart = 0;
    if (mPendingScroll != 0.0F) {
      int size = mLayout.lines.size();
      int index = mPositions.start;
      float extraGap = this.mExtraLineGap;
      // Measures the scroll from the top of the current start line rather than from where that
      // line is drawn.
      mPendingScroll -= mFirstLineOffset;
      if (mPendingScroll > 0.0F) {
        // Already at or past the last top while moving forward, so the scroll is dropped and the
        // page stays put.
        if (mForward && (index > mLastTopLine || index == mLastTopLine && mFirstLineOffset <= mLastTopOffset)) {
          mPendingScroll = 0.0F;
          return;
        }
        float total = 0.0F;
        while (true) {
          if (index >= size) {
            found = 0;
            break;
          }
          BookItem item = (BookItem) mLayout.lines.get(index);
          total = item.scaleY + total;
          if (total > mPendingScroll) {
            mFirstLineOffset = total - item.scaleY - mPendingScroll;
            break;
          }
          int gap = item.selected ? mParagraphGap : mLineGap;
          total += (item.isSectionStart() ? mSectionGap : 0) + gap + extraGap;
          index++;
        }
        // Ran past the last line; the offset comes from whatever height was left over.
        if (found == 0) {
          mFirstLineOffset = total > mPendingScroll ? total - mPendingScroll : 0.0F;
        }
        // Never scrolls beyond the last top, so the chapter's last line stops at the bottom of the
        // text area.
        if (mForward && (index > mLastTopLine || index == mLastTopLine && mFirstLineOffset <= mLastTopOffset)) {
          newStart = mLastTopLine;
          mFirstLineOffset = mLastTopOffset;
        } else {
          newStart = index;
        }
      } else {
        int back = index - 1;
        float total = 0.0F;
        int hit;
        while (true) {
          if (back < 0) {
            hit = 0;
            break;
          }
          BookItem item = (BookItem) mLayout.lines.get(back);
          float gap = (item.selected ? mParagraphGap : mLineGap) + (item.isSectionStart() ? mSectionGap : 0) + extraGap;
          total -= gap;
          if (total < mPendingScroll) {
            back++;
            mFirstLineOffset = gap + total - mPendingScroll;
            hit = 1;
            break;
          }
          total -= item.scaleY;
          back--;
        }
        if (hit == 0) {
          mFirstLineOffset = total < mPendingScroll ? total - mPendingScroll : 0.0F;
        } else {
          newStart = back;
        }
      }
      mPositions.start = newStart;
      mPendingScroll = 0.0F;
    }
  }

  /**
   * Paints the page at mPositions into the front bitmap: background, then every line from the
   * start to the last line returned by layoutPage, each at its offsetY. Rules, images and text
   * with underline, shading or selection follow, then status bars and the edge strip. It also
   * reports progress and updates the chapter title.
   */
  private void drawPage() {
    Canvas canvas = mBitmapPainter[mFrontPage];
    if (canvas != null) {
      canvas.save();
      canvas.clipRect(mPageRect);
      if (mBackgroundDrawable != null) {
        mBackgroundDrawable.setBounds(mPageRect);
        mBackgroundDrawable.draw(canvas);
      } else if (mBackgroundBitmap != null) {
        canvas.drawBitmap(mBackgroundBitmap, null, mPageRect, null);
      } else {
        canvas.drawColor(mBackgroundColor);
      }
      canvas.restore();
      // With no lines, only background, status bars and edge are drawn.
      if (!mLayout.lines.isEmpty()) {
        int selStartLine = -1;
        int selEndLine = -1;
        int hasSelection;
        RectF selRect;
        // The selection band starts at the top of the text area, and each selected line extends it
        // downward.
        if (mSelStartChar != -1 && mSelEndChar != -1) {
          selRect = new RectF();
          selRect.left = mPaddingLeft;
          selRect.top = mPaddingTop + mHeaderHeight;
          selRect.right = this.mViewWidth - mPaddingLeft;
          selRect.bottom = selRect.top;
          hasSelection = 1;
        } else {
          hasSelection = 0;
          selRect = null;
        }
        int chapterLine = -1;
        float left = mPaddingLeft;
        // layoutPage sets item.offsetY for every visible line. It returns -1 when no layout could be
        // done, and then nothing is drawn.
        int lastLine = layoutPage((float) (mPaddingTop + mHeaderHeight));
        if (lastLine == -1) {
          return;
        }
        if (hasSelection != 0) {
          int selStart = this.mSelStartLine;
          selStartLine = mPositions.start + selStart;
          selEndLine = mSelEndLine + mPositions.start;
        }
        float descent = mLayout.selectPaint((byte) 0).descent();
        // Shading bands are centered in the gap under each line. Example: line gap 12 and descent
        // 6 give (12 - 4) / 2 = 4; descent 10 gives (12 - 5) / 2 = 3.5.
        float shadeOffset = (mLineGap - (descent > 8.0F ? descent / 2.0F : 4.0F)) / 2.0F;
        RectF shadeRect = new RectF(0.0F, mPaddingTop + mHeaderHeight, this.mViewWidth, mPaddingTop + mHeaderHeight);
        int index;
        for (index = mPositions.start; index <= lastLine; index++) {
          int underline = 0;
          float x = mPaddingLeft;
          BookItem item = (BookItem) mLayout.lines.get(index);
          // mHasTitle remembers whether the first line is flagged, so updateLineFlags can keep
          // alternate shading in step with the page start.
          if (index == mPositions.start) {
            mHasTitle = item.flagged;
          }
          // The page's chapter line is the first section start, or the line before a chapter
          // boundary further down; onChapterLine uses it to decide whether to refresh the title.
          if (chapterLine == -1) {
            if (item.isSectionStart()) {
              chapterLine = index;
            } else if (item.isChapterBoundary() && index > mPositions.start) {
              chapterLine = index - 1;
            }
          }
          // Type 39 lines draw a horizontal rule through their vertical middle in the status
          // color; the stroke width is restored because the paint is shared with body text.
          if (item.type == 39) {
            float bottom = item.offsetY + item.scaleY;
            TextPaint paint = mLayout.selectPaint((byte) 0);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(mStatusColor);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStyle(Paint.Style.STROKE);
            float strokeWidth = paint.getStrokeWidth();
            paint.setStrokeWidth(2.0F);
            mLinePath.rewind();
            mLinePath.moveTo(x, item.offsetY + item.scaleY / 2.0F);
            mLinePath.lineTo(x + item.scaleX + mPaddingLeft / 2, item.offsetY + item.scaleY / 2.0F);
            canvas.drawPath(mLinePath, paint);
            paint.setStrokeWidth(strokeWidth);
            if (hasSelection != 0) {
              selRect.bottom = (item.selected ? mParagraphGap : mLineGap) + bottom;
            }
          } else if (item.type == 10) {
            // Images: the whole bitmap is scaled to the line height, or to mPositions.ratio for
            // the shortened line, and centered in the line width. Example: a 200x100 bitmap at
            // height 50 scales by 0.5 to width 100, and a 300 px line gives dx = left + 100.
            if (item.scaleY > 0.0F) {
              if (mMatrix == null) {
                mMatrix = new Matrix();
              } else {
                mMatrix.reset();
              }
              float imageLeft = x + item.offsetX;
              float top = item.offsetY;
              float height = item.scaleY;
              if (index == mPositions.index) {
                height = mPositions.ratio;
              }
              Bitmap bitmap = item.getBitmap();
              if (bitmap != null) {
                float scale = height / bitmap.getHeight();
                float scaledWidth = bitmap.getWidth() * scale;
                float dx = imageLeft + (item.scaleX - scaledWidth) / 2.0F;
                mMatrix.postScale(scale, scale);
                mMatrix.postTranslate(dx, top);
                canvas.drawBitmap(bitmap, mMatrix, null);
              }
              if (hasSelection != 0) {
                float bottom = item.offsetY + item.scaleY;
                selRect.bottom = (item.selected ? mParagraphGap : mLineGap) + bottom;
              }
            }
          } else {
            PathEffect effect = null;
            TextPaint paint = mLayout.selectPaint(item.type);
            mTextDescent = (int) paint.descent();
            paint.setStrokeCap(Paint.Cap.ROUND);
            // Links are always underlined with no path effect. Otherwise styles 1 to 4 underline
            // with the chosen effect, and style 4 has none.
            if (item.isLink()) {
              underline = 1;
              mLinePath.rewind();
            } else if (mUnderlineStyle > 0 && mUnderlineStyle < 5) {
              underline = 1;
              mLinePath.rewind();
              if (mUnderlineStyle == 1) {
                effect = mUnderlineEffectWide;
              }
              if (mUnderlineStyle == 2) {
                effect = mUnderlineEffectNarrow;
              } else if (mUnderlineStyle == 3) {
                effect = mUnderlineEffectDouble;
              }
            }
            paint.setStyle(Paint.Style.FILL);
            float top = item.offsetY;
            float baseline = item.scaleY + top;
            // Style 5: each band runs from the bottom of the previous one to just below this line,
            // so the bands tile the page; only flagged lines that are not titles are filled.
            if (mUnderlineStyle == 5) {
              shadeRect.bottom = baseline + descent + shadeOffset + mExtraLineGap / 3.0F;
              if (shadeRect.top < shadeRect.bottom - item.scaleY - mLineGap - mExtraLineGap) {
                shadeRect.top = shadeRect.bottom - item.scaleY - mLineGap - mExtraLineGap;
              }
              if (item.flagged && !PageLayout.isTitleStyle(item.type)) {
                paint.setColor(mColorLineShade);
                canvas.drawRect(shadeRect, paint);
              }
              shadeRect.top = shadeRect.bottom;
            }
            // With a selection, the first selected line is drawn in three runs (before, selected,
            // after), middle lines are fully highlighted, and the last selected line is drawn in
            // two runs; other lines draw normally.
            if (hasSelection != 0) {
              if (index == selStartLine) {
                selRect.top = item.offsetY;
                selRect.bottom = mTextDescent + baseline + 2.0F;
                // positions holds an x,y pair for each character, and item.matrix the x of each
                // character boundary; item.height is used here as the line's character count.
                float[] positions = mLayout.linePositions(item, x, baseline);
                selRect.left = item.matrix[mSelStartChar] + x;
                // When the selection runs past this line, it ends at the last character before the
                // trailing endIndex characters.
                int endChar = item.height - 1 - item.endIndex;
                if (selStartLine == selEndLine) {
                  endChar = mSelEndChar;
                }
                selRect.right = item.matrix[endChar + 1] + x;
                paint.setColor(-16749900);
                canvas.drawRect(selRect, paint);
                if (item.isLink()) {
                  paint.setColor(mLinkColor);
                } else {
                  paint.setColor(mTextColor);
                }
                canvas.drawPosText(item.name.substring(0, mSelStartChar), positions, paint);
                if (underline != 0) {
                  paint.setPathEffect(effect);
                  paint.setStyle(Paint.Style.STROKE);
                  mLinePath.moveTo(item.matrix[item.startIndex] + x, mTextDescent + baseline);
                  mLinePath.lineTo(item.matrix[mSelStartChar] + x, mTextDescent + baseline);
                  canvas.drawPath(mLinePath, paint);
                  paint.setPathEffect(null);
                  paint.setStyle(Paint.Style.FILL);
                }
                paint.setColor(-2036225);
                // Shifts the coordinate pairs left by the number of characters already drawn, so
                // drawPosText finds each substring's own positions at the front of the array.
                System.arraycopy(positions, mSelStartChar * 2, positions, 0, item.height * 2);
                canvas.drawPosText(item.name.substring(mSelStartChar, endChar + 1), positions, paint);
                if (underline != 0) {
                  paint.setPathEffect(effect);
                  paint.setStyle(Paint.Style.STROKE);
                  mLinePath.rewind();
                  mLinePath.moveTo(item.matrix[mSelStartChar] + x, mTextDescent + baseline);
                  mLinePath.lineTo(item.matrix[endChar + 1] + x, mTextDescent + baseline);
                  canvas.drawPath(mLinePath, paint);
                  paint.setPathEffect(null);
                  paint.setStyle(Paint.Style.FILL);
                }
                if (item.isLink()) {
                  paint.setColor(mLinkColor);
                } else {
                  paint.setColor(mTextColor);
                }
                System.arraycopy(positions, (endChar + 1 - mSelStartChar) * 2, positions, 0, item.height * 2);
                canvas.drawPosText(item.name.substring(endChar + 1), positions, paint);
                if (underline != 0) {
                  paint.setPathEffect(effect);
                  paint.setStyle(Paint.Style.STROKE);
                  mLinePath.rewind();
                  endChar++;
                  mLinePath.moveTo(item.matrix[endChar] + x, mTextDescent + baseline);
                  mLinePath.lineTo(item.matrix[item.height - item.endIndex] + x, mTextDescent + baseline);
                  canvas.drawPath(mLinePath, paint);
                  paint.setPathEffect(null);
                }
              } else if (index > selStartLine && index < selEndLine) {
                // Middle lines join the band to the previous line: the top starts one pixel above
                // the last band bottom.
                selRect.top = selRect.bottom - 1.0F;
                selRect.bottom = mTextDescent + baseline + 2.0F;
                float[] positions = mLayout.linePositions(item, x, baseline);
                selRect.left = item.matrix[item.startIndex] + x;
                selRect.right = item.matrix[item.height - item.endIndex] + x;
                paint.setColor(-16749900);
                canvas.drawRect(selRect, paint);
                paint.setColor(-2036225);
                canvas.drawPosText(item.name, positions, paint);
                if (underline != 0) {
                  paint.setPathEffect(effect);
                  paint.setStyle(Paint.Style.STROKE);
                  mLinePath.moveTo(item.matrix[item.startIndex] + x, mTextDescent + baseline);
                  mLinePath.lineTo(item.matrix[item.height - item.endIndex] + x, mTextDescent + baseline);
                  canvas.drawPath(mLinePath, paint);
                  paint.setPathEffect(null);
                }
              } else if (index == selEndLine) {
                selRect.top = selRect.bottom - 1.0F;
                selRect.bottom = mTextDescent + baseline + 2.0F;
                float[] positions = mLayout.linePositions(item, x, baseline);
                selRect.left = item.matrix[item.startIndex] + x;
                selRect.right = item.matrix[mSelEndChar + 1] + x;
                paint.setColor(-16749900);
                canvas.drawRect(selRect, paint);
                paint.setColor(-2036225);
                canvas.drawPosText(item.name.substring(0, mSelEndChar + 1), positions, paint);
                if (underline != 0) {
                  paint.setPathEffect(effect);
                  paint.setStyle(Paint.Style.STROKE);
                  mLinePath.moveTo(item.matrix[item.startIndex] + x, mTextDescent + baseline);
                  mLinePath.lineTo(item.matrix[mSelEndChar + 1] + x, mTextDescent + baseline);
                  canvas.drawPath(mLinePath, paint);
                  paint.setPathEffect(null);
                  paint.setStyle(Paint.Style.FILL);
                }
                if (item.isLink()) {
                  paint.setColor(mLinkColor);
                } else {
                  paint.setColor(mTextColor);
                }
                System.arraycopy(positions, (mSelEndChar + 1) * 2, positions, 0, item.height * 2);
                canvas.drawPosText(item.name.substring(mSelEndChar + 1), positions, paint);
                if (underline != 0) {
                  paint.setPathEffect(effect);
                  paint.setStyle(Paint.Style.STROKE);
                  mLinePath.rewind();
                  mLinePath.moveTo(item.matrix[mSelEndChar + 1] + x, mTextDescent + baseline);
                  mLinePath.lineTo(item.matrix[item.height - item.endIndex] + x, mTextDescent + baseline);
                  canvas.drawPath(mLinePath, paint);
                  paint.setPathEffect(null);
                }
              } else {
                if (item.isLink()) {
                  paint.setColor(mLinkColor);
                } else {
                  paint.setColor(mTextColor);
                }
                float[] positions = mLayout.linePositions(item, x, baseline);
                canvas.drawPosText(item.name, positions, paint);
                if (underline != 0) {
                  paint.setPathEffect(effect);
                  paint.setStyle(Paint.Style.STROKE);
                  mLinePath.moveTo(item.matrix[item.startIndex] + x, mTextDescent + baseline);
                  mLinePath.lineTo(item.matrix[item.height - item.endIndex] + x, mTextDescent + baseline);
                  canvas.drawPath(mLinePath, paint);
                  paint.setPathEffect(null);
                }
              }
            } else {
              if (item.isLink()) {
                paint.setColor(mLinkColor);
              } else {
                paint.setColor(mTextColor);
              }
              float[] positions = mLayout.linePositions(item, x, baseline);
              canvas.drawPosText(item.name, positions, paint);
              if (underline != 0) {
                paint.setPathEffect(effect);
                paint.setStyle(Paint.Style.STROKE);
                mLinePath.moveTo(item.matrix[item.startIndex] + x, mTextDescent + baseline);
                mLinePath.lineTo(item.matrix[item.height - item.endIndex] + x, mTextDescent + baseline);
                canvas.drawPath(mLinePath, paint);
                paint.setPathEffect(null);
              }
            }
          }
        }
        // A chapter boundary right after the page marks the last drawn line as the chapter line.
        if (chapterLine == -1 && index < mLayout.lines.size() && ((BookItem) mLayout.lines.get(index)).isChapterBoundary()) {
          chapterLine = index - 1;
        }
        // Progress is reported only when the visible end changes, so repainting the same page does
        // not report it again.
        if (mVisibleLineCount != index) {
          mVisibleLineCount = index;
          ((TextReader) getContext()).onProgressChanged(Double.NEGATIVE_INFINITY);
        }
        onChapterLine(chapterLine);
        PageLayout.mergeCaches();
      }
      drawStatusBars(canvas);
      // The edge strip lies outside mPageRect, which every background fill is clipped to, so it is
      // drawn only when this bitmap still lacks it.
      if (mDirtyPages[mFrontPage]) {
        drawPageEdge(canvas);
        mDirtyPages[mFrontPage] = false;
      }
    }
  }

  private void swapBuffers() {
    mBackPage = mFrontPage;
    // Increment, then modulo: front 0 becomes 1, and front 1 becomes 2 % 2 = 0; the old front
    // becomes the back page.
    mFrontPage = ++mFrontPage % 2;
  }

  private void renderPage() {
    // Read mode 1 draws a continuous scroll view unless a whole-page draw was requested.
    if (GlobalConfig.readMode == 1 && !mPagedDraw) {
      drawScrollPage(true);
    } else {
      drawPage();
    }
  }

  private void animatePageTurn() {
    // In read mode 0 (GlobalConfig.readMode) the flip effect (GlobalConfig.gestureType)
    // decides the animation. Otherwise the page animation in GlobalConfig.pageAnim decides. Unknown values only show the front page.
    int effect = 1;
    // Stops any running animation, so its frames do not mix with the new one.
    mScroller.abortAnimation();
    // No turn changed buffers, as after redraw, so the page is simply shown.
    if (mBackPage == mFrontPage) {
      showFrontPage();
    } else {
      int defaultEffect = GlobalConfig.pageAnim;
      if (GlobalConfig.readMode == 0) {
        if (GlobalConfig.gestureType != 1) {
          if (GlobalConfig.gestureType == 2) {
            effect = 2;
          } else if (GlobalConfig.gestureType == 0) {
            effect = 0;
          } else {
            effect = defaultEffect;
          }
        }
      } else {
        effect = defaultEffect;
      }
      // The chosen effect starts the scroller, and computeScroll then draws each frame with
      // drawTurnFrame. Forward runs of effects 0 and 4 go 12 px further, so the 12 px shadow also
      // leaves the screen. Effect 3 runs from 0 to 255 as the fade amount, and effect 1 only
      // places the curl touch point near a bottom corner.
      switch (effect) {
        case 0:
          mScrollState = 2;
          if (mForward) {
            mScroller.startScroll(0, 0, mViewWidth + 12, 0, GlobalConfig.pageAnimTime);
          } else {
            mScroller.startScroll(0, 0, mViewWidth, 0, GlobalConfig.pageAnimTime);
          }
          invalidate();
          break;
        case 1:
          mScrollState = 2;
          if (mForward) {
            mCurlRenderer.setTouchPoint(mViewWidth - 80, mViewHeight - 150);
            invalidate();
            break;
          }
          mCurlRenderer.setTouchPoint(80, mViewHeight - 150);
          invalidate();
          break;
        case 2:
          mScrollState = 2;
          mScroller.startScroll(0, 0, mViewWidth, 0, GlobalConfig.pageAnimTime);
          invalidate();
          break;
        case 3:
          mScrollState = 2;
          mScroller.startScroll(0, 0, 255, 0, GlobalConfig.pageAnimTime);
          invalidate();
          break;
        case 4:
          mScrollState = 2;
          if (mForward) {
            mScroller.startScroll(0, 0, 0, mViewHeight + 12, GlobalConfig.pageAnimTime);
          } else {
            mScroller.startScroll(0, 0, 0, mViewHeight, GlobalConfig.pageAnimTime);
          }
          invalidate();
          break;
        default:
          showFrontPage();
          break;
      }
    }
  }

  /**
   * Runs one auto-read step for the current type: roll, smooth scroll, or an animated page turn. A
   * false result means auto reading should end.
   */
  final boolean autoReadStep() {
    boolean more = true;
    if (GlobalConfig.autoReadType == 0) {
      more = autoRollStep();
    } else if (GlobalConfig.autoReadType == 1) {
      more = autoScrollStep(mAutoScrollStep);
    } else if (GlobalConfig.autoReadType == 2) {
      more = nextPage(true);
    }
    return more;
  }

  // Rolls the next page down over the current one during auto reading.
  private boolean autoRollStep() {
    boolean more = true;
    Canvas canvas = mSurHolder.lockCanvas();
    if (canvas != null) {
      canvas.save();
      // Each tick moves the boundary down by the step; above it the new front page shows, below it
      // the old back page, with a 20 px shadow under the boundary.
      mScrollOffset += mAutoScrollStep;
      if (mShadowDrawableVertical == null) {
        mShadowDrawableVertical = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { 1616336726, 16777215 });
        mShadowDrawableVertical.setGradientType(0);
      }
      mShadowDrawableVertical.setBounds(0, (int) mScrollOffset, mViewWidth, (int) mScrollOffset + 20);
      mClipRect.bottom = (int) mScrollOffset;
      // XOR against the full clip leaves everything below the band for the old page; REPLACE then
      // limits the second draw to the band.
      canvas.clipRect(mClipRect, Region.Op.XOR);
      canvas.drawBitmap(mBitmaps[mBackPage], 0.0F, 0.0F, null);
      canvas.clipRect(mClipRect, Region.Op.REPLACE);
      canvas.drawBitmap(mBitmaps[mFrontPage], 0.0F, 0.0F, null);
      canvas.restore();
      mShadowDrawableVertical.draw(canvas);
      mSurHolder.unlockCanvasAndPost(canvas);
      // The surface now differs from the front bitmap.
      mBufferValid = false;
      // Once the new page covers the whole height, the offset resets and the next page is
      // prepared; a false result means the chapter has ended.
      if (mScrollOffset - mViewHeight >= 0.0F) {
        mScrollOffset = 0.0F;
        more = autoNextPage(true);
      }
    }
    return more;
  }

  private boolean hasNavigationBar() {
    // Navigation bar sizes are only checked from API level 19 on.
    return Build.VERSION.SDK_INT >= 19 && UiUtils.getNavigationBarHeight(getContext()) > 0;
  }

  /**
   * Draws a string one character per step down the page and returns the y after the last
   * character, so a second string can continue the same column.
   */
  private float drawVerticalText(String title, Canvas canvas, Paint paint, float lineheight, float left, float top)
  {
    int count = title.length();
    for (int i = 0; i < count; i++) {
      String alphabet = String.valueOf(title.charAt(i));
      canvas.drawText(alphabet, left, top, paint);
      top += lineheight;
    }
    return top;
  }

  // Walks backwards from endLine and returns the first line of the page that ends there.
  private int findPageStart(int endLine, boolean allowImageCut, int[] clipResult) {
    // In paged modes with chapterNewBegin, a chapter-start line ends a page, as layoutPage does,
    // so the walk stops there and the page starts right after it.
    int chapterBreak = GlobalConfig.chapterNewBegin && GlobalConfig.readMode != 1 ? 1 : 0;
    float available = mViewHeight - mPaddingTop - mPaddingBottom - mFooterHeight - mHeaderHeight;
    int index = endLine;
    float total = 0.0F;
    while (index >= 0) {
      BookItem item = (BookItem) mLayout.lines.get(index);
      float gap;
      if (index != endLine) {
        float extra;
        if (item.isChapterStart()) {
          if (chapterBreak != 0) {
            if (clipResult != null) {
              clipResult[0] = -1;
            }
            break;
          }
          extra = mSectionGap + 0.0F;
        } else {
          extra = item.isSectionStart() ? mSectionGap + 0.0F : 0.0F;
        }
        gap = extra + (item.selected ? mParagraphGap : mLineGap);
      } else {
        gap = 0.0F;
      }
      total = gap + total + item.scaleY;
      if (!(total > available)) {
        index--;
        continue;
      }
      // An image line overflowing by less than a third of its height is kept on the page; a 60 px
      // image overflowing by 15 px (less than 19.8) is kept, for example.
      if (item.type == 10) {
        if (allowImageCut && total - available < item.scaleY * 0.33F) {
          index--;
        } else if (clipResult != null) {
          clipResult[0] = -1;
        }
      }
      break;
    }
    if (index < 0 && clipResult != null) {
      clipResult[0] = -1;
    }
    index++;
    return index;
  }

  // Draws the stacked page edges at the right side of the page.
  private void drawPageEdge(Canvas canvas) {
    int inset = 1;
    if (GlobalConfig.pageEdgeOn) {
      boolean rebuild = mDirtyPages[2];
      // Rebuilds when the strip is missing or has the wrong size; the old bitmap is recycled and
      // the existing canvas is pointed at the new one.
      if (mEdgeBitmap == null || mEdgeBitmap.getWidth() != mEdgeWidth || mEdgeBitmap.getHeight() != mViewHeight) {
        if (mEdgeBitmap != null) {
          mEdgeBitmap.recycle();
        }
        mEdgeBitmap = Bitmap.createBitmap(mEdgeWidth, mViewHeight, Bitmap.Config.RGB_565);
        if (mEdgeCanvas == null) {
          mEdgeCanvas = new Canvas(mEdgeBitmap);
        } else {
          mEdgeCanvas.setBitmap(mEdgeBitmap);
        }
        rebuild = true;
      }
      if (rebuild) {
        int[] colors;
        if (GlobalConfig.nightMode) {
          colors = new int[2];
          colors[0] = -16777216;
        } else {
          colors = new int[2];
          colors[0] = 2130706432;
        }
        mEdgeShadow = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
        mEdgeShadow.setGradientType(0);
        // Three bands, each a third of mEdgeWidth, are drawn from left to right. Each band is
        // shorter than the last by step pixels at top and bottom and has a narrowing shadow on its
        // left. With a background bitmap the bands copy its right edge; otherwise they are filled
        // with the page color. Example: width 21 gives bands at x 0-8, 8-15 and 15-21.
        if (mBackgroundBitmap != null) {
          int step = UiUtils.dpToPxWithContext(getContext(), 1.5F);
          int third = mEdgeWidth / 3;
          Rect src = new Rect(mBackgroundBitmap.getWidth() - third - 1, 0, mBackgroundBitmap.getWidth(), mBackgroundBitmap.getHeight());
          Rect dst = new Rect(0, step, third + 1, mViewHeight - step);
          mEdgeCanvas.drawBitmap(mBackgroundBitmap, src, dst, null);
          mEdgeShadow.setBounds(dst.left, dst.top, dst.left + 4, dst.bottom);
          mEdgeShadow.draw(mEdgeCanvas);
          dst.offset(dst.width(), 0);
          dst.top += step;
          dst.bottom -= step;
          dst.right = dst.left + third;
          src.left = src.right - third;
          mEdgeCanvas.drawBitmap(mBackgroundBitmap, src, dst, null);
          mEdgeShadow.setBounds(dst.left, dst.top, dst.left + 3, dst.bottom);
          mEdgeShadow.draw(mEdgeCanvas);
          dst.offset(dst.width(), 0);
          // The third band shrinks by step - 1 pixels, but by at least 1.
          int lastStep = step - 1;
          if (step <= 1) {
            lastStep = 1;
          }
          dst.top += lastStep;
          dst.bottom -= lastStep;
          dst.right = mEdgeWidth;
          src.left = src.right - dst.width();
          mEdgeCanvas.drawBitmap(mBackgroundBitmap, src, dst, null);
          mEdgeShadow.setBounds(dst.left, dst.top, dst.left + 2, dst.bottom);
          mEdgeShadow.draw(mEdgeCanvas);
        } else {
          int step = UiUtils.dpToPxWithContext(getContext(), 1.5F);
          int third = mEdgeWidth / 3;
          Rect dst = new Rect(0, step, third + 1, mViewHeight - step);
          mEdgeCanvas.save();
          mEdgeCanvas.clipRect(dst);
          mEdgeCanvas.drawColor(mBackgroundColor);
          mEdgeCanvas.restore();
          mEdgeShadow.setBounds(dst.left, dst.top, dst.left + 4, dst.bottom);
          mEdgeShadow.draw(mEdgeCanvas);
          dst.offset(dst.width(), 0);
          dst.top += step;
          dst.bottom -= step;
          dst.right = third + dst.left;
          mEdgeCanvas.save();
          mEdgeCanvas.clipRect(dst);
          mEdgeCanvas.drawColor(mBackgroundColor);
          mEdgeCanvas.restore();
          mEdgeShadow.setBounds(dst.left, dst.top, dst.left + 3, dst.bottom);
          mEdgeShadow.draw(mEdgeCanvas);
          dst.offset(dst.width(), 0);
          int lastStep = step - 1;
          if (step > 1) {
            inset = lastStep;
          }
          dst.top += inset;
          dst.bottom -= inset;
          dst.right = mEdgeWidth;
          mEdgeCanvas.save();
          mEdgeCanvas.clipRect(dst);
          mEdgeCanvas.drawColor(mBackgroundColor);
          mEdgeCanvas.restore();
          mEdgeShadow.setBounds(dst.left, dst.top, dst.left + 2, dst.bottom);
          mEdgeShadow.draw(mEdgeCanvas);
        }
        mDirtyPages[2] = false;
      }
      // The strip is drawn to the right of the text page, from mViewWidth to mFullWidth.
      Rect rect = new Rect(mViewWidth, 0, mFullWidth, mViewHeight);
      canvas.drawBitmap(mEdgeBitmap, null, rect, null);
    }
  }

  /**
   * Draws a 12 px gradient at the moving page edge, only while that edge lies inside the view.
   */
  private void drawTurnShadow(Canvas canvas, int position, boolean horizontal) {
    if (horizontal) {
      if (position > 0 && position < mViewWidth) {
        if (mShadowDrawableHorizontal == null) {
          int[] colors = new int[2];
          colors[0] = 2130706432;
          mShadowDrawableHorizontal = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
          mShadowDrawableHorizontal.setGradientType(0);
        }
        mShadowDrawableHorizontal.setBounds(position, 0, position + 12, mViewHeight);
        mShadowDrawableHorizontal.draw(canvas);
      }
    } else if (position > 0 && position < mViewHeight) {
      if (mShadowDrawableVertical == null) {
        int[] colors = new int[2];
        colors[0] = 2130706432;
        mShadowDrawableVertical = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        mShadowDrawableVertical.setGradientType(0);
      }
      mShadowDrawableVertical.setBounds(0, position, mViewWidth, position + 12);
      mShadowDrawableVertical.draw(canvas);
    }
  }

  /**
   * Header: padTop draws left-aligned, padBottom right-aligned. Footer: padLeft draws on the left,
   * padRight in the center (replaced by the countdown during auto read type 2), padExtra on the
   * right. Codes 2, 3 and 4 draw battery, time and progress, and only the header shows titles (0
   * and 1).
   */
  private void drawStatusBars(Canvas canvas) {
    mStatusPaint.setPathEffect(null);
    mStatusPaint.setStyle(Paint.Style.FILL);
    if (mHeaderHeight > 0) {
      // Geometry is computed once after the rect is emptied. The baseline centers the text in the
      // full header height: height 32, text height 20 and font bottom 4 give 32 - 6 - 4 = 22.
      if (mHeaderBatteryRect.isEmpty()) {
        mStatusPaint.setTextSize(mStatusTextSize);
        Paint.FontMetrics fontMetrics = mStatusPaint.getFontMetrics();
        float textHeight = fontMetrics.bottom - fontMetrics.top;
        mHeaderBaseline = mHeaderFullHeight - (mHeaderFullHeight - textHeight) / 2.0F - fontMetrics.bottom;
        mHeaderBatteryRect.top = (mHeaderFullHeight - mBatteryHeight) / 2 + 2;
        mHeaderBatteryRect.bottom = mHeaderBatteryRect.top + mBatteryHeight;
        mHeaderBatteryRect.left = mPaddingLeft + 1;
        // The battery is twice as wide as it is high; its tip is a quarter of its height shorter
        // at each end and is attached to its right side.
        mHeaderBatteryRect.right = mHeaderBatteryRect.left + mBatteryHeight * 2;
        mHeaderBatteryTip.set(mHeaderBatteryRect);
        mHeaderBatteryTip.inset(0, mHeaderBatteryRect.height() / 4);
        mHeaderBatteryTip.offset(mHeaderBatteryRect.width() / 10, 0);
        mHeaderBatteryTip.left = mHeaderBatteryRect.right;
      }
      mStatusPaint.setColor(mStatusColor);
      mStatusPaint.setTextSize(mStatusTextSize);
      mStatusPaint.setTextAlign(Paint.Align.LEFT);
      switch (GlobalConfig.paddingConfig.padTop) {
        case 0:
          canvas.drawText(mBookTitle, mPaddingLeft, mHeaderBaseline, mStatusPaint);
          break;
        case 1:
          canvas.drawText(mChapterTitleShown, mPaddingLeft, mHeaderBaseline, mStatusPaint);
          break;
        case 2:
          // The same rect is moved with offsetTo for each slot that shows a battery, so two slots
          // can each draw one in the same pass.
          mHeaderBatteryRect.offsetTo(mPaddingLeft + 1, mHeaderBatteryRect.top);
          mHeaderBatteryTip.offsetTo(mHeaderBatteryRect.right, mHeaderBatteryTip.top);
          mStatusPaint.setStyle(Paint.Style.STROKE);
          canvas.drawRect(mHeaderBatteryTip, mStatusPaint);
          canvas.drawRect(mHeaderBatteryRect, mStatusPaint);
          mStatusPaint.setStyle(Paint.Style.FILL);
          mStatusPaint.setTextAlign(Paint.Align.CENTER);
          mStatusPaint.setTextSize(mBatteryTextSize);
          // The battery level is centered in the outline at the smaller battery text size, nudged
          // by a third of the size difference.
          canvas.drawText(String.valueOf(mBatteryLevel), (mHeaderBatteryRect.left + mHeaderBatteryRect.right) / 2 - 1, mHeaderBaseline + 1.0F - (mStatusTextSize - mBatteryTextSize) / 3, mStatusPaint);
          break;
        case 3:
          canvas.drawText(mTimeText, mPaddingLeft, mHeaderBaseline, mStatusPaint);
          break;
        case 4:
          canvas.drawText(mProgressText.toString(), mPaddingLeft, mHeaderBaseline, mStatusPaint);
          break;
        default:
          break;
      }
      mStatusPaint.setTextSize(mStatusTextSize);
      mStatusPaint.setTextAlign(Paint.Align.RIGHT);
      switch (GlobalConfig.paddingConfig.padBottom) {
        case 0:
          canvas.drawText(mBookTitle, mViewWidth - mPaddingLeft, mHeaderBaseline, mStatusPaint);
          break;
        case 1:
          canvas.drawText(mChapterTitleShown, mViewWidth - mPaddingLeft, mHeaderBaseline, mStatusPaint);
          break;
        case 2:
          mHeaderBatteryRect.offsetTo(mViewWidth - mPaddingLeft - mHeaderBatteryRect.width() - mHeaderBatteryTip.width(), mHeaderBatteryRect.top);
          mHeaderBatteryTip.offsetTo(mHeaderBatteryRect.right, mHeaderBatteryTip.top);
          mStatusPaint.setStyle(Paint.Style.STROKE);
          canvas.drawRect(mHeaderBatteryTip, mStatusPaint);
          canvas.drawRect(mHeaderBatteryRect, mStatusPaint);
          mStatusPaint.setStyle(Paint.Style.FILL);
          mStatusPaint.setTextAlign(Paint.Align.CENTER);
          mStatusPaint.setTextSize(mBatteryTextSize);
          canvas.drawText(String.valueOf(mBatteryLevel), (mHeaderBatteryRect.left + mHeaderBatteryRect.right) / 2 - 1, mHeaderBaseline + 1.0F - (mStatusTextSize - mBatteryTextSize) / 3, mStatusPaint);
          break;
        case 3:
          canvas.drawText(mTimeText, mViewWidth - mPaddingLeft, mHeaderBaseline, mStatusPaint);
          break;
        case 4:
          canvas.drawText(mProgressText.toString(), mViewWidth - mPaddingLeft, mHeaderBaseline, mStatusPaint);
          break;
        default:
          break;
      }
    }
    if (mFooterHeight > 0) {
      if (mFooterBatteryRect.isEmpty()) {
        mFooterBatteryRect.top = mViewHeight - mFooterFullHeight + (mFooterFullHeight - mBatteryHeight) / 2 + 2;
        mFooterBatteryRect.bottom = mFooterBatteryRect.top + mBatteryHeight;
        mFooterBatteryRect.left = mPaddingLeft + 1;
        mFooterBatteryRect.right = mFooterBatteryRect.left + mBatteryHeight * 2;
        mFooterBatteryTip.set(mFooterBatteryRect);
        mFooterBatteryTip.inset(0, mFooterBatteryRect.height() / 4);
        mFooterBatteryTip.offset(mFooterBatteryRect.width() / 10, 0);
        mFooterBatteryTip.left = mFooterBatteryRect.right;
        // Footer baseline: the battery center plus half the status text size.
        mFooterBaseline = mFooterBatteryRect.centerY() + mStatusTextSize / 2;
      }
      mStatusPaint.setColor(mStatusColor);
      mStatusPaint.setTextSize(mStatusTextSize);
      mStatusPaint.setTextAlign(Paint.Align.LEFT);
      switch (GlobalConfig.paddingConfig.padLeft) {
        case 2:
          mFooterBatteryRect.offsetTo(mPaddingLeft + 1, mFooterBatteryRect.top);
          mFooterBatteryTip.offsetTo(mFooterBatteryRect.right, mFooterBatteryTip.top);
          mStatusPaint.setStyle(Paint.Style.STROKE);
          canvas.drawRect(mFooterBatteryTip, mStatusPaint);
          canvas.drawRect(mFooterBatteryRect, mStatusPaint);
          mStatusPaint.setStyle(Paint.Style.FILL);
          mStatusPaint.setTextAlign(Paint.Align.CENTER);
          mStatusPaint.setTextSize(mBatteryTextSize);
          canvas.drawText(String.valueOf(mBatteryLevel), (mFooterBatteryRect.left + mFooterBatteryRect.right) / 2 - 1, mFooterBaseline - (mStatusTextSize - mBatteryTextSize) / 2 - mBatteryTextSize / 10, mStatusPaint);
          break;
        case 3:
          canvas.drawText(mTimeText, mPaddingLeft, mFooterBaseline, mStatusPaint);
          break;
        case 4:
          canvas.drawText(mProgressText.toString(), mPaddingLeft, mFooterBaseline, mStatusPaint);
          break;
        default:
          break;
      }
      mStatusPaint.setTextSize(mStatusTextSize);
      mStatusPaint.setTextAlign(Paint.Align.CENTER);
      // During countdown auto reading, the center footer slot shows a fixed label with the seconds
      // in two digits, so 5 appears as 05, in the countdown color.
      if (mAutoReading && GlobalConfig.autoReadType == 2) {
        mStatusPaint.setColor(mCountdownColor);
        canvas.drawText(String.format("\u5012\u8ba1\u65f6: %02d", Integer.valueOf(mCountdownSeconds)), mViewWidth / 2, mFooterBaseline, mStatusPaint);
        mStatusPaint.setColor(mStatusColor);
      } else {
        switch (GlobalConfig.paddingConfig.padRight) {
          case 2:
            mFooterBatteryRect.offsetTo((mViewWidth - mFooterBatteryRect.width() - mFooterBatteryTip.width()) / 2, mFooterBatteryRect.top);
            mFooterBatteryTip.offsetTo(mFooterBatteryRect.right, mFooterBatteryTip.top);
            mStatusPaint.setStyle(Paint.Style.STROKE);
            canvas.drawRect(mFooterBatteryTip, mStatusPaint);
            canvas.drawRect(mFooterBatteryRect, mStatusPaint);
            mStatusPaint.setStyle(Paint.Style.FILL);
            mStatusPaint.setTextAlign(Paint.Align.CENTER);
            mStatusPaint.setTextSize(mBatteryTextSize);
            canvas.drawText(String.valueOf(mBatteryLevel), (mFooterBatteryRect.left + mFooterBatteryRect.right) / 2 - 1, mFooterBaseline - (mStatusTextSize - mBatteryTextSize) / 2 - mBatteryTextSize / 10,
                mStatusPaint);
            break;
          case 3:
            canvas.drawText(mTimeText, mViewWidth / 2, mFooterBaseline, mStatusPaint);
            break;
          case 4:
            canvas.drawText(mProgressText.toString(), mViewWidth / 2, mFooterBaseline, mStatusPaint);
            break;
          default:
            break;
        }
      }
      mStatusPaint.setTextSize(mStatusTextSize);
      mStatusPaint.setTextAlign(Paint.Align.RIGHT);
      switch (GlobalConfig.paddingConfig.padExtra) {
        case 2:
          mFooterBatteryRect.offsetTo(mViewWidth - mPaddingLeft - mFooterBatteryRect.width() - mFooterBatteryTip.width(), mFooterBatteryRect.top);
          mFooterBatteryTip.offsetTo(mFooterBatteryRect.right, mFooterBatteryTip.top);
          mStatusPaint.setStyle(Paint.Style.STROKE);
          canvas.drawRect(mFooterBatteryTip, mStatusPaint);
          canvas.drawRect(mFooterBatteryRect, mStatusPaint);
          mStatusPaint.setStyle(Paint.Style.FILL);
          mStatusPaint.setTextAlign(Paint.Align.CENTER);
          mStatusPaint.setTextSize(mBatteryTextSize);
          canvas.drawText(String.valueOf(mBatteryLevel), (mFooterBatteryRect.left + mFooterBatteryRect.right) / 2 - 1, mFooterBaseline - (mStatusTextSize - mBatteryTextSize) / 2 - mBatteryTextSize / 10, mStatusPaint);
          break;
        case 3:
          canvas.drawText(mTimeText, mViewWidth - mPaddingLeft, mFooterBaseline, mStatusPaint);
          break;
        case 4:
          canvas.drawText(mProgressText.toString(), mViewWidth - mPaddingLeft, mFooterBaseline, mStatusPaint);
          break;
        default:
          break;
      }
    }
    // Leaves the paint at the status text size for its next user.
    mStatusPaint.setTextSize(mStatusTextSize);
  }

  // Positions the lines of the current page starting at top and returns the last line index.
  private int layoutPage(float top) {
    float gap = 0.0F;
    int result = -1;
    // Works in one of two modes, depending on whether the page end is already known, and in both
    // sets offsetY for every line of the page; returns -1 when there are no lines or no start.
    if (mLayout.lines.size() > 0) {
      mExtraLineGap = 0.0F;
      int chapterBreak;
      if (GlobalConfig.chapterNewBegin && GlobalConfig.readMode != 1) {
        chapterBreak = 1;
      } else {
        chapterBreak = 0;
      }
      float available = mViewHeight - mPaddingTop - this.mPaddingBottom - mFooterHeight - mHeaderHeight;
      // End already known, as after findPageStart: the range is measured, and if it is too tall,
      // the shortened line (mPositions.index equal to start or end) gets a ratio that makes the
      // range fit; otherwise the index is cleared.
      if (mPositions.start != -1 && mPositions.end != -1) {
        int index = mPositions.start;
        float lastGap = 0.0F;
        float total = 0.0F;
        for (; index <= mPositions.end; index++) {
          BookItem item = (BookItem) mLayout.lines.get(index);
          float withHeight = total + item.scaleY;
          lastGap = item.selected ? mParagraphGap : mLineGap;
          if (item.isChapterStart()) {
            if (chapterBreak == 0) {
              lastGap += (float) mSectionGap;
            }
          } else if (item.isSectionStart()) {
            lastGap += (float) mSectionGap;
          }
          total = withHeight + lastGap;
        }
        if (total - lastGap > available) {
          if (mPositions.index == mPositions.start) {
            BookItem item = (BookItem) mLayout.lines.get(mPositions.start);
            // A shortened first line gives up a quarter font size more than the overflow.
            mPositions.ratio = item.scaleY - (total - lastGap - available - mLayout.fontSize / 4);
          } else if (mPositions.index == mPositions.end) {
            BookItem item = (BookItem) mLayout.lines.get(mPositions.end);
            mPositions.ratio = item.scaleY - (total - lastGap - available);
          }
        } else {
          mPositions.index = -1;
          // A page that leaves less than one line height (of style 31) free is justified by
          // spreading the spare height over the gaps between its lines. Example: 400 px available
          // and 390 used over 10 lines give 10 / 9, about 1.1 px per gap.
          if (total > available - mLayout.lineHeight((byte) 31)) {
            float used = total - lastGap + mBottomReserve;
            if (index - mPositions.start > 1) {
              mExtraLineGap = (available - used) / (index - mPositions.start - 1);
            }
          }
        }
        // Assigns each line's top, which drawPage then reads; section gaps are left out when
        // chapter breaks are on.
        for (int line = mPositions.start; line <= mPositions.end; line++) {
          BookItem item = (BookItem) mLayout.lines.get(line);
          item.offsetY = top;
          float height = item.scaleY;
          if (line == mPositions.index) {
            height = mPositions.ratio;
          }
          float advance = height + (item.selected ? mParagraphGap : mLineGap);
          top += (item.isSectionStart() && chapterBreak == 0 ? mSectionGap : 0) + advance + mExtraLineGap;
        }
        return mPositions.end;
      }
      // End unknown: walks from the start until a line does not fit. A chapter-start line,
      // included with its gap, ends the page when chapter breaks are on.
      if (mPositions.end == -1 && mPositions.start != -1) {
        mPositions.index = -1;
        int size = mLayout.lines.size();
        int index = mPositions.start;
        float total = 0.0F;
        int clipped;
        while (true) {
          if (index >= size) {
            clipped = 0;
            break;
          }
          BookItem item = (BookItem) mLayout.lines.get(index);
          total += item.scaleY;
          if (!(total > available)) {
            gap = item.selected ? mParagraphGap : mLineGap;
            if (item.isChapterStart()) {
              if (chapterBreak != 0) {
                total += gap;
                index++;
                clipped = 0;
                break;
              }
              gap = mSectionGap + gap;
            } else if (item.isSectionStart()) {
              gap = mSectionGap + gap;
            }
            total += gap;
            index++;
            continue;
          }
          // An image overflowing by less than a third of its height stays on the page, shortened
          // to the height that fits. Any other overflowing line goes to the next page, and its
          // height is taken back out of the total.
          if (item.type == 10 && total - available < item.scaleY * 0.33F) {
            mPositions.ratio = item.scaleY - (total - available);
            mPositions.index = index;
            index++;
            clipped = 1;
          } else {
            total -= item.scaleY;
            clipped = 0;
          }
          break;
        }
        if (clipped == 0 && total > available - mLayout.lineHeight((byte) 31)) {
          // The trailing gap is dropped before justifying.
          float used = total - gap + mBottomReserve;
          if (index - mPositions.start > 1) {
            mExtraLineGap = (available - used) / (index - mPositions.start - 1);
          }
        }
        for (int line = mPositions.start; line < index; line++) {
          BookItem item = (BookItem) mLayout.lines.get(line);
          item.offsetY = top;
          float height = item.scaleY;
          if (line == mPositions.index) {
            height = mPositions.ratio;
          }
          float advance = height + (item.selected ? mParagraphGap : mLineGap);
          top += (item.isSectionStart() && chapterBreak == 0 ? mSectionGap : 0) + advance + mExtraLineGap;
        }
        // Stores the end it found, so the next layoutPage for this position takes the known-end
        // branch.
        mPositions.end = index - 1;
        return index - 1;
      }
      // No start line, so nothing can be laid out.
      result = -1;
    }
    return result;
  }

  /**
   * Sums the height and gap of each line in [from, to), including mExtraLineGap and section gaps;
   * the result is 0 when from >= to. onScrollFling uses it to limit flings.
   */
  private float measureLines(int from, int to) {
    float extraGap = this.mExtraLineGap;
    float total = 0.0F;
    while (from < to) {
      BookItem item = (BookItem) mLayout.lines.get(from);
      float height = item.scaleY;
      float advance = (item.selected ? mParagraphGap : mLineGap) + height;
      int sectionGap = item.isSectionStart() ? mSectionGap : 0;
      from++;
      total = sectionGap + advance + extraGap + total;
    }
    return total;
  }

  /**
   * Draws one frame of a page-turn animation from the scroller position, choosing the effect as
   * animatePageTurn does. The front bitmap holds the new page and the back bitmap the old one.
   */
  private void drawTurnFrame(int x, int y) {
    int effect = GlobalConfig.pageAnim;
    if (GlobalConfig.readMode == 0) {
      if (GlobalConfig.gestureType == 1) {
        effect = 1;
      } else if (GlobalConfig.gestureType == 2) {
        effect = 2;
      } else if (GlobalConfig.gestureType == 0) {
        effect = 0;
      }
    }
    Canvas canvas = mSurHolder.lockCanvas();
    if (canvas != null) {
      switch (effect) {
        case 0:
          {
            if (mForward) {
              canvas.save();
              // Effect 0 forward: XOR leaves the strip right of width - x, where the new page
              // shows; REPLACE limits the old page, shifted left by x, to the rest, so the old
              // page slides off over the new one.
              canvas.clipRect(0.0F, 0.0F, mViewWidth - x, mViewHeight, Region.Op.XOR);
              canvas.drawBitmap(mBitmaps[mFrontPage], 0.0F, 0.0F, null);
              canvas.clipRect(0.0F, 0.0F, mViewWidth - x, mViewHeight, Region.Op.REPLACE);
              canvas.drawBitmap(mBitmaps[mBackPage], -x, 0.0F, null);
              canvas.restore();
              drawTurnShadow(canvas, mViewWidth - x, true);
              break;
            }
            // Effect 0 backward: the new page slides in from the left over the old one, with its
            // right edge at x.
            canvas.save();
            canvas.clipRect(0.0F, 0.0F, x, mViewHeight, Region.Op.XOR);
            canvas.drawBitmap(mBitmaps[mBackPage], 0.0F, 0.0F, null);
            canvas.clipRect(0.0F, 0.0F, x, mViewHeight, Region.Op.REPLACE);
            canvas.drawBitmap(mBitmaps[mFrontPage], x - mViewWidth, 0.0F, null);
            canvas.restore();
            drawTurnShadow(canvas, x, true);
            break;
          }
        case 1:
          mCurlRenderer.drawPage(canvas, x, y);
          break;
        // Effect 2 moves both pages together; going backward, the new page shows alone once x
        // reaches the width.
        case 2:
          if (mForward) {
            canvas.drawBitmap(mBitmaps[mBackPage], -x, 0.0F, null);
            canvas.drawBitmap(mBitmaps[mFrontPage], mViewWidth - x, 0.0F, null);
            break;
          }
          if (x >= mViewWidth) {
            canvas.drawBitmap(mBitmaps[mFrontPage], 0.0F, 0.0F, null);
            break;
          }
          canvas.drawBitmap(mBitmaps[mFrontPage], x - mViewWidth, 0.0F, null);
          canvas.drawBitmap(mBitmaps[mBackPage], x, 0.0F, null);
          break;
        case 3:
          // Effect 3 draws the old page over the new one with alpha 255 - x, so it fades out as x
          // goes from 0 to 255; the paint is copied once from the layout paint and reused.
          if (mFadePaint == null) {
            mFadePaint = new TextPaint(mLayout.paint);
          }
          mFadePaint.setAlpha(255 - x);
          canvas.drawColor(-1);
          canvas.drawBitmap(mBitmaps[mFrontPage], 0.0F, 0.0F, null);
          canvas.drawBitmap(mBitmaps[mBackPage], 0.0F, 0.0F, mFadePaint);
          break;
        case 4:
          {
            // Effect 4 is effect 0 turned vertical and driven by y.
            if (mForward) {
              canvas.save();
              canvas.clipRect(0.0F, 0.0F, mViewWidth, mViewHeight - y, Region.Op.XOR);
              canvas.drawBitmap(mBitmaps[mFrontPage], 0.0F, 0.0F, null);
              canvas.clipRect(0.0F, 0.0F, mViewWidth, mViewHeight - y, Region.Op.REPLACE);
              canvas.drawBitmap(mBitmaps[mBackPage], 0.0F, -y, null);
              canvas.restore();
              drawTurnShadow(canvas, mViewHeight - y, false);
              break;
            }
            canvas.save();
            canvas.clipRect(0.0F, 0.0F, mViewWidth, y, Region.Op.XOR);
            canvas.drawBitmap(mBitmaps[mBackPage], 0.0F, 0.0F, null);
            canvas.clipRect(0.0F, 0.0F, mViewWidth, y, Region.Op.REPLACE);
            canvas.drawBitmap(mBitmaps[mFrontPage], 0.0F, y - mViewHeight, null);
            canvas.restore();
            drawTurnShadow(canvas, y, false);
            break;
          }
        default:
          break;
      }
      mSurHolder.unlockCanvasAndPost(canvas);
    }
  }

  /**
   * Draws a drag frame from the finger position measured against mGestureOrigin; computeScroll
   * also calls it to finish a released drag. Delta is clamped so the page only moves in the drag's
   * direction.
   */
  final void drawDragFrame(int x, int y) {
    Canvas canvas = mSurHolder.lockCanvas();
    if (canvas != null) {
      if (GlobalConfig.readMode == 0) {
        if (GlobalConfig.gestureType == 1) {
          mCurlRenderer.drawPage(canvas, x, y);
        } else if (GlobalConfig.gestureType == 0) {
          // Forward slide: delta is 0 or less. The back page moves left by the drag distance, and
          // the front page shows in the strip it uncovers. After release, onFlipTouch carries x on
          // until delta reaches -(width + 12).
          if (mDragForward) {
            float delta = x - mGestureOrigin.x;
            if (delta > 0.0F) {
              delta = 0.0F;
            }
            canvas.save();
            canvas.clipRect(0.0F, 0.0F, mViewWidth + delta, mViewHeight, Region.Op.XOR);
            canvas.drawBitmap(mBitmaps[mFrontPage], 0.0F, 0.0F, null);
            canvas.clipRect(0.0F, 0.0F, mViewWidth + delta, mViewHeight, Region.Op.REPLACE);
            canvas.drawBitmap(mBitmaps[mBackPage], (int) delta, 0.0F, null);
            canvas.restore();
            drawTurnShadow(canvas, mViewWidth + (int) delta, true);
          } else {
            float delta = x - mGestureOrigin.x;
            if (delta < 0.0F) {
              delta = 0.0F;
            }
            canvas.save();
            canvas.clipRect(0.0F, 0.0F, delta, mViewHeight, Region.Op.XOR);
            canvas.drawBitmap(mBitmaps[mBackPage], 0.0F, 0.0F, null);
            canvas.clipRect(0.0F, 0.0F, delta, mViewHeight, Region.Op.REPLACE);
            canvas.drawBitmap(mBitmaps[mFrontPage], (int) -(mViewWidth - delta), 0.0F, null);
            canvas.restore();
            drawTurnShadow(canvas, (int) delta, true);
          }
        } else if (mDragForward) {
          float delta = x - mGestureOrigin.x;
          if (delta > 0.0F) {
            delta = 0.0F;
          }
          canvas.drawBitmap(mBitmaps[mBackPage], delta, 0.0F, null);
          canvas.drawBitmap(mBitmaps[mFrontPage], delta + mViewWidth, 0.0F, null);
        } else {
          float delta = x - mGestureOrigin.x;
          if (delta < 0.0F) {
            delta = 0.0F;
          }
          if (delta >= mViewWidth) {
            canvas.drawBitmap(mBitmaps[mFrontPage], 0.0F, 0.0F, null);
          } else {
            canvas.drawBitmap(mBitmaps[mFrontPage], -(mViewWidth - delta), 0.0F, null);
            canvas.drawBitmap(mBitmaps[mBackPage], delta, 0.0F, null);
          }
        }
      } else if (GlobalConfig.readMode == 1) {
        float delta = y - mGestureOrigin.y;
        if (mDragForward) {
          if (delta > 0.0F) {
            delta = 0.0F;
          }
          canvas.save();
          canvas.clipRect(0.0F, 0.0F, mViewWidth, mViewHeight + delta, Region.Op.XOR);
          canvas.drawBitmap(mBitmaps[mBackPage], 0.0F, 0.0F, null);
          canvas.clipRect(0.0F, 0.0F, mViewWidth, mViewHeight + delta, Region.Op.REPLACE);
          canvas.drawBitmap(mBitmaps[mFrontPage], 0.0F, delta, null);
          canvas.restore();
        } else {
          if (delta < 0.0F) {
            delta = 0.0F;
          }
          canvas.save();
          canvas.clipRect(0.0F, 0.0F, mViewWidth, delta, Region.Op.XOR);
          canvas.drawBitmap(mBitmaps[mFrontPage], 0.0F, 0.0F, null);
          canvas.clipRect(0.0F, 0.0F, mViewWidth, delta, Region.Op.REPLACE);
          canvas.drawBitmap(mBitmaps[mBackPage], 0.0F, -(mViewHeight - delta), null);
          canvas.restore();
        }
      }
      mSurHolder.unlockCanvasAndPost(canvas);
    }
  }

  /**
   * Fills a page bitmap with the background and one of four fixed boundary messages, chosen by
   * book type and direction; a page of -1 means the front bitmap.
   */
  private void drawEndMessage(int page) {
    int margin = 10;
    if (page == -1) {
      page = mFrontPage;
    }
    Canvas canvas = mBitmapPainter[page];
    if (canvas != null) {
      canvas.save();
      canvas.clipRect(mPageRect);
      if (mBackgroundDrawable != null) {
        mBackgroundDrawable.setBounds(mPageRect);
        mBackgroundDrawable.draw(canvas);
      } else if (mBackgroundBitmap != null) {
        canvas.drawBitmap(mBackgroundBitmap, null, mPageRect, null);
      } else {
        canvas.drawColor(mBackgroundColor);
      }
      canvas.restore();
      int bookType = ((TextReader) getContext()).getBookType();
      String message;
      if (bookType != 5 && bookType != 4) {
        if (mForward) {
          message = "\u5df2\u5230\u672c\u4e66\u672b\u5c3e";
        } else {
          message = "\u5df2\u5230\u672c\u4e66\u5f00\u5934";
        }
      } else if (mForward) {
        message = "\u677e\u5f00\u52a0\u8f7d\u4e0b\u4e00\u7ae0";
      } else {
        message = "\u677e\u5f00\u52a0\u8f7d\u4e0a\u4e00\u7ae0";
      }
      TextPaint paint = mLayout.selectPaint((byte) 0);
      paint.setColor(mStatusColor);
      // In read mode 0 the message is drawn as a column of single characters at a side chosen by
      // gesture type and direction; in read mode 1 it is one centered line, near the bottom going
      // forward and near the top going backward.
      if (GlobalConfig.readMode == 0) {
        if (GlobalConfig.gestureType == 0) {
          float x = mViewWidth - GlobalConfig.fontHeight - 10;
          float y = mViewHeight / 2 - paint.measureText(message) / 2.0F;
          for (int i = 0; i < message.length(); i++) {
            canvas.drawText(message, i, i + 1, x, y, paint);
            y += (float) (GlobalConfig.fontHeight + 2);
          }
        } else if (GlobalConfig.gestureType == 2) {
          float x = !mForward ? mViewWidth - GlobalConfig.fontHeight - 10 : margin;
          float y = mViewHeight / 2 - paint.measureText(message) / 2.0F;
          for (int i = 0; i < message.length(); i++) {
            canvas.drawText(message, i, i + 1, x, y, paint);
            y += (float) (GlobalConfig.fontHeight + 2);
          }
        } else if (GlobalConfig.gestureType == 1) {
          float x = mForward ? mViewWidth - GlobalConfig.fontHeight - 10 : margin;
          float y = mViewHeight - paint.measureText(message) - 20.0F;
          for (int i = 0; i < message.length(); i++) {
            canvas.drawText(message, i, i + 1, x, y, paint);
            y += (float) (GlobalConfig.fontHeight + 2);
          }
        }
      } else if (GlobalConfig.readMode == 1) {
        Paint.Align align = paint.getTextAlign();
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(message, mViewWidth / 2, mForward ? mViewHeight - GlobalConfig.fontHeight / 3 - 10 : GlobalConfig.fontHeight + 10, paint);
        paint.setTextAlign(align);
      }
      if (mDirtyPages[page]) {
        drawPageEdge(canvas);
        mDirtyPages[page] = false;
      }
    }
  }

  /**
   * Picks a cover layout at random once and keeps it: nextInt(10000) % 2 is 0 or 1.
   */
  private void drawCover(int page) {
    if (mCoverStyle == -1) {
      mCoverStyle = new Random().nextInt(10000) % 2;
    }
    if (mCoverStyle == 0) {
      drawHorizontalCover(page);
    } else {
      drawVerticalCover(page);
    }
  }

  // Draws the visible lines in scroll mode, either into the front buffer or straight to the surface.
  private void drawScrollPage(boolean toBuffer) {
    Canvas canvas;
    if (toBuffer) {
      canvas = mBitmapPainter[mFrontPage];
    } else {
      canvas = mSurHolder.lockCanvas();
    }
    if (canvas != null) {
      canvas.save();
      canvas.clipRect(mPageRect);
      if (mBackgroundDrawable != null) {
        mBackgroundDrawable.setBounds(mPageRect);
        mBackgroundDrawable.draw(canvas);
      } else if (mBackgroundBitmap != null) {
        canvas.drawBitmap(mBackgroundBitmap, null, mPageRect, null);
      } else {
        canvas.drawColor(mBackgroundColor);
      }
      canvas.restore();
      if (!mLayout.lines.isEmpty()) {
        int selStartLine = -1;
        int selEndLine = -1;
        int hasSelection;
        RectF selRect;
        if (mSelStartChar != -1 && mSelEndChar != -1) {
          selRect = new RectF();
          selRect.left = mPaddingLeft;
          selRect.top = mPaddingTop + mHeaderHeight;
          selRect.right = this.mViewWidth - mPaddingLeft;
          selRect.bottom = selRect.top;
          hasSelection = 1;
        } else {
          hasSelection = 0;
          selRect = null;
        }
        float extraGap = this.mExtraLineGap;
        canvas.save();
        // Clips to the text area, so lines scrolled partly out are cut at the header and footer.
        canvas.clipRect(0, mPaddingTop + mHeaderHeight, this.mViewWidth, mViewHeight - mFooterHeight - mPaddingBottom);
        // The pending scroll is applied first, so this draw starts from the updated start line and
        // offset.
        applyPendingScroll();
        float firstOffset = this.mFirstLineOffset;
        // Scroll mode keeps no page history.
        if (!mStack.isEmpty()) {
          mStack.clear();
        }
        if (hasSelection != 0) {
          int selStart = this.mSelStartLine;
          selStartLine = mPositions.start + selStart;
          selEndLine = mSelEndLine + mPositions.start;
        }
        int chapterLine = -1;
        int bottomLimit = mViewHeight - mFooterHeight - mPaddingBottom;
        float y = mPaddingTop + mHeaderHeight + firstOffset;
        float left = mPaddingLeft;
        int index = mPositions.start;
        int size = mLayout.lines.size();
        float descent = mLayout.selectPaint((byte) 0).descent();
        float shadeOffset = (mLineGap - (descent > 8.0F ? descent / 2.0F : 4.0F)) / 2.0F;
        RectF shadeRect = new RectF(0.0F, mPaddingTop + mHeaderHeight, this.mViewWidth, mPaddingTop + mHeaderHeight);
        BookItem item;
        int lineGap;
        // Lines are drawn until one would start at or below the text bottom. y gains each line's
        // height inside the body, since text baselines sit at the line bottom, and the gaps in the
        // loop update.
        for (; index < size && y < bottomLimit; y += (item.isSectionStart() ? mSectionGap : 0) + lineGap + extraGap, index++) {
          int underline = 0;
          float x = mPaddingLeft;
          item = (BookItem) mLayout.lines.get(index);
          item.offsetY = y;
          if (index == mPositions.start) {
            mHasTitle = item.flagged;
          }
          if (chapterLine == -1) {
            if (item.isSectionStart()) {
              chapterLine = index;
            } else if (item.isChapterBoundary() && index > mPositions.start) {
              chapterLine = index - 1;
            }
          }
          if (item.type == 39) {
            y += item.scaleY;
            TextPaint paint = mLayout.selectPaint((byte) 0);
            paint.setColor(mStatusColor);
            paint.setStyle(Paint.Style.STROKE);
            float strokeWidth = paint.getStrokeWidth();
            paint.setStrokeWidth(2.0F);
            mLinePath.rewind();
            mLinePath.moveTo(x, item.offsetY + item.scaleY / 2.0F);
            mLinePath.lineTo(x + item.scaleX + mPaddingLeft / 2, item.offsetY + item.scaleY / 2.0F);
            canvas.drawPath(mLinePath, paint);
            paint.setStrokeWidth(strokeWidth);
            if (hasSelection != 0) {
              selRect.bottom = (item.selected ? mParagraphGap : mLineGap) + y;
            }
          } else if (item.type == 10) {
            if (item.scaleY > 0.0F) {
              if (mMatrix == null) {
                mMatrix = new Matrix();
              } else {
                mMatrix.reset();
              }
              float imageLeft = x + item.offsetX;
              float height = item.scaleY;
              if (index == mPositions.index) {
                height = mPositions.ratio;
              }
              Bitmap bitmap = item.getBitmap();
              if (bitmap != null) {
                float scale = height / bitmap.getHeight();
                float scaledWidth = bitmap.getWidth() * scale;
                float dx = imageLeft + (item.scaleX - scaledWidth) / 2.0F;
                mMatrix.postScale(scale, scale);
                mMatrix.postTranslate(dx, y);
                canvas.drawBitmap(bitmap, mMatrix, null);
              }
              y += item.scaleY;
              if (hasSelection != 0) {
                selRect.bottom = (item.selected ? mParagraphGap : mLineGap) + y;
              }
            }
          } else {
            PathEffect effect = null;
            TextPaint paint = mLayout.selectPaint(item.type);
            mTextDescent = (int) paint.descent();
            paint.setStrokeCap(Paint.Cap.ROUND);
            if (item.isLink()) {
              underline = 1;
              mLinePath.rewind();
            } else if (mUnderlineStyle > 0 && mUnderlineStyle < 5) {
              underline = 1;
              mLinePath.rewind();
              if (mUnderlineStyle == 1) {
                effect = mUnderlineEffectWide;
              }
              if (mUnderlineStyle == 2) {
                effect = mUnderlineEffectNarrow;
              } else if (mUnderlineStyle == 3) {
                effect = mUnderlineEffectDouble;
              }
            }
            paint.setStyle(Paint.Style.FILL);
            y = item.scaleY + y;
            if (mUnderlineStyle == 5) {
              shadeRect.bottom = y + descent + shadeOffset + extraGap / 3.0F;
              if (shadeRect.top < shadeRect.bottom - item.scaleY - mLineGap - extraGap) {
                shadeRect.top = shadeRect.bottom - item.scaleY - mLineGap - extraGap;
              }
              if (item.flagged && !PageLayout.isTitleStyle(item.type)) {
                paint.setColor(mColorLineShade);
                canvas.drawRect(shadeRect, paint);
              }
              shadeRect.top = shadeRect.bottom;
            }
            if (hasSelection != 0) {
              if (index == selStartLine) {
                selRect.top = item.offsetY;
                selRect.bottom = mTextDescent + y + 2.0F;
                float[] positions = mLayout.linePositions(item, x, y);
                selRect.left = item.matrix[mSelStartChar] + x;
                int endChar = item.height - 1 - item.endIndex;
                if (selStartLine == selEndLine) {
                  endChar = mSelEndChar;
                }
                selRect.right = item.matrix[endChar + 1] + x;
                paint.setColor(-16749900);
                canvas.drawRect(selRect, paint);
                if (item.isLink()) {
                  paint.setColor(mLinkColor);
                } else {
                  paint.setColor(mTextColor);
                }
                canvas.drawPosText(item.name.substring(0, mSelStartChar), positions, paint);
                if (underline != 0) {
                  paint.setPathEffect(effect);
                  paint.setStyle(Paint.Style.STROKE);
                  mLinePath.moveTo(item.matrix[item.startIndex] + x, mTextDescent + y);
                  mLinePath.lineTo(item.matrix[mSelStartChar] + x, mTextDescent + y);
                  canvas.drawPath(mLinePath, paint);
                  paint.setPathEffect(null);
                  paint.setStyle(Paint.Style.FILL);
                }
                paint.setColor(-2036225);
                System.arraycopy(positions, mSelStartChar * 2, positions, 0, item.height * 2);
                canvas.drawPosText(item.name.substring(mSelStartChar, endChar + 1), positions, paint);
                if (underline != 0) {
                  paint.setPathEffect(effect);
                  paint.setStyle(Paint.Style.STROKE);
                  mLinePath.rewind();
                  mLinePath.moveTo(item.matrix[mSelStartChar] + x, mTextDescent + y);
                  mLinePath.lineTo(item.matrix[endChar + 1] + x, mTextDescent + y);
                  canvas.drawPath(mLinePath, paint);
                  paint.setPathEffect(null);
                  paint.setStyle(Paint.Style.FILL);
                }
                if (item.isLink()) {
                  paint.setColor(mLinkColor);
                } else {
                  paint.setColor(mTextColor);
                }
                System.arraycopy(positions, (endChar + 1 - mSelStartChar) * 2, positions, 0, item.height * 2);
                canvas.drawPosText(item.name.substring(endChar + 1), positions, paint);
                if (underline != 0) {
                  paint.setPathEffect(effect);
                  paint.setStyle(Paint.Style.STROKE);
                  mLinePath.rewind();
                  endChar++;
                  mLinePath.moveTo(item.matrix[endChar] + x, mTextDescent + y);
                  mLinePath.lineTo(item.matrix[item.height - item.endIndex] + x, mTextDescent + y);
                  canvas.drawPath(mLinePath, paint);
                  paint.setPathEffect(null);
                }
              } else if (index > selStartLine && index < selEndLine) {
                selRect.top = selRect.bottom - 1.0F;
                selRect.bottom = mTextDescent + y + 2.0F;
                float[] positions = mLayout.linePositions(item, x, y);
                selRect.left = item.matrix[item.startIndex] + x;
                selRect.right = item.matrix[item.height - item.endIndex] + x;
                paint.setColor(-16749900);
                canvas.drawRect(selRect, paint);
                paint.setColor(-2036225);
                canvas.drawPosText(item.name, positions, paint);
                if (underline != 0) {
                  paint.setPathEffect(effect);
                  paint.setStyle(Paint.Style.STROKE);
                  mLinePath.moveTo(item.matrix[item.startIndex] + x, mTextDescent + y);
                  mLinePath.lineTo(item.matrix[item.height - item.endIndex] + x, mTextDescent + y);
                  canvas.drawPath(mLinePath, paint);
                  paint.setPathEffect(null);
                }
              } else if (index == selEndLine) {
                selRect.top = selRect.bottom - 1.0F;
                selRect.bottom = mTextDescent + y + 2.0F;
                float[] positions = mLayout.linePositions(item, x, y);
                selRect.left = item.matrix[item.startIndex] + x;
                selRect.right = item.matrix[mSelEndChar + 1] + x;
                paint.setColor(-16749900);
                canvas.drawRect(selRect, paint);
                paint.setColor(-2036225);
                canvas.drawPosText(item.name.substring(0, mSelEndChar + 1), positions, paint);
                if (underline != 0) {
                  paint.setPathEffect(effect);
                  paint.setStyle(Paint.Style.STROKE);
                  mLinePath.moveTo(item.matrix[item.startIndex] + x, mTextDescent + y);
                  mLinePath.lineTo(item.matrix[mSelEndChar + 1] + x, mTextDescent + y);
                  canvas.drawPath(mLinePath, paint);
                  paint.setPathEffect(null);
                  paint.setStyle(Paint.Style.FILL);
                }
                if (item.isLink()) {
                  paint.setColor(mLinkColor);
                } else {
                  paint.setColor(mTextColor);
                }
                System.arraycopy(positions, (mSelEndChar + 1) * 2, positions, 0, item.height * 2);
                canvas.drawPosText(item.name.substring(mSelEndChar + 1), positions, paint);
                if (underline != 0) {
                  paint.setPathEffect(effect);
                  paint.setStyle(Paint.Style.STROKE);
                  mLinePath.rewind();
                  mLinePath.moveTo(item.matrix[mSelEndChar + 1] + x, mTextDescent + y);
                  mLinePath.lineTo(item.matrix[item.height - item.endIndex] + x, mTextDescent + y);
                  canvas.drawPath(mLinePath, paint);
                  paint.setPathEffect(null);
                }
              } else {
                if (item.isLink()) {
                  paint.setColor(mLinkColor);
                } else {
                  paint.setColor(mTextColor);
                }
                float[] positions = mLayout.linePositions(item, x, y);
                canvas.drawPosText(item.name, positions, paint);
                if (underline != 0) {
                  paint.setPathEffect(effect);
                  paint.setStyle(Paint.Style.STROKE);
                  mLinePath.moveTo(item.matrix[item.startIndex] + x, mTextDescent + y);
                  mLinePath.lineTo(item.matrix[item.height - item.endIndex] + x, mTextDescent + y);
                  canvas.drawPath(mLinePath, paint);
                  paint.setPathEffect(null);
                }
              }
            } else {
              if (item.isLink()) {
                paint.setColor(mLinkColor);
              } else {
                paint.setColor(mTextColor);
              }
              float[] positions = mLayout.linePositions(item, x, y);
              canvas.drawPosText(item.name, positions, paint);
              if (underline != 0) {
                paint.setPathEffect(effect);
                paint.setStyle(Paint.Style.STROKE);
                mLinePath.moveTo(item.matrix[item.startIndex] + x, mTextDescent + y);
                mLinePath.lineTo(item.matrix[item.height - item.endIndex] + x, mTextDescent + y);
                canvas.drawPath(mLinePath, paint);
                paint.setPathEffect(null);
              }
            }
          }
          lineGap = item.selected ? mParagraphGap : mLineGap;
        }
        canvas.restore();
        // The page end and visible count are updated on every scroll frame, so nextPage continues
        // from what is actually on screen.
        mPositions.end = index - 1;
        if (chapterLine == -1 && index < size && ((BookItem) mLayout.lines.get(index)).isChapterBoundary()) {
          chapterLine = index - 1;
        }
        // Only draws into the bitmap report progress; direct surface frames just keep the count.
        if (toBuffer && mVisibleLineCount != index) {
          mVisibleLineCount = index;
          ((TextReader) getContext()).onProgressChanged(Double.NEGATIVE_INFINITY);
        }
        mVisibleLineCount = index;
        onChapterLine(chapterLine);
        PageLayout.mergeCaches();
      }
      drawStatusBars(canvas);
      // This path paints a whole surface frame, so it draws the edge strip every time.
      if (!toBuffer) {
        drawPageEdge(canvas);
      } else if (mDirtyPages[mFrontPage]) {
        drawPageEdge(canvas);
        mDirtyPages[mFrontPage] = false;
      }
      if (!toBuffer) {
        mSurHolder.unlockCanvasAndPost(canvas);
        mBufferValid = false;
      }
    }
  }

  /**
   * Draws the horizontal cover into a page bitmap: title, author band, cover image (with a strip
   * over it when book info is missing), info rows with dividers, and an intro box. Sizes depend on
   * the screen density bucket.
   */
  private void drawHorizontalCover(int page) {
    if (page == -1) {
      page = mFrontPage;
    }
    Canvas canvas = mBitmapPainter[page];
    if (canvas != null) {
      Context context = getContext();
      int blockGap;
      int titleHeight;
      switch (DeviceEnvironment.getDisplayMetrics2().densityDpi) {
        case 120:
        case 160:
          blockGap = UiUtils.dpToPxWithContext(context, 10.0F);
          titleHeight = UiUtils.dpToPxWithContext(getContext(), 60);
          break;
        case 213:
        case 240:
          blockGap = UiUtils.dpToPxWithContext(context, 15.0F);
          titleHeight = UiUtils.dpToPxWithContext(getContext(), 80);
          break;
        default:
          blockGap = UiUtils.dpToPxWithContext(context, 20.0F);
          titleHeight = UiUtils.dpToPxWithContext(getContext(), 90.0F);
          break;
      }
      int margin = UiUtils.dpToPxWithContext(context, 15.0F);
      // This save is matched by the restore after the intro, which also undoes the translate used
      // to draw the intro.
      canvas.save();
      canvas.clipRect(mPageRect);
      if (mBackgroundDrawable != null) {
        mBackgroundDrawable.setBounds(mPageRect);
        mBackgroundDrawable.draw(canvas);
      } else if (mBackgroundBitmap != null) {
        canvas.drawBitmap(mBackgroundBitmap, null, mPageRect, null);
      } else {
        canvas.drawColor(mBackgroundColor);
      }
      BookMeta.MBookSimpleInfo info = ((TextReader) getContext()).getBookInfo();
      TextPaint paint = new TextPaint();
      paint.setAntiAlias(true);
      Rect textRect = new Rect(mPageRect);
      // Title and author are clipped short of the right edge by half the margin.
      textRect.right -= margin / 2;
      canvas.clipRect(textRect, Region.Op.REPLACE);
      paint.setFakeBoldText(true);
      paint.setTextSize(UiUtils.dpToPxWithContext(context, 35.0F));
      paint.setColor(mTextColor);
      Paint.FontMetrics fontMetrics = paint.getFontMetrics();
      // Centers text vertically in a band as band height - (band height - text height) / 2 - font
      // bottom + band top; a 90 px band with 40 px text and bottom 8 at top 0 gives 90 - 25 - 8 =
      // 57.
      int titleY = (int) (titleHeight - (titleHeight - (fontMetrics.bottom - fontMetrics.top)) / 2.0F - fontMetrics.bottom + textRect.top);
      canvas.drawText(info.name, margin, titleY, paint);
      canvas.clipRect(mPageRect, Region.Op.REPLACE);
      int authorHeight = UiUtils.dpToPxWithContext(getContext(), 40.67F);
      Rect rect = new Rect(0, titleHeight, mPageRect.right, titleHeight + authorHeight);
      int[] colors = GlobalConfig.nightMode ? new int[] { 855650664, 855650664 } : new int[] { 864813056, 864813056 };
      GradientDrawable band = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
      band.setGradientType(0);
      band.setBounds(rect);
      band.draw(canvas);
      canvas.clipRect(textRect, Region.Op.REPLACE);
      paint.setFakeBoldText(false);
      paint.setTextSize(UiUtils.dpToPxWithContext(context, 25.0F));
      paint.setTextSkewX(-0.25F);
      Paint.FontMetrics authorMetrics = paint.getFontMetrics();
      int authorY = (int) (authorHeight - (authorHeight - (authorMetrics.bottom - authorMetrics.top)) / 2.0F - authorMetrics.bottom
          + rect.top);
      canvas.drawText(String.format("\u4f5c\u8005: %s", info.author), margin, authorY, paint);
      int coverTop = rect.bottom + blockGap;
      int coverWidth = UiUtils.dpToPxWithContext(context, 117.3F);
      int coverHeight = UiUtils.dpToPxWithContext(context, 176.0F);
      Drawable coverFrame;
      if (GlobalConfig.nightMode) {
        coverFrame = context.getResources().getDrawable(R.drawable.coverbox_night);
      } else {
        coverFrame = context.getResources().getDrawable(R.drawable.coverbox);
      }
      rect.set(margin, coverTop, coverWidth + margin, coverHeight + coverTop);
      // mHitRect follows the cover frame, so taps are tested against the most recently drawn
      // cover.
      if (mHitRect == null) {
        mHitRect = new Rect(rect);
      } else {
        mHitRect.set(rect);
      }
      coverFrame.setBounds(rect);
      coverFrame.draw(canvas);
      int[] cached = new int[1];
      // Cover image order: the cached bitmap when the loader reports a hit; otherwise a local path
      // is decoded directly, and an http or https URL is decoded from its cached file; failing
      // both, the default thumbnail.
      Bitmap bitmap = ImageLoader.getInstance().getCachedBitmap(info.coverUrl, cached);
      BitmapDrawable coverDrawable;
      if (cached[0] != 0) {
        coverDrawable = new BitmapDrawable(bitmap);
      } else {
        Bitmap cover = null;
        if (info.coverUrl != null) {
          if (!info.coverUrl.startsWith("http://") && !info.coverUrl.startsWith("https://")) {
            cover = UiUtils.decodeSampledFile(info.coverUrl, -1, -1);
          } else {
            cover = UiUtils.decodeSampledFile(ImageLoader.getInstance().getCachePath(info.coverUrl, ImageLoader.coverDir),
                -1, -1);
          }
        }
        Bitmap shown = cover == null ? ThemeResources.getInstance().defaultThumb : cover;
        coverDrawable = new BitmapDrawable(shown);
      }
      // The image is drawn 3 px inside its frame.
      rect.inset(3, 3);
      coverDrawable.setBounds(rect);
      coverDrawable.draw(canvas);
      // hasExtraInfo is true when any of cover URL, intro, author, category or word count is
      // blank; a strip with fixed text is then laid over the bottom 30 dp of the image.
      if (hasExtraInfo(info)) {
        Rect tagRect = new Rect(rect);
        tagRect.top = tagRect.bottom - UiUtils.dpToPxWithContext(context, 30.0F);
        paint.setColor(GlobalConfig.nightMode ? 1711287390 : -1721892864);
        canvas.drawRect(tagRect, paint);
        paint.setTextSkewX(0.0F);
        paint.setTextSize(UiUtils.dpToPxWithContext(context, 16.0F));
        paint.setColor(-1);
        Paint.FontMetrics tagMetrics = paint.getFontMetrics();
        float tagTextHeight = tagMetrics.bottom - tagMetrics.top;
        int tagY = (int) (tagRect.height() - (tagRect.height() - tagTextHeight) / 2.0F - tagMetrics.bottom + tagRect.top);
        paint.setTextAlign(Paint.Align.CENTER);
        int tagLeft = tagRect.left;
        canvas.drawText("\u4e0b\u8f7d\u5b8c\u7f8e\u6249\u9875", tagRect.width() / 2 + tagLeft, tagY, paint);
        paint.setColor(mTextColor);
        paint.setTextAlign(Paint.Align.LEFT);
      }
      // In night mode a translucent layer dims the cover image.
      if (GlobalConfig.nightMode) {
        paint.setColor(2130706432);
        canvas.drawRect(rect, paint);
        paint.setColor(mTextColor);
      }
      int dividerGap = UiUtils.dpToPxWithContext(context, 5.0F);
      int infoTextSize = UiUtils.dpToPxWithContext(context, 20.0F);
      int infoStep = UiUtils.dpToPxWithContext(context, 35.0F);
      Drawable divider;
      if (GlobalConfig.nightMode) {
        divider = context.getResources().getDrawable(R.drawable.intro_underline_night);
      } else {
        divider = context.getResources().getDrawable(R.drawable.intro_underline);
      }
      int dividerBottom = divider.getIntrinsicHeight() + dividerGap;
      paint.setTextSkewX(0.0F);
      paint.setTextSize(infoTextSize);
      // Info rows sit right of the cover, one every 35 dp, each with a divider 5 dp below its
      // baseline.
      int infoLeft = rect.right + margin;
      int categoryY = infoTextSize + rect.top;
      canvas.drawText(String.format("\u7c7b\u578b: %s", info.category), infoLeft, categoryY, paint);
      Rect dividerRect = new Rect();
      dividerRect.set(infoLeft, categoryY + dividerGap, mPageRect.right - margin, categoryY + dividerBottom);
      divider.setBounds(dividerRect);
      divider.draw(canvas);
      int statusY = categoryY + infoStep;
      canvas.drawText(String.format("\u72b6\u6001: %s", info.status), infoLeft, statusY, paint);
      dividerRect.set(infoLeft, statusY + dividerGap, mPageRect.right - margin, statusY + dividerBottom);
      divider.setBounds(dividerRect);
      divider.draw(canvas);
      int wordsY = statusY + infoStep;
      canvas.drawText(String.format("\u5b57\u6570: %s", info.wordCount), infoLeft, wordsY, paint);
      dividerRect.set(infoLeft, wordsY + dividerGap, mPageRect.right - margin, wordsY + dividerBottom);
      divider.setBounds(dividerRect);
      divider.draw(canvas);
      int chaptersY = wordsY + infoStep;
      canvas.drawText(String.format("\u7ae0\u8282: %d\u7ae0", Integer.valueOf(info.chapterCount)), infoLeft, chaptersY, paint);
      dividerRect.set(infoLeft, chaptersY + dividerGap, mPageRect.right - margin, chaptersY + dividerBottom);
      divider.setBounds(dividerRect);
      divider.draw(canvas);
      int formatY = chaptersY + infoStep;
      // The format row gets a fixed prefix unless the format already starts with a fixed marker.
      if (info.format.startsWith("\u5728\u7ebf")) {
        canvas.drawText(String.format("\u683c\u5f0f: %s", info.format), infoLeft, formatY, paint);
      } else {
        canvas.drawText(String.format("\u683c\u5f0f: \u672c\u5730%s", info.format), infoLeft, formatY, paint);
      }
      dividerRect.set(infoLeft, dividerGap + formatY, mPageRect.right - margin, formatY + dividerBottom);
      divider.setBounds(dividerRect);
      divider.draw(canvas);
      // The intro box starts below the cover image and fills the page down to the bottom margin.
      int introTop = rect.bottom + blockGap;
      Drawable introFrame;
      if (GlobalConfig.nightMode) {
        introFrame = context.getResources().getDrawable(R.drawable.introbox_night);
      } else {
        introFrame = context.getResources().getDrawable(R.drawable.introbox);
      }
      rect.set(margin, introTop, mPageRect.right - margin, mPageRect.bottom - margin);
      introFrame.setBounds(rect);
      introFrame.draw(canvas);
      AlignedTextView av = new AlignedTextView(getContext(), paint, rect.width(), rect.height());
      av.setLineSpacing(UiUtils.dpToPxWithContext(context, 8.0F));
      av.setPaddingAndLines(margin, margin, margin, 0);
      // A blank intro is replaced by fixed text in a tinted color: red is shifted by 20 at night
      // or 60 by day, modulo 255, so red 250 by day becomes 55.
      if (StringUtils.isNotBlank(info.intro)) {
        av.setTextColor(mTextColor);
        av.setSpacedChars(3);
        av.setTextAndLayout("\u7b80\u4ecb:\n" + info.intro);
      } else {
        int red = Color.red(mTextColor);
        av.setTextColor(Color.rgb(((GlobalConfig.nightMode ? 20 : 60) + red) % 255, Color.green(mTextColor), Color.blue(mTextColor)));
        av.setSpacedChars(5);
        av.setTextAndLayout("\u5b8c\u7f8e\u6249\u9875:\n\u60a8\u60f3\u62e5\u6709\u66f4\u771f\u5b9e\u7f8e\u89c2\u7684\u7535\u5b50\u4e66\u9605\u8bfb\u4f53\u9a8c\u5417\uff1f\u827e\u7f8e\u9605\u8bfb\u9686\u91cd\u63a8\u51fa\u201c\u5b8c\u7f8e\u6249\u9875\u201d\u529f\u80fd\uff0c\u4e0d\u7ba1\u60a8\u662f\u9605\u8bfb\u672c\u5730\u4e66\u7c4d\u8fd8\u662f\u5728\u7ebf\u4e66\u7c4d\uff0c\u4e00\u952e\u667a\u80fd\u9002\u914d\u9ad8\u6e05\u5c01\u9762\u3001\u4e66\u7c4d\u7c7b\u578b\u3001\u6700\u65b0\u7ae0\u8282\u3001\u8fde\u8f7d\u72b6\u6001\u7b49\uff0c\u8d76\u7d27\u6765\u8bd5\u8bd5\u5427\uff01\uff01\uff01");
      }
      canvas.translate(margin, introTop);
      av.onDraw(canvas);
      canvas.restore();
      if (mDirtyPages[page]) {
        drawPageEdge(canvas);
        mDirtyPages[page] = false;
      }
    }
  }

  /**
   * Vertical cover: title and author form one vertical column in a tinted band on the left; the
   * cover image, unlabeled info rows, a header and the intro sit to its right.
   */
  private void drawVerticalCover(int page) {
    if (page == -1) {
      page = mFrontPage;
    }
    Canvas canvas = mBitmapPainter[page];
    if (canvas != null) {
      Context context = getContext();
      int columnWidth;
      int margin;
      int topMargin;
      switch (DeviceEnvironment.getDisplayMetrics2().densityDpi) {
        case 120:
        case 160:
          topMargin = UiUtils.dpToPxWithContext(context, 10.0F);
          margin = UiUtils.dpToPxWithContext(context, 10.0F);
          columnWidth = UiUtils.dpToPxWithContext(getContext(), 60);
          break;
        case 213:
        case 240:
          topMargin = UiUtils.dpToPxWithContext(context, 15.0F);
          margin = UiUtils.dpToPxWithContext(context, 15.0F);
          columnWidth = UiUtils.dpToPxWithContext(getContext(), 70);
          break;
        default:
          topMargin = UiUtils.dpToPxWithContext(context, 20.0F);
          margin = UiUtils.dpToPxWithContext(context, 20.0F);
          columnWidth = UiUtils.dpToPxWithContext(getContext(), 80.0F);
          break;
      }
      UiUtils.dpToPxWithContext(context, 15.0F);
      canvas.save();
      canvas.clipRect(mPageRect);
      if (mBackgroundDrawable != null) {
        mBackgroundDrawable.setBounds(mPageRect);
        mBackgroundDrawable.draw(canvas);
      } else if (mBackgroundBitmap != null) {
        canvas.drawBitmap(mBackgroundBitmap, null, mPageRect, null);
      } else {
        canvas.drawColor(mBackgroundColor);
      }
      BookMeta.MBookSimpleInfo info = ((TextReader) getContext()).getBookInfo();
      TextPaint paint = new TextPaint();
      paint.setAntiAlias(true);
      Rect rect = new Rect(0, 0, columnWidth, mPageRect.bottom);
      int[] colors = GlobalConfig.nightMode ? new int[] { 855650664, 855650664 } : new int[] { 864813056, 864813056 };
      GradientDrawable band = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
      band.setGradientType(0);
      band.setBounds(rect);
      band.draw(canvas);
      paint.setFakeBoldText(true);
      paint.setTextSize(UiUtils.dpToPxWithContext(context, 35.0F));
      paint.setColor(mTextColor);
      paint.setTextAlign(Paint.Align.CENTER);
      Paint.FontMetrics fontMetrics = paint.getFontMetrics();
      float titleLineHeight = (int) Math.ceil(fontMetrics.descent - fontMetrics.ascent);
      // The author column continues at the y where the title ended, after a separator.
      float titleEnd = drawVerticalText(info.name, canvas, paint, titleLineHeight, columnWidth / 2, topMargin + titleLineHeight);
      paint.setFakeBoldText(false);
      if (info.author != null && info.author.length() > 0) {
        paint.setTextSize(UiUtils.dpToPxWithContext(context, 25.0F));
        Paint.FontMetrics authorMetrics = paint.getFontMetrics();
        float authorLineHeight = (int) Math.ceil(authorMetrics.descent - authorMetrics.ascent);
        drawVerticalText(String.format(" | %s", info.author), canvas, paint, authorLineHeight, columnWidth / 2, titleEnd);
      }
      paint.setTextAlign(Paint.Align.LEFT);
      int coverTop = topMargin * 2;
      int coverLeft = columnWidth + margin;
      int coverWidth = UiUtils.dpToPxWithContext(context, 117.3F);
      int coverHeight = UiUtils.dpToPxWithContext(context, 176.0F);
      Drawable coverFrame;
      if (GlobalConfig.nightMode) {
        coverFrame = context.getResources().getDrawable(R.drawable.coverbox_night);
      } else {
        coverFrame = context.getResources().getDrawable(R.drawable.coverbox);
      }
      rect.set(coverLeft, coverTop, coverWidth + coverLeft, coverHeight + coverTop);
      if (mHitRect == null) {
        mHitRect = new Rect(rect);
      } else {
        mHitRect.set(rect);
      }
      coverFrame.setBounds(rect);
      coverFrame.draw(canvas);
      int[] cached = new int[1];
      Bitmap bitmap = ImageLoader.getInstance().getCachedBitmap(info.coverUrl, cached);
      BitmapDrawable coverDrawable;
      if (cached[0] != 0) {
        coverDrawable = new BitmapDrawable(bitmap);
      } else {
        Bitmap cover = null;
        if (info.coverUrl != null) {
          if (!info.coverUrl.startsWith("http://") && !info.coverUrl.startsWith("https://")) {
            cover = UiUtils.decodeSampledFile(info.coverUrl, -1, -1);
          } else {
            cover = UiUtils.decodeSampledFile(ImageLoader.getInstance().getCachePath(info.coverUrl, ImageLoader.coverDir),
                -1, -1);
          }
        }
        Bitmap shown = cover == null ? ThemeResources.getInstance().defaultThumb : cover;
        coverDrawable = new BitmapDrawable(shown);
      }
      rect.inset(3, 3);
      coverDrawable.setBounds(rect);
      coverDrawable.draw(canvas);
      if (hasExtraInfo(info)) {
        Rect tagRect = new Rect(rect);
        tagRect.top = tagRect.bottom - UiUtils.dpToPxWithContext(context, 30.0F);
        paint.setColor(GlobalConfig.nightMode ? 1711287390 : -1721892864);
        canvas.drawRect(tagRect, paint);
        paint.setTextSkewX(0.0F);
        paint.setTextSize(UiUtils.dpToPxWithContext(context, 16.0F));
        paint.setColor(-1);
        Paint.FontMetrics tagMetrics = paint.getFontMetrics();
        float tagTextHeight = tagMetrics.bottom - tagMetrics.top;
        int tagY = (int) (tagRect.height() - (tagRect.height() - tagTextHeight) / 2.0F - tagMetrics.bottom + tagRect.top);
        paint.setTextAlign(Paint.Align.CENTER);
        int tagLeft = tagRect.left;
        canvas.drawText("\u4e0b\u8f7d\u5b8c\u7f8e\u6249\u9875", tagRect.width() / 2 + tagLeft, tagY, paint);
        paint.setColor(mTextColor);
        paint.setTextAlign(Paint.Align.LEFT);
      }
      if (GlobalConfig.nightMode) {
        paint.setColor(2130706432);
        canvas.drawRect(rect, paint);
        paint.setColor(mTextColor);
      }
      int dividerGap = UiUtils.dpToPxWithContext(context, 5.0F);
      int infoTextSize = UiUtils.dpToPxWithContext(context, 20.0F);
      int infoStep = UiUtils.dpToPxWithContext(context, 35.0F);
      Drawable divider;
      if (GlobalConfig.nightMode) {
        divider = context.getResources().getDrawable(R.drawable.intro_underline_night);
      } else {
        divider = context.getResources().getDrawable(R.drawable.intro_underline);
      }
      int dividerHeight = divider.getIntrinsicHeight();
      int dividerBottom = dividerGap + dividerHeight;
      paint.setTextSkewX(0.0F);
      paint.setTextSize(infoTextSize);
      int infoLeft = rect.right + margin;
      int categoryY = infoTextSize + rect.top;
      canvas.drawText(String.format("%s", info.category), infoLeft, categoryY, paint);
      Rect dividerRect = new Rect();
      dividerRect.set(infoLeft, categoryY + dividerGap, mPageRect.right - margin, categoryY + dividerBottom);
      divider.setBounds(dividerRect);
      divider.draw(canvas);
      int statusY = categoryY + infoStep;
      canvas.drawText(String.format("%s", info.status), infoLeft, statusY, paint);
      dividerRect.set(infoLeft, statusY + dividerGap, mPageRect.right - margin, statusY + dividerBottom);
      divider.setBounds(dividerRect);
      divider.draw(canvas);
      int wordsY = statusY + infoStep;
      canvas.drawText(String.format("%s", info.wordCount), infoLeft, wordsY, paint);
      dividerRect.set(infoLeft, wordsY + dividerGap, mPageRect.right - margin, wordsY + dividerBottom);
      divider.setBounds(dividerRect);
      divider.draw(canvas);
      int chaptersY = wordsY + infoStep;
      canvas.drawText(String.format("%d\u7ae0", Integer.valueOf(info.chapterCount)), infoLeft, chaptersY, paint);
      dividerRect.set(infoLeft, chaptersY + dividerGap, mPageRect.right - margin, chaptersY + dividerBottom);
      divider.setBounds(dividerRect);
      divider.draw(canvas);
      int formatY = chaptersY + infoStep;
      if (info.format.startsWith("\u5728\u7ebf")) {
        canvas.drawText(String.format("%s", info.format), infoLeft, formatY, paint);
      } else {
        canvas.drawText(String.format("\u672c\u5730%s", info.format), infoLeft, formatY, paint);
      }
      dividerRect.set(infoLeft, dividerGap + formatY, mPageRect.right - margin, formatY + dividerBottom);
      divider.setBounds(dividerRect);
      divider.draw(canvas);
      // The intro header sits one and a half top margins below the cover, between two dividers two
      // top margins apart.
      int introHeaderTop = (int) (rect.bottom + topMargin * 1.5F);
      dividerRect.set(coverLeft, introHeaderTop, mPageRect.right - margin * 5, introHeaderTop + dividerHeight);
      divider.setBounds(dividerRect);
      divider.draw(canvas);
      paint.setTextSize(UiUtils.dpToPxWithContext(context, 26.0F));
      Paint.FontMetrics headerMetrics = paint.getFontMetrics();
      float headerBaseline = topMargin * 2 - (topMargin * 2 - (headerMetrics.bottom - headerMetrics.top)) / 2.0F - headerMetrics.bottom;
      if (StringUtils.isNotBlank(info.intro)) {
        canvas.drawText("\u5185\u5bb9\u7b80\u4ecb", coverLeft, headerBaseline + introHeaderTop, paint);
      } else {
        canvas.drawText("\u5b8c\u7f8e\u6249\u9875", coverLeft, headerBaseline + introHeaderTop, paint);
      }
      int introDividerTop = introHeaderTop + topMargin * 2;
      dividerRect.set(coverLeft, introDividerTop, mPageRect.right - margin, introDividerTop + dividerHeight);
      divider.setBounds(dividerRect);
      divider.draw(canvas);
      paint.setTextSize(UiUtils.dpToPxWithContext(context, 20.0F));
      int introTop = introDividerTop + topMargin;
      rect.set(coverLeft, introTop, mPageRect.right - margin, mPageRect.bottom - topMargin);
      AlignedTextView av = new AlignedTextView(getContext(), paint, rect.width(), rect.height());
      av.setLineSpacing(UiUtils.dpToPxWithContext(context, 14.0F));
      av.setPaddingAndLines(0, 0, 0, 0);
      if (StringUtils.isNotBlank(info.intro)) {
        av.setTextColor(mTextColor);
        av.setTextAndLayout(info.intro);
      } else {
        int red = Color.red(mTextColor);
        av.setTextColor(Color.rgb(((GlobalConfig.nightMode ? 20 : 60) + red) % 255, Color.green(mTextColor), Color.blue(mTextColor)));
        av.setTextAndLayout("\u60a8\u60f3\u62e5\u6709\u66f4\u771f\u5b9e\u7f8e\u89c2\u7684\u7535\u5b50\u4e66\u9605\u8bfb\u4f53\u9a8c\u5417\uff1f\u827e\u7f8e\u9605\u8bfb\u9686\u91cd\u63a8\u51fa\u201c\u5b8c\u7f8e\u6249\u9875\u201d\u529f\u80fd\uff0c\u4e0d\u7ba1\u60a8\u662f\u9605\u8bfb\u672c\u5730\u4e66\u7c4d\u8fd8\u662f\u5728\u7ebf\u4e66\u7c4d\uff0c\u4e00\u952e\u667a\u80fd\u9002\u914d\u9ad8\u6e05\u5c01\u9762\u3001\u4e66\u7c4d\u7c7b\u578b\u3001\u6700\u65b0\u7ae0\u8282\u3001\u8fde\u8f7d\u72b6\u6001\u7b49\uff0c\u8d76\u7d27\u6765\u8bd5\u8bd5\u5427\uff01\uff01\uff01");
      }
      canvas.translate(coverLeft, introTop);
      av.onDraw(canvas);
      canvas.restore();
      if (mDirtyPages[page]) {
        drawPageEdge(canvas);
        mDirtyPages[page] = false;
      }
    }
  }

  /**
   * With Integer.MIN_VALUE stored, the title is always refreshed. Otherwise, on a change while
   * moving forward, it is refreshed unless the old page had no chapter line and the new one has
   * one; moving backward, it is refreshed only when the new page has a chapter line.
   */
  private void onChapterLine(int chapterLine) {
    if (this.mChapterLine == Integer.MIN_VALUE) {
      updateChapterTitle();
    } else if (this.mChapterLine != chapterLine) {
      if (mForward) {
        if (chapterLine == -1 || this.mChapterLine != -1) {
          updateChapterTitle();
        }
      } else if (chapterLine != -1) {
        updateChapterTitle();
      }
    }
    this.mChapterLine = chapterLine;
  }

  /**
   * The page end is reset to -1 so the next layout finds it again; outside read mode 1 the scroll
   * offset is dropped as well.
   */
  public void clearSelectionAndRedraw() {
    mSelStartChar = -1;
    mSelEndChar = -1;
    mPositions.set(mPositions.start, -1);
    if (GlobalConfig.readMode != 1) {
      mPendingScroll = 0.0F;
      mFirstLineOffset = 0.0F;
    }
    redraw();
  }

  public boolean isAtChapterEnd() {
    // True once the last drawn line is the chapter's last line.
    return mVisibleLineCount >= mLayout.lines.size();
  }

  public String getPageText() {
    StringBuilder builder = new StringBuilder();
    int limit = mPositions.start + 5;
    int last = limit > mVisibleLineCount - 1 ? mVisibleLineCount - 1 : limit;
    for (int index = mPositions.start; index <= last; index++) {
      BookItem item = (BookItem) mLayout.lines.get(index);
      builder.append(item.name);
      if (item.selected) {
        builder.append('\n');
      }
    }
    return builder.toString();
  }

  public void startAutoRead() {
    if (mAutoReadHandler == null) {
      mAutoReadHandler = new AutoReadHandler(this);
    }
    // Roll mode first prepares the next page in the front bitmap with whole-page drawing, so the
    // roll has a page to reveal; if there is none, auto reading ends.
    if (GlobalConfig.autoReadType == 0) {
      mPagedDraw = true;
      if (autoNextPage(true)) {
        mAutoScrollStep = (130 - GlobalConfig.defaultPaddings[GlobalConfig.autoReadType]) / 120.0F * 2.0F;
        mScrollOffset = 0.0F;
        mAutoReading = true;
        mAutoReadPaused = false;
        mClipRect.set(0, 0, mViewWidth, (int) mScrollOffset);
        // The first tick comes after 400 ms. The message's what is the auto-read type, which
        // pause, resume and stop use as well.
        mAutoReadHandler.sendEmptyMessageDelayed(GlobalConfig.autoReadType, 400L);
      } else {
        ((TextReader) getContext()).onAutoReadEnd();
      }
    } else if (GlobalConfig.autoReadType == 1) {
      if (!isAtChapterEnd()) {
        mAutoScrollStep = (130 - GlobalConfig.defaultPaddings[GlobalConfig.autoReadType]) / 120.0F * 2.0F;
        mPagedDraw = false;
        mAutoReading = true;
        mAutoReadPaused = false;
        mScrollOffset = 0.0F;
        mAutoReadHandler.sendEmptyMessageDelayed(GlobalConfig.autoReadType, 400L);
      } else {
        ((TextReader) getContext()).onAutoReadEnd();
      }
    } else if (GlobalConfig.autoReadType == 2) {
      if (!isAtChapterEnd()) {
        mPagedDraw = false;
        mAutoReading = true;
        mAutoReadPaused = false;
        mScrollOffset = 0.0F;
        // The countdown starts at the setting plus one, and the first message is sent at once.
        mCountdownSeconds = GlobalConfig.defaultPaddings[GlobalConfig.autoReadType] + 1;
        mAutoReadHandler.sendEmptyMessage(GlobalConfig.autoReadType);
      } else {
        ((TextReader) getContext()).onAutoReadEnd();
      }
    }
  }

  public boolean isAutoReadPaused() {
    return mAutoReading && mAutoReadPaused;
  }

  public void pauseAutoRead() {
    mAutoReadPaused = true;
    mAutoReadHandler.removeMessages(GlobalConfig.autoReadType);
  }

  public void resumeAutoRead() {
    mAutoReadPaused = false;
    // Resumes after a delay in milliseconds equal to the current speed setting.
    mAutoReadHandler.sendEmptyMessageDelayed(GlobalConfig.autoReadType, GlobalConfig.defaultPaddings[GlobalConfig.autoReadType]);
  }

  /**
   * Restores the normal page: scroll state and page end are reset and the bitmap redrawn. Returns
   * whether auto reading had been running.
   */
  public boolean stopAutoRead() {
    boolean wasReading = mAutoReading;
    if (mAutoReading) {
      mAutoReading = false;
      mAutoReadPaused = false;
      mAutoReadHandler.removeMessages(GlobalConfig.autoReadType);
      mPendingScroll = 0.0F;
      mFirstLineOffset = 0.0F;
      mPositions.set(mPositions.start, -1);
      mBufferValid = true;
      redraw();
    }
    return wasReading;
  }

  public int getAutoReadSpeed() {
    // Countdown mode reports the seconds setting; other modes report 120 minus the setting, so
    // larger means faster, and a setting of 20 gives 100.
    return GlobalConfig.autoReadType == 2 ? GlobalConfig.defaultPaddings[GlobalConfig.autoReadType]
        : 120 - GlobalConfig.defaultPaddings[GlobalConfig.autoReadType];
  }

  /**
   * Copies the whole front bitmap, edge strip included, to the surface.
   */
  public void showFrontPage() {
    Canvas canvas = mSurHolder.lockCanvas();
    if (canvas != null) {
      canvas.drawBitmap(mBitmaps[mFrontPage], 0.0F, 0.0F, null);
      mSurHolder.unlockCanvasAndPost(canvas);
    }
  }

  public long loadContent(Object data, int type, String key) {
    return mLayout.parseText(data, type, key);
  }

  public Map getChapterInfo(int[] position) {
    // Walks back from the line above the start to the nearest section start, reaching -1 when
    // there is none, then joins the title-style lines that follow it into the name.
    int index = mPositions.start - 1;
    String name = "";
    for (; index >= 0 && !((BookItem) mLayout.lines.get(index)).isSectionStart(); index--) {}
    int size = mLayout.lines.size();
    if (index < size) {
      for (int line = index + 1; line < size; line++) {
        BookItem item = (BookItem) mLayout.lines.get(line);
        if (!PageLayout.isTitleStyle(item.type)) {
          break;
        }
        name = new StringBuilder(String.valueOf(name)).append(item.name).toString();
      }
    }
    Map map = new HashMap<>();
    map.put("name", name);
    return map;
  }

  public void resetScrollerY() {
    mScroller.setFinalY(0);
  }

  public void setProgress(double progress) {
    this.mProgress = progress;
    try {
      // Half-up rounding to two places, followed by a percent sign: 12.3456 becomes "12.35%". NaN
      // or infinite values throw inside the try and leave the old text.
      BigDecimal decimal = new BigDecimal(this.mProgress).setScale(2, 4);
      mProgressText.setLength(0);
      mProgressText.append(decimal.toString());
      mProgressText.append('%');
    } catch (Exception e) {}
  }

  public void onScrollDrag(float distance, MotionEvent event) {
    // A positive distance moves forward.
    if (distance > 0.0F) {
      if (mShowingCover) {
        if (!mDragging) {
          mDragging = true;
          mDragForward = true;
        }
        drawDragFrame((int) event.getX(), (int) event.getY());
        return;
      }
      // The start state holds while the finger stays below its origin; moving above the origin
      // drops back to normal scrolling.
      if (mAtStart) {
        mAtStart = event.getY() - mGestureOrigin.y >= 0.0F;
      }
      if (mAtEnd || mAtStart) {
        drawDragFrame((int) event.getX(), (int) event.getY());
        return;
      }
      mTurnListener.onBoundsChanged(Integer.MIN_VALUE, 1, 0, 0);
      mForward = true;
      BookItem last = (BookItem) mLayout.lines.get(mLayout.lines.size() - 1);
      // All lines are drawn and the last ends above the bottom reserve: enter the end state,
      // record the origin and draw the end message into the other bitmap, which drawDragFrame then
      // reveals.
      if (mVisibleLineCount >= mLayout.lines.size()) {
        float top = last.offsetY;
        if (last.scaleY + top <= mViewHeight - mFooterHeight - this.mPaddingBottom - mBottomReserve) {
          mDragForward = true;
          mAtEnd = true;
          mGestureOrigin.x = event.getX();
          mGestureOrigin.y = event.getY();
          // When both indexes are equal, the other bitmap is chosen so the visible page is not
          // overwritten.
          if (mBackPage == mFrontPage) {
            mBackPage = ++mBackPage % 2;
          }
          drawEndMessage(mBackPage);
          return;
        }
      }
    } else {
      if (mShowingCover) {
        if (mDragging) {
          drawDragFrame((int) event.getX(), (int) event.getY());
        }
        return;
      }
      if (mAtEnd) {
        mAtEnd = event.getY() - mGestureOrigin.y <= 0.0F;
      }
      if (mAtStart || mAtEnd) {
        drawDragFrame((int) event.getX(), (int) event.getY());
        return;
      }
      mTurnListener.onBoundsChanged(Integer.MIN_VALUE, 0, 0, 1);
      mForward = false;
      if (mPositions.start <= 0 && mFirstLineOffset >= 0.0F) {
        mDragging = true;
        mDragForward = false;
        mAtStart = true;
        mGestureOrigin.x = event.getX();
        mGestureOrigin.y = event.getY();
        if (mBackPage == mFrontPage) {
          mBackPage = ++mBackPage % 2;
        }
        mShowingCover = shouldShowCover();
        if (mShowingCover) {
          drawCover(mBackPage);
          return;
        }
        drawEndMessage(mBackPage);
        return;
      }
    }
    // Otherwise the distance is applied by drawing the scroll page into the front bitmap and
    // posting it.
    this.mPendingScroll = distance;
    mPagedDraw = false;
    drawScrollPage(true);
    showFrontPage();
  }

  public void setTextScaleX(float scale, boolean relayout) {
    // Both body and bold paints change; relayout re-measures the glyphs with the new scale.
    mLayout.paint.setTextScaleX(scale);
    mLayout.boldPaint.setTextScaleX(scale);
    if (relayout) {
      mLayout.measureGlyphs();
    }
  }

  public void setSurfaceState(int state) {
    mSurfaceState = state;
  }

  public void setStatusTextSize(int size, boolean relayout) {
    // Sizes follow the status text size: 20 gives battery text 14, battery height 16, and header
    // and footer 32.
    this.mStatusTextSize = size;
    mBatteryTextSize = size - 6;
    mBatteryHeight = size - 4;
    mFooterHeight = (int) (size * 1.6F);
    mHeaderHeight = (int) (size * 1.6F);
    mHeaderBatteryRect.setEmpty();
    mFooterBatteryRect.setEmpty();
    mFooterFullHeight = mFooterHeight;
    mHeaderFullHeight = mHeaderHeight;
    // A disabled bar takes no height, but its full height is kept for refreshHeader and
    // refreshFooter.
    if (!GlobalConfig.topReadInfo) {
      mHeaderHeight = 0;
    }
    if (!GlobalConfig.bottomReadInfo) {
      mFooterHeight = 0;
    }
    mStatusPaint.setTextSize(this.mStatusTextSize);
    if (mLayout.lines != null && mLayout.lines.size() > 0) {
      fitStatusTexts();
    }
    // The text page shrinks by the bars and the paddings.
    mLayout.setPageSize(mViewWidth - mPaddingLeft * 2, mViewHeight - mPaddingTop - mPaddingBottom - mFooterHeight - mHeaderHeight);
    // Relayout drops the page end and the history, which refer to the old page size.
    if (relayout) {
      updateLinesPerPage();
      computeLastTop();
      mPositions.set(mPositions.start, -1);
      mStack.clear();
    }
  }

  public void setBackgroundBitmap(Bitmap bitmap, boolean tiled) {
    mBackgroundBitmap = bitmap;
    if (tiled) {
      mBackgroundDrawable = new BitmapDrawable(mBackgroundBitmap);
      mBackgroundDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
    } else {
      mBackgroundDrawable = null;
    }
    // The shade color is the center pixel darkened by 50 per channel, floored at 0, at alpha 64:
    // (200, 120, 30) gives (150, 70, 0).
    int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    int red = Color.red(pixel);
    int green = Color.green(pixel);
    int blue = Color.blue(pixel);
    mColorLineShade = Color.argb(64, red < 50 ? 0 : red - 50, green < 50 ? 0 : green - 50, blue < 50 ? 0 : blue - 50);
    // Both pages and the edge strip must be redrawn with the new background.
    mDirtyPages[0] = true;
    mDirtyPages[1] = true;
    mDirtyPages[2] = true;
    System.gc();
  }

  public void setStatusHandler(Handler handler) {
    this.mStatusHandler = handler;
  }

  public void setPageTurnListener(BoundsListener listener) {
    this.mTurnListener = listener;
  }

  public void jumpToAnchor(String anchor) {
    // Lays out the whole chapter, then starts the page at the first chapter boundary line that has
    // a tag ending with the anchor; all scroll, title and boundary state is reset before
    // redrawing.
    updateMargins();
    mLayout.layoutAll();
    computeLastTop();
    Iterator iterator = mLayout.lines.iterator();
    int index = 0;
    while (true) {
      if (!iterator.hasNext()) {
        index = 0;
        break;
      }
      BookItem item = (BookItem) iterator.next();
      search: {
        if (item.isChapterBoundary()) {
          Iterator anchors = item.info.getTags().iterator();
          do {
            if (!anchors.hasNext()) {
              break search;
            }
          } while (!((String) anchors.next()).endsWith(anchor));
          break;
        }
      }
      index++;
    }
    int start = index < 0 ? 0 : index;
    mPositions.set(start, -1);
    mStack.clear();
    updateLineFlags();
    mPendingScroll = 0.0F;
    mFirstLineOffset = 0.0F;
    mChapterLine = Integer.MIN_VALUE;
    mChapterTitle = "";
    mAtEnd = false;
    mAtStart = false;
    redraw();
  }

  public void setItalic(boolean italic) {
    if (italic) {
      mLayout.paint.setTextSkewX(-0.25F);
      mLayout.boldPaint.setTextSkewX(-0.25F);
    } else {
      mLayout.paint.setTextSkewX(0.0F);
      mLayout.boldPaint.setTextSkewX(0.0F);
    }
  }

  public void setTextShadow(boolean enabled, int color) {
    if (enabled) {
      mLayout.paint.setShadowLayer(GlobalConfig.fontShadowRadius, GlobalConfig.fontShadowXOffset, GlobalConfig.fontShadowYOffset, color);
      mLayout.boldPaint.setShadowLayer(GlobalConfig.fontShadowRadius, GlobalConfig.fontShadowXOffset, GlobalConfig.fontShadowYOffset, color);
    } else {
      // A shadow radius of 0 removes the shadow layer.
      mLayout.paint.setShadowLayer(0.0F, 2.0F, 2.0F, color);
      mLayout.boldPaint.setShadowLayer(0.0F, 2.0F, 2.0F, color);
    }
  }

  public boolean autoScrollStep(float step) {
    // Each tick adds step to the pending scroll and draws straight to the surface. After each full
    // view height it reports progress and notifies the turn listener, and returns false there if
    // the chapter has been fully shown.
    mScrollOffset += step;
    if (mScrollOffset >= mViewHeight) {
      mScrollOffset = 0.0F;
      ((TextReader) getContext()).onProgressChanged(Double.NEGATIVE_INFINITY);
      mTurnListener.onBoundsChanged(Integer.MIN_VALUE, 1, 0, 0);
      if (isAtChapterEnd()) {
        return false;
      }
    }
    mForward = true;
    mPendingScroll += step;
    drawScrollPage(false);
    return true;
  }

  public boolean isInCenterArea(int x, int y) {
    boolean result = true;
    // True only in the middle third horizontally and the middle quarter vertically: a 480x800 view
    // gives x 160 to 320 and y 300 to 500.
    int quarter = mViewHeight / 4;
    int inRow;
    if (y >= mViewHeight / 2 - quarter / 2) {
      int middle = mViewHeight / 2;
      if (y <= quarter / 2 + middle) {
        inRow = 1;
      } else {
        inRow = 0;
      }
    } else {
      inRow = 0;
    }
    int inColumn = x >= mViewWidth / 3 && x <= mViewWidth * 2 / 3 ? 1 : 0;
    return inRow == 0 || inColumn == 0 ? false : result;
  }

  public boolean handleTouch(MotionEvent event) {
    boolean handled = true;
    // Read mode 2 only turns pages on taps. A move marks the gesture as a drag and is consumed,
    // and the up that ends a drag is dropped; a down, or an up without a move, goes to
    // onFlipTouch. Other modes send touches to the curl renderer for gesture type 1.
    if (GlobalConfig.readMode == 2) {
      int action = event.getAction();
      if (action == 0) {
        mDragging = false;
      } else {
        if (action == 2) {
          mDragging = true;
          return handled;
        }
        if (action == 1 && mDragging) {
          return handled;
        }
      }
      handled = onFlipTouch(event);
    } else {
      handled = GlobalConfig.gestureType == 1 ? mCurlRenderer.onTouchEvent(event) : onFlipTouch(event);
    }
    return handled;
  }

  public boolean hasExtraInfo(BookMeta.MBookSimpleInfo info) {
    return StringUtils.isBlank(info.coverUrl) || StringUtils.isBlank(info.intro)
        || StringUtils.isBlank(info.author) || StringUtils.isBlank(info.category)
        || StringUtils.isBlank(info.wordCount);
  }

  public boolean setTypefaceFile(String path, boolean relayout) {
    boolean loaded = true;
    // A file that fails to load keeps the old typeface and returns false; a null or empty path
    // goes back to the default typeface.
    if (path != null && path.length() > 0) {
      try {
        Typeface typeface = Typeface.createFromFile(path);
        mLayout.setTypeface(typeface);
        if (relayout) {
          mLayout.measureGlyphs();
        }
      } catch (Exception e) {
        loaded = false;
      }
    } else {
      mLayout.setTypeface(null);
      if (relayout) {
        mLayout.measureGlyphs();
      }
    }
    return loaded;
  }

  public long appendContent(Object data, int type, String key) {
    return mLayout.parseTextCount(data, type, key);
  }

  public void updateTime() {
    mTime.setToNow();
    mTimeText = mTime.format("%H:%M");
    // Repaints only when no animation, auto reading or drag is drawing to the surface.
    if (mScroller.isFinished() && !mAutoReading && !mDragging) {
      redrawStatusBars();
      showFrontPage();
    }
  }

  public void updateProgress(double progress) {
    setProgress(progress);
    if (mScroller.isFinished() && !mAutoReading && !mDragging) {
      // If scroll frames went straight to the surface, the whole front bitmap is redrawn first.
      if (!mBufferValid) {
        mBufferValid = true;
        drawScrollPage(true);
      } else {
        redrawStatusBars();
      }
      showFrontPage();
    }
  }

  public void adjustAutoScroll(float delta) {
    // Roll mode moves the reveal line, kept between 0 and the view height; scroll mode moves both
    // the counter and the pending scroll back by delta.
    if (GlobalConfig.autoReadType == 0) {
      mScrollOffset += delta;
      if (mScrollOffset < 0.0F) {
        mScrollOffset = 0.0F;
      } else if (mScrollOffset > mViewHeight) {
        mScrollOffset = mViewHeight;
      }
    } else if (GlobalConfig.autoReadType == 1) {
      mScrollOffset -= delta;
      mPendingScroll -= delta;
    }
  }

  public void onScrollFling(float velocity, MotionEvent event) {
    if (mShowingCover) {
      onCoverTouchUp(event);
    } else {
      mPagedDraw = false;
      // A negative velocity flings forward.
      if (velocity < 0.0F) {
        mAtStart = false;
        if (mAtEnd) {
          leaveBoundary(false);
          return;
        }
        mForward = true;
        float available = mViewHeight - mHeaderHeight - mPaddingTop - mPaddingBottom - mFooterHeight;
        mFlingLast = 0.0F;
        // Forward limit: the content below the start line, plus the first-line offset, minus the
        // visible height less the reserve. Example: 1000 px below, offset -5, 600 px available and
        // reserve 5 give 1000 - 5 - 595 = 400.
        float range = measureLines(mPositions.start, mLayout.lines.size()) + mFirstLineOffset - (available - mBottomReserve);
        if (range <= 0.0F) {
          return;
        }
        mScrollState = 1;
        // The scroller's y runs from 0 within [0, range]; computeScroll turns each change of it
        // into mPendingScroll.
        mScroller.fling(0, (int) mFlingLast, 0, (int) -velocity, 0, 0, (int) mFlingLast, (int) range);
      } else {
        mAtEnd = false;
        if (mAtStart) {
          leaveBoundary(false);
          return;
        }
        mForward = false;
        mScrollState = 1;
        // Backward: y starts at the content height above the current top and may fall to 0.
        mFlingLast = measureLines(0, mPositions.start) - mFirstLineOffset;
        if (mFlingLast <= 0.0F) {
          return;
        }
        mScroller.fling(0, (int) mFlingLast, 0, (int) -velocity, 0, 0, 0, (int) mFlingLast);
      }
      invalidate();
    }
  }

  public void setParagraphGapScale(float scale, boolean relayout) {
    this.mParagraphGapScale = scale;
    // Paragraph gap from the line gap: a line gap of 10 and a scale of 1.5 give 15.
    mParagraphGap = (int) (mLineGap * scale);
    if (relayout) {
      computeLastTop();
      mPositions.set(mPositions.start, -1);
      mStack.clear();
    }
  }

  public void setBatteryLevel(int level) {
    this.mBatteryLevel = level;
    // Repaints the bars only when nothing else is drawing to the surface.
    if (mScroller.isFinished() && !mAutoReading && !mDragging) {
      redrawStatusBars();
      showFrontPage();
    }
  }

  public void setSelection(int offset, int length) {
    int counted = 0;
    Iterator iterator = mLayout.lines.iterator();
    int startLine = 0;
    while (true) {
      if (!iterator.hasNext()) {
        startLine = 0;
        break;
      }
      BookItem item = (BookItem) iterator.next();
      // item.width is used as the line's first character offset and item.height as its character
      // count.
      int itemOffset = item.width;
      if (offset < item.height + itemOffset) {
        break;
      }
      startLine++;
    }
    mSelStartChar = -1;
    mSelStartLine = -1;
    int size = mLayout.lines.size();
    mSelStartLine = startLine;
    for (int line = startLine; line < size; line++) {
      BookItem item = (BookItem) mLayout.lines.get(line);
      if (line == startLine) {
        mSelStartChar = offset - item.width;
        if (mSelStartChar + length <= item.height) {
          mSelEndLine = mSelStartLine;
          mSelEndChar = mSelStartChar + length - 1;
          break;
        }
        counted = item.height - mSelStartChar + counted;
      } else {
        if (offset + length <= item.width + item.height) {
          mSelEndLine = line;
          mSelEndChar = length - counted - 1;
          break;
        }
        counted = item.height + counted;
      }
    }
    // Stored relative to the page start, as the draw methods expect.
    mSelStartLine -= mPositions.start;
    mSelEndLine -= mPositions.start;
    redraw();
  }

  public void setPaddingTop(int paddingTop, boolean relayout) {
    this.mPaddingTop = paddingTop;
    if (relayout) {
      updateLinesPerPage();
      computeLastTop();
      mPositions.set(mPositions.start, -1);
      mStack.clear();
    }
  }

  public void setBold(boolean bold) {
    mLayout.paint.setFakeBoldText(bold);
  }

  public boolean onFlipTouch(MotionEvent event) {
    int action = event.getAction();
    if (action == 0) {
      mDragging = false;
      mScroller.abortAnimation();
      mGestureOrigin.x = event.getX();
      mGestureOrigin.y = event.getY();
      // A page-turn animation was cut off by this touch, so the current page is drawn in its final
      // state.
      if (mScrollState == 2) {
        redraw();
        mScrollState = 0;
      }
    } else if (action == 2) {
      if (!mDragging) {
        mDragEnabled = true;
        mCoverOnDragStart = mShowingCover;
        // The first move fixes the direction and prepares the target page in the front bitmap,
        // leaving the old page in the back one.
        mDragForward = event.getX() < mGestureOrigin.x;
        mDragging = true;
        if (mDragForward) {
          autoNextPage(false);
        } else {
          mDragEnabled = prepareDragBackward();
        }
      }
      if (mDragEnabled) {
        drawDragFrame((int) event.getX(), (int) event.getY());
      }
    } else if (action == 1) {
      if (!mDragging) {
        // Taps: 1 splits left and right halves, 2 top and bottom halves, 3 turns forward at bottom
        // right and back at top left, 4 forward at bottom left and back at top right, 5 always
        // forward; other positions do nothing.
        if (GlobalConfig.movePageAction == 1) {
          if (mGestureOrigin.x > mViewWidth / 2) {
            nextPage(true);
          } else {
            prevPage(true);
          }
        } else if (GlobalConfig.movePageAction == 2) {
          if (mGestureOrigin.y > mViewHeight / 2) {
            nextPage(true);
          } else {
            prevPage(true);
          }
        } else if (GlobalConfig.movePageAction == 3) {
          if (mGestureOrigin.y > mViewHeight / 2 && mGestureOrigin.x > mViewWidth / 2) {
            nextPage(true);
          } else if (mGestureOrigin.y < mViewHeight / 2 && mGestureOrigin.x < mViewWidth / 2) {
            prevPage(true);
          }
        } else if (GlobalConfig.movePageAction == 4) {
          if (mGestureOrigin.y > mViewHeight / 2 && mGestureOrigin.x < mViewWidth / 2) {
            nextPage(true);
          } else if (mGestureOrigin.y < mViewHeight / 2 && mGestureOrigin.x > mViewWidth / 2) {
            prevPage(true);
          }
        } else if (GlobalConfig.movePageAction == 5) {
          nextPage(true);
        }
      } else if (mDragEnabled) {
        mDragging = false;
        if (mDragForward) {
          // At a boundary, a move of more than a font height plus 10 px notifies the reader.
          if (mAtEnd) {
            leaveBoundary(Math.abs(mGestureOrigin.x - event.getX()) > GlobalConfig.fontHeight + 10);
          } else if (mGestureOrigin.x - event.getX() > mViewWidth / 10) {
            mPagedDraw = false;
            mPendingScroll = 0.0F;
            mFirstLineOffset = 0.0F;
            mScrollState = 2;
            if (GlobalConfig.gestureType == 0) {
              mScroller.startScroll((int) event.getX(), 0, (int) -(mViewWidth + (event.getX() - mGestureOrigin.x) + 12.0F), 0,
                  GlobalConfig.pageAnimTime);
            } else {
              mScroller.startScroll((int) event.getX(), 0, (int) -(mViewWidth + (event.getX() - mGestureOrigin.x)), 0,
                  GlobalConfig.pageAnimTime);
            }
            invalidate();
          } else if (mCoverOnDragStart) {
            finishCoverTurn(true);
          } else {
            // Too short a drag: the turn is undone.
            cancelDragTurn(!mDragForward);
          }
        } else if (mAtStart && !mShowingCover) {
          leaveBoundary(Math.abs(mGestureOrigin.x - event.getX()) > GlobalConfig.fontHeight + 10);
        } else if (event.getX() - mGestureOrigin.x > mViewWidth / 10) {
          mPagedDraw = false;
          mPendingScroll = 0.0F;
          mFirstLineOffset = 0.0F;
          mScrollState = 2;
          // Backward completion, example: origin 100, release at 300, width 480: dx = 281, so x
          // ends at 581 and delta reaches 481, just past the width.
          mScroller.startScroll((int) event.getX(), 0, (int) (mViewWidth - (event.getX() - mGestureOrigin.x) + 1.0F), 0,
              GlobalConfig.pageAnimTime);
          invalidate();
        } else if (mShowingCover) {
          finishCoverTurn(false);
        } else {
          cancelDragTurn(!mDragForward);
        }
      }
    }
    return true;
  }

  public long prependContent(Object data, int type, String key) {
    return mLayout.countTextNoSplit(data, type, key);
  }

  public void updateHeaderVisibility() {
    if (GlobalConfig.topReadInfo) {
      refreshHeader();
    } else {
      mHeaderHeight = 0;
      updateLinesPerPage();
      mHeaderBatteryRect.setEmpty();
      computeLastTop();
      mPositions.set(mPositions.start, -1);
      mStack.clear();
      redraw();
    }
  }

  public void seekToOffset(int offset) {
    // Lays out the chapter and starts the page at the line holding the offset; if the offset lies
    // past every line, the start is left as it was. Unlike gotoOffset, it does not redraw.
    updateMargins();
    mLayout.layoutAll();
    computeLastTop();
    int index = 0;
    for (BookItem item : (ArrayList<BookItem>) mLayout.lines) {
      int itemOffset = item.width;
      if (offset >= item.height + itemOffset) {
        index++;
        continue;
      }
      int start = index >= 0 ? index : 0;
      mPositions.set(start, -1);
      mStack.clear();
      mPendingScroll = 0.0F;
      break;
    }
    updateLineFlags();
    mChapterLine = Integer.MIN_VALUE;
    mChapterTitle = "";
  }

  public void setPaddingBottom(int paddingBottom, boolean relayout) {
    this.mPaddingBottom = paddingBottom;
    if (relayout) {
      updateLinesPerPage();
      computeLastTop();
      mPositions.set(mPositions.start, -1);
      mStack.clear();
    }
  }

  public void setAntiAlias(boolean antiAlias) {
    mLayout.paint.setAntiAlias(antiAlias);
    mLayout.boldPaint.setAntiAlias(antiAlias);
  }

  public boolean isInCover(int x, int y) {
    return mHitRect.contains(x, y);
  }

  // Sends link, note or top-area taps to the status handler.
  public boolean handleTap(MotionEvent event) {
    int onLink = 0;
    int size = mLayout.lines.size();
    if (size > 0) {
      float x = event.getX();
      float y = event.getY();
      int bottomLimit = mViewHeight - this.mPaddingBottom - mFooterHeight;
      RectF bounds = new RectF(mPaddingLeft, mHeaderHeight + mPaddingTop, mViewWidth - mPaddingLeft, mHeaderHeight + mPaddingTop);
      int index = mPositions.start;
      BookItem item = null;
      // Scans the visible lines. Each hit box spans the line's text width, from the previous box's
      // bottom to half the gap below the line, capped at the text bottom.
      while (index < size && index < mVisibleLineCount) {
        item = (BookItem) mLayout.lines.get(index);
        bounds.top = bounds.bottom;
        bounds.left = mPaddingLeft + item.matrix[item.startIndex];
        bounds.right = mPaddingLeft + item.matrix[item.height - item.endIndex];
        float top = item.offsetY;
        float bottom = item.scaleY + top;
        bounds.bottom = (item.selected ? mParagraphGap : mLineGap) / 2 + bottom;
        if (bounds.bottom > bottomLimit) {
          bounds.bottom = bottomLimit;
        }
        if (!bounds.contains(x, y)) {
          index++;
          continue;
        }
        if (item.isLink()) {
          onLink = 1;
        }
        break;
      }
      if (onLink != 0) {
        // 50002 opens the link in an outside app; 50001 jumps to a note anchor in the book.
        if (item.getLinkUrl() != null) {
          mStatusHandler.removeMessages(50002);
          mStatusHandler.obtainMessage(50002, item.getLinkUrl()).sendToTarget();
          return true;
        }
        if (item.getNoteTarget() != null) {
          mStatusHandler.removeMessages(50001);
          mStatusHandler.obtainMessage(50001, item.getNoteTarget()).sendToTarget();
          return true;
        }
      }
      // A tap in the top 50 dp that is not on a link sends message 50003.
      if (y < UiUtils.dpToPxWithContext(getContext(), 50.0F)) {
        mStatusHandler.removeMessages(50003);
        mStatusHandler.obtainMessage(50003).sendToTarget();
        return true;
      }
      return false;
    }
    return false;
  }

  @Override
  public void computeScroll() {
    super.computeScroll();
    if (mSurfaceReady) {
      if (mScroller.computeScrollOffset() && mScrollState != 0) {
        // Whole-page animations draw turn frames, and read mode 0 drag completions and cover
        // slides (state 3) draw drag frames. Any other running scroll is a fling, whose change in
        // y becomes mPendingScroll for a direct scroll draw.
        if (mPagedDraw) {
          int currX = mScroller.getCurrX();
          int currY = mScroller.getCurrY();
          // invalidate keeps computeScroll running for the next frame.
          invalidate();
          drawTurnFrame(currX, currY);
        } else if (GlobalConfig.readMode == 0) {
          int currX = mScroller.getCurrX();
          int currY = mScroller.getCurrY();
          invalidate();
          drawDragFrame(currX, currY);
        } else if (mScrollState == 3) {
          int currX = mScroller.getCurrX();
          int currY = mScroller.getCurrY();
          invalidate();
          drawDragFrame(currX, currY);
        } else {
          float currY = mScroller.getCurrY();
          mPendingScroll = currY - mFlingLast;
          invalidate();
          drawScrollPage(false);
          mFlingLast = currY;
        }
      } else {
        // A finished fling notifies the turn listener and redraws into the bitmap; the count is
        // reset to -1 so that drawPage reports progress again.
        if (mScrollState == 1) {
          if (mForward) {
            mTurnListener.onBoundsChanged(0, 1, 0, 0);
          } else {
            mTurnListener.onBoundsChanged(0, 0, 0, 1);
          }
          mVisibleLineCount = -1;
          redraw();
        } else if (mScrollState != 2 && mScrollState == 3) {
          swapBuffers();
        }
        mScrollState = 0;
      }
    }
  }

  public void refreshHeader() {
    // The header is hidden when both header slots are 5 and restored to its full height otherwise;
    // only an actual change lays the page out again. Titles are refitted and the page redrawn
    // either way.
    int changed = 1;
    if (GlobalConfig.topReadInfo) {
      if (GlobalConfig.paddingConfig.padTop == 5 && GlobalConfig.paddingConfig.padBottom == 5) {
        if (mHeaderHeight > 0) {
          mHeaderHeight = 0;
        } else {
          changed = 0;
        }
      } else if (mHeaderHeight <= 0) {
        mHeaderHeight = mHeaderFullHeight;
      } else {
        changed = 0;
      }
      if (changed != 0) {
        updateLinesPerPage();
        mHeaderBatteryRect.setEmpty();
        computeLastTop();
        mPositions.set(mPositions.start, -1);
        mStack.clear();
      }
      fitStatusTexts();
      redraw();
    }
  }

  public void moveToOffset(int offset) {
    // Works like gotoOffset but without redrawing. The visible count shifts by the same number of
    // lines as the start, so it still points past the page.
    updateMargins();
    mLayout.layoutAll();
    computeLastTop();
    Iterator iterator = mLayout.lines.iterator();
    int index = 0;
    while (true) {
      if (!iterator.hasNext()) {
        index = 0;
        break;
      }
      BookItem item = (BookItem) iterator.next();
      int itemOffset = item.width;
      if (offset < item.height + itemOffset) {
        break;
      }
      index++;
    }
    if (index < 0) {
      index = 0;
    }
    mVisibleLineCount += index - mPositions.start;
    mPositions.set(index, -1);
    mStack.clear();
    updateLineFlags();
    mPendingScroll = 0.0F;
    mChapterLine = Integer.MIN_VALUE;
    mChapterTitle = "";
    mAtEnd = false;
    mAtStart = false;
  }

  public void onCoverTouchUp(MotionEvent event) {
    if (mShowingCover) {
      if (mDragging) {
        float delta = event.getY() - mGestureOrigin.y;
        // Vertical drags over twice the font height animate: downward slides the cover back in,
        // upward leaves the cover and slides the page up. Example: height 800 and a 200 px
        // downward move from 300 give dy = 600, ending at 1100, so drawDragFrame's delta reaches
        // 800.
        if (Math.abs(delta) > GlobalConfig.fontHeight * 2) {
          if (delta > 0.0F) {
            mPagedDraw = false;
            mScrollState = 3;
            mDragForward = false;
            mScroller.startScroll(0, (int) event.getY(), 0, (int) (mViewHeight - delta), GlobalConfig.pageAnimTime);
            invalidate();
          } else {
            mShowingCover = false;
            mAtEnd = false;
            mAtStart = false;
            mPagedDraw = false;
            mScrollState = 3;
            mDragForward = true;
            mScroller.startScroll(0, (int) event.getY(), 0, (int) -(delta + mViewHeight), GlobalConfig.pageAnimTime);
            invalidate();
          }
        } else {
          // Shorter drags do not animate; the flag is set from the drag direction, and the front
          // bitmap is shown again.
          mShowingCover = delta < 0.0F;
          if (!mShowingCover) {
            mAtStart = false;
            mAtEnd = false;
          }
          showFrontPage();
        }
      }
    } else if (mAtEnd || mAtStart) {
      // Outside the cover, a drag in a boundary state ends here.
      leaveBoundary(Math.abs(mGestureOrigin.y - event.getY()) > GlobalConfig.fontHeight + 10);
    }
  }

  public void setParagraphIndent(boolean indent) {
    mLayout.setCompactPunct(indent);
  }

  public void updateFooterVisibility() {
    // Hiding the footer gives its height back to the text and relays the page; showing it goes
    // through refreshFooter.
    if (GlobalConfig.bottomReadInfo) {
      refreshFooter();
    } else {
      mFooterHeight = 0;
      updateLinesPerPage();
      mFooterBatteryRect.setEmpty();
      computeLastTop();
      mPositions.set(mPositions.start, -1);
      mStack.clear();
      redraw();
    }
  }

  public void gotoOffset(int offset) {
    updateMargins();
    mLayout.layoutAll();
    computeLastTop();
    Iterator iterator = mLayout.lines.iterator();
    int index = 0;
    while (true) {
      if (!iterator.hasNext()) {
        index = 0;
        break;
      }
      BookItem item = (BookItem) iterator.next();
      int itemOffset = item.width;
      if (offset < item.height + itemOffset) {
        break;
      }
      index++;
    }
    mPositions.set(index, -1);
    mStack.clear();
    updateLineFlags();
    mPendingScroll = 0.0F;
    mFirstLineOffset = 0.0F;
    mChapterLine = Integer.MIN_VALUE;
    mChapterTitle = "";
    mAtEnd = false;
    mAtStart = false;
    redraw();
  }

  // Lays the text out again and shows the page that ends on the last line, as when turning back
  // into the previous chapter.
  public void gotoLastPage() {
    updateMargins();
    mLayout.layoutAll();
    computeLastTop();
    int last = mLayout.lines.size() - 1;
    // A chapter with at most one line starts at 0; otherwise the last page is found backward from
    // the last line.
    mPositions.set(last > 0 ? findPageStart(last, false, null) : 0, -1);
    mStack.clear();
    updateLineFlags();
    mPendingScroll = 0.0F;
    mFirstLineOffset = 0.0F;
    mChapterLine = Integer.MIN_VALUE;
    mChapterTitle = "";
    mAtEnd = false;
    mAtStart = false;
    redraw();
  }

  public void updateEdgeWidth(boolean toggle) {
    // Edge widths follow density buckets. The text page width is the surface width minus the
    // strip, and both pages and the strip are marked for redraw.
    if (toggle) {
      GlobalConfig.pageEdgeOn = !GlobalConfig.pageEdgeOn;
    }
    if (GlobalConfig.pageEdgeOn) {
      switch (DeviceEnvironment.getDisplayMetrics2().densityDpi) {
        case 120:
          mEdgeWidth = 12;
          break;
        case 160:
          mEdgeWidth = 15;
          break;
        case 240:
          mEdgeWidth = 18;
          break;
        default:
          mEdgeWidth = 21;
          break;
      }
    } else {
      mEdgeWidth = 0;
    }
    mViewWidth = mFullWidth - mEdgeWidth;
    mPageRect.set(0, 0, mViewWidth, mViewHeight);
    mDirtyPages[0] = true;
    mDirtyPages[1] = true;
    mDirtyPages[2] = true;
  }

  public void refreshFooter() {
    int changed = 1;
    if (GlobalConfig.bottomReadInfo) {
      // The footer is hidden when all three footer slots are 5 and restored to full height
      // otherwise; only an actual change lays the page out again.
      if (GlobalConfig.paddingConfig.padLeft == 5 && GlobalConfig.paddingConfig.padRight == 5 && GlobalConfig.paddingConfig.padExtra == 5) {
        if (mFooterHeight > 0) {
          mFooterHeight = 0;
        } else {
          changed = 0;
        }
      } else if (mFooterHeight <= 0) {
        mFooterHeight = mFooterFullHeight;
      } else {
        changed = 0;
      }
      if (changed != 0) {
        updateLinesPerPage();
        mFooterBatteryRect.setEmpty();
        computeLastTop();
        mPositions.set(mPositions.start, -1);
        mStack.clear();
      }
      redraw();
    }
  }

  public void setWordSpacing(int spacing) {
    GlobalConfig.charDistance = spacing;
  }

  public boolean nextPage(boolean animate) {
    boolean turned = true;
    // From the cover: swap to the other bitmap, which holds the text page when the cover was drawn
    // by redraw, prevPage or prepareDragBackward, and show or animate it.
    if (mShowingCover) {
      mAtEnd = false;
      mAtStart = false;
      mShowingCover = false;
      mBackPage = mFrontPage;
      mFrontPage = ++mFrontPage % 2;
      mForward = true;
      mPagedDraw = true;
      if (animate) {
        animatePageTurn();
      } else {
        showFrontPage();
      }
    } else {
      mAtEnd = false;
      mAtStart = false;
      mShowingCover = false;
      mTurnListener.onBoundsChanged(Integer.MIN_VALUE, 1, 0, 0);
      BookItem item = null;
      // The next page starts at the first line not yet drawn.
      int nextLine = this.mVisibleLineCount;
      int partialBottom;
      if (nextLine <= 0) {
        mAtEnd = true;
        partialBottom = 0;
      } else if (nextLine >= mLayout.lines.size()) {
        item = (BookItem) mLayout.lines.get(nextLine - 1);
        if (item.offsetY + item.scaleY > mViewHeight - this.mPaddingBottom - mFooterHeight) {
          nextLine--;
          partialBottom = 1;
        } else {
          mAtEnd = true;
          partialBottom = 0;
        }
      } else {
        partialBottom = 0;
      }
      // The reader is notified and no turn happens.
      if (mAtEnd) {
        ((TextReader) getContext()).onBoundaryReached(true, false);
        mAtEnd = false;
        turned = false;
      } else {
        if (partialBottom == 0) {
          item = (BookItem) mLayout.lines.get(nextLine - 1);
        }
        // Scroll frames may have left the bitmap stale; it is redrawn so that line positions are
        // current.
        if (!mBufferValid) {
          mBufferValid = true;
          drawScrollPage(true);
        }
        if (partialBottom == 0) {
          if (GlobalConfig.reserveLine) {
            nextLine--;
            if (GlobalConfig.readMode != 1) {
              if (item.type == 10) {
                nextLine++;
              } else if (GlobalConfig.chapterNewBegin && item.isChapterStart()) {
                nextLine++;
              }
            } else if (item.type == 10 && item.offsetY + item.scaleY - (mViewHeight - this.mPaddingBottom - mFooterHeight) < item.scaleY * 0.33F) {
              nextLine++;
            }
          } else if (GlobalConfig.readMode == 1 && !mPagedDraw) {
            if (item.type == 10 && item.offsetY + item.scaleY - (mViewHeight - this.mPaddingBottom - mFooterHeight) > item.scaleY * 0.33F) {
              nextLine--;
            } else {
              float top = item.offsetY;
              if (item.scaleY + top > mViewHeight - this.mPaddingBottom - mFooterHeight) {
                nextLine--;
              }
            }
          }
        }
        // Whole-page turns remember the old position for turning back.
        if (GlobalConfig.readMode != 1 || mPagedDraw) {
          mStack.push(mPositions.copy());
        }
        mPositions.set(nextLine, -1);
        mPendingScroll = 0.0F;
        mFirstLineOffset = 0.0F;
        // The new page goes into the other bitmap, and renderAndAnimate then animates away from
        // the old one.
        mPagedDraw = true;
        mBackPage = mFrontPage;
        mFrontPage = ++mFrontPage % 2;
        mForward = true;
        if (animate) {
          renderAndAnimate();
        } else {
          redraw();
        }
      }
    }
    return turned;
  }

  public void setLineSpacingExtra(int spacing) {
    setLineGap(spacing);
  }

  public boolean hasContent() {
    return mLayout.lines != null && mLayout.lines.size() > 0;
  }

  public boolean prevPage(boolean animate) {
    boolean turned = false;
    if (!mShowingCover) {
      mAtStart = false;
      mTurnListener.onBoundsChanged(Integer.MIN_VALUE, 0, 0, 1);
      BookItem item = null;
      int partialTop;
      if (mLayout.lines.size() <= 0) {
        mAtStart = true;
        partialTop = 0;
      } else if (mPositions.start <= 0) {
        item = (BookItem) mLayout.lines.get(mPositions.start);
        if (item.offsetY < mPaddingTop + mHeaderHeight) {
          partialTop = 1;
        } else {
          mAtStart = true;
          partialTop = 0;
        }
      } else {
        partialTop = 0;
      }
      if (mAtStart) {
        // At the start the cover is drawn into the other bitmap if the book has one; otherwise the
        // reader is notified and no turn happens.
        mShowingCover = shouldShowCover();
        if (mShowingCover) {
          mBackPage = mFrontPage;
          mFrontPage = ++mFrontPage % 2;
          mForward = false;
          mPagedDraw = true;
          drawCover(-1);
          if (animate) {
            animatePageTurn();
          } else {
            showFrontPage();
          }
        } else {
          ((TextReader) getContext()).onBoundaryReached(false, false);
          mAtStart = false;
        }
      } else {
        if (partialTop == 0) {
          item = (BookItem) mLayout.lines.get(mPositions.start);
        }
        mPreviousPosition.copyFrom(mPositions);
        if (partialTop == 0) {
          // A stacked position gives the exact earlier page; without one, the page ending just
          // before the current start is computed.
          if (!mStack.isEmpty()) {
            mPositions = (ReadPosition) mStack.pop();
          } else {
            int end = mPositions.start;
            // With reserveLine the previous page ends on the current first line, except after an
            // image or a chapter-start line with chapterNewBegin; in read mode 1, an image hidden
            // by less than a third is not repeated.
            if (GlobalConfig.reserveLine) {
              if (GlobalConfig.readMode != 1) {
                if (item.type == 10) {
                  end--;
                } else {
                  BookItem previous = (BookItem) mLayout.lines.get(end - 1);
                  if (GlobalConfig.chapterNewBegin && previous.isChapterStart()) {
                    end--;
                  }
                }
              } else if (item.type == 10 && mPaddingTop + mHeaderHeight - item.offsetY < item.scaleY * 0.33F) {
                end--;
              }
            } else {
              // Without reserveLine the previous page ends on the line before; in read mode 1
              // scrolling, a first line partly hidden above the top is included.
              end--;
              if (GlobalConfig.readMode == 1 && !mPagedDraw) {
                if (item.type == 10 && mPaddingTop + mHeaderHeight - item.offsetY > item.scaleY * 0.33F) {
                  end++;
                } else if (item.offsetY < mPaddingTop + mHeaderHeight) {
                  end++;
                }
              }
            }
            // The end line is passed in and becomes the known page end unless findPageStart
            // replaces it with -1.
            int[] clip = { end };
            int start = findPageStart(end, true, clip);
            if (start < 0) {
              clip[0] = -1;
              start = 0;
            }
            mPositions.set(start, clip[0]);
          }
        } else {
          mPositions.set(0, -1);
        }
        mPendingScroll = 0.0F;
        mFirstLineOffset = 0.0F;
        mPagedDraw = true;
        mBackPage = mFrontPage;
        mFrontPage = ++mFrontPage % 2;
        mForward = false;
        if (animate) {
          renderAndAnimate();
        } else {
          redraw();
        }
        turned = true;
      }
    }
    return turned;
  }

  public void resetStatusRects() {
    mHeaderBatteryRect.setEmpty();
    mFooterBatteryRect.setEmpty();
  }

  public void setTextSize(int size) {
    // Section gap is font size plus line gap: 20 and 10 give 30.
    mLayout.setFontSize(size);
    mBottomReserve = mUnderlineStyle != 0 && mUnderlineStyle != 5 ? mLayout.selectPaint((byte) 0).descent() + 4.0F : mLayout.selectPaint((byte) 0).descent();
    updateLinesPerPage();
    mSectionGap = (mLayout.fontSize + mLineGap) * 1;
  }

  // Undoes a drag that did not go far enough to turn the page.
  public void cancelDragTurn(boolean wasBackward) {
    mTurnListener.onReset();
    // A forward drag pushed the old position, so popping it restores that page. A backward drag
    // saved the old position in mPreviousPosition; the prepared one goes on the stack so a later
    // backward turn reaches it directly.
    if (!wasBackward) {
      if (!mStack.isEmpty()) {
        mPositions = (ReadPosition) mStack.pop();
      }
      mForward = false;
    } else {
      mStack.push(mPositions.copy());
      mPositions.copyFrom(mPreviousPosition);
      mForward = true;
    }
    mBackPage = mFrontPage;
    mFrontPage = ++mFrontPage % 2;
    renderPage();
    showFrontPage();
  }

  public void release() {
    // After this the page bitmaps and background are recycled and must not be drawn again.
    mLayout.release();
    for (Bitmap bitmap : mBitmaps) {
      if (bitmap != null && !bitmap.isRecycled()) {
        bitmap.recycle();
      }
    }
    if (mBackgroundBitmap != null && !mBackgroundBitmap.isRecycled()) {
      mBackgroundBitmap.recycle();
      mBackgroundBitmap = null;
    }
  }

  public void setTextColor(int color) {
    // Derived colors: countdown with red shifted by 100 modulo 256, status at alpha 176, and links
    // at alpha 176 with blue shifted by 100 modulo 255; (10, 20, 30) gives countdown (110, 20, 30)
    // and link blue 130.
    mTextColor = color;
    int red = Color.red(color);
    int green = Color.green(color);
    int blue = Color.blue(color);
    mCountdownColor = Color.argb(255, (red + 100) % 256, green, blue);
    mStatusColor = Color.argb(176, red, green, blue);
    mLinkColor = Color.argb(176, red, green, (blue + 100) % 255);
  }

  public void leaveBoundary(boolean notify) {
    // Leaves the start or end state by redrawing the current page into the front bitmap and
    // showing it, notifying the reader when notify is true.
    mAtEnd = false;
    mAtStart = false;
    renderPage();
    showFrontPage();
    if (notify) {
      ((TextReader) getContext()).onBoundaryReached(mForward, true);
    }
  }

  public void setPageColor(int color) {
    // A plain color replaces any background image. The shade darkens each channel by 50, floored
    // at 0: (240, 230, 200) gives (190, 180, 150).
    mBackgroundDrawable = null;
    if (mBackgroundBitmap != null) {
      mBackgroundBitmap = null;
      System.gc();
    }
    mBackgroundColor = color;
    int red = Color.red(color);
    int green = Color.green(color);
    int blue = Color.blue(color);
    if (red < 50) {
      red = 0;
    } else {
      red -= 50;
    }
    mColorLineShade = Color.argb(64, red, green < 50 ? 0 : green - 50, blue < 50 ? 0 : blue - 50);
    mDirtyPages[0] = true;
    mDirtyPages[1] = true;
    mDirtyPages[2] = true;
  }

  public void finishCoverTurn(boolean showCover) {
    // Swaps bitmaps and draws either the cover or the text page into the new front, then shows it
    // without animation.
    mBackPage = mFrontPage;
    mFrontPage = ++mFrontPage % 2;
    if (showCover) {
      mShowingCover = true;
      mCoverOnDragStart = true;
      drawCover(-1);
    } else {
      mShowingCover = false;
      mCoverOnDragStart = false;
      renderPage();
    }
    showFrontPage();
  }

  public boolean isAutoReading() {
    return mAutoReading;
  }

  public String getChapterTitle() {
    return mChapterTitle;
  }

  public void setUnderlineStyle(int style) {
    mUnderlineStyle = style;
    computeLastTop();
  }

  public boolean autoNextPage(boolean autoRead) {
    // Works like nextPage but never animates or notifies the reader. With autoRead, reserveLine is
    // ignored and only read mode 1 cut lines are repeated. At the chapter end outside auto
    // reading, the end message is drawn into the other bitmap.
    boolean turned = true;
    if (mShowingCover) {
      mAtEnd = false;
      mAtStart = false;
      mShowingCover = false;
      mBackPage = mFrontPage;
      mFrontPage = ++mFrontPage % 2;
      mForward = true;
    } else {
      mAtEnd = false;
      mAtStart = false;
      mShowingCover = false;
      mTurnListener.onBoundsChanged(Integer.MIN_VALUE, 1, 0, 0);
      BookItem item = null;
      int nextLine = this.mVisibleLineCount;
      int partialBottom;
      if (nextLine <= 0) {
        mAtEnd = true;
        partialBottom = 0;
      } else if (nextLine >= mLayout.lines.size()) {
        item = (BookItem) mLayout.lines.get(nextLine - 1);
        if (item.offsetY + item.scaleY > mViewHeight - this.mPaddingBottom - mFooterHeight) {
          nextLine--;
          partialBottom = 1;
        } else {
          mAtEnd = true;
          partialBottom = 0;
        }
      } else {
        partialBottom = 0;
      }
      if (mAtEnd) {
        if (!mAutoReading) {
          mBackPage = mFrontPage;
          mFrontPage = ++mFrontPage % 2;
          mForward = true;
          drawEndMessage(-1);
        }
        turned = false;
      } else {
        if (partialBottom == 0) {
          item = (BookItem) mLayout.lines.get(nextLine - 1);
        }
        if (partialBottom == 0) {
          if (autoRead) {
            if (GlobalConfig.readMode == 1) {
              if (item.type == 10 && item.offsetY + item.scaleY - (mViewHeight - this.mPaddingBottom - mFooterHeight) > item.scaleY * 0.33F) {
                nextLine--;
              } else {
                float top = item.offsetY;
                if (item.scaleY + top > mViewHeight - this.mPaddingBottom - mFooterHeight) {
                  nextLine--;
                }
              }
            }
          } else if (GlobalConfig.reserveLine) {
            nextLine--;
            if (GlobalConfig.readMode != 1) {
              if (item.type == 10) {
                nextLine++;
              } else if (GlobalConfig.chapterNewBegin && item.isChapterStart()) {
                nextLine++;
              }
            } else if (item.type == 10 && item.offsetY + item.scaleY - (mViewHeight - this.mPaddingBottom - mFooterHeight) < item.scaleY * 0.33F) {
              nextLine++;
            }
          } else if (GlobalConfig.readMode == 1) {
            if (item.type == 10 && item.offsetY + item.scaleY - (mViewHeight - this.mPaddingBottom - mFooterHeight) > item.scaleY * 0.33F) {
              nextLine--;
            } else {
              float top = item.offsetY;
              if (item.scaleY + top > mViewHeight - this.mPaddingBottom - mFooterHeight) {
                nextLine--;
              }
            }
          }
        }
        if (GlobalConfig.readMode != 1) {
          mStack.push(mPositions.copy());
        }
        mPositions.set(nextLine, -1);
        mPendingScroll = 0.0F;
        mFirstLineOffset = 0.0F;
        mBackPage = mFrontPage;
        mFrontPage = ++mFrontPage % 2;
        mForward = true;
        renderPage();
      }
    }
    return turned;
  }

  public void showCover() {
    mShowingCover = true;
  }

  public void setLineGap(int gap) {
    // The paragraph gap is rescaled, and the page end and history are dropped because line spacing
    // changed.
    this.mLineGap = gap;
    mParagraphGap = (int) (this.mLineGap * mParagraphGapScale);
    updateLinesPerPage();
    computeLastTop();
    mPositions.set(mPositions.start, -1);
    mStack.clear();
  }

  public boolean changeAutoReadSpeed(boolean faster) {
    // Countdown mode: faster raises the setting by 1 up to 60, otherwise it lowers it by 1 down to
    // 3. Other modes: faster lowers it by 2 to at least 0, otherwise it raises it by 2 to at most
    // 120, and the step is recomputed. Returns false at a limit.
    boolean changed = true;
    if (faster) {
      if (GlobalConfig.autoReadType == 2) {
        if (GlobalConfig.defaultPaddings[GlobalConfig.autoReadType] < 60) {
          GlobalConfig.defaultPaddings[GlobalConfig.autoReadType]++;
        } else {
          changed = false;
        }
      } else if (GlobalConfig.defaultPaddings[GlobalConfig.autoReadType] > 0) {
        GlobalConfig.defaultPaddings[GlobalConfig.autoReadType] -= 2;
        if (GlobalConfig.defaultPaddings[GlobalConfig.autoReadType] < 0) {
          GlobalConfig.defaultPaddings[GlobalConfig.autoReadType] = 0;
        }
        mAutoScrollStep = (130 - GlobalConfig.defaultPaddings[GlobalConfig.autoReadType]) / 120.0F * 2.0F;
      } else {
        changed = false;
      }
    } else if (GlobalConfig.autoReadType == 2) {
      if (GlobalConfig.defaultPaddings[GlobalConfig.autoReadType] > 3) {
        GlobalConfig.defaultPaddings[GlobalConfig.autoReadType]--;
      } else {
        changed = false;
      }
    } else if (GlobalConfig.defaultPaddings[GlobalConfig.autoReadType] < 120) {
      GlobalConfig.defaultPaddings[GlobalConfig.autoReadType] += 2;
      if (GlobalConfig.defaultPaddings[GlobalConfig.autoReadType] > 120) {
        GlobalConfig.defaultPaddings[GlobalConfig.autoReadType] = 120;
      }
      mAutoScrollStep = (130 - GlobalConfig.defaultPaddings[GlobalConfig.autoReadType]) / 120.0F * 2.0F;
    } else {
      changed = false;
    }
    return changed;
  }

  public void hideCover() {
    mShowingCover = false;
  }

  public void setJumpToPosition(int position) {
    // Consumed by the next full rebuild in surfaceChanged, which jumps to this offset.
    this.mJumpToPosition = position;
  }

  public void resetPage(boolean scrollMode) {
    // Drops the scroll offset, page end and history and redraws; scrollMode also leaves whole-page
    // drawing.
    mPositions.set(mPositions.start, -1);
    mPendingScroll = 0.0F;
    mFirstLineOffset = 0.0F;
    mStack.clear();
    mBufferValid = true;
    if (scrollMode) {
      mPagedDraw = false;
    }
    redraw();
  }

  public BookItem getFirstLine() {
    // Null when the start is outside the line list.
    return mPositions.start >= 0 && mPositions.start < mLayout.lines.size() ? (BookItem) mLayout.lines.get(mPositions.start) : null;
  }

  public void onCountdownFinished(boolean forward) {
    // In countdown mode, reloads the seconds and turns one page in the given direction; when no
    // page turns, auto reading ends.
    if (GlobalConfig.autoReadType != 0 && GlobalConfig.autoReadType != 1 && GlobalConfig.autoReadType == 2) {
      mCountdownSeconds = GlobalConfig.defaultPaddings[GlobalConfig.autoReadType];
      if (forward ? !nextPage(true) : !prevPage(true)) {
        ((TextReader) getContext()).onAutoReadEnd();
      }
    }
  }

  public BookItem getLastLine() {
    BookItem item;
    // The last visible line, clamped to the chapter's last line; null when nothing is drawn.
    if (mLayout.lines.size() > 0 && mVisibleLineCount > 0) {
      int last = mVisibleLineCount - 1;
      int size = mLayout.lines.size();
      int index = last >= size ? size - 1 : last;
      item = (BookItem) mLayout.lines.get(index);
    } else {
      item = null;
    }
    return item;
  }

  public void updateLinesPerPage() {
    // The top adds one gap because the last line needs none after it. Example: height 800, gap 10,
    // paddings 6 and 10, bars 32 each, font 20: (800 + 10 - 6 - 10 - 32 - 32) / 30 = 24.
    mNumberOfLinesInPage = (mViewHeight + mLineGap - mPaddingTop - mPaddingBottom - mFooterHeight - mHeaderHeight) / (mLayout.fontSize + mLineGap);
  }

  public void updateLineFlags() {
    mLayout.alternateLines(mUnderlineStyle == 5, mPositions.start, mHasTitle);
  }

  public void updateMargins() {
    if (GlobalConfig.horizontalMargin == -1) {
      // Margin -1 centers whole glyph columns by taking half the leftover width: width 480, char
      // distance 2, glyph width 22 give 482 % 24 = 2, so 1 px.
      mPaddingLeft = (int) ((mViewWidth + GlobalConfig.charDistance) % (mLayout.normalWidth + GlobalConfig.charDistance) / 2.0F);
    } else {
      mPaddingLeft = GlobalConfig.horizontalMargin;
    }
    mLayout.setPageSize(mViewWidth - mPaddingLeft * 2, mViewHeight - mPaddingTop - mPaddingBottom - mFooterHeight - mHeaderHeight);
  }

  public boolean isNearChapterStart() {
    // True while the start is within two estimated pages of the chapter start.
    return mPositions.start < mNumberOfLinesInPage * 2;
  }

  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    // Same width on a ready surface: a height change equal to the navigation bar height is ignored
    // unless mSurfaceState is -1; any other height change rebuilds the bitmaps and the layout.
    if (mSurfaceReady && mFullWidth == width) {
      if (this.mViewHeight != height) {
        if (!hasNavigationBar() || this.mViewHeight - height != UiUtils.getNavigationBarHeight(getContext()) || mSurfaceState == -1) {
          this.mViewHeight = height;
          updateLinesPerPage();
          resetStatusRects();
          updateEdgeWidth(false);
          createBuffers();
          computeLastTop();
          mPositions.set(mPositions.start, -1);
          mStack.clear();
          redraw();
          mSurfaceState = 0;
        }
      } else {
        redraw();
      }
    } else if (!hasNavigationBar() || !mSurfaceReady || mFullWidth - width != UiUtils.getNavigationBarWidth(getContext())) {
      this.mViewHeight = height;
      updateLinesPerPage();
      resetStatusRects();
      this.mViewWidth = width;
      mFullWidth = width;
      updateEdgeWidth(false);
      createBuffers();
      mLayout.setPageSize(this.mViewWidth - mPaddingLeft * 2, this.mViewHeight - mPaddingTop - mPaddingBottom - mFooterHeight - mHeaderHeight);
      if (mJumpToPosition == Integer.MIN_VALUE) {
        redraw();
      } else {
        gotoOffset(mJumpToPosition);
        mJumpToPosition = Integer.MIN_VALUE;
      }
      mSurfaceReady = true;
    }
  }

  @Override
  public void surfaceCreated(SurfaceHolder holder) {}

  @Override
  public void surfaceDestroyed(SurfaceHolder holder) {}

  public boolean isNearChapterEnd() {
    // True when fewer than three estimated pages remain after the last visible line.
    return mLayout.lines.size() - mVisibleLineCount < mNumberOfLinesInPage * 3;
  }

  // Prepares the previous page in the back buffer when a backward drag starts.
  public boolean prepareDragBackward() {
    boolean prepared = true;
    // Returns false only while the cover shows; everything else proceeds as in prevPage, without
    // animation.
    if (mShowingCover) {
      prepared = false;
    } else {
      mAtStart = false;
      mTurnListener.onBoundsChanged(Integer.MIN_VALUE, 0, 0, 1);
      BookItem item = null;
      int partialTop;
      if (mLayout.lines.size() <= 0) {
        mAtStart = true;
        partialTop = 0;
      } else if (mPositions.start <= 0) {
        item = (BookItem) mLayout.lines.get(mPositions.start);
        if (item.offsetY < mPaddingTop + mHeaderHeight) {
          partialTop = 1;
        } else {
          mAtStart = true;
          partialTop = 0;
        }
      } else {
        partialTop = 0;
      }
      // At the chapter start, the cover or the start message is drawn into the other bitmap.
      if (mAtStart) {
        mBackPage = mFrontPage;
        mFrontPage = ++mFrontPage % 2;
        mForward = false;
        mShowingCover = shouldShowCover();
        if (mShowingCover) {
          drawCover(-1);
        } else {
          drawEndMessage(-1);
        }
      } else {
        if (partialTop == 0) {
          item = (BookItem) mLayout.lines.get(mPositions.start);
        }
        mPreviousPosition.copyFrom(mPositions);
        if (partialTop == 0) {
          if (!mStack.isEmpty()) {
            mPositions = (ReadPosition) mStack.pop();
          } else {
            int end = mPositions.start;
            if (GlobalConfig.reserveLine) {
              if (GlobalConfig.readMode != 1) {
                if (item.type == 10) {
                  end--;
                } else {
                  BookItem previous = (BookItem) mLayout.lines.get(end - 1);
                  if (GlobalConfig.chapterNewBegin && previous.isChapterStart()) {
                    end--;
                  }
                }
              } else if (item.type == 10 && mPaddingTop + mHeaderHeight - item.offsetY < item.scaleY * 0.33F) {
                end--;
              }
            } else {
              end--;
              if (GlobalConfig.readMode == 1) {
                if (item.type == 10 && mPaddingTop + mHeaderHeight - item.offsetY > item.scaleY * 0.33F) {
                  end++;
                } else if (item.offsetY < mPaddingTop + mHeaderHeight) {
                  end++;
                }
              }
            }
            int[] clip = { end };
            int start = findPageStart(end, true, clip);
            if (start < 0) {
              clip[0] = -1;
              start = 0;
            }
            mPositions.set(start, clip[0]);
          }
        } else {
          mPositions.set(0, -1);
        }
        mBackPage = mFrontPage;
        mFrontPage = ++mFrontPage % 2;
        mForward = false;
        renderPage();
      }
    }
    return prepared;
  }

  public void redraw() {
    // On the cover, the text page is drawn into the current bitmap and the cover into the other
    // one, which becomes the front, so leaving the cover can show the page without drawing it.
    // Otherwise the page is rendered, and with equal indexes it is only shown.
    mBackPage = mFrontPage;
    if (mShowingCover) {
      mPagedDraw = true;
      renderPage();
      mFrontPage = ++mFrontPage % 2;
      drawCover(-1);
      showFrontPage();
    } else {
      renderAndAnimate();
    }
  }

  public void renderAndAnimate() {
    // Draws the current position into the front bitmap, then animates away from the back bitmap
    // when the two differ.
    renderPage();
    animatePageTurn();
  }

  public boolean isSurfaceReady() {
    return mSurfaceReady;
  }

  public void createBuffers() {
    // Both bitmaps are RGB_565 at full surface width, including the edge strip; the canvases are
    // kept and pointed at the new bitmaps.
    if (mBitmaps[0] != null) {
      mBitmaps[0].recycle();
    }
    mBitmaps[0] = Bitmap.createBitmap(mFullWidth, mViewHeight, Bitmap.Config.RGB_565);
    if (mBitmaps[1] != null) {
      mBitmaps[1].recycle();
    }
    mBitmaps[1] = Bitmap.createBitmap(mFullWidth, mViewHeight, Bitmap.Config.RGB_565);
    if (mBitmapPainter[0] == null) {
      mBitmapPainter[0] = new Canvas(mBitmaps[0]);
    } else {
      mBitmapPainter[0].setBitmap(mBitmaps[0]);
    }
    if (mBitmapPainter[1] == null) {
      mBitmapPainter[1] = new Canvas(mBitmaps[1]);
    } else {
      mBitmapPainter[1].setBitmap(mBitmaps[1]);
    }
    System.gc();
    // The first line's character offset is kept so that a later rebuild can return to the same
    // text.
    BookItem first = getFirstLine();
    if (first != null) {
      mJumpToPosition = first.width;
    }
  }

  public void clearSelection() {
    // Only clears the selection; the caller redraws when needed.
    mSelStartChar = -1;
    mSelEndChar = -1;
  }
}
