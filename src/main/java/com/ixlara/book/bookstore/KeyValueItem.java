/*
 * Plain holder for a key, a value, a numeric code and an untyped extra.
 */
package com.ixlara.book.bookstore;

public class KeyValueItem
{
  public int code = 0;
  public Object extra = null;
  public String key = null;
  public String value = null;
}
