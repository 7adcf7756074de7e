/*
 * Callback interface for asynchronous request results: a request code, a status, a result object
 * and extra arguments.
 */
package com.ixlara.book.callback;

public interface ResultCallback {
    
    boolean onResult(int what, int statusCode, Object object, Object... args);
}
