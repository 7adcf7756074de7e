/*
 * Keeps the chapter text of one online book as files named by chapter index plus ".ibe" in the
 * book's directory. It fetches missing chapters and catalogue pages through BookstoreApi (mode 1)
 * or BookstoreClient (mode 3) and reports each outcome to a Handler as a Message whose obj is a
 * DownloadMessage. openBook must come first, since it creates pageIndexes, sets cacheDir and loads
 * the chapter lists; loadChapter, jumpToChapter, turnPage and downloadChapter follow, and store
 * answers return through onResult. A background preload loops notifyState(20003) → preload →
 * ordered request → onResult → notifyState(20003) around anchorIndex, and loadState lets a
 * foreground page turn wait on it.
 */
package com.ixlara.book.layout;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import com.ixlara.book.bookstore.BookChapter;
import com.ixlara.book.bookstore.BookMeta;
import com.ixlara.book.bookstore.BookstoreApi;
import com.ixlara.book.bookstore.BookstoreClient;
import com.ixlara.book.callback.ResultCallback;
import com.ixlara.book.cache.CacheQueries;
import com.ixlara.book.config.LocalBookData;
import com.ixlara.book.config.RemoteConfig;
import com.ixlara.book.dialog.DialogHelper;
import com.ixlara.book.download.DownloadClient;
import com.ixlara.book.utils.DebugLog;
import com.ixlara.book.utils.FilePath;
import com.ixlara.book.utils.IntArrayList;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves both as the cancel listener of the dialogs it shows and as the callback passed to every
 * store request it makes.
 */
public class ChapterDownloader implements DialogInterface.OnCancelListener, ResultCallback {
    /**
     * The one shared instance, created on the first getInstance call and dropped by release, after
     * which the next call builds fresh state.
     */
    private static ChapterDownloader chapterDownloader = null;
    /**
     * Receives every outcome message; notifyState dereferences it, so it must be set before any
     * load, turn or download.
     */
    private Handler handler;
    /**
     * Chapter files are this path with the chapter index and ".ibe" appended directly, with
     * nothing inserted between.
     */
    private String cacheDir;
    private Dialog dialog;
    /**
     * Consecutive failed background downloads: while nonzero, preload retries the same chapter
     * instead of advancing, and at 3 it resets to 0 and stops.
     */
    private int failCount = 0;
    /**
     * Free chapters saved so far; once it reaches RemoteConfig.batchDownTipCount a single 8000
     * message is sent and it drops to Integer.MIN_VALUE, so the threshold is not met again.
     */
    private int successCount = 0;
    /**
     * Order retries, counted by onResult when an answer carries the Integer 1; it resets to 0
     * whenever a chapter is received, and past 20 the retries stop.
     */
    private int retryTimes = 0;
    // 0: idle, 1: preloading in background, 2: a foreground request waits for the running preload
    private int loadState = 0;
    /**
     * Chapter the background preload works on; preload increments it before use, which is why
     * loadChapter sets it to two below the target.
     */
    private int currentChapter = -1;
    /**
     * Chapter indexes currently loaded for display, in reading order.
     */
    private IntArrayList pageIndexes;
    /**
     * Chapter the foreground request is for; a non-ordered chapter result is saved under this
     * index.
     */
    private int requestIndex = -1;
    /**
     * Centre of the preload window, set to the chapter last returned by loadChapter.
     */
    private int anchorIndex = -1;
    /**
     * Catalogue used for foreground lookups and persisted through LocalBookData; setChapterList
     * and catalogue results replace its contents in place.
     */
    public List<BookChapter> chapters;
    private Context context;
    private IntArrayList pendingIndexes;
    /**
     * 2 for a forward turn, 1 for a backward one, 0 otherwise; it is added to 10000 to form the
     * success code, e.g. 10002 after a forward turn, and is cleared once that message is sent.
     */
    private int pendingDirection = 0;
    /**
     * currentIndex mirrors the last entry of pageIndexes, and prevIndex, below, mirrors the first.
     */
    int currentIndex = -1;
    int prevIndex = -1;
    private boolean hasPreview;
    /**
     * Set once a foreground chapter request is answered with Integer.MAX_VALUE; while it is set,
     * the same answer to a background request re-sends the order instead of ending the preload.
     */
    private boolean isRetrying;
    public int chapterCount;
    public Object mBookId;
    public String bookPath;
    /**
     * Catalogue used by background preloading; an ordered catalogue result refreshes it, and
     * loadChapter copies it into chapters when it lists a cached chapter that chapters lacks.
     */
    public List<BookChapter> remoteChapters;
    /**
     * Holds the RemoteConfig.batchDownCharpterCount value that setReadPosition replaced; release
     * puts it back when it is positive.
     */
    public int savedPageIndex = -1;
    int pendingPrevIndex;
    int pendingIndex;
    private boolean isLoading = false;
    /**
     * 1 sends requests through BookstoreApi and 3 through BookstoreClient; any other value sends
     * none, and onResult then ignores all results.
     */
    private int mode = 0;
    /** 开放书城(mode 3)章节的解密密钥，阅读器打开书籍时给出 */
    public String encryptKey;

