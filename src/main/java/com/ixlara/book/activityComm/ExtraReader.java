/*
 * Shows downloadable fonts and reading themes on two pull-to-refresh pages under a tab indicator.
 * Resource type 2 maps to tab 0 and type 3 to tab 1. loadResources asks ResourceListLoader for the
 * current tab's type, and onLoaded binds each result to its tab: it creates the adapter on the
 * first page and appends later pages. A download click finds the row by URL and builds a
 * BatchTask. It then reports a task already queued, offers to download an existing file again, or
 * starts the download and marks the row's status. Destroying the activity resets
 * ResourceListLoader.
 */
package com.ixlara.book.activityComm;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlara.book.R;
import com.ixlara.book.activityManager.BaseActivity;
import com.ixlara.book.adapter.BookPagerAdapter;
import com.ixlara.book.adapter.MultiTypeAdapter;
import com.ixlara.book.batch.BatchDownloader;
import com.ixlara.book.batch.BatchTask;
import com.ixlara.book.bookstore.BookstoreApi;
import com.ixlara.book.config.LocalBookData;
import com.ixlara.book.dialog.AppDialog;
import com.ixlara.book.dialog.DialogFactory;
import com.ixlara.book.resstore.ResMeta;
import com.ixlara.book.resstore.ResourceListCallback;
import com.ixlara.book.resstore.ResourceListLoader;
import com.ixlara.book.utils.DeviceEnvironment;
import com.ixlara.book.utils.PluginManager;
import com.ixlara.book.utils.ThemeResources;
import com.ixlara.book.views.IndexChangeListener;
import com.ixlara.book.views.NetRequestEmptyView;
import com.ixlara.book.views.OnTabSelectListener;
import com.ixlara.book.views.PullToRefreshListView;
import com.ixlara.book.views.TextIndicator;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ExtraReader extends BaseActivity implements View.OnClickListener, ResourceListCallback, IndexChangeListener, OnTabSelectListener {

    /**
     * Holds one PullToRefreshListView per tab (0 fonts, 1 themes). These same views are the pages
     * of the ViewPager.
     */
    List listViews;
    /**
     * Tab index, which is the resource type minus 2.
     */
    int currentTab;
    TextIndicator indicator;
    NetRequestEmptyView emptyView;
    private ImageView backButton;
    /**
     * Save folders built in onCreate; a download's file name is one of these plus the resource
     * name.
     */
    private String fontPath, themePath;
    /**
     * Each local list is loaded at most once, on the first loadResources call for its tab.
     */
    private List fontList, themeList;
    private ImageView headerRightImage;
    private ViewPager viewPager;

    private final String[] tabTitles = {"字体", "主题"};

    public ExtraReader() {
        listViews = new ArrayList(2);
        currentTab = 0;
    }

    /**
     * Returns 0 for a missing file, so an empty file and no file give the same result.
     */
    long getFileSize(String filePath) {
        File file = new File(filePath);
        return file.exists() ? file.length() : 0;
    }

    /**
     * Searches the tab's adapter rows in order and returns the first row whose alternate or main
     * download URL equals the path. Returns null when there is no match or when the tab has no
     * adapter yet.
     */
    private ResMeta.MResInfo findResInfo(String savePath, int tabIndex) {
        MultiTypeAdapter adapter = (MultiTypeAdapter) ((PullToRefreshListView) listViews.get(tabIndex)).getWrappedAdapter();
        if (adapter != null) {
            List list = adapter.source.items;
            int n = list.size();
            for (int i = 0; i < n; i++) {
                ResMeta.MResInfo info = (ResMeta.MResInfo) list.get(i);
                // && binds tighter than ||, so downloadUrl is compared whenever the alternate URL
                // is null or differs.
                if (info.altDownloadUrl != null && info.altDownloadUrl.equals(savePath) || info.downloadUrl.equals(savePath))
                    return info;
            }
        }
        return null;
    }

    /**
     * Opens WebPictureBrowser with the id under "name" and the file under "path".
     */
    void openPictureBrowser(String resId, String filePath) {
        Intent intent = new Intent(this, WebPictureBrowser.class);
        Bundle bundle = new Bundle();
        bundle.putString("name", resId);
        bundle.putString("path", filePath);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Every item is put into the tab of the first item's resType, and a null or empty list does
     * nothing.
     */
    private void bindResList(List resList) {
        if (resList != null && resList.size() > 0) {
            int tabIndex = typeToIndex(((ResMeta.MResInfo) resList.get(0)).resType);

            Iterator iterator = resList.iterator();
            while (iterator.hasNext()) {
                ResMeta.MResInfo info = (ResMeta.MResInfo) iterator.next();
                // Items already installed are marked status 2 before they are shown.
                if (BatchDownloader.isResourceInstalled(info.name, info.resType))
                    info.status = 2;
            }

            PullToRefreshListView listView = (PullToRefreshListView) listViews.get(tabIndex);
            MultiTypeAdapter adapter = (MultiTypeAdapter) listView.getWrappedAdapter();
            if (adapter != null) {
                // a further page of the same list: append it to the rows already shown
                adapter.source.items.addAll(resList);
                adapter.notifyDataSetChanged();
            } else {
                if (tabIndex == 0) {
                    View v_copyright = createCopyrightView();
                    listView.addHeaderView(v_copyright);
                }

                ResListAdapter adapter2 = new ResListAdapter(this, this, resList);
                MultiTypeAdapter adapter3 = new MultiTypeAdapter(adapter2, R.layout.reader_respage_item);
                listView.setAdapter(adapter3);
            }
            return;
        }
    }

    /**
     * Type 2 gives 0 and type 3 gives 1. Any other type also gives 0, because index starts at 2.
     */
    private int typeToIndex(int type) {
        int index = 2;
        if (type == 2)
            index = 2;
        else if (type == 3)
            index = 3;
        index = index - 2;
        return index;
    }

    /**
     * currentTab + 2 turns the tab back into a resource type, so tab 0 loads type 2 and tab 1
     * loads type 3. The remote list is requested on every call even when the local list is cached,
     * and results arrive in onLoaded.
     */
    final void loadResources() {
        if (currentTab + 2 == 2) {
            if (fontList == null) {
                fontList = LocalBookData.loadTtfFonts();
            }
            ResourceListLoader.getInstance().loadResourceList(2, this);
        } else if (currentTab + 2 == 3) {
            if (themeList == null) {
                themeList = LocalBookData.loadReadThemes();
            }
            ResourceListLoader.getInstance().loadResourceList(3, this);
        }
    }

    private void closeActivity() {
        finish();
    }

    /**
     * Padded by activity_margin at the sides and half of it above and below, with its color taken
     * from palette entry 3.
     */
    private View createCopyrightView() {
        TextView textView = new TextView(this);
        int padding = getResources().getDimensionPixelSize(R.dimen.activity_margin);
        textView.setPadding(padding, padding / 2, padding, padding / 2);
        textView.setTextSize(12);
        textView.setTextColor(ThemeResources.getInstance().palette[3]);
        textView.setText("版权声明：以下字体下载链接全部来自互联网搜索，版权归原始方所有，如有疑义请及时通知处理");
        return textView;
    }

    /**
     * Uses backButton, listViews and indicator, so it can only run after onCreate has built them.
     */
    @Override
    public void applyTheme() {
        View titleBar = findViewById(R.id.root_view);
        titleBar.setBackgroundDrawable(ThemeResources.getInstance().getDrawable2(0));
        ((TextView) titleBar.findViewById(R.id.title_text)).setTextColor(ThemeResources.getInstance().palette[0]);
        backButton.setBackgroundDrawable(ThemeResources.getInstance().getDrawable2(33, false));
        backButton.setImageDrawable(ThemeResources.getInstance().getDrawable2(35, false));
        getWindow().getDecorView().setBackgroundDrawable(ThemeResources.getInstance().getDrawable2(1));

        // Each tab's list gets its selector and divider from the theme and is invalidated so that
        // visible rows redraw.
        int n = listViews.size();
        for (int i = 0; i < n; i++) {
            PullToRefreshListView listView = (PullToRefreshListView) listViews.get(i);
            listView.setSelector(ThemeResources.getInstance().getDrawable2(32, false));
            listView.setDivider(ThemeResources.getInstance().getDrawable2(17));
            listView.invalidateViews();
        }
        indicator.refreshTheme();
    }

    /**
     * The row is looked up in currentTab; the tabIndex argument is only passed on to statistics
     * and to the dialog callback.
     */
    public void onDownloadClick(View view, int type, String filePath, int tabIndex) {
        ResMeta.MResInfo resInfo = findResInfo(filePath, currentTab);
        if (resInfo != null) {
            String fileName = null;
            // A font becomes fontPath + name + .ttf. A theme first drops a trailing four-character
            // suffix and becomes themePath + name + .jpg. Any other type leaves fileName null.
            if (type == 2) {
                fileName = new StringBuilder(String.valueOf(fontPath)).append(resInfo.name).append(".ttf").toString();
            } else if (type == 3) {
                if (resInfo.name.endsWith("(高清)"))
                    resInfo.name = resInfo.name.substring(0, resInfo.name.length() - 4);
                fileName = new StringBuilder(String.valueOf(themePath)).append(resInfo.name).append(".jpg").toString();
            }

            // savePath holds the row's download URL, which updateTaskStatus later uses to find the
            // row again; url holds the hash of the name.
            BatchTask task = new BatchTask();
            task.view = view;
            task.type = type;
            task.fileName = fileName;
            task.resourceId = resInfo.name;
            task.url = resInfo.name.hashCode();
            task.timestamp = resInfo.fileSize;
            task.savePath = filePath;
            task.title = resInfo.iconUrl;
            task.priority = 0;
            task.index = resInfo.fontColor;

            String btnText = ((Button) view).getText().toString().trim();
            // A task that is already queued, or a button that already shows the downloading label,
            // only re-marks the row and shows a toast.
            if (BatchDownloader.getInstance().containsTask(task) || btnText.equals("下载中")) {
                ((Button) view).setText("下载中");
                updateTaskStatus(task, ResMeta.MResInfo.STATUS_DOWNLOADING, false);
                Toast.makeText(this, "任务已存在于下载队列中", Toast.LENGTH_SHORT).show();
            } else if (new File(fileName).exists()) {
                DownloadButtonCallback callback = new DownloadButtonCallback(this, view, type, fileName, resInfo, filePath, tabIndex);
                AppDialog dialog = DialogFactory.buildTextDialog(this, 0, 0,
                        getString(R.string.default_dialog_title), "资源文件已存在，是否重新下载？",
                        new String[]{"重新下载", "立即安装"}, callback, null, false);
                dialog.setAutoDismiss(true);
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
            } else {
                ((Button) view).setText("下载中");
                updateTaskStatus(task, ResMeta.MResInfo.STATUS_DOWNLOADING, false);
                // Statistics are reported only when startDownload returns true.
                if (BatchDownloader.getInstance().startDownload(task))
                    ResourceListLoader.reportStatistic(tabIndex);
            }
        }
    }

    /**
     * Finds the row by task.savePath in the tab for task.type and sets its status; when updateUi
     * is set it also refreshes that tab's adapter. Types other than 2 and 3 are ignored, as are
     * tasks whose row cannot be found.
     */
    public void updateTaskStatus(BatchTask task, int status, boolean updateUi) {
        int tabIndex = typeToIndex(task.type);
        if (task.type == 2) {
            ResMeta.MResInfo localMResInfo1 = findResInfo(task.savePath, tabIndex);
            if (localMResInfo1 != null) {
                localMResInfo1.status = status;
                if (updateUi) ((MultiTypeAdapter) ((PullToRefreshListView) this.listViews.get(tabIndex)).getWrappedAdapter()).notifyDataSetChanged();
            }
        } else if (task.type == 3) {
            ResMeta.MResInfo localMResInfo2 = findResInfo(task.savePath, tabIndex);
            if (localMResInfo2 != null) {
                localMResInfo2.status = status;
                if (updateUi) ((MultiTypeAdapter) ((PullToRefreshListView) this.listViews.get(tabIndex)).getWrappedAdapter()).notifyDataSetChanged();
            }
        }
    }

    /**
     * Only results that carry the load type in extra[0] are handled; that type minus 2 picks the
     * list whose refresh is stopped. Integer.MIN_VALUE means there is no more data. It gives a
     * toast when the empty view is hidden, that is when rows are already shown, and otherwise sets
     * empty-view state 0. Any other nonzero code gives a retry toast or state 2.
     */
    @Override
    public boolean onLoaded(int type, int code, List array, Object... extra) {
        if (extra.length > 0) {
            final int loadType = (Integer) extra[0];
            PullToRefreshListView listView = (PullToRefreshListView) this.listViews.get(loadType - 2);
            listView.onRefreshComplete();
            if (code != 0) {
                if (code == Integer.MIN_VALUE) {
                    if (emptyView.getVisibility() != View.VISIBLE) {
                        Toast.makeText(this, "~没有更多数据~", Toast.LENGTH_SHORT).show();
                    } else {
                        emptyView.setState(0, new String[0]);
                    }
                } else if (emptyView.getVisibility() != 0) {
                    Toast.makeText(this, "获取数据失败，请重试", Toast.LENGTH_SHORT).show();
                } else {
                    emptyView.setState(2, new String[0]);
                }
            } else {
                if (array != null) {
                    bindResList(array);
                }
            }
        }
        return true;
    }

    /**
     * Called through the listener each list gets in onCreate, and reloads the current tab.
     */
    @Override
    public void onIndexChanged(int index) {
        loadResources();
    }

    /**
     * A tab tap moves the pager; swipes reach ExtraReaderPageListener instead.
     */
    @Override
    public void onTabSelected(int current, int old) {
        if (current != old) this.viewPager.setCurrentItem(current);
    }

    /**
     * Cancelling a dialog calls BookstoreApi.logout.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        BookstoreApi.getInstance().logout();
    }

    /**
     * The empty view acts as a retry button that reloads the current tab.
     */
    @Override
    public void onClick(View view) {
        if (view == backButton) {
            closeActivity();
        } else if (view == emptyView) {
            loadResources();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_extra_reader);
        // Both paths end with a slash, so resource names can be appended to them directly.
        fontPath = new StringBuilder(String.valueOf(DeviceEnvironment.externalStoragePath)).append(PluginManager.getInstance().hiddenReadPath).append("/Resource/Ttf/").toString();
        themePath = new StringBuilder(String.valueOf(DeviceEnvironment.externalStoragePath)).append(PluginManager.getInstance().hiddenReadPath).append("/Resource/Theme/").toString();
        // The folders are created up front so that downloads have somewhere to save.
        new File(fontPath).mkdirs();
        new File(themePath).mkdirs();
        BatchDownloader.getInstance().refreshLists();
        ((TextView) findViewById(R.id.title_text)).setText("个性阅读");
        emptyView = ((NetRequestEmptyView) findViewById(R.id.empty_view));
        emptyView.setOnRetryListener(this);
        backButton = ((ImageView) findViewById(R.id.btn_back));
        backButton.setOnClickListener(this);
        headerRightImage = ((ImageView) findViewById(R.id.btn_right));
        headerRightImage.setVisibility(View.INVISIBLE);

        LayoutInflater inflater = getLayoutInflater();
        // One list per title, so the number of lists always equals tabTitles.length.
        for (int i = 0; i < tabTitles.length; i++) {
            PullToRefreshListView listView = (PullToRefreshListView) inflater.inflate(R.layout.star_page_item, null);
            listView.setIndexChangeListener(this);
            listViews.add(listView);
        }

        // the intent carries the resource type (2 = fonts, 3 = themes); tabs start at 0
        currentTab = getIntent().getIntExtra("default_intent_key", 2) - 2;
        ((ListView) listViews.get(currentTab)).setEmptyView(emptyView);

        // The pager shows the same list objects that findResInfo and bindResList index by tab.
        BookPagerAdapter pagerAdapter = new BookPagerAdapter(listViews);
        viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(currentTab);
        viewPager.setOnPageChangeListener(new ExtraReaderPageListener(this));
        indicator = (TextIndicator) findViewById(R.id.indicator);
        indicator.setData(tabTitles, null, currentTab);
        indicator.setOnTabSelectListener(this);
        applyTheme();
        loadResources();
    }

    @Override
    protected void onDestroy() {
        // ResourceListLoader is reset before the superclass tear-down runs.
        ResourceListLoader.reset();
        super.onDestroy();
    }

    /**
     * Only the first back key event closes the screen. Repeats and other keys return false without
     * calling the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            closeActivity();
            return true;
        }
        return false;
    }

}
