package com.ixlara.book.cache;

import android.content.ContentValues;

import org.json.JSONObject;

import com.ixlara.book.config.BookCursor;
import com.ixlara.book.config.BookDatabaseHelper;
import com.ixlara.book.utils.PluginManager;

public class CacheQueries
{
    public static String getChapterClicksJson()
    {
        String json = null;
        try
        {
            // The whole table is read. On an empty table json stays null, not "[]", so callers
            // skip the upload.
            BookCursor cursor = BookDatabaseHelper.getInstance( PluginManager.getInstance().getContext() ).query(
                    "SELECT bid, freetype, chapterId, username FROM ChapterClickCache", null );
            if ( cursor.getCount() > 0 )
            {
                boolean isFirst = true;
                StringBuilder sb = new StringBuilder();
                sb.append( "[" );
                while ( cursor.moveToNext() )
                {
                    if ( !isFirst )
                    {
                        sb.append( "," );
                    }
                    sb.append( "{" );
                    // The column freetype is sent under the key "type".
                    sb.append( "\"bid\":" ).append( cursor.getInt( 0 ) );
                    sb.append( ",\"type\":" ).append( cursor.getInt( 1 ) );
                    sb.append( ",\"chapterId\":" ).append( cursor.getInt( 2 ) );
                    // The username is inserted without escaping, so a quote or backslash in it
                    // yields invalid JSON. A null username becomes "".
                    sb.append( ",\"username\":" ).append( "\"" ).append( cursor.getStringOrDefault( 3, "" ) ).append( "\"" );
                    sb.append( "}" );
                    isFirst = false;
                }
                sb.append( "]" );
                json = sb.toString();
            }
            cursor.close();
        }
        catch ( Exception e )
        {
            e.printStackTrace();
            // Any failure, including a null cursor, returns null, so callers treat it as nothing
            // to send.
            json = null;
        }
        return json;
    }

    public static String getVerifyCodesJson( int count )
    {
        String json = null;
        try
        {
            BookCursor cursor = null;
            // A count of zero or less reads every row. Otherwise only the oldest count rows by id
            // are read, which matches the rows deleteVerifyCodes(count) later removes.
            if ( count <= 0 )
            {
                cursor = BookDatabaseHelper.getInstance( PluginManager.getInstance().getContext() )
                        .query( "SELECT id, username, result, trytimes, cmccchannel, time, extra FROM VerifyCodeAndErrorCache ORDER BY id ASC",
                                null );
            }
            else
            {
                cursor = BookDatabaseHelper.getInstance( PluginManager.getInstance().getContext() ).query(
                        "SELECT id, username, result, trytimes, cmccchannel, time, extra FROM VerifyCodeAndErrorCache ORDER BY id ASC LIMIT 0,"
                                + count, null );
            }

            if ( cursor.getCount() > 0 )
            {
                boolean isFirst = true;
                StringBuilder sb = new StringBuilder();
                sb.append( "[" );
                while ( cursor.moveToNext() )
                {
                    if ( !isFirst )
                    {
                        sb.append( "," );
                    }
                    sb.append( "{" );
                    // The id column is selected but not written into the JSON.
                    sb.append( "\"username\":" ).append( JSONObject.quote( cursor.getStringOrDefault( 1, "" ) ) );
                    sb.append( ",\"result\":" ).append( cursor.getInt( 2 ) );
                    sb.append( ",\"tryTimes\":" ).append( cursor.getInt( 3 ) );
                    sb.append( ",\"chargeChannel\":" ).append( JSONObject.quote( cursor.getStringOrDefault( 4, "" ) ) );
                    sb.append( ",\"time\":" ).append( cursor.getLong( 5 ) );
                    sb.append( ",\"errorPage\":" ).append( JSONObject.quote( cursor.getStringOrDefault( 6, "" ) ) );
                    sb.append( "}" );
                    isFirst = false;
                }
                sb.append( "]" );
                json = sb.toString();
            }
            cursor.close();
        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }

        return json;
    }

    /**
     * 插入章节点击缓存
     * 
     * @param bid
     * @param freetype
     * @param chapterId
     * @param username
     */
    public static void insertChapterClick( int bid, int freetype, int chapterId, String username )
    {
        try
        {
            ContentValues cv = new ContentValues();
            cv.put( "bid", bid );
            cv.put( "freetype", freetype );
            cv.put( "chapterId", chapterId );
            cv.put( "username", username );
            BookDatabaseHelper.getInstance( PluginManager.getInstance().getContext() ).insert( "ChapterClickCache", cv );
        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }
    }

    /**
     * 插入验证码或错误码
     * 
     * @param username
     * @param code
     * @param tryTimes
     * @param channel
     * @param extra
     */
    public static void insertVerifyCode( String username, int code, int tryTimes, String channel, String extra )
    {
        try
        {
            ContentValues cv = new ContentValues();
            cv.put( "username", username );
            cv.put( "result", code );
            cv.put( "trytimes", tryTimes );
            cv.put( "cmccchannel", channel );
            cv.put( "extra", extra );
            // Time is stored in seconds since the epoch, not milliseconds.
            cv.put( "time", System.currentTimeMillis() / 1000 );
            BookDatabaseHelper.getInstance( PluginManager.getInstance().getContext() ).insert( "VerifyCodeAndErrorCache", cv );
        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }
    }

    /**
     * 清除点击缓存
     */
    public static void clearChapterClicks()
    {
        try
        {
            BookDatabaseHelper.getInstance( PluginManager.getInstance().getContext() ).execSql( "DELETE FROM ChapterClickCache" );
        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }
    }

    /**
     * 清除验证码缓存
     * 
     * @param count
     */
    public static void deleteVerifyCodes( int count )
    {
        try
        {
            // Zero or a negative count clears the whole table. A positive count deletes only the
            // oldest count rows by id, so rows added since the read are kept.
            if ( count <= 0 )
            {
                BookDatabaseHelper.getInstance( PluginManager.getInstance().getContext() )
                        .execSql( "DELETE FROM VerifyCodeAndErrorCache" );
            }
            else
            {
                BookDatabaseHelper.getInstance( PluginManager.getInstance().getContext() ).execSql(
                        "DELETE FROM VerifyCodeAndErrorCache WHERE id IN (SELECT id FROM VerifyCodeAndErrorCache ORDER BY id ASC LIMIT 0, "
                                + count + ")" );
            }
        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }
    }

    /**
     * 清除积分缓存
     */
    public static void clearUserCredits()
    {
        try
        {
            BookDatabaseHelper.getInstance( PluginManager.getInstance().getContext() ).execSql( "DELETE FROM UserCreditsCache" );
        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }
    }
}
