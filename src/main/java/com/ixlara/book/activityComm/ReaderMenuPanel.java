/*
 * Builds and runs the reader's bottom settings panel: it inflates the panel, pins it to the bottom
 * of the given RelativeLayout and fills it with two rows of three tabs plus a content area. Each
 * section builder clears the content area and fills it with rows of +/- buttons and seek bars,
 * option buttons or check boxes. Each control carries a tag giving either a value and a setting
 * type code, or an option index. All controls share four listener objects created in the
 * constructor. applyValue turns a value into a reader.changeSetting call and then moves the seek
 * bar and its label to the value GlobalConfig now holds.
 */
package com.ixlara.book.activityComm;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.ixlara.book.R;
import com.ixlara.book.config.GlobalConfig;
import com.ixlara.book.utils.UiUtils;

class ReaderMenuPanel {

	/**
	 * Serves as the Context for every view created here, supplies the layout inflater and receives
	 * every setting change through changeSetting.
	 */
	final TextReader reader;
	/**
	 * Shared by the +/- buttons of every step row and by the options of the line style section, so
	 * one instance handles clicks from all sections.
	 */
	private View.OnClickListener stepListener;
	/**
	 * Shared by the three check boxes of the text style section, which tell themselves apart by
	 * their Integer tags 0, 1 and 2.
	 */
	private CompoundButton.OnCheckedChangeListener checkListener;
	/**
	 * Shared by every seek bar; each bar's tag is an Object[] of a value and the setting type
	 * code.
	 */
	private SeekBar.OnSeekBarChangeListener seekListener;
	/**
	 * Shared by the six tabs, whose Integer tags run from 0 to 5 in the order they are built.
	 */
	private View.OnClickListener tabListener;
	private Context context;
	private RelativeLayout parentLayout;
	
	/**
	 * Index of the current tab; starts at 0, which matches the first tab label being marked
	 * selected in buildTabs.
	 */
	int selectedTab;
	LinearLayout tabContainer;
	/**
	 * Holds the body of the current section; every section builder empties it first, so only one
	 * section is shown at a time.
	 */
	LinearLayout contentContainer;
	View header;

	Animation showAnim;
	Animation hideAnim;

	/**
	 * Root of the inflated panel; it becomes null after dismiss.
	 */
	private View panelView;

	

	/**
	 * Builds the panel and adds it to parentLayout straight away, so the panel is on screen once
	 * the constructor returns, with the first tab's section already filled in.
	 */
	public ReaderMenuPanel(TextReader reader, Context context, RelativeLayout parentLayout) {
		this.reader = reader;

		// The listeners below receive this object, and selectedTab is set before they are created.
		selectedTab = 0;
		tabListener = new MenuTabClickListener(this);
		stepListener = new MenuItemClickListener(this);
		checkListener = new MenuCheckedListener(this);
		seekListener = new ProgressLabelSeekListener(this);

		this.context = context;
		this.parentLayout = parentLayout;

		// Inflated with a null root, so the layout's own root params are not used; the params
		// built below decide the panel's size and position instead.
		panelView = reader.getLayoutInflater().inflate(R.layout.panel_menu, null);
		contentContainer = (LinearLayout) panelView.findViewById(R.id.menu_panel_content);
		tabContainer = (LinearLayout) panelView.findViewById(R.id.menu_panel_tabs);
		header = panelView.findViewById(R.id.menu_panel_header);
		
		// Full width and only as tall as its content, aligned to the parent's bottom edge so the
		// panel sits along the bottom of the reading area.
		RelativeLayout.LayoutParams pLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		pLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		
		parentLayout.addView(panelView, pLP);
		
		// Night mode is read only once, here; switching the mode later does not restyle a panel
		// that already exists.
		if (GlobalConfig.nightMode) {
			header.setBackgroundResource(R.drawable.bg_reader_btn_down);
			tabContainer.setBackgroundResource(R.drawable.bg_tab_container);
		} else {
			header.setBackgroundResource(R.drawable.bg_reader_btn);
			tabContainer.setBackgroundResource(R.drawable.bg_tab_container_landscape);
		}

		// Runs last because it fills tabContainer and contentContainer, which are looked up above.
		buildTabs();
	}

