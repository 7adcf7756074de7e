/*
 * Wraps a public, unsynchronized raw HashMap that callers share and mutate directly.
 */
package com.ixlara.book.bookstore;

import java.util.HashMap;
import java.util.Map;

public class LookupMap
{
  public Map lookup = new HashMap();
}
