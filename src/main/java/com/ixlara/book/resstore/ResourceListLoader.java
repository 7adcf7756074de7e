package com.ixlara.book.resstore;

import android.text.format.Time;

import com.ixlara.book.download.DownloadClient;
import com.ixlara.book.download.HttpMethod;
import com.ixlara.book.download.HttpRequest;
import com.ixlara.book.download.RequestCallback;
import com.ixlara.book.utils.DebugLog;
import com.ixlara.book.utils.DeviceEnvironment;
import com.ixlara.book.utils.PluginManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResourceListLoader implements RequestCallback
{
    private static ResourceListLoader instance;

    /**
     * Holds the callback for each request id. The id is also the resource type, so there is at
     * most one pending request per type.
     */
    private HashMap pendingCallbacks;  // 按请求号保存的回调
    private ResourceListCallback callback;
    private int requestType;

    PageCounter typeTwoPager;
    PageCounter typeThreePager;

    // 请求资源的个数。
    private int pageSize;


    public ResourceListLoader()
    {
        pendingCallbacks = new HashMap();
        typeTwoPager = new PageCounter();
        typeThreePager = new PageCounter();

        //请求资源的个数。
        int numPerPageByDpi = 20;
        // Page size follows screen density: 120 dpi gives 10, 160 gives 15, and 240 or any other
        // density gives 20.
        switch ( DeviceEnvironment.getDisplayMetrics2().densityDpi )
        {
            case 120:
                numPerPageByDpi = 10;
                break;
            case 240:
                numPerPageByDpi = 20;
                break;
            case 160:
                numPerPageByDpi = 15;
                break;
        }
        pageSize = numPerPageByDpi;
    }

    /**
     * Returns 0 on success, -1 for an empty response, a server message or bad JSON, and
     * Integer.MIN_VALUE when the list is empty. An empty list therefore also marks the last page.
     */
    private int parseResourceList( int rid, String jsonResult, Object extra )
    {
        int status;

        do
        {
            if (jsonResult == null || jsonResult.length() <= 0)
            {
                status = -1;
                break;
            }

            try
            {
                int resCount;
                JSONObject jsonMsg = new JSONObject( jsonResult );

                /* 检测响应状态消息，如有错误，则直接返回。*/
                if ( jsonMsg.optJSONObject( "message" ) != null )
                {
                    status = -1;
                    break;
                }

                // 解析资源列表
                JSONArray jsonResourceList = jsonMsg.getJSONArray( "appResList" );
                if ( jsonResourceList == null || ( resCount = jsonResourceList.length() ) <= 0 )
                {
                    status = Integer.MIN_VALUE;
                    break;
                }

                // 检测屏幕尺寸
                boolean isLargeScreen = DeviceEnvironment.isLargeScreen();

                List<ResMeta.MResInfo> resList = new ArrayList<ResMeta.MResInfo>( resCount );
                for ( int i = 0; i < resCount; i++ )
                {
                    ResMeta.MResInfo res = new ResMeta.MResInfo();
                    JSONObject jObject = jsonResourceList.getJSONObject( i );
                    res.itemId = jObject.getInt( "id" );                     // 资源索引号
                    res.resType = jObject.getInt( "resType" );            // 资源索引类型
                    res.downloadCount = jObject.getInt( "downloadCount" );// 资源的下载次数信息
                    // Large screens use the HD fields when hdResUrl is non-empty and fall back to
                    // the normal fields otherwise.
                    if ( isLargeScreen )
                    {
                        String hdpiUrl_ = jObject.optString( "hdResUrl" );
                        if ( hdpiUrl_.length() > 0 )
                        {
                            // 高分辨率的资源
                            res.downloadUrl = "http://static.resserver.example/res-web" + hdpiUrl_;
                            res.name = jObject.getString( "resName" );
                            res.fileSize = jObject.optLong( "hdResFileSize", 0 );
                            res.altDownloadUrl = jObject.getString( "hdResUrlOutter" );
                            res.highDefinition = true;
                        }
                        else
                        {
                            // 低分辨率的资源
                            res.downloadUrl = "http://static.resserver.example/res-web" + jObject.getString( "resUrl" );  // 资源的下载地址
                            res.name = jObject.getString( "resName" );                              // 资源名称
                            res.fileSize = jObject.optLong( "resFileSize", 0 );                   // 资源的文件大小
                            res.altDownloadUrl = jObject.getString( "resUrlOutter" );                    // 当前资源的外网下载链接
                            res.highDefinition = false;
                        }
                    }
                    else
                    {
                        // 低分辨率的资源
                        res.downloadUrl = "http://static.resserver.example/res-web" + jObject.getString( "resUrl" );  // 资源的下载地址
                        res.name = jObject.getString( "resName" );                              // 资源名称
                        res.fileSize = jObject.optLong( "resFileSize", 0 );                   // 资源的文件大小
                        res.altDownloadUrl = jObject.getString( "resUrlOutter" );                    // 当前资源的外网下载链接
                        res.highDefinition = false;
                    }
                    res.publisher = jObject.getString( "ownerNickname" );                                   // 上传资源作者的昵称信息
                    res.iconUrl = "http://static.resserver.example/res-web" + jObject.getString( "mobileThumbnailUrl" ); // 手机移动端显示的缩略图地址
                    res.hthumbUrl = "http://static.resserver.example/res-web" + jObject.getString( "origThumbnailUrl" ); // 原始缩略图地址
                    Time ts = new Time();
                    ts.set( jObject.optLong( "gmtCreate" ) );
                    res.createTime = ts.format( "%Y-%m-%d" );                                               // 创建资源的时间

                    try
                    {
                        int val_;
                        // A missing color gives "0", which becomes opaque black. A value that does
                        // not parse leaves fontColor unchanged.
                        String color = jObject.optString( "themeFontColor", "0" );
                        val_ = Integer.parseInt( color, 16 );
                        // Alpha is forced to full, so "ff0000" becomes 0xFFFF0000.
                        val_ |= 0xFF000000; // 添加透明度
                        res.fontColor = val_;                                                               // 主题字体颜色
                    }
                    catch ( Exception e )
                    {
                    }

                    resList.add( res );
                }

                if ( callback != null )
                {
                    // The callback receives rid, the type of the request that produced this
                    // response.
                    callback.onLoaded( rid, 0, resList, extra );
                }
                // The page counter advances only after a non-empty parse, so the next load fetches
                // the next page. A failure repeats the same page.
                if ( rid == 2 )
                {
                    typeTwoPager.count++;        // 页码累计加1
                }
                else
                {
                    if ( rid == 3 )
                    {
                        typeThreePager.count++;  // 页码累计加1
                    }
                }
                status = 0;
            }
            catch ( JSONException e )
            {
                e.printStackTrace();
                status = -1;
            }
        }
        while ( false );

        return status;
    }

    public static ResourceListLoader getInstance()
    {
        if (instance == null)
        {
            instance = new ResourceListLoader();
        }
        return instance;
    }
    public static void reportStatistic(int resId)
    {
        HttpRequest request = new HttpRequest(-1, "http://api.bookserver.example:8081/resource/statistic?resource_id=" + resId,
                HttpMethod.METHOD_GET, null);
        DownloadClient.getInstance().enqueueTask(request, false);
    }

    /**
     * Dropping the instance also discards the page counters, so a new instance starts again from
     * page 0.
     */
    public static void reset()
    {
        if ( instance != null )
        {
            instance.pendingCallbacks.clear();
            instance = null;
        }
    }

    @Override
    public void onProgress( int rid, int cur, int max )
    {

    }

    @Override
    public void onComplete( int rid, int code, Object result, Object extra )
    {
        int processStatus;

        // The stored callback is removed before any other check, so a response for a replaced or
        // reset request is ignored.
        callback = (ResourceListCallback)pendingCallbacks.remove( rid );
        if ( callback == null )
        {
            DebugLog.debug( "Invalid request: " + rid );
            return;
        }

        if ( code != 200 )
        {
            callback.onLoaded( rid, code, null, extra );  // 网络请求遭遇故障
            return;
        }

        switch ( rid )
        {
            case 2:
            case 3:
                processStatus = parseResourceList(rid, (String)result, extra);
                break;
            default:
                processStatus = 0;
        }

        // Success was already reported inside parseResourceList; only failures are reported here,
        // with rid as the type.
        if ( processStatus != 0 && callback != null )
        {
            callback.onLoaded( rid, processStatus, null, extra ); // 资源列表解析发生问题
        }
    }

    public void loadResourceList( int type, ResourceListCallback callback )
    {
        this.requestType = type;

        // 替换同一请求号的回调
        pendingCallbacks.remove( this.requestType );
        // A new load of the same type replaces the earlier callback, so a response that is still
        // in flight goes to the newer caller.
        pendingCallbacks.put( this.requestType, callback );

        /*组合http请求URL地址*/
        StringBuilder url_ = new StringBuilder( "http://api.bookserver.example:8081" );
        url_.append( "/appres/queryResList.json" );                 // 加载资源列表的地址
        url_.append( "?version=1&" );                               // 版本号
        url_.append( "typeid=" ).append( type );                    // 资源类型

        url_.append( "&page=" );                                    // 页码，仅类型 2 和 3 带值
        // Types other than 2 and 3 send an empty page parameter.
        if ( type == 2 )
        {
            url_.append( typeTwoPager.count );
        }
        else if ( type == 3 )
        {
            url_.append( typeThreePager.count );
        }

        url_.append( "&pagesize=" ).append( pageSize );             // 每页显示资源个数
        url_.append( "&devicetype=" ).append( 0 );                  // 设备类型
        url_.append( "&vercode=" ).append( PluginManager.getInstance().flagCode );
        HttpRequest request = new HttpRequest( this.requestType, url_.toString(), HttpMethod.METHOD_GET, this, type );
        DownloadClient.getInstance().enqueueTask( request, true );
    }
}
