package com.ixlara.book.download;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ixlara.book.bookstore.BookChapter;
import com.ixlara.book.bookstore.BookMeta;
import com.ixlara.book.bookstore.BookstoreApi;
import com.ixlara.book.bookstore.BookstoreClient;
import com.ixlara.book.callback.ResultCallback;
import com.ixlara.book.config.LocalBookData;
import com.ixlara.book.utils.DebugLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 章节批量下载（目录页的“章节批量下载”）。
 * 从传入目录页的第一章开始，按顺序把还没有缓存的章节下载成书籍目录下的 "<n>.ibe" 文件，已缓存的章节跳过。
 * 单例，同一时间只跑一个任务。取目录和章节的方式与 layout.ChapterDownloader 相同：模式 1 的书走
 * BookstoreApi（结果 7 为目录，6 为章节内容），其他书走 BookstoreClient（100002 目录，100003 内容）。
 * 进度发给界面 Handler：what 1 为进度（arg1 已处理章数，arg2 总章数），what 0 为结束（arg1 为本次下载成功的章数），
 * what 2 为需要订购（obj 为 [章节名, 订购键, 用户名, 章节 id]），用户确认与否经 onPayConfirmed 回来。
 */
public class ChapterDownloader implements ResultCallback {
    /**
     * Replaced by a fresh instance after stop() clears it.
     */
    private static ChapterDownloader instance;

    /** 一个请求等待结果的最长时间，超时按失败处理 */
    private static final long REQUEST_TIMEOUT = 30000;
    /** 连续失败这么多次就停止任务 */
    private static final int MAX_FAILS = 3;
    /** 订购重试的上限 */
    private static final int MAX_ORDER_RETRY = 20;

    private Handler handler;
    /**
     * In mode 1 this must be an Integer because of the casts before requests; other modes accept
     * any Number.
     */
    private Object bookId;
    private int chapterCount;
    private int mode;
    private String cacheDir;
    private String encryptKey;

    /** 已知 id 的章节，开始时取自目录页，缺的再向服务器按页请求 */
    private final List<BookChapter> knownChapters = new ArrayList<BookChapter>();
    private boolean running;
    private int currentIndex;
    private int endIndex;
    private int totalCount;
    private int processedCount;
    private int successCount;
    private int failCount;
    private int retryTimes;
    /** 等待用户确认订购 */
    private boolean waitingPay;
    /** 已确认订购，正在提交订单 */
    private boolean ordering;
    /** 当前章节的目录已请求过一次，仍找不到就跳过 */
    private boolean listRequested;

    private final Handler timeoutHandler = new Handler(Looper.getMainLooper());
    /**
     * Bumped on every result, finish and stop. A timeout fires only if its captured value is still
     * current, so timeouts of answered or abandoned requests do nothing.
     */
    private int requestSeq;

    public static synchronized ChapterDownloader getInstance() {
        if (instance == null) {
            instance = new ChapterDownloader();
        }
        return instance;
    }

    /**
     * 没有任务在跑（包括等待订购确认）时为 true。
     */
    public static synchronized boolean isIdle() {
        return instance == null || !instance.running;
    }

    /**
     * 目录界面打开时接上自己的 Handler，以便继续显示正在进行的同一本书的下载进度；关闭时传 null 断开。
     * 别的书的任务不接。
     */
    public static synchronized void attachHandler(Handler h, Object id) {
        if (instance == null) {
            return;
        }
        if (h == null) {
            instance.handler = null;
            // 界面关闭后无法再确认订购，停在确认上的任务就此结束
            if (instance.waitingPay) {
                instance.finish();
            }
            return;
        }
        // Only a running task for the same book is attached; otherwise the new Handler is ignored.
        if (instance.running && instance.bookId != null && instance.bookId.equals(id)) {
            instance.handler = h;
            instance.sendProgress();
        }
    }

