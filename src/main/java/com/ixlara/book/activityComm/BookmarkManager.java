/*
 * An activity embedded in a parent activity that lists the bookmarks saved for one book, keyed by
 * the "uniqueid" launch extra, and lets the user open one in the reader or clear them. onCreate
 * themes the parent's back and right buttons, installs a text view as the list's empty view and
 * loads bookmarks from LocalBookData into a MultiTypeAdapter. initButtons must be called
 * afterwards to attach the click listeners and show the delete button. The list's first visible
 * position is saved to TextReader.bookmarkScrollPosition on destroy and restored when the adapter
 * is first set.
 */
package com.ixlara.book.activityComm;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlara.book.R;
import com.ixlara.book.activityManager.ActivityStack;
import com.ixlara.book.activityManager.BaseActivity;
import com.ixlara.book.adapter.MultiTypeAdapter;
import com.ixlara.book.config.LocalBookData;
import com.ixlara.book.dialog.AppDialog;
import com.ixlara.book.dialog.DialogFactory;
import com.ixlara.book.layout.DownloadRecord;
import com.ixlara.book.utils.ThemeResources;

import java.util.List;

/**
 * Bookmark manager activity
 */
public class BookmarkManager extends BaseActivity implements View.OnClickListener
{
    private ImageView closeButton;
    private ImageView deleteButton;
    /**
     * Stays -1 until onCreate reads the "uniqueid" extra; both loading and deleting bookmarks are
     * keyed by it.
     */
    long              uniqueId   = -1;
    private String    fileName;
    ListView          listView;
    /**
     * Holds DownloadRecord entries; this same list object is handed to BookmarkViewHolder when the
     * adapter is built.
     */
    List              bookmarks;

    public void refresh()
    {
    }

    /**
     * Open bookmark in the reader
     */
    final void openBookmark(int index)
    {
       // DownloadRecord fields carry bookmark data here: endTime is packed as the id, pageCount as
       // the position and retryCount as the offset.
       DownloadRecord bm = (DownloadRecord)bookmarks.get(index);
        Bundle bundle = new Bundle();
        bundle.putLong("id", bm.endTime);
        bundle.putInt("pos", bm.pageCount);
        bundle.putInt("offset", bm.retryCount);
        // Message 100 goes only to a TextReader found on ActivityStack; if none is open, nothing
        // is sent.
        BaseActivity reader = (BaseActivity)ActivityStack.getInstance().findActivity(TextReader.class);
        if(reader!=null)
            reader.onMessage(100, bundle);
    }

    /**
     * Remove bookmark
     */
    void removeBookmark(int index)
    {
        DownloadRecord bookmark = (DownloadRecord) bookmarks.get(index);
        // The row is removed only when the stored delete reports success, so the list and stored
        // data stay in step; an index out of range makes get throw.
        if (LocalBookData.deleteBookmarks(uniqueId, bookmark.endTime))
        {
            bookmarks.remove(index);
            BaseAdapter ada = (BaseAdapter) listView.getAdapter();
            ada.notifyDataSetChanged();
        }
    }

    /**
     * Initialize empty list view
     */
    private View createEmptyView()
    {
        TextView tv = new TextView(this);
        tv.setGravity(android.view.Gravity.CENTER);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.bookmark_text_size));
        tv.setTextColor(ThemeResources.getInstance().palette[3]);
        tv.setText("(您还没添加过书签)");
        // The text view is added over the content so setEmptyView can show it whenever the adapter
        // has no rows.
        addContentView(tv, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        return tv;
    }

    /**
     * Load data
     */
    private void loadBookmarks()
    {
        try
        {
            // A failed load is only logged; bookmarks then keeps its earlier value, which is null
            // on the first call, so no adapter is set.
            bookmarks = LocalBookData.loadBookmarks(uniqueId);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        if (bookmarks != null)
        {
            BaseAdapter ads = (BaseAdapter) listView.getAdapter();
            if (ads != null)
            {
                ads.notifyDataSetChanged();
            } else
            {
                // The adapter is built only on the first successful load, which is also the only
                // time the scroll position saved by onDestroy is restored.
                BookmarkViewHolder viewHolder = new BookmarkViewHolder(this, BookmarkManager.this, bookmarks);
                MultiTypeAdapter adapter = new MultiTypeAdapter(viewHolder, R.layout.bookmark_item);
                listView.setAdapter(adapter);
                listView.setSelection(TextReader.bookmarkScrollPosition);
            }
        }
    }

    /**
     * Show tip dialog before delete
     */
    private void showDeleteDialog()
    {
        // With nothing to delete, no confirmation dialog is shown.
        if (bookmarks == null || bookmarks.size() <= 0)
        {
            return;
        }

        // delete bookmarks
        BookmarkClearListener itl = new BookmarkClearListener(this);
        // BookmarkClearListener receives the button choice: the first button is the bm_del_2
        // confirm label, the second is cancel.
        AppDialog tdlg = DialogFactory.buildTextDialog(this, 
                0, 
                0, 
                getString(R.string.book_mgr), 
                getString(R.string.bm_del_1),
                new String[] { getString(R.string.bm_del_2), getString(R.string.dialog_cancel) }, 
                itl, 
                null, 
                false);

        tdlg.setAutoDismiss(true);
        tdlg.setCanceledOnTouchOutside(true);
        tdlg.show();
    }

    @Override
    public void onClick(View v)
    {
        if (closeButton == v)
            closeActivity();
        else if (deleteButton == v)
            showDeleteDialog();
    }

    private void closeActivity()
    {
        // Finishing the hosting parent closes this embedded activity with it.
        getParent().finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.bookmark_layout);

        // Read book info from the launching intent
        Bundle bundle = getIntent().getExtras();
        // getExtras is used without a null check, so a launch without extras throws here.
        fileName = bundle.getString("filename");
        uniqueId = bundle.getLong("uniqueid");
        closeButton = (ImageView) getParent().findViewById(R.id.back_button);
        closeButton.setBackgroundDrawable(ThemeResources.getInstance().getDrawable2(33, false));
        closeButton.setImageDrawable(ThemeResources.getInstance().getDrawable2(35, false));
        deleteButton = (ImageView) getParent().findViewById(R.id.right_button);
        deleteButton.setBackgroundDrawable(ThemeResources.getInstance().getDrawable2(34, false));

        listView = (ListView) findViewById(R.id.bm_list);
        listView.setSelector(ThemeResources.getInstance().getDrawable2(32, false));
        listView.setDivider(ThemeResources.getInstance().getDrawable2(17, new boolean[0]));
        listView.setEmptyView(createEmptyView());
        loadBookmarks();

        listView.setOnItemClickListener(new BookmarkClickListener(this));
    }

    
    /**
     * Uses the buttons found in onCreate, so it must run after onCreate.
     */
    public void initButtons(){
    	closeButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        deleteButton.setImageDrawable(ThemeResources.getInstance().getDrawable2(45, false));
        deleteButton.setVisibility(View.VISIBLE);
    }
   
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Saved so that the next time the list opens, it starts at the same row.
        TextReader.bookmarkScrollPosition = listView.getFirstVisiblePosition();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The repeat count check ignores auto-repeated back events while the key is held.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
        {
            closeActivity();
            return true;
        } else
            return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN)
        {
            // A press outside the window closes the parent, just like the back key.
            if (!isInsideWindow(event))
            {
                closeActivity();
                return true;
            }
        }

        return super.onTouchEvent(event);
    }
}
