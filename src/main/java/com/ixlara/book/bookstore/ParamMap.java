/*
 * Wraps a public, unsynchronized raw HashMap of parameters that callers mutate directly.
 */
package com.ixlara.book.bookstore;

import java.util.HashMap;
import java.util.Map;

public class ParamMap
{
  public Map params = new HashMap();
}