    /**
     * 退出 SDK 时调用：停止任务并释放单例。
     */
    public static synchronized void stop() {
        if (instance != null) {
            instance.running = false;
            instance.waitingPay = false;
            instance.ordering = false;
            // Invalidates any pending timeout runnable.
            instance.requestSeq++;
            instance.timeoutHandler.removeCallbacksAndMessages(null);
            instance.handler = null;
            instance.knownChapters.clear();
            // Callbacks still reaching the old instance see running false and are ignored.
            instance = null;
        }
    }

    /**
     * 设定要下载的书：书 id、总章数、取书方式（同 layout.ChapterDownloader.getMode）和章节缓存目录。
     * 任务进行中时不改。
     */
    public synchronized void configure(Object id, int count, int readMode, String cachePath) {
        if (running) {
            return;
        }
        bookId = id;
        chapterCount = count;
        mode = readMode;
        cacheDir = cachePath;
        // Cleared so start() reads the key again for the newly configured book.
        encryptKey = null;
        knownChapters.clear();
    }

    public synchronized void setHandler(Handler h) {
        handler = h;
    }

    /**
     * 从 chapters 中第一章起下载 count 章，count 为 -1 时一直下到最后一章。
     */
    public synchronized void start(List chapters, int count) {
        if (running || bookId == null || cacheDir == null) {
            return;
        }
        int first = -1;
        if (chapters != null) {
            for (Object o : chapters) {
                BookChapter chapter = (BookChapter) o;
                addKnown(chapter);
                // The starting chapter is the smallest index in the list, not the first element.
                if (first < 0 || chapter.index < first) {
                    first = chapter.index;
                }
            }
        }
        if (first < 0) {
            first = 0;
        }
        currentIndex = first;
        // Example: first 10, count 50, chapterCount 40 gives endIndex 40 and totalCount 30.
        endIndex = count < 0 ? chapterCount : Math.min(first + count, chapterCount);
        // Clamped at 0 when first is already past the last chapter.
        totalCount = Math.max(endIndex - first, 0);
        processedCount = 0;
        successCount = 0;
        failCount = 0;
        retryTimes = 0;
        waitingPay = false;
        ordering = false;
        listRequested = false;
        if (mode != 1) {
            encryptKey = findEncryptKey();
        }
        running = true;
        sendProgress();
        downloadNext();
    }

    /**
     * 订购提醒的结果。确认后提交订单，订单成功时服务器直接返回章节内容；取消则结束任务。
     */
    public synchronized void onPayConfirmed(boolean confirmed, String orderKey) {
        if (!running || !waitingPay) {
            return;
        }
        waitingPay = false;
        // orderKey must be the current index as askForPayment sent it; a confirmation for any
        // other chapter ends the task.
        if (confirmed && String.valueOf(currentIndex).equals(orderKey)) {
            ordering = true;
            retryTimes = 0;
            beginRequest();
            // The first order attempt is sent with retryTimes 0.
            BookstoreApi.getInstance().requestOrder(true, retryTimes, this);
        } else {
            finish();
        }
    }

    @Override
    public synchronized boolean onResult(int requestId, int state, Object data, Object... params) {
        // While waiting for confirmation every result is dropped, but still reported as handled.
        if (!running || waitingPay) {
            return true;
        }
        timeoutHandler.removeCallbacksAndMessages(null);
        // Cancel the timeout and invalidate its sequence so this request cannot also count as a
        // timeout failure.
        requestSeq++;
        switch (requestId) {
        case 6:
        case 100003:
            onChapterContent(state, data);
            break;
        case 7:
        case 2007:
            if (state == 0 && data != null) {
                List list = ((BookMeta.MCmccBookDetailInfo) data).chapters;
                onChapterList(list);
            } else {
                onFailed();
            }
            break;
        case 100002:
            if (state == 0 && data != null) {
                BookMeta.MYdxBookDetailInfo info = (BookMeta.MYdxBookDetailInfo) data;
                // chapterCount only grows here; endIndex keeps the value set in start().
                if (info.chapterCount > chapterCount) {
                    chapterCount = info.chapterCount;
                }
                onChapterList(info.chapters);
            } else {
                onFailed();
            }
            break;
        default:
            break;
        }
        return true;
    }

