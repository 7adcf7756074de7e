package com.ixlara.book.bookstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.ixlara.book.AppTestSupport;
import com.ixlara.book.callback.ResultCallback;

import java.util.ArrayList;
import java.util.List;

/** Records each result of a store call as {what, status, data, args}. */
final class Results implements ResultCallback {
  final List<Object[]> got = new ArrayList<>();

  @Override
  public boolean onResult(int what, int status, Object data, Object... args) {
    // args is kept as the array itself, so r[3] is always an Object[], even when no arguments were
    // passed.
    got.add(new Object[] {what, status, data, args});
    return true;
  }

  /** The next result, waited for at most 10 s. */
  Object[] next() {
    AppTestSupport.waitFor(() -> !got.isEmpty(), 200);
    assertFalse("no answer", got.isEmpty());
    // Answers are taken oldest first, in the order they arrived.
    return got.remove(0);
  }

  /** The next result, which must be for this request. */
  Object[] next(int what) {
    Object[] r = next();
    assertEquals(what, r[0]);
    return r;
  }
}
