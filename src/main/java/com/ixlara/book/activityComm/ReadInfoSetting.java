/*
 * Shows a small dialog window at the bottom of the screen where the reader picks what appears in
 * each of five header and footer slots, and toggles two options. Tapping a slot highlights it and
 * opens a ReadSettingPanel for the header (alignment 0) or the footer (alignment 1). setItemText
 * then writes the chosen index into a GlobalConfig.paddingConfig field and tells the open
 * TextReader activity, found through ActivityStack, to act on the change. Both checkboxes forward
 * each change to the same reader as a UI command. Touches, the back key and taps outside the
 * window first close an open panel and only then close the activity.
 */
package com.ixlara.book.activityComm;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixlara.book.R;
import com.ixlara.book.activityManager.ActivityStack;
import com.ixlara.book.activityManager.BaseActivity;
import com.ixlara.book.config.GlobalConfig;
import com.ixlara.book.utils.DebugLog;
import com.ixlara.book.utils.UiUtils;

/**
 * 阅读页眉页脚信息设置页面
 */
public class ReadInfoSetting extends BaseActivity implements View.OnClickListener, View.OnTouchListener, CompoundButton.OnCheckedChangeListener  {
    private RelativeLayout rootLayout;
    /**
     * The slot currently highlighted. onCreate reuses this field while wiring each slot, so it
     * ends up on the footer right slot. onClick moves the highlight and hidePanel clears it.
     */
    TextView selectedView;
    /**
     * Created on the first slot tap and reused after that.
     */
    private ReadSettingPanel panel;
    private CheckBox autoBackupBox;
    private CheckBox syncBox;
    /** 0 = 页眉, 1 = 页脚 */
    private int alignment;

	/**
	 * Sets the slot's caption from its position prefix plus labelFor, and stores infoIndex in the
	 * paddingConfig field tied to that slot id: header left to padTop, header right to padBottom,
	 * and footer left, centre and right to padLeft, padRight and padExtra. Only a changed value
	 * sends a reader command: 33 for header slots and 34 for footer slots. So the calls from
	 * onCreate, which pass the stored value back, only set the text. A view with any other id is
	 * left untouched.
	 */
	void setItemText(TextView view, int infoIndex) {        
		TextReader reader = (TextReader)ActivityStack.getInstance().findActivity(TextReader.class);
        if (view.getId() == R.id.reading_header_info_left) {
        	view.setText("左：" + labelFor(infoIndex));        	
        	if(GlobalConfig.paddingConfig.padTop!=infoIndex){
        		GlobalConfig.paddingConfig.padTop = infoIndex;           		
        		reader.handleUiCommand(33);        		
        	}
        } else if (view.getId() == R.id.reading_header_info_right) {
        	view.setText("右：" + labelFor(infoIndex));
        	if(GlobalConfig.paddingConfig.padBottom!=infoIndex){
        		GlobalConfig.paddingConfig.padBottom = infoIndex;           		
        		reader.handleUiCommand(33);        		
        	}
        } else if (view.getId() == R.id.reading_footer_info_left) {
        	view.setText("左：" + labelFor(infoIndex));        	
			if(GlobalConfig.paddingConfig.padLeft!=infoIndex){
				GlobalConfig.paddingConfig.padLeft = infoIndex;           		
				reader.handleUiCommand(34);        		
			}
        } else if (view.getId() == R.id.reading_footer_info_center) {
        	view.setText("中：" + labelFor(infoIndex));
			if(GlobalConfig.paddingConfig.padRight!=infoIndex){
				GlobalConfig.paddingConfig.padRight = infoIndex;           		
				reader.handleUiCommand(34);        		
			}
        } else if (view.getId() == R.id.reading_footer_info_right) {
        	view.setText("右：" + labelFor(infoIndex));
			if(GlobalConfig.paddingConfig.padExtra!=infoIndex){
				GlobalConfig.paddingConfig.padExtra = infoIndex;           		
				reader.handleUiCommand(34);        		
			}
        }
	}
	
	/**
	 * Maps an info index to its caption. Values 0 to 4 each get their own label; any other value,
	 * including negatives, keeps the default set before the switch.
	 */
	private String labelFor(int type) {
		String label = "无"; 
		switch(type) {
		case 0:
			label = "书名";
			break;
		case 1:
			label = "章节";
			break;
		case 2:
			label = "电量";
			break;
		case 3:
			label = "时间";
			break;
		case 4:
			label = "进度";
			break;
		}
		return label;
	}