    /**
     * Creates the instance on the first call and returns that same one until release.
     */
    public static ChapterDownloader getInstance(){
        if (chapterDownloader == null) {
            chapterDownloader = new ChapterDownloader();
        }
        return chapterDownloader;
    }

    /**
     * Creates missing parent directories and overwrites the file with the text encoded in the
     * platform default charset. It returns the path, or null on any exception (including a path
     * with no parent), and callers treat null as a failed save.
     */
    public static String writeFile(String filePath, StringBuilder content) {
        try {
            File outputFile = new File(filePath);
            outputFile.getParentFile().mkdirs();
            if (!outputFile.exists()) {
                outputFile.createNewFile();
            }
            FileOutputStream fos = new FileOutputStream(outputFile);
            fos.write(content.toString().getBytes());
            fos.flush();
            fos.close();
            return filePath;
        } catch (Exception e2) {
            return null;
        }
    }

    /**
     * Turns an internal state into a Handler message. State 20003 ends one background step: with a
     * status in obj it reports the failure to a waiting foreground request and goes idle; with
     * null it hands the waiting request its chapter and then preloads the next one. State 10000 is
     * raised by the pending direction, and other states go out unchanged with obj wrapped in a
     * DownloadMessage.
     */
    private void notifyState(int state, Object obj) {
        if (state == 20003) {
            if (obj != null) {
                if (this.loadState == 2) {
                    Message msg2 = Message.obtain();
                    // A waiting page turn learns why its chapter did not arrive. Integer.MAX_VALUE
                    // maps to 20006, 2147483646 to 20007 and any other status to 20005, the same
                    // codes the foreground branch of onResult sends.
                    int chapterIndex = ((Integer) obj).intValue();
                    if (chapterIndex == Integer.MAX_VALUE) {
                        msg2.what = 20006;
                    } else if (chapterIndex == 2147483646) {
                        msg2.what = 20007;
                    } else {
                        msg2.what = 20005;
                    }
                    this.handler.sendMessage(msg2);
                }
                this.loadState = 0;
            } else {
                if (this.loadState == 2) {
                    Message msg2 = Message.obtain();
                    msg2.what = this.pendingDirection + 10000;
                    this.pendingDirection = 0;
                    // The waited-for chapter is now cached under requestIndex, so the page turn
                    // completes as if it had downloaded the chapter itself.
                    msg2.obj = new DownloadMessage(this.mBookId, this.chapterCount, Integer.valueOf(this.requestIndex));
                    this.handler.sendMessage(msg2);
                }
                // Must go idle before preload, which sets loadState to 1 only when it starts a
                // request inside the window; preload may recurse back here synchronously once for
                // each chapter already cached.
                this.loadState = 0;
                preload();
                // Checked after preload, so a run of already-cached chapters is walked before the
                // tip is considered.
                if (this.successCount >= RemoteConfig.batchDownTipCount) {
                    this.successCount = Integer.MIN_VALUE;
                    Message msg3 = Message.obtain();
                    msg3.what = 8000;
                    this.handler.sendMessage(msg3);
                }
            }
        } else if (state == 10000) {
            Message msg4 = Message.obtain();
            msg4.what = this.pendingDirection + state;
            this.pendingDirection = 0;
            msg4.obj = new DownloadMessage(this.mBookId, this.chapterCount, obj);
            this.handler.sendMessage(msg4);
        } else {
            Message msg5 = Message.obtain();
            msg5.what = state;
            msg5.obj = new DownloadMessage(this.mBookId, this.chapterCount, obj);
            this.handler.sendMessage(msg5);
        }
    }

