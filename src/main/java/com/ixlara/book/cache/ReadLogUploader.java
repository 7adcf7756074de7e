package com.ixlara.book.cache;

import com.ixlara.book.activityComm.FloatToast;
import com.ixlara.book.download.DownloadClient;
import com.ixlara.book.download.HttpMethod;
import com.ixlara.book.download.HttpRequest;
import com.ixlara.book.download.RequestCallback;
import com.ixlara.book.utils.DebugLog;
import com.ixlara.book.utils.PluginManager;
import com.ixlara.book.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ReadLogUploader implements RequestCallback
{
    static private ReadLogUploader instance;
    
    /**
     * The builders are static and shared, so concurrent calls to queryBooksByKeyword would corrupt
     * each other's URL.
     */
    private static StringBuilder pathBuilder = new StringBuilder(128);
    private static StringBuilder urlBuilder = new StringBuilder(512);
    
    public static ReadLogUploader getInstance()
    {
        if (instance == null)
        {
            instance = new ReadLogUploader();
        }
        return instance;
    }
    
    public static void markBookOffline(int bid)
    {
        // The callback is null, so the response is never handled. The id appears to be chosen near
        // Integer.MAX_VALUE so it stays apart from the small ids used by onComplete.
        HttpRequest request = new HttpRequest(2147483644, "http://api.bookserver.example:8081/book/offline?bid=" + bid,
                HttpMethod.METHOD_GET, null);
        DownloadClient.getInstance().enqueueTask(request, false);
    }
    
    public static void queryBooksByKeyword(int queryType, String keyword)
    {
        urlBuilder.setLength(0);
        urlBuilder.append("http://api.bookserver.example:8081");
        urlBuilder.append("/client_books/query_keyword?");
        urlBuilder.append("query_type=");
        urlBuilder.append(queryType);
        urlBuilder.append("&keyword=");
        // The keyword is appended without URL encoding.
        urlBuilder.append(keyword);
        urlBuilder.append("&need_books=0");
        HttpRequest request = new HttpRequest(2147483645, urlBuilder.toString(),
                HttpMethod.METHOD_GET, null);
        DownloadClient.getInstance().enqueueTask(request, false);
    }
    
    @Override
    public void onProgress(int id, int current, int total)
    {

    }

    /**
     * Request ids route the response: 1 is the read log, 2 the verify codes, 2147483643 the
     * credits report. Any status other than 200 is dropped and the cache is kept for a later
     * retry.
     */
    @Override
    public void onComplete(int reqId, int status, Object result, Object extra)
    {
        if (status == 200)
        {
            switch (reqId)
            {
                case 2:
                    {
                        try
                        {
                            JSONObject jsonObject = new JSONObject((String) result);
                            if (jsonObject.getBoolean("success"))
                            {
                                // After a successful upload, the same 20 oldest rows that were
                                // sent are deleted, and the next batch is sent. This loop runs
                                // until the table is empty, because an empty table returns null
                                // JSON and no request is made.
                                CacheQueries.deleteVerifyCodes(20);
                                uploadCmccVerifyCodes();
                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 1:
                    {
                        try
                        {
                            JSONObject jsonObject = new JSONObject((String) result);
                            // The chapter click table is cleared only when status is 0. Clicks
                            // added between the read and this point are lost as well.
                            if (jsonObject.getInt("status") == 0)
                            {
                                CacheQueries.clearChapterClicks();
                            }
                        }
                        catch (Exception e)
                        {

                        }
                    }
                    break;
                case 2147483643:
                {
                    try
                    {
                        DebugLog.debug("积分报告 = " + (String)result);
                        JSONObject jsonObject = new JSONObject((String)result);
                        if (jsonObject.getBoolean("success"))
                        {
                            CacheQueries.clearUserCredits();
                            JSONObject subObject = jsonObject.getJSONObject("data");
                            int points = subObject.getInt("redeemedPoints");
                            FloatToast.create(PluginManager.getInstance().getInitContext(), "云书屋任务积分提醒",
                                    String.format("恭喜您完成本次任务，您成功获得（%d）积分，请至个人中心查看并兑换", points),
                                    5000).show();
                        }
                        else
                        {
                            int code = jsonObject.getInt("code");
                            // Code 1 also clears the credits cache even though the report failed.
                            // Other codes keep it so it can be retried.
                            if (code == 1)
                            {
                                CacheQueries.clearUserCredits();
                            }
                        }
                    }
                    catch (Exception e)
                    {

                    }
                }
                    break;
            }
        }
    }
    
    public void uploadReadLog()
    {
        String json = CacheQueries.getChapterClicksJson();
        // The upload is skipped when there are no cached clicks.
        if (json != null && json.length() > 0)
        {
            StringBuilder url = new StringBuilder("http://api.bookserver.example:8081")
                    .append("/client_books/batch_read_log");
            Map<String, String> params = new HashMap<String, String>();
            // The value sent under "imei" is dataPath.
            params.put("imei", PluginManager.getInstance().dataPath);
            params.put("data", json);
            try
            {
                HttpRequest request = new HttpRequest(1, url.toString(),
                        HttpMethod.METHOD_POST, this);
                request.setPostParams(params);
                DownloadClient.getInstance().enqueueTask(request, false);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true only when a batch was queued. A false result means the table was empty or the
     * enqueue threw.
     */
    public boolean uploadCmccVerifyCodes()
    {
    	boolean requested = false;
        String json = CacheQueries.getVerifyCodesJson(20);
        if (!StringUtils.isBlank(json))
        {
            StringBuilder url = new StringBuilder("http://api.bookserver.example:8081").append("/log/cmcc_vcode");
            Map<String, String> params = new HashMap<String, String>();
            params.put("data", json);
            try
            {
                HttpRequest request = new HttpRequest(2, url.toString(),
                        HttpMethod.METHOD_POST, this);
                request.setPostParams(params);
                DownloadClient.getInstance().enqueueTask(request, false);
                requested = true;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return requested;
    }

}
