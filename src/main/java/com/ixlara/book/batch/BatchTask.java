package com.ixlara.book.batch;

import android.view.View;

/**
 * 个性阅读资源（字体、主题）的下载任务，由 BatchDownloader 排队执行。
 */
public class BatchTask
{
    /** 任务对应的下载按钮 */
    public View view;
    /** 资源类型：2 字体，3 主题 */
    public int type;
    /** 下载完成后的本地文件，Resource/Ttf/<name>.ttf 或 Resource/Theme/<name>.jpg；下载中写入 fileName + ".tmp" */
    public String fileName;
    /** 资源名称，安装到字体库或主题库时使用 */
    public String resourceId;
    /** 下载地址（列表项的 downloadUrl 或 altDownloadUrl），ExtraReader 也用它找回列表项 */
    public String savePath;
    /** 缩略图地址 */
    public String title;
    /** 任务编号：资源名称的 hashCode，同时用作请求号 */
    public int url;
    /** 资源文件的大小（字节），0 表示未知 */
    public long timestamp;
    /** 排队优先级，数值大的先下载，相同的按加入顺序 */
    public int priority;
    /** 主题的字体颜色，安装主题时使用 */
    public int index;
    /** 已下载的字节数，即 ".tmp" 文件的大小，用于断点续传 */
    public int size;

    public BatchTask()
    {
    }

    /**
     * The same resource (type and name) is one task, whatever button or list row queued it.
     */
    boolean isSameResource( BatchTask other )
    {
        // Tasks of different types never match, even when their names are equal.
        if ( other == null || other.type != type )
        {
            return false;
        }
        // When resourceId is set, only names are compared; fileName is used only when this task
        // has no name.
        if ( resourceId != null )
        {
            return resourceId.equals( other.resourceId );
        }
        return fileName != null && fileName.equals( other.fileName );
    }
}