	/**
	 * Applies one setting change and brings its seek bar and value label into line with the
	 * result. The seek bar is read from GlobalConfig after changeSetting rather than from the
	 * argument, so the controls show whatever value the reader actually kept. With a null seek bar
	 * only the setting changes. Type codes not in the switch do nothing at all.
	 */
	final void applyValue(int type, int value, SeekBar seek) {
		// The +/- sentinels must become a real value here, before changeSetting sees them; without
		// this call the reader would get Integer.MIN_VALUE or Integer.MAX_VALUE as the setting.
		value = stepValue(type, value);
		switch (type) {
		case 0:
			reader.changeSetting(0, value);
			if (seek != null) {
				// The label is found through the seek bar's grandparent, so this relies on
				// panel_menu_step nesting the seek bar one level inside a view that also contains
				// menu_panel_step_value.
				TextView label = (TextView) ((ViewGroup) seek.getParent()
						.getParent()).findViewById(R.id.menu_panel_step_value);
				label.setText(String.valueOf(GlobalConfig.fontHeight));
				// Progress is the value minus the range minimum of 8; a font height of 20 gives
				// progress 12 on a bar whose max is 112.
				seek.setProgress(GlobalConfig.fontHeight - 8);
			}
			break;
		case 1:
			reader.changeSetting(1, value);
			if (seek != null) {
				TextView label = (TextView) ((ViewGroup) seek.getParent()
						.getParent()).findViewById(R.id.menu_panel_step_value);
				label.setText(String.valueOf(GlobalConfig.paragraphSpacing));
				seek.setProgress(GlobalConfig.paragraphSpacing - 4);
			}
			break;
		case 2:
			reader.changeSetting(2, value);
			if (seek != null) {
				TextView label = (TextView) ((ViewGroup) seek.getParent()
						.getParent()).findViewById(R.id.menu_panel_step_value);
				label.setText(String.valueOf(GlobalConfig.horizontalMargin));
				// This range starts at 0, so progress equals the margin itself.
				seek.setProgress(GlobalConfig.horizontalMargin + 0);
			}
			break;
		case 3:
			reader.changeSetting(3, value);
			if (seek != null) {
				TextView label = (TextView) ((ViewGroup) seek.getParent()
						.getParent()).findViewById(R.id.menu_panel_step_value);
				label.setText(String.valueOf(GlobalConfig.charDistance));
				// The range starts at -6, so 6 is added; a letter spacing of -2 gives progress 4
				// out of 36.
				seek.setProgress(GlobalConfig.charDistance + 6);
			}
			break;
		case 5:
			reader.changeSetting(5, value);
			if (seek != null) {
				seek.setProgress(GlobalConfig.fontScaleX - 50);
			}
			break;
		case 101:
			reader.changeSetting(101, value);
			if (seek != null) {
				TextView label = (TextView) ((ViewGroup) seek.getParent()
						.getParent()).findViewById(R.id.menu_panel_step_value);
				// The rate is shown divided by ten as a multiple of line spacing; 15 becomes the
				// text 1.5 followed by ×行距.
				label.setText(new StringBuilder(
						String.valueOf(String
								.valueOf(GlobalConfig.paraSpaceRate / 10f)))
						.append("×行距").toString());
				// Progress is the rate minus the minimum of 10, so 15 gives 5 on a bar of max 90.
				seek.setProgress(GlobalConfig.paraSpaceRate - 10);
			}
			break;
		case 102:
			reader.changeSetting(102, value);
			if (seek != null) {
				TextView label = (TextView) ((ViewGroup) seek.getParent()
						.getParent()).findViewById(R.id.menu_panel_step_value);
				label.setText(String.valueOf(GlobalConfig.pageTopMargin));
				seek.setProgress(GlobalConfig.pageTopMargin + 0);
			}
			break;
		case 103:
			reader.changeSetting(103, value);
			if (seek != null) {
				TextView label = (TextView) ((ViewGroup) seek.getParent()
						.getParent()).findViewById(R.id.menu_panel_step_value);
				label.setText(String.valueOf(GlobalConfig.pageBottomMargin));
				seek.setProgress(GlobalConfig.pageBottomMargin + 0);
			}
			break;
		case 107:
			reader.changeSetting(107, value);
			if (seek != null) {
				TextView label = (TextView) ((ViewGroup) seek.getParent()
						.getParent()).findViewById(R.id.menu_panel_step_value);
				label.setText(String.valueOf(GlobalConfig.readInfoFontHeight));
				seek.setProgress(GlobalConfig.readInfoFontHeight - 8);
			}
			break;
		}
	}

	/**
	 * The +/- buttons pass Integer.MIN_VALUE or Integer.MAX_VALUE instead of a value: that is one
	 * step down or up from the current value, kept inside the type's seek bar range. Other values
	 * are returned unchanged.
	 */
	private static int stepValue(int type, int value) {
		// Any other value, including one from a dragged seek bar, is taken as already absolute.
		if (value != Integer.MIN_VALUE && value != Integer.MAX_VALUE) {
			return value;
		}
		// The min and max for each type match the setMax and progress offsets used by the section
		// builders, so a step never leaves the range the seek bar can show.
		int current, min, max;
		switch (type) {
		case 0:
			current = GlobalConfig.fontHeight; min = 8; max = 120;
			break;
		case 1:
			current = GlobalConfig.paragraphSpacing; min = 4; max = 60;
			break;
		case 2:
			current = GlobalConfig.horizontalMargin; min = 0; max = 100;
			break;
		case 3:
			current = GlobalConfig.charDistance; min = -6; max = 30;
			break;
		case 5:
			current = GlobalConfig.fontScaleX; min = 50; max = 200;
			break;
		case 101:
			current = GlobalConfig.paraSpaceRate; min = 10; max = 100;
			break;
		case 102:
			current = GlobalConfig.pageTopMargin; min = 0; max = 100;
			break;
		case 103:
			current = GlobalConfig.pageBottomMargin; min = 0; max = 100;
			break;
		case 107:
			current = GlobalConfig.readInfoFontHeight; min = 8; max = 90;
			break;
		// Unknown types get the sentinel back unchanged.
		default:
			return value;
		}
		// A plus press adds one and a minus press subtracts one, starting from the value
		// GlobalConfig holds now.
		current += (value == Integer.MAX_VALUE) ? 1 : -1;
		// Clamps into the range; for example, a font height of 120 plus one gives 121, which is
		// clamped back to 120.
		return Math.max(min, Math.min(max, current));
	}

