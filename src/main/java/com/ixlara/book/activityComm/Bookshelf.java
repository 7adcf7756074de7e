/*
 * Runs the bookshelf screen: loads the user's shelves and book records through LocalBookData,
 * shows them in a ShelvesView under a pull-down banner, and opens books, the bookstore or book
 * details when items are tapped. onCreate builds the views, fills `shelves`, and lets initShelves
 * insert the shared bookstore entry, sort each list and attach adapters. Click and long-click
 * listener objects call back into openBook and showItemMenu. Results that arrive later through
 * onEvent (StaticInfo registration) and onResult (BookstoreApi callbacks) change the in-memory
 * book maps and then refresh the adapters. `bookItems` and `shelvesView` point at the shelf at
 * GlobalConfig.lastShelfIndex, and menu positions index into that list.
 */
package com.ixlara.book.activityComm;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ixlara.book.R;
import com.ixlara.book.activityManager.BaseActivity;
import com.ixlara.book.background.EventListener;
import com.ixlara.book.background.StaticInfo;
import com.ixlara.book.background.SyncManager;
import com.ixlara.book.bookstore.BookMeta.MBookSimpleInfo;
import com.ixlara.book.bookstore.BookstoreApi;
import com.ixlara.book.callback.ResultCallback;
import com.ixlara.book.config.GlobalConfig;
import com.ixlara.book.config.LocalBookData;
import com.ixlara.book.config.RemoteConfig;
import com.ixlara.book.config.ShelfInfo;
import com.ixlara.book.dialog.AppDialog;
import com.ixlara.book.dialog.DialogFactory;
import com.ixlara.book.dialog.DialogHelper;
import com.ixlara.book.utils.DebugLog;
import com.ixlara.book.utils.FilePath;
import com.ixlara.book.utils.PluginManager;
import com.ixlara.book.utils.ThemeResources;
import com.ixlara.book.utils.UiUtils;
import com.ixlara.book.views.AlignedTextView;
import com.ixlara.book.views.ScrollableLinearLayout;
import com.ixlara.book.views.ShelvesView;
import com.ixlara.book.views.UnderlineTextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Bookshelf extends BaseActivity implements View.OnClickListener, EventListener, ResultCallback
{
    /**
     * Set in onCreate and cleared in onPause only when the activity is finishing, so getInstance
     * can return null before creation and after finishing.
     */
    private static Bookshelf instance = null;
    Activity activity;
    private ScrollableLinearLayout scrollLayout;
    Dialog dialog;
    Toast toast;
    
    private UnderlineTextView moreView;
    AlignedTextView subtitleView;
    
    private ShelvesView shelvesView;
    private View bannerView;
    
    String[] tabNames;
    ArrayList<ShelfInfo> shelves = new ArrayList<ShelfInfo>();
    /**
     * Alias of the `books` list of the shelf at GlobalConfig.lastShelfIndex, assigned in
     * initShelves; positions passed to openBook, showItemMenu, pinToTop and unpinFromTop index
     * into this list, so they match the adapter's order.
     */
    List<Map<String, Object>> bookItems;
    
    /**
     * Built once and then reused, so every shelf that shows the bookstore entry shares this one
     * map; updateShelf finds it again with contains and remove.
     */
    Map<String, Object> bookstoreItem;
    
    /**
     * Filled from the result of request 204 in onResult and handed to StaticInfo.saveWelfare.
     */
    List<MBookSimpleInfo> welfareBooks = null;
    // 福利书封面地址, 书城格子最多显示前 4 个
    List<String> coverUrls = null;
    // 排序字段: 0 最近阅读时间, 1 书籍类型, 2 书名 (见 AnimConfig.bookSortType)
    final String[] sortKeys = {"last_read", "file_type_raw", "file_name"};
    /**
     * Makes onResume start SyncManager.sync only on the first resume of this activity instance.
     */
    private boolean syncDone = false;
    
    public static Bookshelf getInstance()
    {
        return instance;
    }
    
    /**
     * With no argument the current shelf (GlobalConfig.lastShelfIndex) is reloaded, otherwise the
     * first index given; further indexes are ignored.
     */
    private void loadShelf(int... shelfindexs)
    {
        int idx;
        if (shelfindexs.length <= 0){
            idx =  GlobalConfig.lastShelfIndex;
        }else
        {
            idx = shelfindexs[0];
        }
        ShelfInfo si = shelves.get(idx);
        
        // If loading fails, the method returns after printing the trace, with no bookstore
        // insertion, no sort and no refresh.
        try{
            LocalBookData.loadShelfBooks(si.books, si.position);
        }catch(Exception e)
        {
            e.printStackTrace();
            return;
        }
        
        // The shelf with position Integer.MAX_VALUE (the value getBookstoreShelfType returns) gets
        // the bookstore entry at the front. A shelf with Integer.MIN_VALUE never gets it. Any
        // other shelf gets it only as a placeholder when it has no books.
        if (si.position == Integer.MAX_VALUE)
        {
            si.books.add(0,this.getBookstoreItem());
        }else if (si.position != Integer.MIN_VALUE)
        {
            if (si.books.size() == 0)
            {
                si.books.add(0,this.getBookstoreItem());
            }
        }
        
        this.sortShelf(si.books, false);
        // Passes the shelf's current adapter; if none is attached yet, the null falls through to
        // refreshShelf's branch that creates one.
        refreshShelf((BaseAdapter)si.shelfView.getAdapter(), idx);
    }
    
    /**
     * A negative index means the current shelf. A given adapter is only notified; otherwise the
     * shelf view's adapter is notified, or a new holder and adapter are built over `si.books` when
     * none is attached.
     */
    private void refreshShelf(BaseAdapter a, int idx)
    {
        if (idx < 0) idx = GlobalConfig.lastShelfIndex;
        
        ShelfInfo si = shelves.get(idx);
        if (a != null)
        {
            a.notifyDataSetChanged();
        }else
        {
            BaseAdapter aa = (BaseAdapter)((BaseAdapter)si.shelfView.getAdapter()); 
            if (aa == null)
            {
                BookshelfItemHolder bih = new BookshelfItemHolder(this,activity,si.books);
                BookshelfAdapter ba = new BookshelfAdapter(this,bih, R.layout.item_book, R.layout.item_book, R.layout.grid_item_book);
                si.shelfView.setAdapter(ba);
            }else
            {
                aa.notifyDataSetChanged();
            }
        }
    }
    
    @Override
    public void onEvent(int evt,Object... params)
    {
        switch(evt)
        {
            case 1:
                this.loadShelfByType(Integer.MAX_VALUE);
                break;
            case 2:
            {
                switch ((Integer)params[0]) {
                case 0:
                case 1:
                case 2:
                case 3:
                    this.updateTitleViews();
                    scrollLayout.setExpanded(true);
                    break;
                default:
                    break;
                }
                break;
            }
            case 3:
                this.updateChapterCounts(true, (List<MBookSimpleInfo>)params[0]);
                break;
        }
        
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * Callers pass either an item map or a position. A null item is looked up at `pos` in
     * bookItems; otherwise `pos` is recomputed with indexOf and is -1 when the map is not in the
     * list.
     */
    public void openBook(Map<String, Object> item, int pos, boolean longClick){
        if (item == null)
        {
            item = bookItems.get(pos);
        }else
        {
            pos = bookItems.indexOf(item);
        }
        int fileType =(Integer) item.get("file_type_raw");
        // -1 is the bookstore entry of the shelf
        if (fileType == -1)
        {
            startActivity(new Intent(this,BookStore.class));
            // The "welfarenew" flag is set by onResult 204; updateShelf runs once for that update
            // and the flag is then cleared.
            if (LocalBookData.getPrefBoolean("welfarenew", false))
            {
                this.updateShelf();
                LocalBookData.putPrefBoolean("welfarenew", false);
            }
        }else if (fileType == -2){
            startActivity(new Intent(this,BookStore.class));
        }else
        {
            long uniqueid = (Long)item.get("uniqueid");
            boolean hasSyn = (Boolean)item.get("hasSyn");
            final String filename = (String)item.get("file_fullname");
            int otherType = (Integer)item.get("file_type_raw");
            
            // Types 4 and 5 are checked through the parent directory path from FilePath; every
            // other type is checked through the file path itself.
            String tempString1 = otherType == 4 
                    || otherType == 5 ? FilePath.getParentDirPath(filename)  
                    : filename;
            
            File f=new File(tempString1);
            if (!f.exists()){
                // A missing file opens the removal dialog for this position instead of the reader.
                handleError(-1003,pos);
                return;
            }
                
            final MBookSimpleInfo bookinfo = new MBookSimpleInfo();
            UiUtils.fillBookInfo(bookinfo, item);
            
            // Only types 4 and 5 reach the reader; other existing files end here without further
            // action.
            if (otherType == 4 || otherType == 5){
                // Opening a type-5 book that is flagged with new chapters clears the flag, stores
                // it, and redraws the shelf so the marker disappears.
                if (otherType== 5 &&(Boolean)item.get("havenew"))
                {
                    item.put("havenew", false);
                    LocalBookData.updateBookFields(item, new String[]{"havenew"});
                    ((BaseAdapter)shelvesView.getAdapter()).notifyDataSetChanged();
                }
                
                // Reader arguments come from the item map plus the MBookSimpleInfo that
                // UiUtils.fillBookInfo filled.
                Bundle bun = new Bundle();
                bun.putLong("uniqueid", uniqueid);
                bun.putBoolean("hasSyn", hasSyn);
                bun.putString("filename", filename);
                bun.putInt("onlinetype", (Integer)item.get("onlinetype"));
                bun.putParcelable("bookinfo", bookinfo);
                TextReader.startReader(bun);
            }
        }
        
        
    }
    
    /**
     * Child 0 of the scroll layout is the banner (see initScrollLayout). Child 1 is the
     * RelativeLayout added in onCreate, whose first child is the inflated ShelvesView.
     */
    final AbsListView getListView()
    {
        ViewGroup smv = (ViewGroup)scrollLayout.getChildAt(1);
        return (AbsListView)smv.getChildAt(0);
    }
    
    public ShelfInfo getShelf(int idx)
    {
        ShelfInfo si = shelves.get(0);
        return si;
    }
    
    
    /**
     * Both listeners hold this activity and forward clicks to openBook and showItemMenu.
     */
    private AdapterView.OnItemClickListener itemClickListener = new BookshelfItemClickListener(this);
    private AdapterView.OnItemLongClickListener itemLongClickListener = new BookshelfItemLongClickListener(this);
    
    
    /**
     * `cpid` must be a decimal string: Long.parseLong throws NumberFormatException otherwise, and
     * nothing here catches it.
     */
    void openBookDetail(long bid, String cpid, String src, int onlinetype){
        MBookSimpleInfo item = new MBookSimpleInfo();
        item.extId = bid;
        item.bookId = Long.parseLong(cpid);
        item.coverUrl = src;
        Bundle bun = new Bundle();
        item.onlineType = onlinetype;
        bun.putParcelable("bookinfo", item);
        Intent intent = new Intent(activity, Ydx_BsBookDetail_v2.class);
        intent.putExtras(bun);
        startActivity(intent);
    }
    
    /**
     * Builds the long-press menu for the book at `pos` in bookItems and keeps the shown dialog in
     * `dialog`.
     */
    void showItemMenu(final int pos)
    {
        final Map<String, Object> item = bookItems.get(pos);
        final long osbid = (Long)item.get("uniqueid");
        final String name = (String)item.get("file_fullname");
        String fileName = ((String)item.get("file_name"));
        int top = (Integer)item.get("top");
        final String cover = (String)item.get("cover_path");
        final int onlinetype = (Integer)item.get("onlinetype");
        int otherType = (Integer)item.get("file_type_raw");

        String[] menuText = getResources().getStringArray(R.array.bookshelf_menu);
        List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
        // Each menu entry carries its array index as `op1`, so the menu listener can tell the
        // entries apart by index rather than by text.
        for (int i=0; i<menuText.length; i++)
        {
            Map<String,Object> m = new HashMap<String, Object>();
            data.add(m);
            m.put("item1", menuText[i]);
            m.put("op1", i);
        }
        // the last menu entry only applies to file type 5
        if (otherType != 5)
        {
            // For example, with a five-entry array and a type-4 book, entries 0 to 3 remain.
            data.remove(data.size()-1);
        }
        
        // One pin entry is appended: op1 -2 pins when `top` is 0 and -3 unpins otherwise. Both are
        // highlighted, so the example above ends with entries 0 to 3 followed by -2.
        if (top == 0)
        {
            Map<String,Object> m = new HashMap<String, Object>();
            data.add(m);
            m.put("item1", "置顶");
            m.put("op1", -2);
            m.put("highlight", true);
        }else
        {
            Map<String,Object> m = new HashMap<String, Object>();
            data.add(m);
            m.put("item1", "取消置顶");
            m.put("op1", -3);
            m.put("highlight", true);
        }
        
        // The compact-layout flag uses the full array length, before the type-dependent entry is
        // removed.
        this.dialog = DialogHelper.showListDialog(this, data, menuText.length <= 4, new BookshelfItemMenuListener(this, pos, item, onlinetype, fileName, cover, osbid, name));
    }
    
    /**
     * Public entry point that rereads a shelf from storage; arguments are as in loadShelf.
     */
    public void reloadShelf(int... shelfs)
    {
        
        this.loadShelf(shelfs);
    }
    
    /**
     * Adjusts only the in-memory list without rereading storage: the bookstore entry is kept on
     * the bookstore-type shelf, and on other shelves it is shown only while they hold no real
     * books. It then notifies the existing adapter.
     */
    public void updateShelf(int... shelfs)
    {
        int idx ;
        if (shelfs.length <= 0)
        {
            idx = GlobalConfig.lastShelfIndex;
        }else
        {
            idx = shelfs[0];
        }
        final ShelfInfo si = shelves.get(idx);
        
        if (si != null)
        {
            if (si.position == Integer.MAX_VALUE)
            {
                // Added only when missing, so repeated calls do not stack copies at the front.
                if (!si.books.contains(this.getBookstoreItem()))
                    si.books.add(0,this.getBookstoreItem());
            }else if (si.position != Integer.MIN_VALUE)
            {
                if (si.books.size() == 0)
                {
                    si.books.add(0, this.getBookstoreItem());
                }else if (si.books.size() == 1 && si.books.contains(this.getBookstoreItem()))
                {
                    
                }else
                {
                    // Once a regular shelf has real books, the placeholder entry is taken out.
                    si.books.remove(this.getBookstoreItem());
                }
            }
        }
        this.refreshShelf(null,idx);
    }

    /**
     * The count includes the bookstore entry when it is present, so a first shelf with the entry
     * and two books still triggers the request.
     */
    private void checkWelfare(){
        if (shelves.get(0).books.size()<=3)
        {
           StaticInfo.requestWelfare(this);
        }
    }
    
    
    /**
     * Same marker value that shelf positions use for the shelf showing the bookstore entry first.
     */
    public int getBookstoreShelfType(){
        return Integer.MAX_VALUE;
    }
    
    /**
     * Lazily builds the bookstore pseudo-item. `file_type_raw` -1 is what openBook and sortShelf
     * test, and `top` 1 puts it in the pinned group that sortShelf keeps in front.
     */
    private Map<String, Object> getBookstoreItem()
    {
        if (this.bookstoreItem == null)
        {
            bookstoreItem = new HashMap<String, Object>();
            bookstoreItem.put("file_type_raw", -1);
            bookstoreItem.put("fake_type", 1);
            bookstoreItem.put("file_name", "书   城");
            bookstoreItem.put("last_read", "精选书城，每日更新，免费好书看不完");
            bookstoreItem.put("file_type", 0);
            bookstoreItem.put("check_type", 0);
            bookstoreItem.put("read_percentage_raw", 0.0);
            bookstoreItem.put("read_percentage", "");
            bookstoreItem.put("file_fullname", "");
            bookstoreItem.put("cover_path", "");
            bookstoreItem.put("cover_type", -1);
            bookstoreItem.put("bookid", "-1");
            bookstoreItem.put("charptercount", 0);
            bookstoreItem.put("onlinetype", 0);
            bookstoreItem.put("havenew",false);
            bookstoreItem.put("top", 1);
        }
        
        return this.bookstoreItem;
    }
    
    /**
     * Attaches to the current shelf view only; initShelves must run first so `shelvesView` is set.
     */
    private void bindItemListeners()
    {
        shelvesView.setOnItemClickListener(itemClickListener);
        shelvesView.setOnItemLongClickListener(itemLongClickListener);
    }
    
    /**
     * For every shelf it inserts the bookstore entry by the same rules as loadShelf, sorts the
     * list and attaches a fresh adapter. The shelf at lastShelfIndex also becomes `bookItems` and
     * `shelvesView`.
     */
    private void initShelves()
    {
        ShelfInfo si;
        int count = shelves.size();
        for (int i=0; i<count; i++)
        {
            si = shelves.get(i);
            if (i == GlobalConfig.lastShelfIndex)
            {
                bookItems = si.books;
                this.shelvesView = si.shelfView;
            }
            if (si.position == Integer.MAX_VALUE)
            {
                si.books.add(0,this.getBookstoreItem());
            }else if (si.position != Integer.MIN_VALUE)
            {
                if (si.books.size() == 0)
                {
                    si.books.add(0,this.getBookstoreItem());
                }
            }
            
            this.sortShelf(si.books, false);
            BookshelfItemHolder bih = new BookshelfItemHolder(this,activity,si.books);
            BookshelfAdapter ba = new BookshelfAdapter(this,bih, R.layout.item_book, R.layout.item_book, R.layout.grid_item_book);
            si.shelfView.setAdapter(ba);
            
        }
        
    }
    
    
    /**
     * Runs in onCreate after subtitleView and the first shelf's view exist; calling it earlier
     * would hit null fields. invalidateViews redraws the shelf with the new bitmaps.
     */
    @Override
    public void applyTheme() {
        ThemeResources resources = ThemeResources.getInstance();
        this.findViewById(R.id.root_bookshelf).setBackgroundDrawable(resources.getDrawable2(1));
        subtitleView.setTextColor(resources.palette[2]);
        subtitleView.setHighlightTextColor(Color.WHITE);
        subtitleView.setHighlightBackgroundColor(0x99748538);
        ShelfInfo si = shelves.get(0);
        si.shelfView.setBitmaps(resources.getBitmap(3, true), resources.getBitmap(24, true), resources.getBitmap(25, true));
        si.shelfView.invalidateViews();
    }
    
    /**
     * Stores and applies top=0, then re-sorts with update=true so updateShelf also refreshes the
     * display.
     */
    final void unpinFromTop(int pos) {
        Map<String, Object> item = bookItems.get(pos);
        LocalBookData.updateBookTop((Long)item.get("uniqueid"), 0);
        item.put("top", 0);
        
        sortShelf(bookItems, true);
    }
    /**
     * Pinned items sort to the front, so a pinned item at index 5 means indexes 0 to 5 are all
     * pinned. For example, the bookstore entry at 0 plus five books at 1 to 5 fill the limit.
     * Positions up to 5 skip this check.
     */
    final void pinToTop(int pos) {
        if (pos > 5) {
            if ((Integer)bookItems.get(5).get("top") == 1) {
                Toast.makeText(activity, "您最多可以置顶5本书", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // Only storage is updated here; reloadShelf rereads the current shelf so the new pin shows
        // up in the maps and their order.
        LocalBookData.updateBookTop((Long)bookItems.get(pos).get("uniqueid"), 1);
        this.reloadShelf();
        
    }
    /**
     * The first item's `file_type_raw` picks the strategy: -1 keeps every pinned item in front in
     * its existing order, -3 keeps the first item fixed, and any other value sorts the whole list.
     * An empty list is neither sorted nor refreshed.
     */
    private void sortShelf(List<Map<String, Object>> tempList, boolean update)
    {
        if (!tempList.isEmpty()) {
                Map<String,Object> bookstoreitem = null;
                int type = (Integer)tempList.get(0).get("file_type_raw");
                if (type == -1)
                {
                    // pinned books stay in front of the sorted rest
                    List<Map<String, Object>> list2 = new ArrayList<Map<String, Object>>();
                    Map<String, Object> m1;
                    // Walking backwards and inserting at 0 keeps the pinned items in their
                    // original relative order while removing them by index stays valid.
                    for (int i = tempList.size()-1; i>=0; i--)
                    {
                        m1 = tempList.get(i);
                        Integer top = (Integer)m1.get("top");
                        if (top != null && top != 0) {
                            list2.add(0, m1);
                            tempList.remove(i);
                        }
                    }
                    Collections.sort(tempList, new BookshelfItemComparator(this));
                    if (list2.size()>0) {
                        tempList.addAll(0, list2);
                    }
                }else if (type == -3) {
                    // the first item keeps its place
                    bookstoreitem = tempList.get(0);
                    tempList.remove(0);
                    Collections.sort(tempList, new BookshelfItemComparator(this));
                    tempList.add(0, bookstoreitem);
                }else
                {
                    Collections.sort(tempList, new BookshelfItemComparator(this));
                }
            if (update) {
                this.updateShelf();
            }
        }
    }
    /**
     * Reloads the first shelf whose position equals `type`; when none matches, nothing happens.
     */
    public void loadShelfByType(int type)
    {
        ShelfInfo si;
        int lenMax =shelves.size();
        for (int i=0; i<lenMax; i++)
        {
            si = shelves.get(i);
            if (si.position == type)
            {
                loadShelf(i);
                break;
            }
        }
    }
    
    /**
     * Only -1003 is handled. The dialog carries `pos` as its result so BookshelfDeleteListener
     * knows which record to remove, and other codes are ignored.
     */
    private void handleError(int error, final int pos)
    {
        AppDialog d;
        BookshelfDeleteListener listener;
        switch (error)
        {
            // the book file no longer exists
            case -1003:
                listener = new BookshelfDeleteListener(this);
                d = DialogFactory.buildTextDialog(this, 0, 0, this.getString(R.string.app_title), "当前书籍不存在或已被移除，点击\"确定\"将从书架中删除该记录", new String[]{this.getString(R.string.dialog_ok)}, listener, "bookNotFoundErrorDialog", false);
                d.setAutoDismiss(true);
                d.setResult(pos);
                d.setCanceledOnTouchOutside(true);
                d.show();
                break;
            default:
                break;
        }
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The plugin manager is initialised before the base class's onCreate runs.
        PluginManager.getInstance().init(this);
        
        super.onCreate(savedInstanceState);
        Bookshelf.instance = this;
        activity = this;
        toast = Toast.makeText(activity, "", Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        
        setContentView(R.layout.bookshelf_layout);
        
        // Must come before anything that reads bannerView, moreView or scrollLayout below.
        initScrollLayout();
        // Shelf definitions are loaded first and their books second; the next line assumes at
        // least one shelf exists.
        LocalBookData.loadBookShelves(shelves);
        LocalBookData.loadAllBooks(shelves);
        
        final ShelfInfo si = shelves.get(0);
        
        RelativeLayout sv = new RelativeLayout(activity);
        ShelvesView ba_si;
        ba_si = (ShelvesView)LayoutInflater.from(this).inflate(R.layout.shelf, null);
        sv.addView(ba_si,new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        si.shelfView = ba_si;
        // Added after the banner, so this wrapper becomes child 1, the index getListView relies
        // on.
        scrollLayout.addView(sv);
        
        tabNames = getResources().getStringArray(R.array.bookshelf_tabs);

        subtitleView = (AlignedTextView)bannerView.findViewById(R.id.bannersub);
        subtitleView.setLineSpacing(UiUtils.dpToPxWithContext(activity, 6.0f));
        
        // The banner texts, the theme and the shelves all need the views above, and initShelves
        // needs `si.shelfView` assigned.
        this.updateTitleViews();
        
        this.applyTheme();
        
        initShelves();
        bindItemListeners();
        
        checkWelfare();
        // The welfare query answers through onResult with request code 204; registering with
        // StaticInfo routes onEvent calls here until onDestroy unregisters.
        BookstoreApi.getInstance().queryWelfare(this);
        StaticInfo.init(this);
        StaticInfo.register(this);
        
    }
    
    /**
     * Takes the banner as the scroll layout's first child and routes clicks on it and on its
     * "more" text to onClick; pull gestures go to BookshelfPullListener.
     */
    private void initScrollLayout()
    {
        scrollLayout = (ScrollableLinearLayout) this.findViewById(R.id.layout_mixed_scroll);
        bannerView = scrollLayout.getChildAt(0);
        
        bannerView.setOnClickListener(this);
        
        
        moreView = (UnderlineTextView)bannerView.findViewById(R.id.bannermore);
        moreView.setUnderlineEnabled(false);
        moreView.setOnClickListener(this);
        
        scrollLayout.setListener(new BookshelfPullListener(this));
        scrollLayout.setPanelOrientation(10);
        scrollLayout.setContent(bannerView, false);
        scrollLayout.setAnimationDuration(400);
        scrollLayout.setRatios(0.25, 0.15);
        scrollLayout.setScrollEnabled(true);
    }
    
    /**
     * The text starts with a space, so the count passed is the title length plus two, covering the
     * leading space, the title and the separator space. For example, a 4-character title gives 6.
     */
    final void updateTitleViews()
    {
        if (RemoteConfig.noticeConfig.altMode)
        {
            StringBuilder sb = new StringBuilder(" ");
            sb.append(RemoteConfig.noticeConfig.primaryTitle).append(" ").append(RemoteConfig.noticeConfig.secondaryTitle);
            
            subtitleView.setSpacedChars(RemoteConfig.noticeConfig.primaryTitle.length()+2, UiUtils.dpToPx(3.0f));
            subtitleView.setText(sb.toString());
        }else
        {
            StringBuilder sb = new StringBuilder(" ");
            sb.append(RemoteConfig.noticeConfig.msgTitle).append(" ").append(RemoteConfig.noticeConfig.msgText);
            subtitleView.setSpacedChars(RemoteConfig.noticeConfig.msgTitle.length()+2,UiUtils.dpToPx(3.0f));
            subtitleView.setText(sb.toString());
        }
        moreView.setText(RemoteConfig.noticeConfig.title2);
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering stops StaticInfo from delivering events to a destroyed activity.
        StaticInfo.unregister(this);
        DebugLog.debug(">>>>>>>>>>>>>>>>Bookshelf onDestroy");
        
    }
    
    @Override
    public void onPause() {
        super.onPause();
        // Plain pauses keep the static instance; only a finishing activity clears it.
        if (isFinishing())
        {
            Bookshelf.instance = null;
        }
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        if (syncDone == false)
        {
            SyncManager.sync(false, 0);
            syncDone = true;
        }
    }
    
    /**
     * Applies server chapter counts to the bookstore-type shelf. A book matches on both onlinetype
     * and the parsed "bookid", and only a higher count is stored and flagged as new. Without such
     * a shelf nothing happens.
     */
    private void updateChapterCounts(boolean auto,List<MBookSimpleInfo> books){
        boolean updateUI = false;
        ShelfInfo si=null;
        for (int i=0,len= shelves.size();i<len;i++)
        {
            if (Integer.MAX_VALUE==shelves.get(i).position)
            {
                si = shelves.get(i);
                break;
            }
        }
        if (si!=null)
        {
        for (MBookSimpleInfo b: books)
        {
            List<Map<String, Object>> list = si.books;
            for (Map<String, Object> m : list)
            {
                    long bid = Long.parseLong((String)m.get("bookid"));
                    if ((Integer)m.get("onlinetype")==b.onlineType&&bid == b.bookId)
                    {
                        int oldcount = (Integer)m.get("charptercount");
                        if (b.chapterCount > oldcount)
                        {
                                m.put("charptercount", b.chapterCount);
                                m.put("havenew", true);
                                LocalBookData.updateBookFields(m, new String[]{"charptercount","havenew"});
                                updateUI = true;
                        }
                        // Stops at the first match, so each server book updates at most one
                        // record.
                        break;
                    }
            }
            // a manual check only looks at the first book
            if (!auto)
            {
                if (!updateUI)
                {
                    Toast.makeText(activity, "没有更新章节", Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
        // The adapter is notified only when some count actually rose.
        if (updateUI)
        {
            ((BookshelfAdapter)si.shelfView.getAdapter()).notifyDataSetChanged();
        }
      }
    }

    @Override
    public boolean onResult(int requestCode, int errorCode,Object result,Object... argument)
    {
        // Always returns true. Request 17 is the manual chapter check; request 204 delivers the
        // welfare books and their covers, then sets the flag that openBook consumes.
        switch(requestCode)
        {
            case 17:
                if (errorCode == 0)
                {
                    updateChapterCounts(false, (List<MBookSimpleInfo>)result);
                }else
                {
                    Toast.makeText(activity, "网络异常或服务器繁忙", Toast.LENGTH_SHORT).show();
                }
                
                break;
            case 204:
            {
                if (errorCode == 0)
                {
                    LocalBookData.putPrefBoolean("welfarenew", true);
                    welfareBooks = (List<MBookSimpleInfo>)result;
                    StaticInfo.saveWelfare(welfareBooks);
                    // The list is sized to the book count and filled in the same order as the
                    // books.
                    coverUrls = new ArrayList<String>(welfareBooks.size());
                    for (MBookSimpleInfo b : welfareBooks)
                    {
                        coverUrls.add(b.coverUrl);
                    }
                    this.updateShelf();
                }
                break;
            }
        }
        return true;
    }
    
    @Override
    public void onClick(View v) {
        
        // The banner acts only when altMode is off; its message type picks an action. Type 2 opens
        // msgUrl as a URI, type 5 starts the activity class named by msgUrl, and type 3 opens book
        // details for msgUrl parsed as an id. Every failure is caught and ignored, so bad config
        // does nothing.
        if (bannerView == v)
        {
            if (!RemoteConfig.noticeConfig.altMode)
            {
                int target = RemoteConfig.noticeConfig.msgType;
                switch(target)
                {
                    case 2:
                        try{
                            Uri uri = Uri.parse(RemoteConfig.noticeConfig.msgUrl);
                            startActivity(new Intent(Intent.ACTION_VIEW,uri));
                        }catch(Exception e)
                        {}
                        break;
                    case 5:
                        try {
                            Class<?> tar = Class.forName(RemoteConfig.noticeConfig.msgUrl);
                            Intent intent = new Intent(activity, tar);
                            startActivity(intent);
                        }catch(Exception e)
                        {}
                        break;
                    case 3:
                        try{
                            int bid = Integer.parseInt(RemoteConfig.noticeConfig.msgUrl);
                            MBookSimpleInfo bs = new MBookSimpleInfo();
                            bs.bookId = bid;
                            bs.onlineType = RemoteConfig.noticeConfig.bookstoreTab;
                            Bundle bun = new Bundle();
                            bun.putParcelable("bookinfo", bs);
                            bun.putInt("from_activityname", -1);
                            Intent intent = new Intent(activity, Ydx_BsBookDetail_v2.class);
                            intent.putExtras(bun);
                            startActivity(intent);
                        }catch(Exception e)
                        {}
                        break;
                }
                
            }
            
        }else if (moreView == v)
        {
            // The "more" text uses msgType2 and url2 and handles only types 2 and 5, silently
            // ignoring failures in the same way.
            switch (RemoteConfig.noticeConfig.msgType2)
            {
            case 2:
                try{
                    Uri uri = Uri.parse(RemoteConfig.noticeConfig.url2);
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                }catch(Exception e)
                {
                    
                }
                break;
            case 5:
                try {
                    Class<?> tar = Class.forName(RemoteConfig.noticeConfig.url2);
                    Intent intent = new Intent(activity, tar);
                    startActivity(intent);
                }catch(Exception e)
                {}
                break;
            }
            
        }
    }
    
}