    private void onChapterContent(int state, Object data) {
        if (state == 0) {
            ordering = false;
            retryTimes = 0;
            failCount = 0;
            StringBuilder content = null;
            // The content is the first list element, expected to be a StringBuilder.
            if (data instanceof List && ((List) data).size() > 0) {
                content = (StringBuilder) ((List) data).get(0);
            }
            // A failed write counts as a failure and the same chapter is requested again.
            if (content != null && com.ixlara.book.layout.ChapterDownloader.writeFile(chapterPath(currentIndex), content) != null) {
                successCount++;
                advance();
            } else {
                onFailed();
            }
        } else if (state == Integer.MAX_VALUE) {
            // 本章需要订购
            failCount = 0;
            if (ordering) {
                retryTimes++;
                // Order requests are retried with retryTimes 1..20; the 21st "order needed" reply
                // ends the task.
                if (retryTimes > MAX_ORDER_RETRY) {
                    finish();
                } else {
                    beginRequest();
                    BookstoreApi.getInstance().requestOrder(true, retryTimes, this);
                }
            } else if (mode == 1 && handler != null) {
                askForPayment();
            } else {
                finish();
            }
        } else if (state == Integer.MIN_VALUE || state == 2147483646) {
            // 需要登录或余额不足，后台任务无法继续
            finish();
        } else {
            onFailed();
        }
    }

    private void onChapterList(List list) {
        if (list != null) {
            for (Object o : list) {
                addKnown((BookChapter) o);
            }
        }
        failCount = 0;
        // If the chapter is still unknown after this list, downloadNext skips it instead of
        // requesting the list again.
        listRequested = true;
        downloadNext();
    }

    /**
     * 依次处理 currentIndex 起的章节：已缓存的跳过，找到一章需要下载就发出请求后返回。
     */
    private void downloadNext() {
        while (running && currentIndex < endIndex) {
            File file = new File(chapterPath(currentIndex));
            // Zero-length files count as missing and are downloaded again.
            if (file.exists() && file.length() > 0) {
                processedCount++;
                currentIndex++;
                listRequested = false;
                sendProgress();
                continue;
            }
            BookChapter chapter = findKnown(currentIndex);
            if (chapter != null) {
                beginRequest();
                if (mode == 1) {
                    BookstoreApi.getInstance().requestChapterDetailByIds(((Integer) bookId).intValue(),
                            chapter.chapterId, chapter.contentId, true, this);
                } else {
                    BookstoreClient.getInstance().getChapterContent(((Number) bookId).longValue(),
                            chapter.chapterId, chapter.title, false, encryptKey, this);
                }
                // Only one request is in flight; the next step happens in onResult or the timeout.
                return;
            }
            if (listRequested) {
                // 目录里也没有这一章，跳过
                DebugLog.debug("批量下载：目录中没有第 " + currentIndex + " 章");
                processedCount++;
                currentIndex++;
                listRequested = false;
                sendProgress();
                continue;
            }
            beginRequest();
            if (mode == 1) {
                // The list is requested from currentIndex, so missing ids are fetched page by
                // page.
                BookstoreApi.getInstance().requestChapterList(((Integer) bookId).intValue(), currentIndex, false, true, this);
            } else {
                BookstoreClient.getInstance().getChapterList(((Number) bookId).longValue(), currentIndex, false, true, this);
            }
            return;
        }
        // Reached with running still true only when every index up to endIndex was handled.
        if (running) {
            finish();
        }
    }

    private void advance() {
        processedCount++;
        currentIndex++;
        listRequested = false;
        sendProgress();
        downloadNext();
    }