	/**
	 * The first call constructs the panel on rootLayout with the current alignment. Later calls
	 * reuse the same instance through show(true, alignment), so callers must set alignment before
	 * calling.
	 */
	private void showPanel() {
		if (panel == null) {
			panel = new ReadSettingPanel(this, rootLayout, alignment);
		} else {
			panel.show(true, alignment);
		}
	}

	/**
	 * Does nothing until the panel has been created. Otherwise it clears the slot highlight and
	 * hides the panel with the current alignment.
	 */
	final void hidePanel() {
		if (panel != null) {
			selectedView.setSelected(false);
			panel.show(false, alignment);
		}
	}
	
	private boolean isPanelShowing() {
		boolean isShowing = (panel != null && panel.isShowing());
		return isShowing;
	}

	/**
	 * Fires for direct taps and for the container toggles in onClick. It sends command 35 for the
	 * backup box and 36 for the sync box whether the box became checked or unchecked. This method
	 * itself writes nothing to GlobalConfig.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		TextReader reader = (TextReader)ActivityStack.getInstance().findActivity(TextReader.class);
		if(buttonView.getId() == R.id.checkbox_backup){
			reader.handleUiCommand(35);	//备份
		}else if(buttonView.getId() == R.id.checkbox_sync){
			reader.handleUiCommand(36);
		}
	}

	/**
	 * Header slots set alignment 0 and footer slots set alignment 1 before showPanel, because the
	 * panel is shown for that alignment. The old highlight is cleared before the tapped view takes
	 * it, so only one slot is selected at a time. Tapping a container row flips its checkbox,
	 * which in turn calls onCheckedChanged.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.reading_header_info_left || v.getId() == R.id.reading_header_info_right) {
			alignment = 0;
			selectedView.setSelected(false);
			v.setSelected(true);
			selectedView = (TextView) v;
			showPanel();
		}  else if (v.getId() == R.id.reading_footer_info_left || v.getId() == R.id.reading_footer_info_center
				|| v.getId() == R.id.reading_footer_info_right) {
			alignment = 1;
			selectedView.setSelected(false);
			v.setSelected(true);
			selectedView = (TextView) v;
			showPanel();
		}  else if (v.getId() == R.id.container_backup){
			autoBackupBox.setChecked(!autoBackupBox.isChecked());	//备份
		}else if(v.getId() == R.id.container_sync){
			syncBox.setChecked(!syncBox.isChecked());
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.reading_info_setting_activity);
		
		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.gravity = Gravity.BOTTOM;/* 将位置设置为底部中间对齐 */
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// In landscape the window sits 30dp above the bottom edge and in portrait 93dp, converted
		// to pixels for the current density.
		if (metrics.widthPixels > metrics.heightPixels) {
		    params.y = UiUtils.dpToPxWithContext(this, 30.0F);
		} else {
		    params.y = UiUtils.dpToPxWithContext(this, 93.0F);
		}
		params.width = getResources().getDimensionPixelSize(R.dimen.readinfosetting_width);	/* 设置对话框的宽度 */
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;	/* 高度设置为内容的大小 */
        window.setAttributes(params);
        window.setBackgroundDrawableResource(android.R.color.transparent);	/* 设置此activity的背景为透明，view看到的背景就是dialog的背景 */
        
        rootLayout = (RelativeLayout)findViewById(R.id.root_layout);
        // GlobalConfig.nightMode picks the night drawables here and for the colours below.
        rootLayout.setBackgroundResource(GlobalConfig.nightMode ? R.drawable.cpt_bs_user_frame_bg_night : R.drawable.cpt_bs_user_frame_bg);
        // The root and every control share this touch listener, so any touch first dismisses an
        // open panel; see onTouch.
        rootLayout.setOnTouchListener(this);
        
        View infoTitle = rootLayout.findViewById(R.id.title);
        infoTitle.setBackgroundResource(GlobalConfig.nightMode ? R.drawable.reading_setting_info_frame_bg_night : R.drawable.reading_external_setting_info_frame_bg );
        rootLayout.findViewById(R.id.info_items).setBackgroundResource( GlobalConfig.nightMode ? R.drawable.reading_setting_info_frame_bg_middle_night : R.drawable.reading_external_setting_info_frame_bg_middle);
        RelativeLayout top = (RelativeLayout)rootLayout.findViewById(R.id.container_backup);
        top.setOnClickListener(this);
        top.setOnTouchListener(this);
        top = (RelativeLayout)rootLayout.findViewById(R.id.container_sync);
        top.setOnClickListener(this);
        top.setOnTouchListener(this);
        
