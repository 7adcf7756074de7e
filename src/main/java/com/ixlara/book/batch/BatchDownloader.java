package com.ixlara.book.batch;

import android.app.Activity;
import android.widget.Toast;

import com.ixlara.book.activityComm.ExtraReader;
import com.ixlara.book.activityManager.ActivityStack;
import com.ixlara.book.config.LocalBookData;
import com.ixlara.book.download.DownloadClient;
import com.ixlara.book.download.HttpMethod;
import com.ixlara.book.download.HttpRequest;
import com.ixlara.book.download.RequestCallback;
import com.ixlara.book.utils.DebugLog;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 个性阅读资源的下载队列：一次下载一个任务，文件先写入 fileName + ".tmp"（可断点续传），
 * 完成后改名为 fileName，并加入阅读字体库（类型 2）或阅读主题库（类型 3）。
 * 每个任务结束后通过 ExtraReader.updateTaskStatus(task, status, true) 通知界面：
 * 2 = 已安装，0 = 失败（可重新下载）。
 */
public class BatchDownloader implements RequestCallback
{
    private static final String HD_SUFFIX = "(高清)";

    private static BatchDownloader instance;

    /** 等待下载的任务，按优先级排列 */
    private final LinkedList<BatchTask> waitingTasks = new LinkedList<BatchTask>();
    /** 正在下载的任务，没有则为 null */
    private BatchTask runningTask;
    /** 已安装的字体名称 */
    private final List<String> fontNames = new ArrayList<String>();
    /** 已安装的主题名称 */
    private final List<String> themeNames = new ArrayList<String>();
    private boolean listsLoaded = false;

    private BatchDownloader()
    {
    }

    public static BatchDownloader getInstance()
    {
        if ( instance == null )
        {
            instance = new BatchDownloader();
        }
        return instance;
    }

    /**
     * Queues the task; returns false when the same resource is already queued or downloading,
     * or when the task has no download address or target file.
     */
    public boolean startDownload( BatchTask task )
    {
        if ( task == null || task.savePath == null || task.savePath.length() <= 0
                || task.fileName == null || containsTask( task ) )
        {
            return false;
        }
        // 优先级高的排在前面，相同优先级按加入顺序
        int pos = 0;
        // >= puts the new task after every task of equal or higher priority, keeping order of
        // arrival among equals. For example, [5, 5, 1] plus a 5 inserts it at position 2.
        while ( pos < waitingTasks.size() && waitingTasks.get( pos ).priority >= task.priority )
        {
            pos++;
        }
        waitingTasks.add( pos, task );
        // Starts at once only when nothing is running; otherwise the task waits for onComplete.
        startNext();
        return true;
    }