    /**
     * 网络等失败时重试同一章，连续失败 MAX_FAILS 次就停止。
     */
    private void onFailed() {
        failCount++;
        if (failCount >= MAX_FAILS) {
            finish();
        } else {
            // Retrying goes back through downloadNext, so a chapter cached meanwhile is skipped.
            downloadNext();
        }
    }

    private void askForPayment() {
        BookChapter chapter = findKnown(currentIndex);
        List<String> info = new ArrayList<String>(4);
        // The fallback title is the 1-based chapter number, e.g. index 4 shows "5".
        info.add(chapter != null && chapter.title != null ? chapter.title : String.valueOf(currentIndex + 1));
        info.add(String.valueOf(currentIndex));
        info.add(DownloadClient.getInstance().getUserPhone());
        info.add(chapter != null ? String.valueOf(chapter.chapterId) : "");
        // Set before sending, so onResult and the timeout ignore everything until onPayConfirmed.
        waitingPay = true;
        Message msg = Message.obtain();
        msg.what = 2;
        msg.obj = info;
        // handler is non-null here because onChapterContent checks it before calling.
        handler.sendMessage(msg);
    }

    private void finish() {
        running = false;
        waitingPay = false;
        ordering = false;
        // Invalidates the pending timeout.
        requestSeq++;
        timeoutHandler.removeCallbacksAndMessages(null);
        if (handler != null) {
            Message msg = Message.obtain();
            msg.what = 0;
            // Counts only chapters downloaded in this run; skipped cached chapters are not
            // included.
            msg.arg1 = successCount;
            handler.sendMessage(msg);
        }
    }

    private void sendProgress() {
        // No progress is sent after the task has ended.
        if (handler != null && running) {
            Message msg = Message.obtain();
            msg.what = 1;
            msg.arg1 = processedCount;
            msg.arg2 = totalCount;
            handler.sendMessage(msg);
        }
    }

    /**
     * 每个请求发出前登记一次超时：服务端客户端在同类请求未完成时会丢弃新请求而不回调，
     * 超时后按失败处理，任务不会一直挂着。
     */
    private void beginRequest() {
        final int seq = ++requestSeq;
        // At most one timeout is pending at any time.
        timeoutHandler.removeCallbacksAndMessages(null);
        timeoutHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                synchronized (ChapterDownloader.this) {
                    // Ignored if the task ended, is waiting for payment, or a newer request was
                    // started.
                    if (running && !waitingPay && seq == requestSeq) {
                        requestSeq++;
                        onFailed();
                    }
                }
            }
        }, REQUEST_TIMEOUT);
    }

    private String chapterPath(int index) {
        // cacheDir must end with a separator: "/sd/book/" and index 5 give "/sd/book/5.ibe".
        return new StringBuilder(cacheDir).append(index).append(".ibe").toString();
    }

    /**
     * Linear scan; the first chapter with a matching index wins.
     */
    private BookChapter findKnown(int index) {
        for (BookChapter chapter : knownChapters) {
            if (chapter.index == index) {
                return chapter;
            }
        }
        return null;
    }

    private void addKnown(BookChapter chapter) {
        // Chapters with an already known index are ignored, so the first one seen is kept.
        if (chapter != null && findKnown(chapter.index) == null) {
            knownChapters.add(chapter);
        }
    }

    /**
     * BookstoreClient 的章节内容按书的密钥加密，密钥存在书架记录里（书籍目录下的 0.ibe 对应的那条）。
     */
    private String findEncryptKey() {
        // The book record is looked up by the path of chapter 0.
        Map book = LocalBookData.queryBookMap(chapterPath(0), 4);
        if (book != null && book.get("encrypt_key") != null) {
            return (String) book.get("encrypt_key");
        }
        // An empty key is used when there is no record or it has no encrypt_key.
        return "";
    }
}