        autoBackupBox = (CheckBox)rootLayout.findViewById(R.id.checkbox_backup);
        // The stored checked states are applied before the change listeners are attached, so
        // restoring them sends no command to the reader.
        autoBackupBox.setChecked(GlobalConfig.topReadInfo);
        autoBackupBox.setOnCheckedChangeListener(this);
        autoBackupBox.setOnTouchListener(this);
        syncBox = (CheckBox)rootLayout.findViewById(R.id.checkbox_sync);
        syncBox.setChecked(GlobalConfig.bottomReadInfo);
        syncBox.setOnCheckedChangeListener(this);
        syncBox.setOnTouchListener(this);

        // Each of the five slots gets the night or day colour list, its stored index through
        // setItemText, and click and touch listeners; selectedView serves as a working variable
        // during this setup.
        selectedView = (TextView)findViewById(R.id.reading_header_info_left);
     
        selectedView.setTextColor(getResources().getColorStateList(GlobalConfig.nightMode ? R.color.reading_setting_item_title_color_night:R.color.reading_setting_item_title_color));
        setItemText(selectedView, GlobalConfig.paddingConfig.padTop);
        selectedView.setOnClickListener(this);
        selectedView.setOnTouchListener(this);
        
        selectedView = (TextView)findViewById(R.id.reading_header_info_right);
        
        selectedView.setTextColor(getResources().getColorStateList(GlobalConfig.nightMode ? R.color.reading_setting_item_title_color_night:R.color.reading_setting_item_title_color));
        setItemText(selectedView, GlobalConfig.paddingConfig.padBottom);
        selectedView.setOnClickListener(this);
        selectedView.setOnTouchListener(this);
        
        selectedView = (TextView)findViewById(R.id.reading_footer_info_left);
        selectedView.setTextColor(getResources().getColorStateList(GlobalConfig.nightMode ? R.color.reading_setting_item_title_color_night:R.color.reading_setting_item_title_color));
        setItemText(selectedView, GlobalConfig.paddingConfig.padLeft);
        selectedView.setOnClickListener(this);
        selectedView.setOnTouchListener(this);
        
        selectedView = (TextView)findViewById(R.id.reading_footer_info_center);
        selectedView.setTextColor(getResources().getColorStateList(GlobalConfig.nightMode ? R.color.reading_setting_item_title_color_night:R.color.reading_setting_item_title_color));
        setItemText(selectedView, GlobalConfig.paddingConfig.padRight);
        selectedView.setOnClickListener(this);
        selectedView.setOnTouchListener(this);
        
        selectedView = (TextView)findViewById(R.id.reading_footer_info_right);
        selectedView.setTextColor(getResources().getColorStateList(GlobalConfig.nightMode ? R.color.reading_setting_item_title_color_night:R.color.reading_setting_item_title_color));
        setItemText(selectedView, GlobalConfig.paddingConfig.padExtra);
        selectedView.setOnClickListener(this);
        selectedView.setOnTouchListener(this);

	}

	/**
	 * Back first closes an open panel, and only a second press finishes with the exit transition.
	 * Back is always reported as handled, while other keys go to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isPanelShowing()) {
				hidePanel();
			} else {
				this.finishWithTransition(0, R.xml.reading_info_setting_activity_exit);
			}
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		
		return handled;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		DebugLog.debug(">>>>>>>>>ReadInfoSetting onNewIntent");
	}

	/**
	 * Returns true only when the touch was spent closing the panel, which stops that touch from
	 * also reaching the view's click handling. With no panel showing it returns false, so clicks
	 * go through.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean response = false;
		if (isPanelShowing()) {
			hidePanel();
			response = true;
		}
		return response;
	}
	
	/**
	 * Receives touches no view consumed. On a finger lift it closes an open panel. Otherwise, if
	 * the point lies outside the decor view's drawing rectangle, such as a point with a negative
	 * y, it finishes with the exit transition. Every event is reported as consumed.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			if (isPanelShowing()) {
				hidePanel();
			}  else {
                View root = getWindow().getDecorView();
                Rect bounds = new Rect();
                root.getDrawingRect(bounds);
                if (!bounds.contains((int) event.getX(), (int) event.getY())) {
                    this.finishWithTransition(0, R.xml.reading_info_setting_activity_exit);
                }
            }
		} 
		return true;
	}
	
}
