/*
 * Builds and drives the text reader's settings menu, anchored to the bottom of a given parent: a
 * fixed grid of six mode tabs above an options area that is cleared and rebuilt for one settings
 * group at a time. The constructor inflates and attaches the menu, styles it for day or night,
 * then builds the tabs, which end by filling the options area with the reading-mode choices. Each
 * show method marks the current choice from GlobalConfig or the reader. View tags identify the
 * touched item to three shared listeners built with this panel. After dismiss the panel is
 * unusable.
 */
package com.ixlara.book.activityComm;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.ixlara.book.R;
import com.ixlara.book.config.GlobalConfig;
import com.ixlara.book.utils.UiUtils;

/**
 * Not a View itself: it holds the inflated menu view and rebuilds its children, so every method
 * must run on the UI thread because all of them touch views.
 */
class ReaderSettingsPanel {
    /**
     * Host used both as the Context for every LinearLayout created here and as the source of the
     * LayoutInflater; its optionFlag also seeds one checkbox in showTextOptions.
     */
    final TextReader reader;
    Animation inAnimation;
    /**
     * Holds the two rows of three mode tabs built once by buildModeMenu; no method here clears it
     * afterwards.
     */
    LinearLayout modeContainer;
    /**
     * Options area; every show method calls removeAllViews first, so only one settings group is
     * present at a time.
     */
    LinearLayout optionsContainer;
    /**
     * Index of the selected mode tab; starts at 0 to match buildModeMenu, which marks only the
     * first tab's label as selected. Nothing in this class changes it after construction, but the
     * listeners are given this panel and can reach it.
     */
    int currentMode;
    Animation outAnimation;
    /**
     * Root of the inflated menu; dismiss sets it to null, after which isTouchInside cannot be
     * called.
     */
    private View menuView;
    /**
     * Inner background of the menu whose drawable is chosen by night mode in the constructor.
     */
    View backgroundView;
    private RelativeLayout parentLayout;
    /**
     * Shared by every radio item in all option groups; since tags 0 to 5 repeat across groups, the
     * tag alone does not say which group was clicked.
     */
    private View.OnClickListener optionClickListener;
    /**
     * Shared by all six mode tabs, which carry tags 0 to 5.
     */
    private View.OnClickListener modeClickListener;
    /**
     * Shared by every checkbox; showRotationOptions and showTextOptions both use tags 0 to 2, so
     * one tag stands for different settings depending on which group was built last.
     */
    private CompoundButton.OnCheckedChangeListener checkedChangeListener;
    Context context;

    public ReaderSettingsPanel(TextReader reader, Context context,
                               RelativeLayout parent) {
        this.reader = reader;

        this.currentMode = 0;
        // The listeners are created before buildModeMenu and the show methods run, because those
        // attach them to every tab and item they create.
        modeClickListener = new ChapterTabClickListener(this);
        optionClickListener = new SettingsTabClickListener(this);
        checkedChangeListener = new SettingsCheckedListener(this);

        this.context = context;
        parentLayout = parent;
        // Inflating with a null root discards the layout parameters of the XML root, so explicit
        // parameters are supplied when the menu is added to the parent below.
        menuView = reader.getLayoutInflater().inflate(R.layout.reader_settings,
                null);
        optionsContainer = (LinearLayout) menuView
                .findViewById(R.id.menu_reader_options_bg);
        modeContainer = (LinearLayout) menuView
                .findViewById(R.id.menu_reader_modes_bg);
        backgroundView = menuView.findViewById(R.id.menu_reader_bg);
        // Full width, height of its content, pinned to the bottom edge of the parent
        // RelativeLayout.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        parentLayout.addView(menuView, lp);
        // Night mode is read only here; changing GlobalConfig.nightMode later does not restyle a
        // panel that already exists.
        if (GlobalConfig.nightMode) {
            backgroundView.setBackgroundResource(R.drawable.menu_popup_comm_h);
            modeContainer.setBackgroundResource(R.drawable.menu_popup_comm_f);
        } else {
            backgroundView.setBackgroundResource(R.drawable.menu_popup_comm);
            modeContainer.setBackgroundResource(R.drawable.menu_popup_comm_tab);
        }
        // Must come after the container lookups above, because buildModeMenu fills modeContainer
        // and then, through showScrollModes, optionsContainer.
        buildModeMenu();

    }

