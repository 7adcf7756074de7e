/*
 * Shows the bookstore's custom categories. Each top-level group gets a coloured heading with an
 * icon, followed by a framed area in which its subcategory capsules are placed by hand into
 * wrapped, justified rows. onCreate hides the list, shows the empty view and requests the
 * categories. onResult either puts the empty view in its error state or reveals the list and
 * renders the returned groups. The list is cached so that a configuration change can lay it out
 * again for the new screen width, and tapping a capsule opens the general book list for that
 * subcategory.
 */
package com.ixlara.book.activityComm;

import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlara.book.R;
import com.ixlara.book.activityManager.ActivityStack;
import com.ixlara.book.bookstore.BookstoreApi;
import com.ixlara.book.bookstore.ChapterGroup;
import com.ixlara.book.utils.ThemeResources;
import com.ixlara.book.utils.UiUtils;
import com.ixlara.book.views.NetRequestEmptyView;

import java.util.List;
import java.util.Random;

public class Cmcc_BsBookCategory extends BookstoreCmccBase {
    private NetRequestEmptyView emptyView;
    private LinearLayout categoryContainer;
    /**
     * Last non-null list of ChapterGroup passed to renderCategories; kept so
     * renderCategories(null) can redraw without a new request.
     */
    private List categories;
    private Random random = new Random(0xff0000);
    private final int[] colors = {- 7687939, - 13615333, - 6722134, - 15710444,
            - 10439491, - 6086395, - 9654244, - 5477722, - 11806833, - 7160991,
            - 12880281, - 13673714, - 14163799, - 4320481, - 13389135,
            - 7041565};

    @Override
    public boolean handleBackClick(View view) {
        // Only views the base class leaves unhandled reach this dispatch; the method reports the
        // view as handled either way.
        if (!super.handleBackClick(view)) {
            if (view instanceof TextView) {
                String s = ((TextView) view).getText().toString();
                // The tag holds the subcategory's status value, written in renderCategories; it is
                // sent on as the category key.
                int key = ((Integer) ((TextView) view).getTag(R.id.intTag)).intValue();
                Bundle bundle = new Bundle();
                // Org type 4 makes Cmcc_BsGeneralBooksList use a category title and page through
                // requestCustomCategoryBooks with this key.
                bundle.putInt("bookorgtype", 4);
                bundle.putString("booktypename", s);
                bundle.putInt("booktypekey", key);
                ActivityStack.getInstance().launchClassOnTop(Cmcc_BsGeneralBooksList.class, bundle);
            } else if (view == this.rightButton) {
                ActivityStack.getInstance().startNewOnTop(Cmcc_BsGoSearch.class);
            } else if (view == this.emptyView) {
                // The empty view serves as the retry target after a failed load; it repeats the
                // request made in onCreate.
                BookstoreApi.getInstance().requestCustomCategories(this, 1);
            }
        }
        return true;
    }

    /**
     * Rebuilds categoryContainer from the given list, or from the cached one when the list is
     * null; a non-null list, even an empty one, replaces the cache.
     */
    private void renderCategories(List paramList) {
        // Horizontal gap between capsules and at the left end of each row, in pixels.
        int marginPx = UiUtils.dpToPxWithContext(this, 5.0F);
        int totalChildren;
        if (paramList == null) {
            if (this.categories != null) {
                totalChildren = this.categories.size();
            } else {
                totalChildren = 0;
            }
        } else {
            totalChildren = paramList.size();
            this.categories = paramList;
        }

        if (totalChildren > 0) {
            // Cleared only when there is something to draw, so an empty or missing list keeps the
            // previous layout on screen.
            this.categoryContainer.removeAllViews();
            int rowHeight = UiUtils.dpToPxWithContext(this, 30.0F);
            // The size is in pixels, which is why setTextSize is called with unit 0
            // (TypedValue.COMPLEX_UNIT_PX) below.
            float textSize = (float)getResources().getDimensionPixelSize(R.dimen.MainTextSize);
            ColorStateList textColor = UiUtils.createPressedColorStateList(ThemeResources.getInstance().palette[3], -1);

            for(int mainIndex = 0; mainIndex < totalChildren; ++mainIndex) {
                ChapterGroup mainItem = (ChapterGroup)this.categories.get(mainIndex);
                TextView mainLabelView = new TextView(this);
                mainLabelView.setText(mainItem.title);
                mainLabelView.setTextSize(0, (float)((int)textSize));
                // bookId picks the heading's colour and icon: 3 and 2 have their own, and every
                // other value falls back to the head_boy icon.
                if(mainItem.bookId == 3) {
                    mainLabelView.setTextColor(-7050727);
                    mainLabelView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.head_publish, 0, 0, 0);
                } else if(mainItem.bookId == 2) {
                    mainLabelView.setTextColor(-6404726);
                    mainLabelView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.head_girl, 0, 0, 0);
                } else {
                    mainLabelView.setTextColor(-12220535);
                    mainLabelView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.head_boy, 0, 0, 0);
                }
                