    /**
     * With no argument it shows a progress dialog, otherwise a message dialog with the first
     * string, with this instance as cancel listener. Without a context nothing is shown and dialog
     * keeps its previous value.
     */
    private void showDialog(String... message) {
        if (this.context != null) {
            if (message.length <= 0) {
                this.dialog = DialogHelper.showProgressDialog(this.context, this);
            } else {
                this.dialog = DialogHelper.showMessageDialog(this.context, message[0], this);
            }
        }
    }

    /**
     * Reads the file into a byte array sized by available() and decodes it with the platform
     * default charset. An empty or unreadable file gives null, and errors other than exceptions
     * are rethrown after the stream is closed.
     */
    private String readFile(String filePath) {
        FileInputStream fis = null;
        String val = null;
        try {
            fis = new FileInputStream(filePath);
            int size = fis.available();
            if (size > 0) {
                byte[] buf = new byte[size];
                do {
                } while (fis.read(buf) != -1);
                val = new String(buf);
            }
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e2) {
            e2.printStackTrace();
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e3) {
                    e3.printStackTrace();
                }
            }
        } catch (Throwable th) {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e4) {
                    e4.printStackTrace();
                }
            }
            throw th;
        }
        return val;
    }

    /**
     * Restores the preload width saved by setReadPosition, empties the chapter list, drops the
     * shared instance and releases BookstoreApi.
     */
    public static void release() {
        if (chapterDownloader != null) {
            if (chapterDownloader.savedPageIndex > 0) {
            		RemoteConfig.batchDownCharpterCount = chapterDownloader.savedPageIndex;
            }
            if (chapterDownloader.chapters != null) {
                chapterDownloader.chapters.clear();
            }
            chapterDownloader = null;
            BookstoreApi.release();
        }
    }

    /**
     * Searches linearly by each chapter's index field, not its position in the list. forCacheOnly
     * picks remoteChapters, otherwise chapters is searched, and null comes back for a null list or
     * no match.
     */
    private BookChapter findChapter(int chapterIndex, boolean forCacheOnly) {
         List<BookChapter> source;
        if (forCacheOnly) {
            source = this.remoteChapters;
        } else {
            source = this.chapters;
        }
        if (source != null) {
            int size = source.size();
            for (int i = 0; i < size; i++) {
                BookChapter chapter = (BookChapter) source.get(i);
                if (chapterIndex == chapter.index) {
                    return chapter;
                }
            }
        }
        return null;
    }


    /**
     * Clears the loaded window, the pending indexes and the book id; the chapter lists, cacheDir,
     * loadState and counters are kept.
     */
    private void reset() {
        if (this.pageIndexes != null) {
            this.pageIndexes.clear();
        }
        if (this.pendingIndexes != null) {
            this.pendingIndexes.clear();
        }
        this.pendingIndex = -1;
        this.pendingPrevIndex = -1;
        this.prevIndex = -1;
        this.currentIndex = -1;
        this.mBookId = null;
    }

    /**
     * Runs after an ordered catalogue page arrives: it requests the preload's current chapter from
     * remoteChapters as another background request, and requests nothing if the page lacks it.
     */
    private void fetchChapterDetail() {
    			BookChapter chapter = findChapter(currentChapter, true);
        if (chapter != null) {
            hasPreview = chapter.preview.length() > 0;
            requestChapter(chapter, true);
        }
    }

    /**
     * index is a position in pageIndexes; the result is the chapter index stored there.
     */
    public int getPageIndex(int index) {
        return this.pageIndexes.get(index);
    }

    /**
     * Empties the window and places currentIndex one below the target, so a forward loadChapter
     * lands on it; e.g. 5 sets currentIndex to 4 and then loads 5. Outside 0..chapterCount-1 it
     * returns null and leaves result untouched.
     */
    public Object jumpToChapter(int chapterIndex,int[] result) {
    		String textContent = null;
        if (chapterIndex >= 0 && chapterIndex < this.chapterCount) {
            this.pageIndexes.clear();
            this.currentIndex = chapterIndex-1;
            textContent=loadChapter(true,result );
        }
        return textContent;
    }

    /**
     * Returns the cached text of the chapter after currentIndex (forward) or before prevIndex
     * (backward) and writes a code into result[0]. The code is the chapter index on success,
     * Integer.MIN_VALUE before the first chapter, Integer.MAX_VALUE past the last, and -1 when the
     * file is not cached yet; this method never downloads the text itself.
     */
    public String loadChapter(boolean forward, int[] result) {
        int targetIndex;
        if (forward) {
            targetIndex = this.currentIndex + 1;
        } else {
            targetIndex = this.prevIndex - 1;
            if (targetIndex < 0) {
                result[0] = Integer.MIN_VALUE;
                return null;
            }
        }
        String content = null;
        String targetFile = new StringBuilder(String.valueOf(this.cacheDir)).append(targetIndex).append(".ibe").toString();
        File file = new File(targetFile);
        // Only a non-empty file counts as cached.
        if (file.exists() && file.length() > 0) {
            // A cached chapter missing from the catalogue is added by copying remoteChapters when
            // that list has it. Otherwise a foreground catalogue request is sent, and its result
            // ends in fetchCurrentChapter, which skips the file already cached.
            if (findChapter(targetIndex, false) == null) {
                BookChapter chapter = findChapter(targetIndex, true);
                if (chapter != null) {
                    this.chapters.clear();
                    this.chapters.addAll(this.remoteChapters);
                    LocalBookData.saveChapterList(this.bookPath, this.chapters, this.chapterCount, this.mBookId, -1, this.mode);
                } else {
                    DebugLog.debug("文件存在，目录不存在，开始下载");
                    this.requestIndex = targetIndex;
                    requestChapterList(targetIndex, false);
                }
            }
            // Forward appends and backward prepends; e.g. window [3,4] going forward becomes
            // [3,4,5], with prevIndex 3 and currentIndex 5.
            if (forward) {
                this.currentIndex = targetIndex;
                this.pageIndexes.add(this.currentIndex);
                this.prevIndex = this.pageIndexes.get(0);
            } else {
                this.prevIndex = targetIndex;
                this.pageIndexes.addFirst(this.prevIndex);
                this.currentIndex = this.pageIndexes.last();
            }
            
            // Preloading restarts at the chapter before the target only when idle; a running
            // preload picks up the new anchor on its next step, since preload reads anchorIndex
            // each time.
            this.anchorIndex = targetIndex;
            if (this.loadState == 0) {
                this.currentChapter = targetIndex - 2;
                notifyState(20003, (Object) null);
            }
            result[0] = targetIndex;
            content = readFile(targetFile);
        } else if (targetIndex >= this.chapterCount) {
            result[0] = Integer.MAX_VALUE;
        } else {
            result[0] = -1;
        }
        return content;
    }

    /**
     * Fetches chapterIndex as a foreground request with a dialog, requesting the catalogue first
     * when the chapter is not listed; preDown forces a request even for a cached file. An existing
     * file is otherwise reported at once through notifyState(10000).
     */
    public void downloadChapter(int chapterIndex, boolean preDown) {
        String targetFile = new StringBuilder(String.valueOf(this.cacheDir)).append(chapterIndex).append(".ibe").toString();
        File file = new File(targetFile);
        if (preDown || !file.exists()) {
            BookChapter chapter = findChapter(chapterIndex, false);
            if (chapter != null) {
                this.hasPreview = chapter.preview.length() > 0;
                this.requestIndex = chapterIndex;
                requestChapter(chapter, false);
                showDialog("正在获取章节...");
            } else {
            		this.requestIndex = chapterIndex;
                requestChapterList(chapterIndex, false);
                showDialog("正在获取目录...");
            }
        } else {
        		notifyState(10000, Integer.valueOf(chapterIndex));
        }
    }

    /**
     * Requests a chapter's text from the book's store: mode 1 the Cmcc store (BookstoreApi), mode 3
     * the open store (BookstoreClient), whose text comes encrypted under encryptKey.
     */
    private void requestChapter(BookChapter chapter, boolean byOrder) {
        // Any other mode requests nothing; mBookId must be an Integer, or the cast throws
        // ClassCastException.
        if (this.mode == 1) {
            BookstoreApi.getInstance().requestChapterDetailByIds(((Integer) this.mBookId).intValue(), chapter.chapterId, chapter.contentId, byOrder, this);
        } else if (this.mode == 3) {
            BookstoreClient.getInstance().getChapterContent(((Integer) this.mBookId).intValue(), chapter.chapterId, chapter.title, byOrder, this.encryptKey, this);
        }
    }

    /** Requests the catalogue page holding chapter index from the book's store, in ascending order. */
    private void requestChapterList(int index, boolean byOrder) {
        if (this.mode == 1) {
            BookstoreApi.getInstance().requestChapterList(((Integer) this.mBookId).intValue(), index, byOrder, true, this);
        } else if (this.mode == 3) {
            BookstoreClient.getInstance().getChapterList(((Integer) this.mBookId).intValue(), index, byOrder, true, this);
        }
    }

    public void setContext(Context context2) {
        this.context = context2;
    }

    public void setHandler(Handler handler2) {
        this.handler = handler2;
    }

    public void setBookPath(String bookPath2) {
        this.bookPath = bookPath2;
    }

    /**
     * Persists the new list before copying it into chapters, which loadChapters must already have
     * created.
     */
    public void setChapterList(List<BookChapter> chapters2) {
        LocalBookData.saveChapterList(this.bookPath, chapters2, this.chapterCount, this.mBookId, -1, this.mode);
        this.chapters.clear();
        this.chapters.addAll(chapters2);
    }

    /**
     * Handles every store answer. parameters[0] is taken as byOrder and selects the background
     * branch, and parameters[1] says whether the chapter is free; each is false when absent or not
     * a Boolean. The open store's result ids are first mapped onto BookstoreApi's, only modes 1
     * and 3 are handled, and the method always returns true.
     */
    @Override
    		public boolean onResult(int requestID, int state, Object obj, Object... parameters) {
        boolean isFree = false;
        boolean byOrder = (parameters.length <= 0 || !(parameters[0] instanceof Boolean)) ? false : ((Boolean) parameters[0]).booleanValue();
        if (parameters.length > 1 && (parameters[1] instanceof Boolean)) {
            isFree = ((Boolean) parameters[1]).booleanValue();
        }
        DebugLog.debug(">>>>>>>>>>>>>>>>vByOrder = " + isFree);
        // 开放书城的结果号与移动书城的对应：100003 章节内容即 6，100002 章节目录即 7
        if (requestID == 100003) {
            requestID = 6;
        } else if (requestID == 100002) {
            requestID = 7;
        }
        if (this.mode == 1 || this.mode == 3) {
            if (byOrder) {
                if (requestID == 6) {
                    // A background chapter has arrived: it is saved as currentChapter, and
                    // notifyState(20003, null) moves on to the next one; a failed save idles the
                    // preload.
                    if (state == 0) {
                        dismissDialog();
                        this.failCount = 0;
                        CacheQueries.insertChapterClick(((Integer) this.mBookId).intValue(), isFree ? 1 : 0, this.currentChapter, DownloadClient.getInstance().getUserPhone());
                        this.retryTimes = 0;
                        DebugLog.debug("后台下载成功： " + this.currentChapter);
                        if (writeFile(String.valueOf(this.cacheDir) + this.currentChapter + ".ibe", (StringBuilder) ((List) obj).get(0)) != null) {
                            if (isFree) {
                                this.successCount++;
                            }
                            notifyState(20003, (Object) null);
                        } else {
                            this.loadState = 0;
                        }
                    } else if (state == Integer.MAX_VALUE) {
                        this.failCount = 0;
                        if (this.isRetrying) {
                            if (!(obj == null || !(obj instanceof Integer) || ((Integer) obj).intValue() != 1)) {
                                this.retryTimes++;
                            }
                            if (this.retryTimes > 20) {
                                this.loadState = 0;
                            } else {
                                requestOrder();
                            }
                        } else {
                            notifyState(20003, Integer.valueOf(state));
                        }
                    } else if (state == Integer.MIN_VALUE || state == 2147483646) {
                        this.failCount = 0;
                        notifyState(20003, Integer.valueOf(state));
                        this.loadState = 0;
                    } else {
                        // Other failures count up; with no page turn waiting, preload tries the
                        // same chapter again, for up to 3 attempts in all.
                        this.failCount++;
                        if (this.loadState == 2) {
                            notifyState(20003, Integer.valueOf(state));
                        } else {
                            notifyState(20003, (Object) null);
                        }
                    }
                } else if (requestID == 7) {
                    dismissDialog();
                    if (state == 0) {
                        BookMeta.MOnlineBookDetailInfo book = (BookMeta.MOnlineBookDetailInfo) obj;
                        if (book.chapters != null) {
                            this.remoteChapters.clear();
                            this.remoteChapters.addAll(book.chapters);
                            fetchChapterDetail();
                        }
                    } else {
                        this.loadState = 0;
                    }
                }
            } else if (state != 0 && requestID != 6) {
                dismissDialog();
            } else if (requestID == 6) {
                if (state == 0) {
                    dismissDialog();
                    CacheQueries.insertChapterClick(((Integer) this.mBookId).intValue(), isFree ? 1 : 0, this.requestIndex, DownloadClient.getInstance().getUserPhone());
                    this.retryTimes = 0;
                    if (writeFile(String.valueOf(this.cacheDir) + this.requestIndex + ".ibe", (StringBuilder) ((List) obj).get(0)) != null) {
                        if (isFree) {
                            this.successCount++;
                        }
                        notifyState(10000, Integer.valueOf(this.requestIndex));
                    }
                } else if (state == Integer.MIN_VALUE) {
                    dismissDialog();
                    notifyState(20005, (Object) null);
                } else if (state == Integer.MAX_VALUE) {
                    this.isRetrying = true;
                    if (!(obj == null || !(obj instanceof Integer) || ((Integer) obj).intValue() != 1)) {
                        this.retryTimes++;
                    }
                    if (this.retryTimes > 20) {
                        dismissDialog();
                        this.retryTimes = 0;
                        notifyState(200030, "订购失败请重试");
                    } else if (this.retryTimes > 1) {
                        BookstoreApi.getInstance().requestOrder(false, this.retryTimes, this);
                    } else {
                        dismissDialog();
                        notifyState(20006, (Object) null);
                    }
                } else if (state == 2147483646) {
                    dismissDialog();
                    notifyState(20007, (Object) null);
                } else {
                    dismissDialog();
                    this.retryTimes = 0;
                    notifyState(200030, "未知错误，请稍候重试");
                }
            } else if (requestID == 7 || requestID == 2007) {
                dismissDialog();
                if (state == 0) {
                    BookMeta.MOnlineBookDetailInfo book2 = (BookMeta.MOnlineBookDetailInfo) obj;
                    if (book2.chapters != null) {
                        LocalBookData.saveChapterList(this.bookPath, book2.chapters, this.chapterCount, this.mBookId, -1, this.mode);
                        this.chapters.clear();
                        this.chapters.addAll(book2.chapters);
                        if (requestID == 7) {
                            fetchCurrentChapter();
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * Clears the previous window and records the book. bookPath becomes the parent directory's
     * name and cacheDir the file's directory, then the chapter lists are loaded. Always returns
     * true.
     */
    public boolean openBook(String bookPath2, int readMode, Object bookId, int chapterCount2) {
        reset();
        this.mBookId = bookId;
        this.chapterCount = chapterCount2;
        this.mode = readMode;
        this.bookPath = FilePath.getParentDirName(bookPath2);
        this.cacheDir = new FilePath(bookPath2).getDirectoryPath();
        if (this.pageIndexes == null) {
            this.pageIndexes = new IntArrayList();
        }
        if (this.pendingIndexes == null) {
            this.pendingIndexes = new IntArrayList();
        }
        loadChapters();
        return true;
    }

    /**
     * Chapter at position index divided by the chapter count, e.g. chapter 3 of 10 gives 0.3.
     */
    public double getProgress(int index) {
        return this.pageIndexes.get(index) * 1.0 / this.chapterCount;
    }

    /**
     * Moves one chapter on from chapterIndex. A cached target is reported at once as 10000 plus
     * any pending direction, a target past the end gives 20002, and one before the first gives
     * 20004. Otherwise the chapter, or first its catalogue page, is requested in the foreground.
     */
    public void turnPage(int chapterIndex, boolean forward) {
        int targetIndex;
        if (forward) {
            targetIndex = chapterIndex + 1;
        } else {
            targetIndex = chapterIndex - 1;
            if (targetIndex < 0) {
                notifyState(20004, (Object) null);
                return;
            }
        }
        String targetFile = new StringBuilder(String.valueOf(this.cacheDir)).append(targetIndex).append(".ibe").toString();
        File file = new File(targetFile);
        if (!file.exists() || file.length() <= 0) {
            if (targetIndex >= this.chapterCount) {
                notifyState(20002, (Object) null);
            } else {
                BookChapter chapter = findChapter(targetIndex, false);
                if (chapter != null) {
                    this.hasPreview = chapter.preview.length() > 0;
                    this.pendingDirection = forward ? 2 : 1;
                    this.requestIndex = targetIndex;
                    // the chapter is already being preloaded: wait for that result instead of requesting again
                    if (this.loadState == 1 && this.currentChapter == this.requestIndex) {
                        this.loadState = 2;
                    } else {
                        requestChapter(chapter, false);
                    }
                    showDialog("正在获取章节...");
                } else {
                    this.requestIndex = targetIndex;
                    requestChapterList(targetIndex, false);
                    showDialog("正在获取目录...");
                }
            }
        } else {
            notifyState(10000, Integer.valueOf(targetIndex));
        }
    }

    public int getMode() {
        return this.mode;
    }

    /**
     * True when no background preload is running or waited on.
     */
    public boolean isIdle() {
        return this.loadState == 0;
    }

    /**
     * position becomes RemoteConfig.batchDownCharpterCount, the half-width of the preload window,
     * and the value it replaces is kept for release to restore; a second call saves the first
     * call's position instead.
     */
    public void setReadPosition(int position) {
    		this.savedPageIndex = RemoteConfig.batchDownCharpterCount;
    		RemoteConfig.batchDownCharpterCount = position;
    }

    public String getCachePath() {
        return this.cacheDir;
    }


    /**
     * First loaded chapter, which equals prevIndex.
     */
    public int getCurrentPage() {
        return this.pageIndexes.get(0);
    }

    /**
     * Share of the book read through the last loaded chapter, e.g. last index 9 of 10 gives 1.0.
     */
    public double getProgressRatio() {
        return (this.pageIndexes.last() + 1) * 1.0 / this.chapterCount;
    }

    /**
     * Drops the earliest loaded chapter and moves prevIndex to the new first one.
     */
    public void rewind() {
        this.pageIndexes.removeAt(0);
        this.prevIndex = this.pageIndexes.get(0);
    }

    /**
     * Drops the latest loaded chapter and moves currentIndex to the new last one.
     */
    public void seekToLast() {
        this.pageIndexes.removeAt(this.pageIndexes.getSize() - 1);
        this.currentIndex = this.pageIndexes.last();
    }

    /**
     * Returns the existing list when there is one, and null without a book path. Otherwise it
     * loads the list from LocalBookData, taking the chapter count and book id from extras only
     * when no book id was given, and starts remoteChapters as a copy.
     */
    public List<BookChapter> loadChapters() {
        if (this.chapters != null) {
            return this.chapters;
        }
        if (this.bookPath == null || this.bookPath.length() <= 0) {
            return null;
        }
        Object[] extras = new Object[3];
        this.chapters = LocalBookData.loadChapterList(this.bookPath, this.mode, extras);
        if (this.chapters != null && this.mBookId == null) {
            this.chapterCount = ((Integer) extras[0]).intValue();
            this.mBookId = extras[1];
        }
        // With no stored chapter list, both lists start empty.
        if (this.chapters == null) {
            this.chapters = new ArrayList<BookChapter>();
        }
        this.remoteChapters = new ArrayList(this.chapters.size());
        this.remoteChapters.addAll(this.chapters);
        return this.chapters;
    }

    // Preloads the next chapter in the background while it stays within batchDownCharpterCount of the anchor chapter.
    public void preload() {
        // min is the exclusive upper bound, capped at chapterCount, and max the exclusive lower
        // bound; e.g. anchor 10 with a count of 5 allows chapters 6 to 14.
        int min = this.anchorIndex + RemoteConfig.batchDownCharpterCount;
        if (min > this.chapterCount) {
            min = this.chapterCount;
        }
        int max = this.anchorIndex - RemoteConfig.batchDownCharpterCount;
        
        // Advances only after a success; after one or two failures the same chapter is tried
        // again.
        if (this.failCount == 0) {
            this.currentChapter++;
        } else if (this.failCount >= 3) {
        	this.failCount = 0;
            return;
        }

        // A negative start, e.g. -1 after loading chapter 0, is skipped by recursing through
        // notifyState until it reaches 0.
        if (this.currentChapter < 0) {
            notifyState(20003, (Object) null);
        } else if (this.currentChapter > max && this.currentChapter < min) {
            this.loadState = 1;
            String targetFile = new StringBuilder(String.valueOf(this.cacheDir)).append(this.currentChapter).append(".ibe").toString();
            // A file that exists, even an empty one, is skipped without a request.
            if (new File(targetFile).exists()) {
                notifyState(20003, (Object) null);
            } else {
                BookChapter chapter = findChapter(this.currentChapter, true);
                if (chapter != null) {
                    this.hasPreview = chapter.preview.length() > 0;
                    requestChapter(chapter, true);
                } else {
                	requestChapterList(this.currentChapter, true);
                }
            }
        } else {
            // Outside the window the preload stops.
            this.loadState = 0;
        }
       }

    /**
     * Background order request carrying the current retry count.
     */
    public void requestOrder() {
        BookstoreApi.getInstance().requestOrder(true, this.retryTimes, this);
    }

    /**
     * Runs after a foreground catalogue arrives: it requests requestIndex only if that chapter is
     * not cached and the new catalogue lists it.
     */
    public void fetchCurrentChapter() {
        String targetFile = new StringBuilder(String.valueOf(this.cacheDir)).append(this.requestIndex).append(".ibe").toString();
        File file = new File(targetFile);
        if (!file.exists() || file.length() <= 0) {
            BookChapter chapter = findChapter(this.requestIndex, false);
            if (chapter != null) {
                this.hasPreview = chapter.preview.length() > 0;
                requestChapter(chapter, false);
    						showDialog("正在获取章节...");
            }
        }
    }

    /**
     * Foreground order request shown with a message dialog; its answer goes through onResult.
     */
    public void submitOrder() {
        BookstoreApi.getInstance().requestOrder(false, this.retryTimes, this);
        showDialog("提交订购...");
    }

    /**
     * Returns whether a dialog was showing.
     */
    protected boolean dismissDialog() {
        if (this.dialog == null) {
            return false;
        }
        this.dialog.dismiss();
        this.dialog = null;
        return true;
    }

    /**
     * Cancelling any dialog shown here also logs out of BookstoreApi, whatever the mode.
     */
    @Override
    public void onCancel(DialogInterface dialog2) {
        dismissDialog();
        BookstoreApi.getInstance().logout();
    }
}
