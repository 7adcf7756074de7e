/*
 * Builds and drives the content of an AppDialog's window. Setters, often called through
 * DialogParams.applyTo, store settings before show. show, called from onCreate, sizes and places
 * the window, fills in default backgrounds, and then builds the header, input fields, list,
 * footer, custom view and button bar from the stored fields. Button clicks travel as Messages
 * through the shared DialogHandler, and list clicks go through the listener classes, which read
 * and change checkedItems, checkedPosition, items and callback here. The title, icon and footer
 * setters also update the live views once show has run.
 */
package com.ixlara.book.dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixlara.book.R;
import com.ixlara.book.utils.PluginManager;
import com.ixlara.book.utils.UiUtils;
import com.ixlara.book.views.MyEditText;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DialogController {
    private int backgroundRes;
    ListView listView;
    private ListAdapter listAdapter;
    private int choiceMode;
    DialogCallback callback;
    private CharSequence titleText;
    private TextView titleView;
    private int titleColorRes;
    private ImageView iconView;
    private Drawable iconDrawable;
    private int iconRes;
    private TextView footerView;
    private CharSequence footerText;
    private int layoutRes;
    /**
     * -2 is WRAP_CONTENT for both width and height, which show passes to Window.setLayout.
     */
    private int width = -2;
    private int height = -2;
    /**
     * The constructor replaces this with 80 (Gravity.BOTTOM).
     */
    private int gravity = 17;
    private View customView;
    private int yOffset;
    /**
     * Button entries keyed by index, each an Object[] of label and click Message; setButtons fills
     * it.
     */
    private SparseArray itemData;
    private Object data;
    private List inputItems;
    private boolean nightMode = false;
    private int buttonBarBgRes;
    private int headerBgRes;
    private int buttonBgRes;
    private int buttonTextColorRes;
    boolean autoDismiss;
    /**
     * Shared with the choice adapters and listeners, which toggle its entries in place; it may be
     * null or shorter than items.
     */
    boolean[] checkedItems;
    /**
     * Index of the single checked row in single-choice mode; starts at 0.
     */
    int checkedPosition = 0;
    View.OnClickListener buttonListener = new ButtonClickListener(this);
    /**
     * Built on the constructing thread's looper, so button callbacks and dismissal run on that
     * thread.
     */
    DialogHandler handler;
    /**
     * Row strings for the built-in list adapters; only setListItems sets them.
     */
    String[] items;
    private Context context;
    private Window window;

    public DialogController(Context cx, AppDialog appDialog, Window window) {
        this.context = cx;
        this.window = window;
        this.handler = new DialogHandler(appDialog);
        this.itemData = new SparseArray();
        // -1 marks the icon as unset; applyDefaults turns it into 0.
        this.iconRes = -1;
        this.layoutRes = R.layout.alert_dialog;
        this.autoDismiss = false;
        this.gravity = 80;
        DisplayMetrics dm = cx.getResources().getDisplayMetrics();
        // Example: on a 1920x1080 display the width is greater than the height, so the
        // bottom-anchored dialog is raised by 30dp; in portrait it is raised by 93dp.
        if (dm.widthPixels > dm.heightPixels) {
            this.yOffset = UiUtils.dpToPxWithContext(this.context, 30.0f);
        } else {
            this.yOffset = UiUtils.dpToPxWithContext(this.context, 93.0f);
        }
    }

    /**
     * Runs on every show before the header is built; an unset iconRes becomes 0, while one set by
     * the caller is kept.
     */
    private void applyDefaults() {
        if (this.iconRes < 0) {
            this.iconRes = 0;
        }
        // The title and button text colours are overwritten on every show, so no earlier value
        // survives.
        this.titleColorRes = R.color.common_title;
        this.buttonTextColorRes = R.color.dialog_btn_text_color;
        // night mode uses its own set of backgrounds; explicitly set ones are kept
        if (nightMode) {
            if (backgroundRes == 0) {
                backgroundRes = R.drawable.alert_dlg_bg_night;
            }
            if (headerBgRes == 0) {
                headerBgRes = R.drawable.alert_dlg_titlebg_night;
            }
            if (buttonBarBgRes == 0) {
                buttonBarBgRes = R.drawable.alert_dlg_cbabg_night;
            }
            buttonBgRes = R.drawable.easydialog_btn_nightmodle_selector;
        } else {
            if (backgroundRes == 0) {
                backgroundRes = R.drawable.alert_dlg_bg;
            }
            if (headerBgRes == 0) {
                headerBgRes = R.drawable.alert_dlg_titlebg;
            }
            if (buttonBarBgRes == 0) {
                buttonBarBgRes = R.drawable.alert_dlg_cbabg;
            }
            buttonBgRes = R.drawable.easydialog_btn_selector;
        }
    }

    /**
     * Order matters: the inputs clear the content panel, and a custom view clears it again later,
     * so a custom view replaces any inputs; the buttons are built last.
     */
    private void setupViews() {
        ((RelativeLayout) window.findViewById(R.id.rootLayout)).setBackgroundResource(backgroundRes);
        // The header is hidden when it has neither a title nor an icon.
        if (!setupHeader()) {
            View header = window.findViewById(R.id.topPanel);
            if (header != null) {
                header.setVisibility(8);
            }
        }
        if (inputItems != null && inputItems.size() > 0) {
            setupInputs();
        }
        // A list is built when there are row strings or a caller-supplied adapter.
        if (items != null && items.length > 0 || listAdapter != null) {
            setupList();
        }
        if (footerText != null) {
            footerView = (TextView) window.findViewById(R.id.messageTextView);
            footerView.setVisibility(0);
            footerView.setText(footerText);
        }
        if (customView != null) {
            ViewParent parent = customView.getParent();
            // A view can have only one parent, so it is removed from any earlier parent before
            // being added here.
            if (parent != null) {
                ((ViewGroup) parent).removeView(customView);
            }
            LinearLayout content = (LinearLayout) window.findViewById(R.id.contentPanel);
            content.removeAllViews();
            // -1 is MATCH_PARENT, so the custom view fills the panel.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -1);
            content.addView(customView, params);
        }
        setupButtons();
    }

    /**
     * Styles the header, shows or hides the title and icon, and returns true if at least one of
     * them is shown.
     */
    private boolean setupHeader() {
        View header = window.findViewById(R.id.topPanel);
        int paddingLeft = header.getPaddingLeft();
        int paddingRight = header.getPaddingRight();
        int paddingTop = header.getPaddingTop();
        int paddingBottom = header.getPaddingBottom();
        header.setBackgroundResource(headerBgRes);
        // setting the background resets the padding
        header.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        titleView = (TextView) window.findViewById(R.id.titleTextView);
        titleView.setTextColor(PluginManager.getInstance().getResources2().getColor(titleColorRes));
        iconView = (ImageView) window.findViewById(R.id.iconImageView);
        boolean hasTitle;
        if (titleText != null) {
            titleView.setText(titleText);
            hasTitle = true;
        } else {
            if (titleView != null) {
                titleView.setVisibility(8);
            }
            hasTitle = false;
        }
        boolean hasIcon;
        // When both are set, a positive resource id wins over a drawable.
        if (iconRes > 0) {
            iconView.setImageResource(iconRes);
            hasIcon = true;
        } else if (iconDrawable != null) {
            iconView.setImageDrawable(iconDrawable);
            hasIcon = true;
        } else {
            if (iconView != null) {
                iconView.setVisibility(8);
            }
            hasIcon = false;
        }
        return hasIcon || hasTitle;
    }

    /**
     * Rebuilds the button bar from itemData with one equal-width button per entry, or hides the
     * bar when there are no entries; layouts without a buttonPanel are skipped.
     */
    private void setupButtons() {
        LinearLayout buttonBar = (LinearLayout) window.findViewById(R.id.buttonPanel);
        if (buttonBar != null) {
            int paddingLeft = buttonBar.getPaddingLeft();
            int paddingRight = buttonBar.getPaddingRight();
            int paddingTop = buttonBar.getPaddingTop();
            int paddingBottom = buttonBar.getPaddingBottom();
            buttonBar.setBackgroundResource(buttonBarBgRes);
            buttonBar.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
            if (itemData.size() > 0) {
                int size = itemData.size();
                // Example: three entries give each button a weight of 1/3, about 0.333.
                float weight = 1.0F / size;
                buttonBar.removeAllViews();
                // SparseArray keeps its keys sorted, so buttons appear in ascending key order;
                // with setButtons' keys 0 to n-1, that is label order.
                for (int i = 0; i < size; i++) {
                    // each entry holds the label and the message sent on click
                    Object[] entry = (Object[]) itemData.get(itemData.keyAt(i));
                    String label = (String) entry[0];
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -1);
                    params.weight = weight;
                    params.gravity = 16;
                    if (i > 0) {
                        // Every button after the first gets a 5dp left gap.
                        params.leftMargin = UiUtils.dpToPxWithContext(context, 5.0F);
                    }
                    Button button = new Button(context);
                    button.setText(label);
                    button.setSingleLine(true);
                    button.setTextColor(PluginManager.getInstance().getResources2().getColor(buttonTextColorRes));
                    button.setOnClickListener(buttonListener);
                    // The tag is the click Message, or null when no callback was given;
                    // ButtonClickListener reads it back.
                    button.setTag(entry[1]);
                    button.setBackgroundResource(buttonBgRes);
                    // Unit 0 is TypedValue.COMPLEX_UNIT_PX, which matches the pixel value that
                    // getDimension returns.
                    button.setTextSize(0, PluginManager.getInstance().getResources2().getDimension(R.dimen.button_text_size));
                    button.setLayoutParams(params);
                    buttonBar.addView(button);
                }
                buttonBar.setVisibility(0);
                return;
            }
            buttonBar.setVisibility(8);
        }
    }

    /**
     * Replaces the content panel with an optional label and a single-line edit field for each
     * InputItem, and stores each field back in its item so getResult can read it.
     */
    private void setupInputs() {
        LinearLayout content = (LinearLayout) window.findViewById(R.id.contentPanel);
        if (inputItems.size() > 0) {
            int size = inputItems.size();
            content.removeAllViews();
            for (int i = 0; i < size; i++) {
                InputItem item = (InputItem) inputItems.get(i);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
                params.gravity = 1;
                if (item.showLabel) {
                    TextView label = new TextView(context);
                    label.setText(item.inputLabel);
                    label.setLayoutParams(params);
                    content.addView(label);
                }
                params.width = -1;
                params.height = PluginManager.getInstance().getResources2().getDimensionPixelSize(R.dimen.edittext_height);
                params.leftMargin = UiUtils.dpToPxWithContext(context, 5.0F);
                params.rightMargin = UiUtils.dpToPxWithContext(context, 5.0F);
                MyEditText text = new MyEditText(context);
                text.setTextSize(0, PluginManager.getInstance().getResources2().getDimension(R.dimen.widget_text_height));
                text.setSingleLine(true);
                if (!TextUtils.isEmpty(item.inputHint)) {
                    text.setHint(item.inputHint);
                }
                text.setLayoutParams(params);
                // getResult reads the typed text through this reference.
                item.inputField = text;
                content.addView(text);
            }
            content.setVisibility(0);
            return;
        }
        content.setVisibility(8);
    }

    /**
     * The list behaviour comes from choiceMode: 402 or 404 gives multiple choice, 401 or 403
     * single choice, and 400 or 405 plain clickable rows; any other value leaves both the adapter
     * and the listener null.
     */
    private void setupList() {
        ArrayAdapter adapter = null;
        // A list view found earlier is reused; layouts without R.id.listView get no list.
        if (listView == null) {
            listView = (ListView) window.findViewById(R.id.listView);
            if (listView == null) {
                return;
            }
        }
        listView.setSelector(R.drawable.poplist_selector);
        AdapterView.OnItemClickListener listener;
        if (402 != choiceMode && 404 != choiceMode) {
            if (401 != choiceMode && 403 != choiceMode) {
                if (400 != choiceMode && 405 != choiceMode) {
                    listener = null;
                } else {
                    listView.setChoiceMode(0);
                    // A caller-supplied adapter replaces the built-in one and no item click
                    // listener is attached, so the callback gets no onItemClick from this list.
                    if (listAdapter != null) {
                        listView.setAdapter(listAdapter);
                        return;
                    }
                    adapter = new ArrayAdapter<>(context, R.layout.select_dialog_item, android.R.id.text1, items);
                    listener = new ItemClickListener(this);
                }
            } else {
                listView.setChoiceMode(1);
                if (listAdapter != null) {
                    listView.setAdapter(listAdapter);
                    return;
                }
                adapter = new SingleChoiceAdapter(this, context, R.layout.select_dialog_singlechoice, android.R.id.text1, items);
                listener = new SingleChoiceClickListener(this);
            }
        } else {
            listView.setChoiceMode(2);
            if (listAdapter != null) {
                listView.setAdapter(listAdapter);
                return;
            }
            adapter = new MultiChoiceAdapter(this, context, android.R.layout.select_dialog_multichoice, android.R.id.text1, items);
            listener = new MultiChoiceClickListener(this);
        }
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(listener);
    }

    /**
     * Called from AppDialog.onCreate; settings changed after this reach the views only through the
     * setters that touch live views.
     */
    public void show() {
        // Feature 1 is FEATURE_NO_TITLE, and it has to be requested before setContentView.
        window.requestFeature(1);
        window.setContentView(layoutRes);
        window.setLayout(width, height);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.gravity = gravity;
        attributes.y = yOffset;
        // 48 is Gravity.TOP; a top-anchored dialog gets its own window animation.
        if (gravity == 48) {
            window.setWindowAnimations(R.style.from_top_left_anim);
        }
        // The defaults have to be in place before setupViews reads the background resources.
        applyDefaults();
        setupViews();
    }

    /**
     * A value of 0 is ignored entirely; a positive id is stored and, after show, displayed at
     * once.
     */
    public void setIcon(int iconRes) {
        if (iconRes != 0) {
            this.iconRes = iconRes;
            if (iconView != null) {
                if (iconRes > 0) {
                    iconView.setImageResource(this.iconRes);
                } else if (iconRes == 0) {
                    iconView.setVisibility(8);
                }
            }
        }
    }

    public void setIcon(Drawable iconDrawable) {
        this.iconDrawable = iconDrawable;
        if (iconView != null && this.iconDrawable != null) {
            iconView.setImageDrawable(iconDrawable);
        }
    }

    public void setCustomView(View view) {
        customView = view;
    }

    public void setListAdapter(ListAdapter adapter) {
        listAdapter = adapter;
    }

    public void setTitle(CharSequence title) {
        titleText = title;
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public void setAttachment(Object attachment) {
        handler.setAttachment(attachment);
    }

    public void setInputItems(List inputItems) {
        this.inputItems = inputItems;
    }

    public void setNightMode(boolean nightMode) {
        this.nightMode = nightMode;
    }

    /**
     * Example: labels {"OK","Cancel"} with a callback store Messages with what 0 and 1, and
     * clicking Cancel makes DialogHandler call onButtonClick with position 1. Without a callback
     * the labels still become buttons, but a click only dismisses the dialog, and only when
     * autoDismiss is set. Entries with keys beyond the new labels stay in itemData.
     */
    public void setButtons(String[] labels, DialogCallback callback) {
        this.callback = callback;
        if (labels != null) {
            for (int i = 0; i < labels.length; i++) {
                Object[] entry = new Object[2];
                Message message = null;
                if (callback != null) {
                    message = handler.obtainMessage(i, callback);
                }
                entry[0] = labels[i];
                entry[1] = message;
                itemData.put(i, entry);
            }
        }
    }

    /**
     * choiceMode decides which adapter and listener setupList installs.
     */
    public void setListItems(String[] items, boolean[] checkedItems, int choiceMode) {
        this.items = items;
        this.choiceMode = choiceMode;
        this.checkedItems = checkedItems;
    }

    /**
     * An explicit result from setResult wins. Otherwise the typed inputs are collected by key,
     * which needs show to have filled each inputField; items that share a key keep the last value.
     */
    public Object getResult() {
        Object result;
        if (this.data != null) {
            result = this.data;
        } else {
            if (inputItems != null) {
                // without an explicit result, return the typed inputs by key
                Map map = new HashMap<>();
                for (InputItem item : (List<InputItem>) inputItems) {
                    map.put(item.inputKey, item.inputField.getText().toString());
                }
                return map;
            }
            result = null;
        }
        return result;
    }

    public void setLayoutRes(int layoutRes) {
        this.layoutRes = layoutRes;
    }

    /**
     * After show, the footer view is made visible and updated at once.
     */
    public void setFooterText(CharSequence footerText) {
        this.footerText = footerText;
        if (footerView != null) {
            footerView.setVisibility(0);
            footerView.setText(footerText);
        }
    }

    public void setResult(Object result) {
        this.data = result;
    }

    public void setAutoDismiss(boolean autoDismiss) {
        this.autoDismiss = autoDismiss;
    }

    public void setChoiceMode(int choiceMode) {
        this.choiceMode = choiceMode;
    }
}
