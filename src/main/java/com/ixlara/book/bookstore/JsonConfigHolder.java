package com.ixlara.book.bookstore;

import org.json.JSONObject;

/**
 * Static config; bookConfig starts empty until BookstoreApi loads the store's config, the other
 * JSON objects stay null until assigned, the URLs start empty.
 */
public class JsonConfigHolder
{
  public static JSONObject bookConfig = new JSONObject();
  public static String baseUrl = "";
  public static String cdnUrl = "";
  public static JSONObject pageConfig;
  public static JSONObject readerConfig;
}