	/**
	 * Makes two horizontal rows of three tabs, inflated from panel_menu_tab, then shows the first
	 * section. The first child of each tab is its TextView label.
	 */
	private void buildTabs() {
		LinearLayout tabRow0 = new LinearLayout(reader);
		tabRow0.setOrientation(LinearLayout.HORIZONTAL);
		// Minus one and minus two are MATCH_PARENT and WRAP_CONTENT.
		tabRow0.setLayoutParams(new FrameLayout.LayoutParams(-1, -2));
		tabContainer.addView(tabRow0);
		
		LinearLayout tab0 = (LinearLayout) reader.getLayoutInflater().inflate(
				R.layout.panel_menu_tab, null);
		LinearLayout.LayoutParams tabLP = new LinearLayout.LayoutParams(-1, -2);
		// Each tab has weight 1, so the three tabs of a row share its width equally.
		tabLP.weight = 1.0f;
		tab0.setLayoutParams(tabLP);
		// The tab's position, from 0 to 5, is stored as an Integer tag for tabListener to read.
		tab0.setTag(Integer.valueOf(0));
		tab0.setOnClickListener(tabListener);

		TextView tab0Label = (TextView) tab0.getChildAt(0);
		// Only the first tab starts selected, matching selectedTab = 0 from the constructor.
		tab0Label.setSelected(true);
		// Tab labels in order are size, line and paragraph spacing, page margins, letter spacing,
		// underline and font effects.
		tab0Label.setText("大小");
		tab0Label.setCompoundDrawablesWithIntrinsicBounds(0,
				R.drawable.btn_menu_text_size_normal, 0, 0);
		tabRow0.addView(tab0);

		LinearLayout tab1 = (LinearLayout) reader.getLayoutInflater().inflate(
				R.layout.panel_menu_tab, null);
		tabLP = new LinearLayout.LayoutParams(-1, -2);
		tabLP.weight = 1.0f;
		tab1.setLayoutParams(tabLP);
		tab1.setTag(Integer.valueOf(1));
		tab1.setOnClickListener(tabListener);

		TextView tab1Label = (TextView) tab1.getChildAt(0);
		tab1Label.setText("行/段间距");
		tab1Label.setCompoundDrawablesWithIntrinsicBounds(0,
				R.drawable.btn_menu_text_spacing_normal, 0, 0);
		tabRow0.addView(tab1);

		LinearLayout tab2 = (LinearLayout) reader.getLayoutInflater().inflate(
				R.layout.panel_menu_tab, null);
		tabLP = new LinearLayout.LayoutParams(-1, -2);
		tabLP.weight = 1.0f;
		tab2.setLayoutParams(tabLP);
		tab2.setTag(Integer.valueOf(2));
		tab2.setOnClickListener(tabListener);

		TextView tab2Label = (TextView) tab2.getChildAt(0);
		tab2Label.setText("页边距");
		tab2Label.setCompoundDrawablesWithIntrinsicBounds(0,
				R.drawable.btn_menu_margin_normal, 0, 0);
		tabRow0.addView(tab2);
		//row2
		LinearLayout tabRow1 = new LinearLayout(reader);
		tabRow1.setOrientation(LinearLayout.HORIZONTAL);
		tabRow1.setLayoutParams(new FrameLayout.LayoutParams(-1, -2));
		tabContainer.addView(tabRow1);
		
		LinearLayout tab3 = (LinearLayout) reader.getLayoutInflater().inflate(
				R.layout.panel_menu_tab, null);
		tabLP = new LinearLayout.LayoutParams(-1, -2);
		tabLP.weight = 1.0f;
		tab3.setLayoutParams(tabLP);
		tab3.setTag(Integer.valueOf(3));
		tab3.setOnClickListener(tabListener);

		TextView tab3Label = (TextView) tab3.getChildAt(0);
		tab3Label.setText("字间距");
		tab3Label.setCompoundDrawablesWithIntrinsicBounds(0,
				R.drawable.btn_menu_letterspace_normal, 0, 0);
		tabRow1.addView(tab3);

		LinearLayout tab4 = (LinearLayout) reader.getLayoutInflater().inflate(
				R.layout.panel_menu_tab, null);
		tabLP = new LinearLayout.LayoutParams(-1, -2);
		tabLP.weight = 1.0f;
		tab4.setLayoutParams(tabLP);
		tab4.setTag(Integer.valueOf(4));
		tab4.setOnClickListener(tabListener);

		TextView tab4Label = (TextView) tab4.getChildAt(0);
		tab4Label.setText("下划线");
		tab4Label.setCompoundDrawablesWithIntrinsicBounds(0,
				R.drawable.btn_menu_line_normal, 0, 0);
		tabRow1.addView(tab4);

		LinearLayout tab5 = (LinearLayout) reader.getLayoutInflater().inflate(
				R.layout.panel_menu_tab, null);
		tabLP = new LinearLayout.LayoutParams(-1, -2);
		tabLP.weight = 1.0f;
		tab5.setLayoutParams(tabLP);
		tab5.setTag(Integer.valueOf(5));
		tab5.setOnClickListener(tabListener);

		TextView tab5Label = (TextView) tab5.getChildAt(0);
		tab5Label.setText("字体特效");
		tab5Label.setCompoundDrawablesWithIntrinsicBounds(0,
				R.drawable.btn_menu_text_normal, 0, 0);
		tabRow1.addView(tab5);

		// Tab 0 is selected at the start, so its section is built here.
		buildFontSection();
	}