    /**
     * Builds the six tabs as two horizontal rows of three, each inflated from the same item layout
     * with weight 1 so the three share a row equally. Tags follow reading order: row one holds
     * tags 0 to 2, row two tags 3 to 5. Only the first tab's label is marked selected, and the
     * method ends by showing the options that belong to that tab.
     */
    private void buildModeMenu() {
        LinearLayout container = new LinearLayout(reader);
        container.setOrientation(LinearLayout.HORIZONTAL);
        container.setLayoutParams(new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        modeContainer.addView(container);

        // Inflated with a null root, so the LayoutParams set next are the only ones the item gets.
        LinearLayout ll = (LinearLayout) reader.getLayoutInflater().inflate(
                R.layout.reader_mode_item, null);
        LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        lParams.weight = 1;
        ll.setLayoutParams(lParams);
        // Tag 0; the six tabs get tags 0 to 5 in reading order, and the tag is the only per-tab
        // value besides label and icon.
        ll.setTag(0);
        ll.setOnClickListener(modeClickListener);
        // The item layout must have its label TextView as first child; any other first child makes
        // this cast throw.
        TextView txt = (TextView) ll.getChildAt(0);
        // Only this tab starts selected, in line with currentMode being 0.
        txt.setSelected(true);
        txt.setText("阅读模式");
        // The second argument is the top slot, so the icon is drawn above the text; zeros leave
        // the other sides without a drawable.
        txt.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.menu_t1_l, 0,
                0);

        container.addView(ll);

        ll = (LinearLayout) reader.getLayoutInflater().inflate(
                R.layout.reader_mode_item, null);
        lParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT);
        lParams.weight = 1;
        ll.setLayoutParams(lParams);
        ll.setTag(1);
        ll.setOnClickListener(modeClickListener);
        txt = (TextView) ll.getChildAt(0);
        txt.setText("翻页效果");
        txt.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.menu_t2_l, 0,
                0);
        container.addView(ll);

        ll = (LinearLayout) reader.getLayoutInflater().inflate(
                R.layout.reader_mode_item, null);
        lParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT);
        lParams.weight = 1;
        ll.setLayoutParams(lParams);
        ll.setTag(2);
        ll.setOnClickListener(modeClickListener);
        txt = (TextView) ll.getChildAt(0);
        txt.setText("快速翻页");
        txt.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.menu_t5_l, 0,
                0);
        container.addView(ll);

        // Second row: a fresh container, so tags 3 to 5 sit under tags 0 to 2.
        container = new LinearLayout(reader);
        container.setOrientation(LinearLayout.HORIZONTAL);
        container.setLayoutParams(new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        modeContainer.addView(container);

        ll = (LinearLayout) reader.getLayoutInflater().inflate(
                R.layout.reader_mode_item, null);
        lParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT);
        lParams.weight = 1;
        ll.setLayoutParams(lParams);
        ll.setTag(3);
        ll.setOnClickListener(modeClickListener);
        txt = (TextView) ll.getChildAt(0);
        txt.setText("自动阅读");
        txt.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.menu_t3_l, 0,
                0);
        container.addView(ll);

        ll = (LinearLayout) reader.getLayoutInflater().inflate(
                R.layout.reader_mode_item, null);
        lParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT);
        lParams.weight = 1;
        ll.setLayoutParams(lParams);
        ll.setTag(4);
        ll.setOnClickListener(modeClickListener);
        txt = (TextView) ll.getChildAt(0);
        txt.setText("智能排版");
        txt.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.menu_t6_l, 0,
                0);
        container.addView(ll);

        ll = (LinearLayout) reader.getLayoutInflater().inflate(
                R.layout.reader_mode_item, null);
        lParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT);
        lParams.weight = 1;
        ll.setLayoutParams(lParams);
        ll.setTag(5);
        ll.setOnClickListener(modeClickListener);
        txt = (TextView) ll.getChildAt(0);
        txt.setText("更多设置");
        txt.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.menu_t4_l, 0,
                0);
        container.addView(ll);
        // Fills the options area for tab 0 so the panel opens with content matching the selected
        // tab.
        showScrollModes();
    }

    /**
     * Rebuilds the options area as two rows of three radio items tagged 0 to 5, separated by a
     * thin line, and marks one as selected. Which global value decides the selection depends on
     * the reading mode.
     */
    final void showAnimationOptions() {
        optionsContainer.removeAllViews();
        LinearLayout line = new LinearLayout(reader);
        line.setOrientation(LinearLayout.HORIZONTAL);
        line.setLayoutParams(new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        optionsContainer.addView(line);
        LinearLayout item = (LinearLayout) reader.getLayoutInflater().inflate(
                R.layout.reader_option_radio, null);
        LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        lParams.weight = 1;
        item.setLayoutParams(lParams);
        // Tags are positions 0 to 5 and are compared directly with GlobalConfig.gestureType or
        // pageAnim at the end of the method.
        item.setTag(0);
        item.setOnClickListener(optionClickListener);
        TextView rb = (TextView) (item.getChildAt(0));
        rb.setText("平推");
        line.addView(item);

        item = (LinearLayout) reader.getLayoutInflater().inflate(
                R.layout.reader_option_radio, null);
        lParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT);
        lParams.weight = 1;
        item.setLayoutParams(lParams);
        item.setTag(1);
        item.setOnClickListener(optionClickListener);
        rb = (TextView) (item.getChildAt(0));
        rb.setText("仿真翻页");
        line.addView(item);

        item = (LinearLayout) reader.getLayoutInflater().inflate(
                R.layout.reader_option_radio, null);
        lParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT);
        lParams.weight = 1;
        item.setLayoutParams(lParams);
        item.setTag(2);
        item.setOnClickListener(optionClickListener);
        rb = (TextView) (item.getChildAt(0));
        rb.setText("平移");
        line.addView(item);

        // An empty row whose only role is to draw the separator background between the two rows of
        // items.
        line = new LinearLayout(reader);
        line.setOrientation(LinearLayout.HORIZONTAL);
        line.setLayoutParams(new FrameLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        line.setBackgroundResource(R.drawable.menu_submenu_line_bg);
        optionsContainer.addView(line);
        line = new LinearLayout(reader);
        line.setOrientation(LinearLayout.HORIZONTAL);
        line.setLayoutParams(new FrameLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        optionsContainer.addView(line);
        item = (LinearLayout) reader.getLayoutInflater().inflate(
                R.layout.reader_option_radio, null);
        lParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT);
        lParams.weight = 1;
        item.setLayoutParams(lParams);
        item.setTag(3);
        item.setOnClickListener(optionClickListener);
        rb = (TextView) (item.getChildAt(0));
        rb.setText("消隐");
        line.addView(item);

        item = (LinearLayout) reader.getLayoutInflater().inflate(
                R.layout.reader_option_radio, null);
        lParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT);
        lParams.weight = 1;
        item.setLayoutParams(lParams);
        item.setTag(4);
        item.setOnClickListener(optionClickListener);
        rb = (TextView) (item.getChildAt(0));
        rb.setText("垂直卷帘");
        line.addView(item);

        item = (LinearLayout) reader.getLayoutInflater().inflate(
                R.layout.reader_option_radio, null);
        lParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT);
        lParams.weight = 1;
        item.setLayoutParams(lParams);
        item.setTag(5);
        item.setOnClickListener(optionClickListener);
        rb = (TextView) (item.getChildAt(0));
        rb.setText("关闭");
        line.addView(item);

        // reading mode 0 (gesture paging) keeps its own animation setting
        LinearLayout tv;
        // Example: readMode 0 with gestureType 4 selects the fifth item; readMode 1 with pageAnim
        // 1 selects the second. The value used must be 0 to 5, otherwise findViewWithTag returns
        // null and the call on it throws.
        if (GlobalConfig.readMode == 0) {
            // findViewWithTag compares tags with equals, so the autoboxed int matches the Integer
            // stored by setTag.
            tv = (LinearLayout) optionsContainer.findViewWithTag(GlobalConfig.gestureType);
            tv.getChildAt(0).setSelected(true);
        } else {
            tv = (LinearLayout) optionsContainer.findViewWithTag(GlobalConfig.pageAnim);
            tv.getChildAt(0).setSelected(true);
        }
    }

    /**
     * Same two-row layout as showAnimationOptions, listing six tap-zone choices tagged 0 to 5.
     */
    final void showClickZoneOptions() {
        optionsContainer.removeAllViews();
        LinearLayout line = new LinearLayout(reader);
        line.setOrientation(LinearLayout.HORIZONTAL);
        line.setLayoutParams(new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        optionsContainer.addView(line);
        LinearLayout item = (LinearLayout) reader.getLayoutInflater().inflate(
                R.layout.reader_option_radio, null);
        LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        lParams.weight = 1;
        item.setLayoutParams(lParams);
        item.setTag(0);
        item.setOnClickListener(optionClickListener);
        TextView rb = (TextView) (item.getChildAt(0));
        rb.setText("左/右单击");
        line.addView(item);

        item = (LinearLayout) reader.getLayoutInflater().inflate(
                R.layout.reader_option_radio, null);
        lParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT);
        lParams.weight = 1;
        item.setLayoutParams(lParams);
        item.setTag(1);
        item.setOnClickListener(optionClickListener);
        rb = (TextView) (item.getChildAt(0));
        rb.setText("上/下单击");
        line.addView(item);

        item = (LinearLayout) reader.getLayoutInflater().inflate(
                R.layout.reader_option_radio, null);
        lParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT);
        lParams.weight = 1;
        item.setLayoutParams(lParams);
        item.setTag(2);
        item.setOnClickListener(optionClickListener);
        rb = (TextView) (item.getChildAt(0));
        rb.setText("左上/右下");
        line.addView(item);

        line = new LinearLayout(reader);
        line.setOrientation(LinearLayout.HORIZONTAL);
        line.setLayoutParams(new FrameLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        line.setBackgroundResource(R.drawable.menu_submenu_line_bg);
        optionsContainer.addView(line);
        line = new LinearLayout(reader);
        line.setOrientation(LinearLayout.HORIZONTAL);
        line.setLayoutParams(new FrameLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        optionsContainer.addView(line);
        item = (LinearLayout) reader.getLayoutInflater().inflate(
                R.layout.reader_option_radio, null);
        lParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT);
        lParams.weight = 1;
        item.setLayoutParams(lParams);
        item.setTag(3);
        item.setOnClickListener(optionClickListener);
        rb = (TextView) (item.getChildAt(0));
        rb.setText("右上/左下");
        line.addView(item);

        item = (LinearLayout) reader.getLayoutInflater().inflate(
                R.layout.reader_option_radio, null);
        lParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT);
        lParams.weight = 1;
        item.setLayoutParams(lParams);
        item.setTag(4);
        item.setOnClickListener(optionClickListener);
        rb = (TextView) (item.getChildAt(0));
        rb.setText("全屏下翻");
        line.addView(item);

        item = (LinearLayout) reader.getLayoutInflater().inflate(
                R.layout.reader_option_radio, null);
        lParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT);
        lParams.weight = 1;
        item.setLayoutParams(lParams);
        item.setTag(5);
        item.setOnClickListener(optionClickListener);
        rb = (TextView) (item.getChildAt(0));
        rb.setText("关闭");
        line.addView(item);

        // The stored value is one higher than the tag: movePageAction 1 selects tag 0, the first
        // item, and 6 selects tag 5, the last. A value outside 1 to 6 finds no view and throws
        // when dereferenced.
        LinearLayout tv = (LinearLayout) optionsContainer.findViewWithTag(GlobalConfig.movePageAction - 1);
        tv.getChildAt(0).setSelected(true);
    }

    /**
     * First row: three radio items for rotation direction, tagged 1 to 3 rather than 0 to 2;
     * second row, after a separator: three checkboxes bound to GlobalConfig flags.
     */
    final void showRotationOptions() {
        optionsContainer.removeAllViews();
        LinearLayout line = new LinearLayout(reader);
        line.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams lyParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT);
        // Left margin of 6dp and no right margin on this row, unlike the 8dp on both sides of the
        // checkbox row.
        lyParams.leftMargin = UiUtils.dpToPx(6.0F);
        lyParams.rightMargin = 0;
        line.setLayoutParams(lyParams);
        optionsContainer.addView(line);
        LinearLayout item = (LinearLayout) reader.getLayoutInflater().inflate(
                R.layout.reader_option_radio, null);
        // The outer two items wrap their text while the middle one has weight 1, so it takes all
        // leftover width and pushes the last item to the right edge.
        LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        item.setLayoutParams(lParams);
        // Tags start at 1 here; the selection after this row adds 1 to
        // GlobalConfig.rotationOrientation to match.
        item.setTag(1);
        item.setOnClickListener(optionClickListener);


        TextView rb = (TextView) (item.getChildAt(0));
        rb.setText("顺时针");
        line.addView(item);

        item = (LinearLayout) reader.getLayoutInflater().inflate(
                R.layout.reader_option_radio, null);
        lParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT);
        lParams.weight = 1;
        item.setLayoutParams(lParams);
        item.setTag(2);
        item.setOnClickListener(optionClickListener);
        rb = (TextView) (item.getChildAt(0));
        rb.setText("反向视角切换");
        line.addView(item);

        item = (LinearLayout) reader.getLayoutInflater().inflate(
                R.layout.reader_option_radio, null);
        lParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        item.setLayoutParams(lParams);
        // Example: rotationOrientation 0 selects tag 1, the first item, and 2 selects tag 3, this
        // one. The lookup searches only this row, which keeps it away from the checkboxes below
        // that also use tags 1 and 2.
        item.setTag(3);
        item.setOnClickListener(optionClickListener);
        rb = (TextView) (item.getChildAt(0));
        rb.setText("逆时针");
        line.addView(item);

        ((LinearLayout) line.findViewWithTag(GlobalConfig.rotationOrientation + 1)).getChildAt(0)
                .setSelected(true);


        // Empty row drawing the separator line between the radio row and the checkbox row.
        line = new LinearLayout(reader);
        line.setOrientation(LinearLayout.HORIZONTAL);
        line.setLayoutParams(new FrameLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        line.setBackgroundResource(R.drawable.menu_submenu_line_bg);
        optionsContainer.addView(line);

        line = new LinearLayout(reader);
        line.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams lParams0 = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT);
        lParams0.leftMargin = UiUtils.dpToPx(8.0F);
        lParams0.rightMargin = lParams0.leftMargin;
        line.setLayoutParams(lParams0);
        optionsContainer.addView(line);
        // Checkbox items put their tag on the CheckBox itself, not on the wrapping item as the
        // radio rows do, because the change listener is handed the CompoundButton.
        item = (LinearLayout) reader.getLayoutInflater().inflate(
                R.layout.reader_option_check, null);
        lParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        item.setLayoutParams(lParams);
        CheckBox cb = (CheckBox) (item.getChildAt(0));
        // Tags 0, 1 and 2 in this row are bound to pageEdgeOn, gravity and keepScreenOn.
        cb.setTag(0);
        // setChecked runs before the listener is attached, so loading the current value does not
        // fire a change.
        cb.setChecked(GlobalConfig.pageEdgeOn);
        cb.setOnCheckedChangeListener(checkedChangeListener);
        cb.setText("书边效果");
        line.addView(item);

        item = (LinearLayout) reader.getLayoutInflater().inflate(
                R.layout.reader_option_check, null);
        lParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT);
        lParams.weight = 1;
        item.setLayoutParams(lParams);
        cb = (CheckBox) (item.getChildAt(0));
        cb.setTag(1);
        cb.setChecked(GlobalConfig.gravity);
        cb.setOnCheckedChangeListener(checkedChangeListener);
        cb.setText("自动横屏");
        line.addView(item);

        item = (LinearLayout) reader.getLayoutInflater().inflate(
                R.layout.reader_option_check, null);
        lParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        item.setLayoutParams(lParams);
        cb = (CheckBox) (item.getChildAt(0));
        cb.setTag(2);
        cb.setChecked(GlobalConfig.keepScreenOn);
        cb.setOnCheckedChangeListener(checkedChangeListener);
        cb.setText("屏幕常亮");
        line.addView(item);

    }

    /**
     * Shows the three reading modes, tags 0 to 2, in one centered row at least 50dp tall, and
     * selects the one equal to GlobalConfig.readMode, which must be 0 to 2 or the lookup finds
     * nothing and throws.
     */
    final void showScrollModes() {
        optionsContainer.removeAllViews();
        LinearLayout line = new LinearLayout(reader);
        line.setOrientation(LinearLayout.HORIZONTAL);
        line.setGravity(Gravity.CENTER);
        line.setMinimumHeight(UiUtils.dpToPx(50.0F));
        line.setLayoutParams(new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        optionsContainer.addView(line);

        LinearLayout item = (LinearLayout) reader.getLayoutInflater().inflate(
                R.layout.reader_option_radio, null);
        LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        lParams.weight = 1;
        item.setLayoutParams(lParams);
        // Tag equals the readMode value it stands for; showAnimationOptions checks readMode 0 to
        // choose between its two stored values.
        item.setTag(0);
        item.setOnClickListener(optionClickListener);
        TextView rb = (TextView) (item.getChildAt(0));
        rb.setText("手势翻页");
        line.addView(item);

        item = (LinearLayout) reader.getLayoutInflater().inflate(
                R.layout.reader_option_radio, null);
        lParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT);
        lParams.weight = 1;
        item.setLayoutParams(lParams);
        item.setTag(1);
        item.setOnClickListener(optionClickListener);
        rb = (TextView) (item.getChildAt(0));
        rb.setText("垂直滚动");
        line.addView(item);

        item = (LinearLayout) reader.getLayoutInflater().inflate(
                R.layout.reader_option_radio, null);
        lParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT);
        lParams.weight = 1;
        item.setLayoutParams(lParams);
        item.setTag(2);
        item.setOnClickListener(optionClickListener);
        rb = (TextView) (item.getChildAt(0));
        rb.setText("单击翻页");
        line.addView(item);


        ((LinearLayout) line.findViewWithTag(GlobalConfig.readMode)).getChildAt(0)
                .setSelected(true);

    }

    /**
     * Shows three auto-read styles tagged 0 to 2 in one centered row and selects the one equal to
     * GlobalConfig.autoReadType; values outside 0 to 2 make the final lookup throw.
     */
    final void showScrollTypeOptions() {
        optionsContainer.removeAllViews();
        LinearLayout line = new LinearLayout(reader);
        line.setOrientation(LinearLayout.HORIZONTAL);
        line.setLayoutParams(new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        line.setGravity(Gravity.CENTER);
        line.setMinimumHeight(UiUtils.dpToPx(50.0F));
        optionsContainer.addView(line);
        LinearLayout item = (LinearLayout) reader.getLayoutInflater().inflate(
                R.layout.reader_option_radio, null);
        LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        lParams.weight = 1;
        item.setLayoutParams(lParams);
        item.setTag(0);
        item.setOnClickListener(optionClickListener);
        TextView rb = (TextView) (item.getChildAt(0));
        rb.setText("无限卷帘");
        line.addView(item);

        item = (LinearLayout) reader.getLayoutInflater().inflate(
                R.layout.reader_option_radio, null);
        lParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT);
        lParams.weight = 1;
        item.setLayoutParams(lParams);
        item.setTag(1);
        item.setOnClickListener(optionClickListener);
        rb = (TextView) (item.getChildAt(0));
        rb.setText("像素滚动");
        line.addView(item);

        item = (LinearLayout) reader.getLayoutInflater().inflate(
                R.layout.reader_option_radio, null);
        lParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT);
        lParams.weight = 1;
        item.setLayoutParams(lParams);
        item.setTag(2);
        item.setOnClickListener(optionClickListener);
        rb = (TextView) (item.getChildAt(0));
        rb.setText("懒人翻页");
        line.addView(item);


        ((LinearLayout) line.findViewWithTag(GlobalConfig.autoReadType)).getChildAt(0)
                .setSelected(true);

    }

    /**
     * Builds two rows of three checkboxes for text layout options with a separator between them;
     * each checkbox is checked from its stored value before the shared listener is attached, so
     * building the panel fires no change events.
     */
    final void showTextOptions() {
        optionsContainer.removeAllViews();
        LinearLayout line = new LinearLayout(reader);
        line.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = UiUtils.dpToPx(8.0F);
        layoutParams.rightMargin = layoutParams.leftMargin;
        line.setLayoutParams(layoutParams);
        optionsContainer.addView(line);
        LinearLayout item = (LinearLayout) reader.getLayoutInflater().inflate(
                R.layout.reader_option_check, null);
        LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        item.setLayoutParams(lParams);
        CheckBox rb = (CheckBox) (item.getChildAt(0));
        // Tags in this first row run 2, 1, 0 from left to right: paragraphIndented is 2,
        // reserveLine 1 and chapterNewBegin 0. They overlap the tags in showRotationOptions, so
        // the same tag stands for a different setting depending on which group was built.
        rb.setTag(2);
        rb.setChecked(GlobalConfig.paragraphIndented);
        rb.setOnCheckedChangeListener(checkedChangeListener);
        rb.setText("段首缩进");
        line.addView(item);

        item = (LinearLayout) reader.getLayoutInflater().inflate(
                R.layout.reader_option_check, null);
        lParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT);
        lParams.weight = 1;
        item.setLayoutParams(lParams);
        rb = (CheckBox) (item.getChildAt(0));
        rb.setTag(1);
        rb.setChecked(GlobalConfig.reserveLine);
        rb.setOnCheckedChangeListener(checkedChangeListener);
        rb.setText("翻页保留一行");
        line.addView(item);

        item = (LinearLayout) reader.getLayoutInflater().inflate(
                R.layout.reader_option_check, null);
        lParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        item.setLayoutParams(lParams);
        rb = (CheckBox) (item.getChildAt(0));
        rb.setTag(0);
        rb.setChecked(GlobalConfig.chapterNewBegin);
        rb.setOnCheckedChangeListener(checkedChangeListener);
        rb.setText("章节分页");
        line.addView(item);

        line = new LinearLayout(reader);
        line.setOrientation(LinearLayout.HORIZONTAL);
        line.setLayoutParams(new FrameLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        line.setBackgroundResource(R.drawable.menu_submenu_line_bg);
        optionsContainer.addView(line);

        line = new LinearLayout(reader);
        line.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams lParams0 = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT);
        lParams0.leftMargin = UiUtils.dpToPx(8.0F);
        lParams0.rightMargin = lParams0.leftMargin;
        line.setLayoutParams(lParams0);
        optionsContainer.addView(line);

        item = (LinearLayout) reader.getLayoutInflater().inflate(
                R.layout.reader_option_check, null);
        lParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        item.setLayoutParams(lParams);
        rb = (CheckBox) (item.getChildAt(0));
        // The second row continues with tags 3 and 4, and the hidden placeholder takes 5.
        rb.setTag(3);
        rb.setChecked(GlobalConfig.filterSpline);
        rb.setOnCheckedChangeListener(checkedChangeListener);
        rb.setText("过滤空行");
        line.addView(item);

        item = (LinearLayout) reader.getLayoutInflater().inflate(
                R.layout.reader_option_check, null);
        lParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT);
        lParams.weight = 1;
        item.setLayoutParams(lParams);
        rb = (CheckBox) (item.getChildAt(0));
        rb.setTag(4);
        // Unlike the other boxes, this one reads its initial state from the reader's optionFlag
        // rather than from GlobalConfig.
        rb.setChecked(reader.optionFlag);
        rb.setOnCheckedChangeListener(checkedChangeListener);
        rb.setText("修复错误断行");
        line.addView(item);


        // invisible placeholder keeping the row's layout balanced
        item = (LinearLayout) reader.getLayoutInflater().inflate(
                R.layout.reader_option_check, null);
        lParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // INVISIBLE rather than GONE keeps its measured width, matching the wrap-content item at
        // the left end so the weighted middle item has equal widths on both sides; it gets no
        // listener.
        item.setVisibility(View.INVISIBLE);
        item.setLayoutParams(lParams);
        rb = (CheckBox) (item.getChildAt(0));
        rb.setTag(5);
        rb.setText("占位控制");
        line.addView(item);

    }

    /**
     * Detaches the menu from its parent and drops both references, so it must be called once and
     * last: a second call, or isTouchInside afterwards, would dereference null.
     */
    public void dismiss() {
        parentLayout.removeView(menuView);
        menuView = null;
        parentLayout = null;
    }

    /**
     * Hit-tests a point in screen coordinates against the menu's on-screen bounds. Rect.contains
     * includes the left and top edges and excludes the right and bottom, so for a menu at (0,
     * 1500) sized 1080x420 the point (500, 1919) is inside and (500, 1920) is not. View-local
     * coordinates give wrong answers unless the menu sits at the screen origin.
     */
    public boolean isTouchInside(int x, int y) {
        int[] locs = new int[2];
        // getLocationOnScreen writes x into locs[0] and y into locs[1]; before the menu is laid
        // out its width and height are 0, the Rect is empty and no point is inside.
        menuView.getLocationOnScreen(locs);
        return new Rect(locs[0], locs[1], locs[0] + menuView.getWidth(),
                locs[1] + menuView.getHeight()).contains(x, y);
    }


}
