/*
 * Wraps a public, unsynchronized raw HashMap that callers read and change directly.
 */
package com.ixlara.book.bookstore;

import java.util.HashMap;
import java.util.Map;

public class CacheMap
{
  public Map cache = new HashMap();
}
