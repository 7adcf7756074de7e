/*
 * Stand-in for the real Cmcc store server (BookstoreApi), tests and the start command only.
 * BookstoreApi paths are registered here (helper storeapi): StubServer.start() calls register()
 * on every start; add the paths with StubServer.addHandler(host, pathPrefix, handler), and put
 * BookstoreApi's host name into stubs/hosts.
 */
package com.ixlara.stubs;

public final class CmccStore {
  private CmccStore() {
  }

  /** BookstoreApi paths are registered here (helper storeapi). */
  public static void register() {
  }
}
