package com.ixlara.book.resstore;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 个性阅读资源（字体、主题）的数据结构。
 */
public class ResMeta
{
    /**
     * One font or theme of the resource list (ResourceListLoader fills it from
     * /appres/queryResList.json). status is 0 = not downloaded, STATUS_DOWNLOADING = in the
     * download queue, 2 = installed in the local font or theme library.
     */
    public static class MResInfo implements Parcelable
    {
        /**
         * Only status 1 has a name; 0 and 2 are used as plain numbers.
         */
        public static final int STATUS_DOWNLOADING = 1;

        /**
         * Android looks up this static CREATOR field to rebuild instances from a Parcel.
         */
        public static final Parcelable.Creator<MResInfo> CREATOR = new ResMetaCreator();

        public int itemId;               // 资源索引号
        public int resType;              // 资源类型：2 字体，3 主题
        public int downloadCount;        // 资源的下载次数
        public String downloadUrl;       // 资源的下载地址
        public String altDownloadUrl;    // 外网下载链接
        public String name;              // 资源名称
        public long fileSize;            // 资源的文件大小
        public boolean highDefinition;   // 高分辨率的资源
        public String publisher;         // 上传资源作者的昵称
        public String iconUrl;           // 手机端显示的缩略图地址
        public String hthumbUrl;         // 原始缩略图地址（大图预览）
        public String createTime;        // 创建资源的时间
        public int fontColor;            // 主题字体颜色
        public int status;               // 下载/安装状态

        public MResInfo()
        {
        }

        /**
         * Reads must follow writeToParcel field for field; a new field has to be added at the same
         * position in both.
         */
        public MResInfo( Parcel parcel )
        {
            itemId = parcel.readInt();
            resType = parcel.readInt();
            downloadCount = parcel.readInt();
            downloadUrl = parcel.readString();
            altDownloadUrl = parcel.readString();
            name = parcel.readString();
            fileSize = parcel.readLong();
            // The boolean travels as an int, and any non-zero value reads as true.
            highDefinition = parcel.readInt() != 0;
            publisher = parcel.readString();
            iconUrl = parcel.readString();
            hthumbUrl = parcel.readString();
            createTime = parcel.readString();
            fontColor = parcel.readInt();
            status = parcel.readInt();
        }

        @Override
        public int describeContents()
        {
            // The contents hold no file descriptors.
            return 0;
        }

        /**
         * The order must match MResInfo(Parcel).
         */
        @Override
        public void writeToParcel( Parcel parcel, int flags )
        {
            parcel.writeInt( itemId );
            parcel.writeInt( resType );
            parcel.writeInt( downloadCount );
            parcel.writeString( downloadUrl );
            parcel.writeString( altDownloadUrl );
            parcel.writeString( name );
            parcel.writeLong( fileSize );
            // Written as 1 or 0, matching the readInt in the constructor.
            parcel.writeInt( highDefinition ? 1 : 0 );
            parcel.writeString( publisher );
            parcel.writeString( iconUrl );
            parcel.writeString( hthumbUrl );
            parcel.writeString( createTime );
            parcel.writeInt( fontColor );
            parcel.writeInt( status );
        }
    }
}