    public boolean containsTask( BatchTask task )
    {
        // Matching on type and name refuses a second request for a resource that is already
        // downloading.
        if ( runningTask != null && runningTask.isSameResource( task ) )
        {
            return true;
        }
        for ( BatchTask waiting : waitingTasks )
        {
            if ( waiting.isSameResource( task ) )
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Re-reads the installed fonts and themes from the local libraries. Only entries whose file
     * is still on disk count as installed.
     */
    public void refreshLists()
    {
        fontNames.clear();
        themeNames.clear();
        List fonts = LocalBookData.loadTtfFonts();
        if ( fonts != null )
        {
            for ( Object o : fonts )
            {
                Map font = (Map) o;
                String path = (String) font.get( "path" );
                // Entries with no path or a deleted file are left out, so a removed font counts as
                // not installed and can be downloaded again.
                if ( path != null && path.length() > 0 && new File( path ).exists() )
                {
                    fontNames.add( (String) font.get( "name" ) );
                }
            }
        }
        List themes = LocalBookData.loadReadThemes();
        if ( themes != null )
        {
            for ( Object o : themes )
            {
                Map theme = (Map) o;
                Object path = theme.get( "bgimage" );
                // Only a String path to an existing file counts; other values are ignored.
                if ( path instanceof String && new File( (String) path ).exists() )
                {
                    themeNames.add( (String) theme.get( "name" ) );
                }
            }
        }
        // Set after loading, so the libraries are read once; install() keeps the lists current
        // after that.
        listsLoaded = true;
    }

    /**
     * @param type 2 字体，3 主题。主题名称末尾的"(高清)"不算在内，下载时同样去掉。
     */
    public static boolean isResourceInstalled( String name, int type )
    {
        BatchDownloader downloader = getInstance();
        if ( !downloader.listsLoaded )
        {
            downloader.refreshLists();
        }
        if ( name == null )
        {
            return false;
        }
        if ( type == 2 )
        {
            return downloader.fontNames.contains( name );
        }
        if ( type == 3 )
        {
            if ( name.endsWith( HD_SUFFIX ) )
            {
                // For example, "Ink(高清)" is looked up as "Ink".
                name = name.substring( 0, name.length() - HD_SUFFIX.length() );
            }
            return downloader.themeNames.contains( name );
        }
        return false;
    }

    /**
     * Starts the first waiting task when nothing is downloading. A partial ".tmp" file is resumed
     * with a Range request from its current length.
     */
    private void startNext()
    {
        if ( runningTask != null || waitingTasks.isEmpty() )
        {
            return;
        }
        // Taken off the queue before the request is sent, so from now on containsTask finds it
        // only as runningTask.
        BatchTask task = waitingTasks.removeFirst();
        File tmpFile = new File( task.fileName + ".tmp" );
        File dir = tmpFile.getParentFile();
        if ( dir != null )
        {
            dir.mkdirs();
        }
        task.size = tmpFile.exists() ? (int) tmpFile.length() : 0;
        // 临时文件已不小于资源大小，说明与服务器上的文件不符，从头下载
        if ( task.size > 0 && task.timestamp > 0 && task.size >= task.timestamp )
        {
            tmpFile.delete();
            task.size = 0;
        }
        // The task is passed as the extra, which onComplete compares with runningTask.
        HttpRequest request = new HttpRequest( task.url, task.savePath, HttpMethod.METHOD_GET, this, task );
        // 带 tag 的请求由 DownloadClient 直接写入文件（追加方式）
        request.setTag( tmpFile.getPath() );
        if ( task.size > 0 )
        {
            // Asks the server to resume from task.size. A server that ignores the range answers
            // 200 with the whole file, which onComplete handles.
            request.setRange( task.size, true );
        }
        // Set before submitting, so a callback that arrives at once still matches runningTask.
        runningTask = task;
        DownloadClient.getInstance().submitTask( request );
    }

    @Override
    public void onProgress( int requestId, int curSize, int totalSize )
    {
        // 界面只显示"下载中"，不显示进度
    }

    @Override
    public void onComplete( int requestId, int statusCode, Object obj, Object extra )
    {
        BatchTask task = (BatchTask) extra;
        // A callback for any task other than the running one is ignored.
        if ( task == null || task != runningTask )
        {
            return;
        }
        // Cleared first so that startNext() can begin the next task.
        runningTask = null;

        int status = 0;
        if ( statusCode == 200 && task.size > 0 )
        {
            // 服务器不支持续传，整个文件接在了旧的临时文件之后：删掉重新从头下载
            new File( obj instanceof String ? (String) obj : task.fileName + ".tmp" ).delete();
            task.size = 0;
            // Put back at the head with size 0, so the retry runs next without a Range header and
            // nothing is reported for this attempt.
            waitingTasks.addFirst( task );
            startNext();
            return;
        }
        if ( statusCode == 200 || statusCode == 206 )
        {
            // obj is the written file path when it is a String; otherwise the .tmp name is built
            // from fileName.
            File tmpFile = new File( obj instanceof String ? (String) obj : task.fileName + ".tmp" );
            File file = new File( task.fileName );
            if ( file.exists() )
            {
                // The old target is removed first because File.renameTo may fail when the
                // destination exists.
                file.delete();
            }
            // status stays 0 (failed) if either the rename or the library install fails.
            if ( tmpFile.renameTo( file ) && install( task ) )
            {
                status = 2;
            }
        }
        else
        {
            DebugLog.debug( "resource download failed: " + statusCode + " " + task.savePath );
            // Failures other than 416 keep the .tmp file, so the next attempt resumes from it.
            if ( statusCode == 416 )
            {
                // 续传位置无效，下次从头下载
                new File( task.fileName + ".tmp" ).delete();
            }
        }
        // Every finished task is reported, success or failure, except the 200 restart above.
        notifyReader( task, status );
        startNext();
    }

    private boolean install( BatchTask task )
    {
        boolean installed = false;
        if ( task.type == 2 )
        {
            installed = LocalBookData.addTtfFont( task.resourceId, task.fileName );
            // Updating the name list here keeps isResourceInstalled correct without rereading the
            // libraries.
            if ( installed && !fontNames.contains( task.resourceId ) )
            {
                fontNames.add( task.resourceId );
            }
        }
        else if ( task.type == 3 )
        {
            installed = LocalBookData.addReadTheme( task.index, false, 0, task.fileName, task.resourceId );
            if ( installed && !themeNames.contains( task.resourceId ) )
            {
                themeNames.add( task.resourceId );
            }
        }
        return installed;
    }

    /**
     * Reports the result to the open ExtraReader, if any; the download itself does not depend on
     * the screen staying open.
     */
    private void notifyReader( BatchTask task, int status )
    {
        Activity activity = null;
        try
        {
            // findActivity may throw when no such screen is open; that is treated as no reader.
            activity = ActivityStack.getInstance().findActivity( ExtraReader.class );
        }
        catch ( RuntimeException e )
        {
            // 没有打开的界面
        }
        // A screen that is finishing gets no status update and no toast.
        if ( activity instanceof ExtraReader && !activity.isFinishing() )
        {
            ExtraReader reader = (ExtraReader) activity;
            reader.updateTaskStatus( task, status, true );
            if ( status == 2 )
            {
                Toast.makeText( reader, task.resourceId + " 下载完成，"
                        + ( task.type == 3 ? "已添加到阅读主题库" : "已添加到阅读字体库" ), Toast.LENGTH_SHORT ).show();
            }
            else
            {
                Toast.makeText( reader, task.resourceId + " 下载失败，请重试", Toast.LENGTH_SHORT ).show();
            }
        }
    }
}