	/**
	 * Shows two step rows: the body font height (range 8 to 120, type 0) and the reading info font
	 * height (range 8 to 90, type 107), with a divider between them.
	 */
	final void buildFontSection() {
		// Clears whatever section was shown before, so calling a builder again gives one copy of
		// its rows, not two.
		contentContainer.removeAllViews();

		RelativeLayout layout = (RelativeLayout) reader.getLayoutInflater()
				.inflate(R.layout.panel_menu_step, null);
		layout.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));

		TextView titleV = (TextView) layout
				.findViewById(R.id.menu_panel_step_title);
		titleV.setText("正文字体");

		TextView labelV = (TextView) layout
				.findViewById(R.id.menu_panel_step_value);
		labelV.setText(String.valueOf(GlobalConfig.fontHeight));

		SeekBar seekBar = (SeekBar) layout
				.findViewById(R.id.menu_panel_step_seek);
		// The bar's max is the width of the range, and the minimum is subtracted from the
		// progress; 112 steps cover heights 8 to 120.
		seekBar.setMax(120 - 8);
		seekBar.setProgress(GlobalConfig.fontHeight - 8);
		// The first element is the value slot and the second is the type code used by the switch
		// in applyValue.
		seekBar.setTag(new Object[] { Integer.valueOf(0), Integer.valueOf(0) });
		seekBar.setOnSeekBarChangeListener(seekListener);

		ImageView subV = (ImageView) layout
				.findViewById(R.id.menu_panel_step_minus);
		// Integer.MIN_VALUE in the value slot marks a one step decrease; the plus button below
		// uses Integer.MAX_VALUE for a one step increase.
		subV.setTag(new Object[] { Integer.valueOf(Integer.MIN_VALUE),
				Integer.valueOf(0) });
		subV.setOnClickListener(stepListener);

		ImageView addV = (ImageView) layout
				.findViewById(R.id.menu_panel_step_plus);
		addV.setTag(new Object[] { Integer.valueOf(Integer.MAX_VALUE),
				Integer.valueOf(0) });
		addV.setOnClickListener(stepListener);

		contentContainer.addView(layout);

		// An empty horizontal row whose background is the list divider drawable, used as a
		// separator line between step rows.
		LinearLayout layout1 = new LinearLayout(reader);
		layout1.setOrientation(LinearLayout.HORIZONTAL);
		layout1.setLayoutParams(new FrameLayout.LayoutParams(-1, -2));
		layout1.setBackgroundResource(R.drawable.bg_list_divider);
		contentContainer.addView(layout1);

		RelativeLayout layout2 = (RelativeLayout) reader.getLayoutInflater()
				.inflate(R.layout.panel_menu_step, null);
		layout2.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));

		TextView titleV2 = (TextView) layout2
				.findViewById(R.id.menu_panel_step_title);
		titleV2.setText("阅读信息");

		TextView labelV2 = (TextView) layout2
				.findViewById(R.id.menu_panel_step_value);
		labelV2.setText(String.valueOf(GlobalConfig.readInfoFontHeight));

		SeekBar seekBar2 = (SeekBar) layout2
				.findViewById(R.id.menu_panel_step_seek);
		seekBar2.setMax(90 - 8);
		seekBar2.setProgress(GlobalConfig.readInfoFontHeight - 8);
		seekBar2.setTag(new Object[] { Integer.valueOf(0),
				Integer.valueOf(107) });
		seekBar2.setOnSeekBarChangeListener(seekListener);

		ImageView subV2 = (ImageView) layout2
				.findViewById(R.id.menu_panel_step_minus);
		subV2.setTag(new Object[] { Integer.valueOf(Integer.MIN_VALUE),
				Integer.valueOf(107) });
		subV2.setOnClickListener(stepListener);

		ImageView addV2 = (ImageView) layout2
				.findViewById(R.id.menu_panel_step_plus);
		addV2.setTag(new Object[] { Integer.valueOf(Integer.MAX_VALUE),
				Integer.valueOf(107) });
		addV2.setOnClickListener(stepListener);

		contentContainer.addView(layout2);
	}

	/**
	 * Shows line spacing (range 4 to 60, type 1) and paragraph spacing as a rate in tenths of line
	 * spacing (range 10 to 100, type 101).
	 */
	final void buildSpacingSection() {
		contentContainer.removeAllViews();

		RelativeLayout layout = (RelativeLayout) reader.getLayoutInflater()
				.inflate(R.layout.panel_menu_step, null);
		layout.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));

		TextView titleV = (TextView) layout
				.findViewById(R.id.menu_panel_step_title);
		titleV.setText("行间距");

		TextView labelV = (TextView) layout
				.findViewById(R.id.menu_panel_step_value);
		labelV.setText(String.valueOf(GlobalConfig.paragraphSpacing));

		SeekBar seekBar = (SeekBar) layout
				.findViewById(R.id.menu_panel_step_seek);
		// 56 steps cover spacings 4 to 60; a spacing of 10 gives progress 6.
		seekBar.setMax(60 - 4);
		seekBar.setProgress(GlobalConfig.paragraphSpacing - 4);
		seekBar.setTag(new Object[] { Integer.valueOf(0), Integer.valueOf(1) });
		seekBar.setOnSeekBarChangeListener(seekListener);

		ImageView subV = (ImageView) layout
				.findViewById(R.id.menu_panel_step_minus);
		subV.setTag(new Object[] { Integer.valueOf(Integer.MIN_VALUE),
				Integer.valueOf(1) });
		subV.setOnClickListener(stepListener);

		ImageView addV = (ImageView) layout
				.findViewById(R.id.menu_panel_step_plus);
		addV.setTag(new Object[] { Integer.valueOf(Integer.MAX_VALUE),
				Integer.valueOf(1) });
		addV.setOnClickListener(stepListener);

		contentContainer.addView(layout);

		LinearLayout layout1 = new LinearLayout(reader);
		layout1.setOrientation(LinearLayout.HORIZONTAL);
		layout1.setLayoutParams(new FrameLayout.LayoutParams(-1, -2));
		layout1.setBackgroundResource(R.drawable.bg_list_divider);
		contentContainer.addView(layout1);

		RelativeLayout layout2 = (RelativeLayout) reader.getLayoutInflater()
				.inflate(R.layout.panel_menu_step, null);
		layout2.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));

		TextView titleV2 = (TextView) layout2
				.findViewById(R.id.menu_panel_step_title);
		titleV2.setText("段间距");

		TextView labelV2 = (TextView) layout2
				.findViewById(R.id.menu_panel_step_value);
		// Uses the same format as applyValue case 101, so the label reads the same before and
		// after a change.
		labelV2.setText(new StringBuilder(String.valueOf(String
				.valueOf(GlobalConfig.paraSpaceRate / 10f))).append("×行距")
				.toString());

		SeekBar seekBar2 = (SeekBar) layout2
				.findViewById(R.id.menu_panel_step_seek);
		// 90 steps cover rates 10 to 100, which is 1.0 to 10.0 times line spacing.
		seekBar2.setMax(100 - 10);
		seekBar2.setProgress(GlobalConfig.paraSpaceRate - 10);
		seekBar2.setTag(new Object[] { Integer.valueOf(0),
				Integer.valueOf(101) });
		seekBar2.setOnSeekBarChangeListener(seekListener);

		ImageView subV2 = (ImageView) layout2
				.findViewById(R.id.menu_panel_step_minus);
		subV2.setTag(new Object[] { Integer.valueOf(Integer.MIN_VALUE),
				Integer.valueOf(101) });
		subV2.setOnClickListener(stepListener);

		ImageView addV2 = (ImageView) layout2
				.findViewById(R.id.menu_panel_step_plus);
		addV2.setTag(new Object[] { Integer.valueOf(Integer.MAX_VALUE),
				Integer.valueOf(101) });
		addV2.setOnClickListener(stepListener);

		contentContainer.addView(layout2);
	}

	/**
	 * Shows three step rows for horizontal, top and bottom page margins (types 2, 102 and 103),
	 * each ranging 0 to 100, with dividers between them.
	 */
	final void buildMarginSection() {
		contentContainer.removeAllViews();

		RelativeLayout layout = (RelativeLayout) reader.getLayoutInflater()
				.inflate(R.layout.panel_menu_step, null);
		layout.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));

		TextView titleV = (TextView) layout
				.findViewById(R.id.menu_panel_step_title);
		titleV.setText("水平");

		TextView labelV = (TextView) layout
				.findViewById(R.id.menu_panel_step_value);
		labelV.setText(String.valueOf(GlobalConfig.horizontalMargin));

		SeekBar seekBar = (SeekBar) layout
				.findViewById(R.id.menu_panel_step_seek);
		// The minimum is 0, so progress and value are the same number.
		seekBar.setMax(100 - 0);
		seekBar.setProgress(GlobalConfig.horizontalMargin + 0);
		seekBar.setTag(new Object[] { Integer.valueOf(0), Integer.valueOf(2) });
		seekBar.setOnSeekBarChangeListener(seekListener);

		ImageView subV = (ImageView) layout
				.findViewById(R.id.menu_panel_step_minus);
		subV.setTag(new Object[] { Integer.valueOf(Integer.MIN_VALUE),
				Integer.valueOf(2) });
		subV.setOnClickListener(stepListener);

		ImageView addV = (ImageView) layout
				.findViewById(R.id.menu_panel_step_plus);
		addV.setTag(new Object[] { Integer.valueOf(Integer.MAX_VALUE),
				Integer.valueOf(2) });
		addV.setOnClickListener(stepListener);

		contentContainer.addView(layout);

		LinearLayout layout1 = new LinearLayout(reader);
		layout1.setOrientation(LinearLayout.HORIZONTAL);
		layout1.setLayoutParams(new FrameLayout.LayoutParams(-1, -2));
		layout1.setBackgroundResource(R.drawable.bg_list_divider);
		contentContainer.addView(layout1);

		RelativeLayout layout2 = (RelativeLayout) reader.getLayoutInflater()
				.inflate(R.layout.panel_menu_step, null);
		layout2.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));

		TextView titleV2 = (TextView) layout2
				.findViewById(R.id.menu_panel_step_title);
		titleV2.setText("顶部");

		TextView labelV2 = (TextView) layout2
				.findViewById(R.id.menu_panel_step_value);
		labelV2.setText(String.valueOf(GlobalConfig.pageTopMargin));

		SeekBar seekBar2 = (SeekBar) layout2
				.findViewById(R.id.menu_panel_step_seek);
		seekBar2.setMax(100 - 0);
		seekBar2.setProgress(GlobalConfig.pageTopMargin + 0);
		seekBar2.setTag(new Object[] { Integer.valueOf(0),
				Integer.valueOf(102) });
		seekBar2.setOnSeekBarChangeListener(seekListener);

		ImageView subV2 = (ImageView) layout2
				.findViewById(R.id.menu_panel_step_minus);
		subV2.setTag(new Object[] { Integer.valueOf(Integer.MIN_VALUE),
				Integer.valueOf(102) });
		subV2.setOnClickListener(stepListener);

		ImageView addV2 = (ImageView) layout2
				.findViewById(R.id.menu_panel_step_plus);
		addV2.setTag(new Object[] { Integer.valueOf(Integer.MAX_VALUE),
				Integer.valueOf(102) });
		addV2.setOnClickListener(stepListener);

		contentContainer.addView(layout2);

		LinearLayout layout3 = new LinearLayout(reader);
		layout3.setOrientation(LinearLayout.HORIZONTAL);
		layout3.setLayoutParams(new FrameLayout.LayoutParams(-1, -2));
		layout3.setBackgroundResource(R.drawable.bg_list_divider);
		contentContainer.addView(layout3);

		RelativeLayout layout4 = (RelativeLayout) reader.getLayoutInflater()
				.inflate(R.layout.panel_menu_step, null);
		layout4.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));

		TextView titleV3 = (TextView) layout4
				.findViewById(R.id.menu_panel_step_title);
		titleV3.setText("底部");

		TextView labelV3 = (TextView) layout4
				.findViewById(R.id.menu_panel_step_value);
		labelV3.setText(String.valueOf(GlobalConfig.pageBottomMargin));

		SeekBar seekBar3 = (SeekBar) layout4
				.findViewById(R.id.menu_panel_step_seek);
		seekBar3.setMax(100 - 0);
		seekBar3.setProgress(GlobalConfig.pageBottomMargin + 0);
		seekBar3.setTag(new Object[] { Integer.valueOf(0),
				Integer.valueOf(103) });
		seekBar3.setOnSeekBarChangeListener(seekListener);

		ImageView subV3 = (ImageView) layout4
				.findViewById(R.id.menu_panel_step_minus);
		subV3.setTag(new Object[] { Integer.valueOf(Integer.MIN_VALUE),
				Integer.valueOf(103) });
		subV3.setOnClickListener(stepListener);

		ImageView addV3 = (ImageView) layout4
				.findViewById(R.id.menu_panel_step_plus);
		addV3.setTag(new Object[] { Integer.valueOf(Integer.MAX_VALUE),
				Integer.valueOf(103) });
		addV3.setOnClickListener(stepListener);

		contentContainer.addView(layout4);
	}

	/**
	 * Shows a single step row for letter spacing (type 3), the only setting here whose range, -6
	 * to 30, goes below zero.
	 */
	final void buildLetterSpacingSection() {
		contentContainer.removeAllViews();

		RelativeLayout layout = (RelativeLayout) reader.getLayoutInflater()
				.inflate(R.layout.panel_menu_step, null);
		layout.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));

		TextView titleV = (TextView) layout
				.findViewById(R.id.menu_panel_step_title);
		titleV.setText("字间距");

		TextView labelV = (TextView) layout
				.findViewById(R.id.menu_panel_step_value);
		labelV.setText(String.valueOf(GlobalConfig.charDistance));

		SeekBar seekBar = (SeekBar) layout
				.findViewById(R.id.menu_panel_step_seek);
		// 36 is 30 minus -6; a spacing of 0 sits at progress 6.
		seekBar.setMax(36);
		seekBar.setProgress(GlobalConfig.charDistance + 6);
		seekBar.setTag(new Object[] { Integer.valueOf(0), Integer.valueOf(3) });
		seekBar.setOnSeekBarChangeListener(seekListener);

		ImageView subV = (ImageView) layout
				.findViewById(R.id.menu_panel_step_minus);
		subV.setTag(new Object[] { Integer.valueOf(Integer.MIN_VALUE),
				Integer.valueOf(3) });
		subV.setOnClickListener(stepListener);

		ImageView addV = (ImageView) layout
				.findViewById(R.id.menu_panel_step_plus);
		addV.setTag(new Object[] { Integer.valueOf(Integer.MAX_VALUE),
				Integer.valueOf(3) });
		addV.setOnClickListener(stepListener);

		contentContainer.addView(layout);
	}

	/**
	 * Shows six underline style options in two rows of three: off, dotted, dashed, dash-dot, solid
	 * and alternating color. Each option's Integer tag, from 0 to 5, is its style index, and the
	 * option matching GlobalConfig.fontUnderline is marked selected.
	 */
	final void buildLineStyleSection() {
		contentContainer.removeAllViews();

		LinearLayout layout = new LinearLayout(reader);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setLayoutParams(new FrameLayout.LayoutParams(-1, -2));
		contentContainer.addView(layout);

		LinearLayout item0 = (LinearLayout) reader.getLayoutInflater().inflate(
				R.layout.panel_menu_option, null);

		LinearLayout.LayoutParams iLP = new LinearLayout.LayoutParams(-1, -2);
		iLP.weight = 1.0f;
		item0.setLayoutParams(iLP);
		item0.setTag(Integer.valueOf(0));
		// These options use the same click listener as the +/- buttons, but their tag is a bare
		// Integer rather than an Object[].
		item0.setOnClickListener(stepListener);

		TextView tab0Label = (TextView) item0.getChildAt(0);
		tab0Label.setText("关闭");
		layout.addView(item0);

		LinearLayout item1 = (LinearLayout) reader.getLayoutInflater().inflate(
				R.layout.panel_menu_option, null);
		iLP = new LinearLayout.LayoutParams(-1, -2);
		iLP.weight = 1.0f;
		item1.setLayoutParams(iLP);
		item1.setTag(Integer.valueOf(1));
		item1.setOnClickListener(stepListener);

		TextView tab1Label = (TextView) item1.getChildAt(0);
		tab1Label.setText("点线");
		layout.addView(item1);

		LinearLayout item2 = (LinearLayout) reader.getLayoutInflater().inflate(
				R.layout.panel_menu_option, null);
		iLP = new LinearLayout.LayoutParams(-1, -2);
		iLP.weight = 1.0f;
		item2.setLayoutParams(iLP);
		item2.setTag(Integer.valueOf(2));
		item2.setOnClickListener(stepListener);

		TextView tab2Label = (TextView) item2.getChildAt(0);
		tab2Label.setText("虚线");
		layout.addView(item2);

		// Divider between the two rows of options.
		LinearLayout layout2 = new LinearLayout(reader);
		layout2.setOrientation(LinearLayout.HORIZONTAL);
		layout2.setLayoutParams(new FrameLayout.LayoutParams(-1, -2));
		layout2.setBackgroundResource(R.drawable.bg_list_divider);
		contentContainer.addView(layout2);

		LinearLayout layout3 = new LinearLayout(reader);
		layout3.setOrientation(LinearLayout.HORIZONTAL);
		layout3.setLayoutParams(new FrameLayout.LayoutParams(-1, -2));
		contentContainer.addView(layout3);

		LinearLayout item3 = (LinearLayout) reader.getLayoutInflater().inflate(
				R.layout.panel_menu_option, null);
		iLP = new LinearLayout.LayoutParams(-1, -2);
		iLP.weight = 1.0f;
		item3.setLayoutParams(iLP);
		item3.setTag(Integer.valueOf(3));
		item3.setOnClickListener(stepListener);

		TextView tab3Label = (TextView) item3.getChildAt(0);
		tab3Label.setText("点划线");
		layout3.addView(item3);

		LinearLayout item4 = (LinearLayout) reader.getLayoutInflater().inflate(
				R.layout.panel_menu_option, null);
		iLP = new LinearLayout.LayoutParams(-1, -2);
		iLP.weight = 1.0f;
		item4.setLayoutParams(iLP);
		item4.setTag(Integer.valueOf(4));
		item4.setOnClickListener(stepListener);

		TextView tab4Label = (TextView) item4.getChildAt(0);
		tab4Label.setText("实线");
		layout3.addView(item4);

		LinearLayout item5 = (LinearLayout) reader.getLayoutInflater().inflate(
				R.layout.panel_menu_option, null);
		iLP = new LinearLayout.LayoutParams(-1, -2);
		iLP.weight = 1.0f;
		item5.setLayoutParams(iLP);
		item5.setTag(Integer.valueOf(5));
		item5.setOnClickListener(stepListener);

		TextView tab5Label = (TextView) item5.getChildAt(0);
		tab5Label.setText("间隔色");
		layout3.addView(item5);

		// Finds the option whose Integer tag equals GlobalConfig.fontUnderline, searching only the
		// content area. The result is used without a null check, so fontUnderline must be between
		// 0 and 5 when this runs.
		LinearLayout selected = (LinearLayout) contentContainer
				.findViewWithTag(GlobalConfig.fontUnderline);
		selected.getChildAt(0).setSelected(true);
	}

	/**
	 * Shows a horizontal scale step row (type 5, range 50 to 200 percent) and a row of three check
	 * boxes for bold, smoothing and shadow.
	 */
	final void buildTextStyleSection() {
		contentContainer.removeAllViews();

		RelativeLayout layout = (RelativeLayout) reader.getLayoutInflater()
				.inflate(R.layout.panel_menu_step, null);
		layout.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));

		TextView titleV = (TextView) layout
				.findViewById(R.id.menu_panel_step_title);
		titleV.setText("字体变形");

		TextView labelV = (TextView) layout
				.findViewById(R.id.menu_panel_step_value);
		// Shows the scale as a percentage, so 100 appears as 100%.
		labelV.setText(new StringBuilder(String.valueOf(GlobalConfig.fontScaleX)).append("%").toString());

		SeekBar seekBar = (SeekBar) layout
				.findViewById(R.id.menu_panel_step_seek);
		// 150 steps cover 50 to 200 percent; a scale of 100 gives progress 50.
		seekBar.setMax(150);
		seekBar.setProgress(GlobalConfig.fontScaleX - 50);
		seekBar.setTag(new Object[] { Integer.valueOf(0), Integer.valueOf(5) });
		seekBar.setOnSeekBarChangeListener(seekListener);

		ImageView subV = (ImageView) layout
				.findViewById(R.id.menu_panel_step_minus);
		subV.setTag(new Object[] { Integer.valueOf(Integer.MIN_VALUE),
				Integer.valueOf(5) });
		subV.setOnClickListener(stepListener);

		ImageView addV = (ImageView) layout
				.findViewById(R.id.menu_panel_step_plus);
		addV.setTag(new Object[] { Integer.valueOf(Integer.MAX_VALUE),
				Integer.valueOf(5) });
		addV.setOnClickListener(stepListener);

		contentContainer.addView(layout);

		LinearLayout layout1 = new LinearLayout(reader);
		layout1.setOrientation(LinearLayout.HORIZONTAL);
		layout1.setLayoutParams(new FrameLayout.LayoutParams(-1, -2));
		layout1.setBackgroundResource(R.drawable.bg_list_divider);
		contentContainer.addView(layout1);

		LinearLayout layout2 = new LinearLayout(reader);
		layout2.setOrientation(LinearLayout.HORIZONTAL);
		layout2.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams itemLP = new LinearLayout.LayoutParams(-1, -2);
		// An 8dp margin on each side keeps the check box row away from the panel edges.
		itemLP.leftMargin = UiUtils.dpToPx(8.0f);
		itemLP.rightMargin = itemLP.leftMargin;
		
		layout2.setLayoutParams(itemLP);
		contentContainer.addView(layout2);

		LinearLayout item6 = (LinearLayout) reader.getLayoutInflater().inflate(
				R.layout.panel_menu_check, null);
		// The first and last check boxes only wrap their content, while the middle one below has
		// weight 1 and takes the remaining width, pushing the other two to the row's ends.
		item6.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
		CheckBox cbV = (CheckBox) item6.getChildAt(0);
		cbV.setTag(Integer.valueOf(0));
		// The initial state is set before the listener is attached, so building the section does
		// not report a change back through checkListener.
		cbV.setChecked(GlobalConfig.fontBold);
		cbV.setOnCheckedChangeListener(checkListener);
		cbV.setText("粗体");
		layout2.addView(item6);

		LinearLayout item7 = (LinearLayout) reader.getLayoutInflater().inflate(
				R.layout.panel_menu_check, null);
		itemLP = new LinearLayout.LayoutParams(-1, -2);
		itemLP.weight = 1.0f;
		item7.setLayoutParams(itemLP);
		CheckBox cbV2 = (CheckBox) item7.getChildAt(0);
		cbV2.setTag(Integer.valueOf(1));
		cbV2.setChecked(GlobalConfig.fontAntiAlias);
		cbV2.setOnCheckedChangeListener(checkListener);
		cbV2.setText("平滑");
		layout2.addView(item7);

		LinearLayout item8 = (LinearLayout) reader.getLayoutInflater().inflate(
				R.layout.panel_menu_check, null);
		item8.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
		CheckBox cbV3 = (CheckBox) item8.getChildAt(0);
		cbV3.setTag(Integer.valueOf(2));
		cbV3.setChecked(GlobalConfig.fontShadow);
		cbV3.setOnCheckedChangeListener(checkListener);
		cbV3.setText("阴影");
		layout2.addView(item8);
	}

	/**
	 * Removes the panel from its parent and drops both references. After this, containsPoint must
	 * not be called, because panelView is null.
	 */
	public void dismiss() {
		parentLayout.removeView(panelView);
		panelView = null;
		parentLayout = null;
	}
	
	/**
	 * Checks whether a point in screen coordinates lies on the panel, using the panel's position
	 * on screen and its current size. Coordinates relative to a view must be converted first.
	 */
	public boolean containsPoint(int x, int y){
		int[] location = new int[2];
		panelView.getLocationOnScreen(location);
		// Rect.contains counts the left and top edges as inside and the right and bottom edges as
		// outside; a panel at (0, 1500) of size 1080 by 420 covers y from 1500 to 1919.
		Rect menuRect = new Rect(location[0], location[1], location[0] + panelView.getWidth(), location[1] + panelView.getHeight());
		return menuRect.contains(x, y);
	}
}