                this.categoryContainer.addView(mainLabelView);

                FrameLayout frameLayout = new FrameLayout(this);
                frameLayout.setBackgroundResource(R.drawable.detailbar_bg);
                int paddingPx = UiUtils.dpToPxWithContext(this, 2.0F);
                // Top margin of the current row inside the frame; starts 3 px down and grows by
                // rowHeight on each wrap.
                int lineHeight = 3;
                // rowStartIndex is the child index of the first capsule in the current row and
                // prevRowStartIndex that of the row before; child indices equal subIndex because
                // the capsules are the frame's only children, added in order.
                int rowStartIndex = 0;
                int prevRowStartIndex = 0;

                // The width comes from the display rather than a measured view, so a redraw after
                // a configuration change uses the new width.
                int availableWidth = (getResources().getDisplayMetrics().widthPixels - this.categoryContainer.getPaddingLeft() - this.categoryContainer.getPaddingRight());
                int subCount = mainItem.items.size();
                int subIndex = 0;
                // left margin for the next item and right edge of the current row
                int nextLeft = marginPx;
                // The two variables are always assigned together and hold the same value.
                int outerRight = marginPx;

                for(; subIndex < subCount; ++subIndex) {
                    ChapterGroup item = (ChapterGroup)mainItem.items.get(subIndex);
                    TextView textView = new TextView(this);
                    // Read back in handleBackClick as the key for the book list.
                    textView.setTag(R.id.intTag, Integer.valueOf(item.status));
                    textView.setSingleLine(true);
                    textView.setClickable(true);
                    textView.setOnClickListener(this);
                    // 17 is Gravity.CENTER; below, 51 is Gravity.TOP | Gravity.LEFT and -2 is
                    // WRAP_CONTENT.
                    textView.setGravity(17);
                    textView.setBackgroundResource(R.drawable.item_capsule_bg);
                    textView.setText(item.title);
                    textView.setTextColor(textColor);
                    textView.setTextSize(0, (float)((int)textSize));

                    FrameLayout.LayoutParams subLp = new FrameLayout.LayoutParams(-2, rowHeight);
                    subLp.gravity = 51;
                    // Right edge the capsule would have at the current position: its left, plus
                    // the text width rounded up, plus padding on both sides. With outerRight 10, a
                    // 57.3 px text and paddingPx 4, itemRight = 10 + 58 + 8 = 76.
                    int itemRight = outerRight + ((int)Math.ceil((double)textView.getPaint().measureText(item.title)) + paddingPx * 2);

                    // A capsule fits while its right edge stays at least one margin inside the
                    // available width.
                    if (itemRight <= (availableWidth - marginPx)) {
                        // fits in the current row
                        subLp.leftMargin = nextLeft;
                        subLp.topMargin = lineHeight;
                        outerRight = nextLeft = itemRight + marginPx;
                    } else {
                        // spread the items of the full row over its free width
                        if (subIndex - 1 - rowStartIndex > 0) {
                            // Free width at the row's end divided by the gaps between its
                            // capsules. For capsules 0..3 and 50 px free, spacing is 50 / 3 ≈
                            // 16.7, so capsules 1, 2 and 3 move right by about 16, 33 and 50 px
                            // while the first stays put.
                            float spacing = ((float) (availableWidth - marginPx - nextLeft)) * 1.0f / ((float) ((subIndex - 1) - rowStartIndex));
                            if (spacing > 0.0f) {
                                for (int childIndex = rowStartIndex + 1; childIndex < subIndex; childIndex++) {
                                    View localView = frameLayout.getChildAt(childIndex);
                                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) localView.getLayoutParams();
                                    params.leftMargin = (int) ((((float) params.leftMargin) + (((float) (childIndex - rowStartIndex)) * spacing)));
                                    localView.setLayoutParams(params);
                                }
                            }
                        }
                        // The capsule that did not fit opens the next row at the left margin.
                        lineHeight += rowHeight;
                        subLp.leftMargin = marginPx;
                        subLp.topMargin = lineHeight;
                        // itemRight - nextLeft is the capsule's own width, so the next left
                        // becomes that width plus 10 plus marginPx; a 66 px capsule with a 10 px
                        // margin gives 86.
                        outerRight = nextLeft = itemRight - nextLeft + 10 + marginPx;
                        prevRowStartIndex = rowStartIndex;
                        rowStartIndex = subIndex;
                    }
                    frameLayout.addView(textView, subLp);
                }
                // align a short last row with the items of the row above it
                if ((subIndex - rowStartIndex) <= (rowStartIndex - prevRowStartIndex)) {
                    int offset = 1;
                    for (int childIndex = rowStartIndex + 1; childIndex < subIndex; childIndex++) {
                        View localView = frameLayout.getChildAt(childIndex);
                        int aboveLeft = ((FrameLayout.LayoutParams) frameLayout.getChildAt(prevRowStartIndex + offset).getLayoutParams()).leftMargin;
                        FrameLayout.LayoutParams childParams = (FrameLayout.LayoutParams) localView.getLayoutParams();
                        if (childParams.leftMargin < aboveLeft) {
                            childParams.leftMargin = aboveLeft;
                            localView.setLayoutParams(childParams);
                        }
                        offset++;
                    }
                }
                // lineHeight is the top of the last row, so one more rowHeight plus 3 px covers
                // it; -1 is MATCH_PARENT.
                LinearLayout.LayoutParams mainLp = new LinearLayout.LayoutParams(-1, (rowHeight + lineHeight) + 3);
                mainLp.bottomMargin = UiUtils.dpToPxWithContext(this, 20.0F);
                mainLp.topMargin = UiUtils.dpToPxWithContext(this, 6.0F);
                frameLayout.setLayoutParams(mainLp);
                this.categoryContainer.addView(frameLayout);
            }
        }
    }

    @Override
    public boolean onResult(int requestId, int resultCode, Object data, Object... extras) {

        // Any non-zero code puts the empty view in state 2 and leaves the list hidden.
        if (resultCode != 0) {
            this.emptyView.setState(2, new String[0]);
        } else {
            // The container's parent stays hidden from onCreate until the first successful result.
            View localView = (View)this.categoryContainer.getParent();
            localView.setVisibility(View.VISIBLE);
            this.emptyView.setVisibility(View.GONE);
            renderCategories((List)data);
        }
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig){
		super.onConfigurationChanged(newConfig);
		// Lays out the cached list again; capsule positions are absolute margins, so they would
		// otherwise keep the old width.
		renderCategories(null);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bscat);
        TextView localTextView = (TextView) findViewById(R.id.title_name);
        localTextView.setText(getString(R.string.bs_cat));
        this.categoryContainer = (LinearLayout) findViewById(R.id.bscatlist);
        View localView = (View) this.categoryContainer.getParent();
        // Hidden until data arrives, with the empty view shown in its place.
        localView.setVisibility(View.GONE);
        this.emptyView = ((NetRequestEmptyView) findViewById(R.id.emptyview));
        this.emptyView.setVisibility(View.VISIBLE);
        this.emptyView.setOnRetryListener(this);
        initViews();
        BookstoreApi.getInstance().requestCustomCategories(this, 1);
    }

}
